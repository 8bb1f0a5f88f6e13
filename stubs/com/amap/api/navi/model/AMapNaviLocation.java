package com.amap.api.navi.model;

/** Stand-in for the AMap navigation model AMapNaviLocation: only named in listener signatures, carries nothing. */
public class AMapNaviLocation {
}
