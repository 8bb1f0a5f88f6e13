package com.amap.api.navi.model;

/** Stand-in for the AMap navigation model AMapNaviCross: only named in listener signatures, carries nothing. */
public class AMapNaviCross {
}
