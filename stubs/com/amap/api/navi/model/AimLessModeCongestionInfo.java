package com.amap.api.navi.model;

/** Stand-in for the AMap navigation model AimLessModeCongestionInfo: only named in listener signatures, carries nothing. */
public class AimLessModeCongestionInfo {
}
