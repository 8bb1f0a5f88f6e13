/*
 * Stands in for the AMap navigation engine without its routing: unlike the real engine, it makes
 * no route search and sends no guidance, voice, camera or position callbacks, and during
 * navigation it only reports arrival once a device GPS fix is within 50 meters of the last end
 * point.
 */
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap navigation engine (a routing service): keeps its listeners, settings and
 * car info; a route to valid coordinates succeeds, anything else fails. GPS navigation follows the
 * device's GPS fixes (LocationManager) and reports arrival within ARRIVAL_METERS of the end point.
 * Callbacks arrive on the main thread.
 */
public class AMapNavi {

    private static final float ARRIVAL_METERS = 50;
    /** Error code for an unreachable end point. */
    private static final int ERROR_NO_ROUTE = 3;

    private static AMapNavi instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final NaviSetting naviSetting = new NaviSetting();
    private AMapCarInfo carInfo;
    private boolean useInnerVoice;
    private boolean multipleRouteNaviMode;
    private AMapNaviPath naviPath;
    private int routeId;
    private boolean navigating;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            NaviLatLng end = naviPath.getEndPoints().get(naviPath.getEndPoints().size() - 1);
            float[] meters = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), end.getLatitude(), end.getLongitude(), meters);
            if (meters[0] <= ARRIVAL_METERS) {
                stopNavi();
                for (AMapNaviListener l : new ArrayList<>(listeners)) {
                    l.onArriveDestination();
                }
            }
        }
    };

    private AMapNavi(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi(context);
        }
        return instance;
    }

    /** The engine is ready at once: a new listener is told so on the main thread. */
    public void addAMapNaviListener(AMapNaviListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        handler.post(() -> {
            if (listeners.contains(listener)) {
                listener.onInitNaviSuccess();
            }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public void setUseInnerVoice(boolean useInnerVoice) {
        this.useInnerVoice = useInnerVoice;
    }

    public boolean isUseInnerVoice() {
        return useInnerVoice;
    }

    public void setMultipleRouteNaviMode(boolean multipleRouteNaviMode) {
        this.multipleRouteNaviMode = multipleRouteNaviMode;
    }

    public NaviSetting getNaviSetting() {
        return naviSetting;
    }

    public void setCarInfo(AMapCarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public AMapCarInfo getCarInfo() {
        return carInfo;
    }

    /**
     * Packs the route preferences into one strategy value (bits: congestion 1, avoid highway 2,
     * avoid cost 4, prefer highway 8, multiple routes 16). Avoiding and preferring highways at
     * once is refused.
     */
    public int strategyConvert(boolean congestion, boolean avoidHighway, boolean avoidCost, boolean highway, boolean multipleRoute) {
        if (avoidHighway && highway) {
            throw new IllegalArgumentException("avoidHighway and highway exclude each other");
        }
        return (congestion ? 1 : 0) | (avoidHighway ? 2 : 0) | (avoidCost ? 4 : 0) | (highway ? 8 : 0) | (multipleRoute ? 16 : 0);
    }

    /** Route from the current position to the end points; listeners get the answer. */
    public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        // The strategy argument is ignored here, unlike in the real engine, and the start is never
        // the device's position; any non-empty list of valid end points succeeds, and each success
        // raises the route id by one, so the first route answers with ids [1].
        boolean reachable = to != null && !to.isEmpty();
        if (reachable) {
            for (NaviLatLng p : to) {
                reachable &= isValid(p);
            }
        }
        final boolean ok = reachable;
        if (ok) {
            naviPath = new AMapNaviPath(new ArrayList<>(to), wayPoints == null ? new ArrayList<>() : new ArrayList<>(wayPoints));
            routeId++;
        }
        final int[] ids = {routeId};
        handler.post(() -> {
            for (AMapNaviListener l : new ArrayList<>(listeners)) {
                if (ok) {
                    l.onCalculateRouteSuccess(ids);
                    l.onCalculateRouteSuccess(new AMapCalcRouteResult(0, "success"));
                } else {
                    l.onCalculateRouteFailure(ERROR_NO_ROUTE);
                    l.onCalculateRouteFailure(new AMapCalcRouteResult(ERROR_NO_ROUTE, "end point is not reachable"));
                }
            }
        });
        return ok;
    }

    public AMapNaviPath getNaviPath() {
        return naviPath;
    }

    /** Starts along the calculated route; false without one. */
    public boolean startNavi(int naviType) {
        if (naviPath == null) {
            return false;
        }
        stopNavi();
        // Every naviType starts the same GPS listening; an emulator type drives no simulated run
        // as the real engine does.
        navigating = true;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            for (AMapNaviListener l : new ArrayList<>(listeners)) {
                l.onGpsOpenStatus(false);
            }
        }
        for (AMapNaviListener l : new ArrayList<>(listeners)) {
            l.onStartNavi(naviType);
        }
        return true;
    }

    public boolean isNavigating() {
        return navigating;
    }

    public void stopNavi() {
        navigating = false;
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gpsListener);
    }

    static boolean isValid(NaviLatLng p) {
        return p != null && Math.abs(p.getLatitude()) <= 90 && Math.abs(p.getLongitude()) <= 180
                && !Double.isNaN(p.getLatitude()) && !Double.isNaN(p.getLongitude());
    }
}
