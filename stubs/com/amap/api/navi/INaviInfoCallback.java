package com.amap.api.navi;

import android.view.View;

import com.amap.api.navi.model.AMapNaviLocation;

/** Stand-in for the AMap route/navigation page callback: the methods the app implements. */
public interface INaviInfoCallback {
    View getCustomNaviView();

    View getCustomNaviBottomView();

    View getCustomMiddleView();

    void onInitNaviFailure();

    void onStartNavi(int type);

    void onCalculateRouteSuccess(int[] routeIds);

    void onCalculateRouteFailure(int errorCode);

    void onStopSpeaking();

    void onReCalculateRoute(int type);

    /** pageType: 1 left from the route page, 2 left from the navigation page. */
    void onExitPage(int pageType);

    void onStrategyChanged(int strategy);

    void onArrivedWayPoint(int index);

    void onMapTypeChanged(int type);

    void onNaviDirectionChanged(int direction);

    void onDayAndNightModeChanged(int mode);

    void onBroadcastModeChanged(int mode);

    void onScaleAutoChanged(boolean auto);

    void onLocationChange(AMapNaviLocation location);

    void onGetNavigationText(String text);

    void onArriveDestination(boolean arrived);
}
