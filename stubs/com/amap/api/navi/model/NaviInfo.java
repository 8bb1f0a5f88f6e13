package com.amap.api.navi.model;

/** Stand-in for the AMap navigation model NaviInfo: only named in listener signatures, carries nothing. */
public class NaviInfo {
}
