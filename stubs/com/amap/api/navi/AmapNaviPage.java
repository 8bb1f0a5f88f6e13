package com.amap.api.navi;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the AMap route and navigation page: showRouteActivity keeps the params and
 * callback and opens AmapRouteActivity; exitRouteActivity closes it and tells the callback.
 */
public class AmapNaviPage {

    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    private AmapNaviParams params;
    private INaviInfoCallback callback;
    private AmapRouteActivity routeActivity;

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        this.params = params;
        this.callback = callback;
        Intent intent = new Intent(context, AmapRouteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Closes the open route screen; the callback hears onExitPage (1 route page, 2 navigating). */
    public void exitRouteActivity() {
        AmapRouteActivity activity = routeActivity;
        routeActivity = null;
        if (activity == null) {
            return;
        }
        int pageType = activity.navigating ? 2 : 1;
        activity.finish();
        if (callback != null) {
            callback.onExitPage(pageType);
        }
    }

    public AmapNaviParams getParams() {
        return params;
    }

    public INaviInfoCallback getCallback() {
        return callback;
    }

    public AmapRouteActivity getRouteActivity() {
        return routeActivity;
    }

    /** A newer route screen replaces an older one still open. */
    void attach(AmapRouteActivity activity) {
        if (routeActivity != null && routeActivity != activity) {
            routeActivity.finish();
        }
        routeActivity = activity;
    }
}
