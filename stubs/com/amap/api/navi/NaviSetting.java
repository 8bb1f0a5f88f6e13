/*
 * The setters only keep each flag here; in AMap they change how navigation runs.
 */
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

    public void setCrossingDrawingEnabled(boolean enabled) {
        this.crossingDrawingEnabled = enabled;
    }

    public void setMonitorCameraEnabled(boolean enabled) {
        this.monitorCameraEnabled = enabled;
    }

    public void setTrafficInfoUpdateEnabled(boolean enabled) {
        this.trafficInfoUpdateEnabled = enabled;
    }

    public void setTrafficStatusUpdateEnabled(boolean enabled) {
        this.trafficStatusUpdateEnabled = enabled;
    }
}
