package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for an AMap calculated route: its end points and way points; no limits or bans. */
public class AMapNaviPath {

    private final List<NaviLatLng> endPoints;
    private final List<NaviLatLng> wayPoints;

    public AMapNaviPath(List<NaviLatLng> endPoints, List<NaviLatLng> wayPoints) {
        this.endPoints = endPoints;
        this.wayPoints = wayPoints;
    }

    public List<NaviLatLng> getEndPoints() {
        return endPoints;
    }

    /** Restricted points on the route; the stand-in knows of none. */
    public List<NaviLatLng> getLimitInfos() {
        return new ArrayList<>();
    }

    /** Forbidden points on the route; the stand-in knows of none. */
    public List<NaviLatLng> getForbiddenInfos() {
        return new ArrayList<>();
    }
}
