package com.amap.api.navi;

/** Stand-in for the AMap navigation view options: keeps what it is set to. */
public class AMapNaviViewOptions {

    private boolean settingMenuEnabled;

    public void setSettingMenuEnabled(boolean enabled) {
        this.settingMenuEnabled = enabled;
    }
}
