package com.amap.api.navi.model;

/** Stand-in for the AMap navigation model AMapLaneInfo: only named in listener signatures, carries nothing. */
public class AMapLaneInfo {
}
