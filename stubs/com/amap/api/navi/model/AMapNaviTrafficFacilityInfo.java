package com.amap.api.navi.model;

/** Stand-in for the AMap navigation model AMapNaviTrafficFacilityInfo: only named in listener signatures, carries nothing. */
public class AMapNaviTrafficFacilityInfo {
}
