package com.amap.api.navi;

/** Stand-in for the AMap navigation settings: keeps what they are set to. */
public class NaviSetting {

    private boolean cameraInfoUpdateEnabled;
    private boolean crossingDrawingEnabled;
    private boolean monitorCameraEnabled;
    private boolean trafficInfoUpdateEnabled;
    private boolean trafficStatusUpdateEnabled;

    public void setCameraInfoUpdateEnabled(boolean enabled) {
        this.cameraInfoUpdateEnabled = enabled;
    }

    public boolean isCameraInfoUpdateEnabled() {
        return cameraInfoUpdateEnabled;
    }

    public void setCrossingDrawingEnabled(boolean enabled) {
        this.crossingDrawingEnabled = enabled;
    }

    public boolean isCrossingDrawingEnabled() {
        return crossingDrawingEnabled;
    }

    public void setMonitorCameraEnabled(boolean enabled) {
        this.monitorCameraEnabled = enabled;
    }

    public boolean isMonitorCameraEnabled() {
        return monitorCameraEnabled;
    }

    public void setTrafficInfoUpdateEnabled(boolean enabled) {
        this.trafficInfoUpdateEnabled = enabled;
    }

    public boolean isTrafficInfoUpdateEnabled() {
        return trafficInfoUpdateEnabled;
    }

    public void setTrafficStatusUpdateEnabled(boolean enabled) {
        this.trafficStatusUpdateEnabled = enabled;
    }

    public boolean isTrafficStatusUpdateEnabled() {
        return trafficStatusUpdateEnabled;
    }
}
