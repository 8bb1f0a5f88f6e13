package com.autonavi.tbt;

/** Stand-in for the AMap traffic facility info: only named in a listener signature, carries nothing. */
public class TrafficFacilityInfo {
}
