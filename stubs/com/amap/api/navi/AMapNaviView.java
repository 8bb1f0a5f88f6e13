package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;

/**
 * Stand-in for the AMap navigation view (a map renderer): an empty FrameLayout holding a map and
 * view options that keep what they are set to. After onCreate it tells its listener the view is
 * loaded; the other lifecycle calls only record the state.
 */
public class AMapNaviView extends FrameLayout {

    private final AMap map = new AMap();
    private final AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
    private AMapNaviViewListener listener;

    public AMapNaviView(Context context) {
        super(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    public void onCreate(Bundle savedInstanceState) {
        post(() -> {
            if (listener != null) {
                listener.onNaviViewLoaded();
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        listener = null;
    }

    public AMapNaviViewOptions getViewOptions() {
        return viewOptions;
    }

    public AMap getMap() {
        return map;
    }
}
