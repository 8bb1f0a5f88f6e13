package com.amap.api.navi.enums;

/** Stand-in for the AMap navigation types. */
public class NaviType {
    public static final int GPS = 1;
}
