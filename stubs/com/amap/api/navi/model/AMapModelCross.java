package com.amap.api.navi.model;

/** Stand-in for the AMap navigation model AMapModelCross: only named in listener signatures, carries nothing. */
public class AMapModelCross {
}
