package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location result: an Android Location with AMap's error code, error info
 * and address. Fixes come without an address (the app geocodes them itself).
 */
public class AMapLocation extends Location {

    private int errorCode;
    private String errorInfo = "success";
    private String address = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    /** A failed fix: code and info, no coordinates. */
    static AMapLocation error(int errorCode, String errorInfo) {
        AMapLocation location = new AMapLocation("");
        location.errorCode = errorCode;
        location.errorInfo = errorInfo;
        location.setTime(System.currentTimeMillis());
        return location;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
