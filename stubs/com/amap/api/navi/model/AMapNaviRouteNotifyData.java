package com.amap.api.navi.model;

/** Stand-in for the AMap navigation model AMapNaviRouteNotifyData: only named in listener signatures, carries nothing. */
public class AMapNaviRouteNotifyData {
}
