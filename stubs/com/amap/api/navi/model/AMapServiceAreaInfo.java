package com.amap.api.navi.model;

/** Stand-in for the AMap navigation model AMapServiceAreaInfo: only named in listener signatures, carries nothing. */
public class AMapServiceAreaInfo {
}
