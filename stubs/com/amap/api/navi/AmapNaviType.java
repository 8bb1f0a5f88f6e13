package com.amap.api.navi;

/** Stand-in for the AMap navigation page's travel types. */
public enum AmapNaviType {
    DRIVER
}
