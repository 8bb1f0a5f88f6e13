/*
 * Stands in for the AMap route page without a map or route search: unlike the real page, any valid
 * end point answers success with route id 1 whatever the start, and the start button only reports
 * onStartNavi, with no guidance or arrival following.
 */
package com.amap.api.navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Poi;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.NaviLatLng;

/**
 * Stand-in for the AMap route screen: shows the callback's custom middle view and a start button
 * (built in code). A route to a valid end point succeeds; the start button starts navigation;
 * back leaves the page (asking first while navigating when the params say so).
 */
public class AmapRouteActivity extends Activity {

    boolean navigating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AmapNaviPage page = AmapNaviPage.getInstance();
        INaviInfoCallback callback = page.getCallback();
        AmapNaviParams params = page.getParams();
        if (callback == null || params == null) {
            finish();
            return;
        }
        page.attach(this);
        FrameLayout root = new FrameLayout(this);
        View middle = callback.getCustomMiddleView();
        if (middle != null) {
            if (middle.getParent() instanceof ViewGroup) {
                ((ViewGroup) middle.getParent()).removeView(middle);
            }
            root.addView(middle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        Button start = new Button(this);
        start.setText("开始导航");
        root.addView(start, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setContentView(root);

        Poi end = params.getEndPoi();
        boolean reachable = end != null && end.getCoordinate() != null
                && AMapNavi.isValid(new NaviLatLng(end.getCoordinate().latitude, end.getCoordinate().longitude));
        if (reachable) {
            callback.onCalculateRouteSuccess(new int[]{1});
            start.setOnClickListener(v -> {
                if (!navigating) {
                    navigating = true;
                    start.setVisibility(View.GONE);
                    callback.onStartNavi(NaviType.GPS);
                }
            });
        } else {
            start.setEnabled(false);
            callback.onCalculateRouteFailure(3);
        }
    }

    @Override
    public void onBackPressed() {
        AmapNaviParams params = AmapNaviPage.getInstance().getParams();
        if (navigating && params != null && params.isShowExitNaviDialog()) {
            new AlertDialog.Builder(this)
                    .setMessage("退出导航？")
                    .setPositiveButton(android.R.string.ok, (d, w) -> AmapNaviPage.getInstance().exitRouteActivity())
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            AmapNaviPage.getInstance().exitRouteActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // Closed some other way: still tell the callback.
        if (AmapNaviPage.getInstance().getRouteActivity() == this) {
            AmapNaviPage.getInstance().exitRouteActivity();
        }
        super.onDestroy();
    }
}
