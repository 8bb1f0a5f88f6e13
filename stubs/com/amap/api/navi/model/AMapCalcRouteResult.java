package com.amap.api.navi.model;

/** Stand-in for the AMap route calculation result: code 0 on success, else code and detail. */
public class AMapCalcRouteResult {

    private final int errorCode;
    private final String errorDetail;

    public AMapCalcRouteResult(int errorCode, String errorDetail) {
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
