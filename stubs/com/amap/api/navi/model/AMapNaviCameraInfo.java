package com.amap.api.navi.model;

/** Stand-in for the AMap navigation model AMapNaviCameraInfo: only named in listener signatures, carries nothing. */
public class AMapNaviCameraInfo {
}
