/*
 * Runs a turn-by-turn driving navigation screen on the AMap navigation SDK. start() packs a JSON
 * string into the intent. onCreate takes the last cached location as the start and
 * parameters.endLatitude and endLongitude as the destination. A missing location, intent extra,
 * parameters object or end coordinate closes the screen with an error toast. initNavi registers
 * this activity as a listener on the AMapNavi instance, and the SDK then calls onInitNaviSuccess,
 * which sets car info and requests a drive route, and onCalculateRouteSuccess, which starts GPS
 * guidance. The arrived flag, set by onArriveDestination, decides whether the arrived button and
 * the back key finish with RESULT_OK or ask before cancelling.
 */
package com.cydalio.erp.cucc.erp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.UiSettings;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.NaviSetting;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.constants.ErpConstants;
import com.cydalio.erp.cucc.erp.util.location.MapUtil;
import com.cydalio.erp.cucc.erp.widget.dialog.ErpCommonDialog;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航界面
 */
@Deprecated
public class NavigationActivity extends BaseActivity implements
        AMapNaviViewListener, AMapNaviListener, LocationSource {

    /**
     * 导航信息的Json字符串
     */
    private static final String NAVI_INFO_JSON_STR = "NAVI_INFO_JSON_STR";
    /**
     * 车牌号
     */
    public String carNumber;
    /**
     * 终点经度
     */
    public String endLongitude;
    /**
     * End latitude as the raw string from the parameters JSON; onCreate parses it, and the
     * longitude above, to doubles.
     */
    public String endLatitude;
    /**
     * Built lazily on the first back press before arrival, then reused for later presses.
     */
    public ErpCommonDialog exitDialog;
    /**
     * 导航视图
     */
    public AMapNaviView naviView;
    /**
     * 导航
     */
    public AMapNavi aMapNavi;
    /**
     * UI settings of the map inside naviView, captured in onCreate to switch on the location
     * button and scale controls.
     */
    public UiSettings uiSettings;
    /**
     * 导航容器
     */
    public FrameLayout naviContainer;
    /**
     * 返回按钮
     */
    public ImageView backButton;
    /**
     * 到达目的地按钮
     */
    public ImageView arrivedButton;
    /**
     * Receives the current location once in onCreate; the route request in onInitNaviSuccess does
     * not take this list.
     */
    public List<NaviLatLng> startPoints = new ArrayList<>();
    /**
     * Holds at most one destination, added in onCreate only when both end coordinates parse;
     * onInitNaviSuccess routes to this list.
     */
    public List<NaviLatLng> endPoints = new ArrayList<>();
    /**
     * 判断是否已到达目的地
     */
    public boolean arrived = false;
    /**
     * 当前经度
     */
    public double currentLongitude;
    /**
     * 当前纬度
     */
    public double currentLatitude;

    /**
     * @param paraJsonStr 导航信息参数Json字符串
     */
    public static void start(Context ctx, String paraJsonStr) {
        ErpConstants.navigationFragmentName = "";
        Intent i = new Intent(ctx, NavigationActivity.class);
        i.putExtra(NAVI_INFO_JSON_STR, paraJsonStr);
        // With CLEAR_TOP and SINGLE_TOP together, an instance already in the task is brought
        // forward and given the new intent instead of being recreated, so onCreate, which reads
        // the extra, does not run again for it.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(i);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_navigation;
    }

    @Override
    public void onViewClicked(View view, int id) {
        switch (id) {
            // A tap on the container is handled like the back button, so before arrival it also
            // opens the exit confirmation.
            case R.id.container:
            case R.id.backButton: {
                onBackPressed();
                break;
            }
            case R.id.arrivedButton: {
                // RESULT_OK is only possible once the SDK has reported arrival; before that the
                // user just gets a toast saying they have not arrived.
                if (arrived) {
                    finishOk(null);
                } else {
                    showShortToast("您尚未到达目的地,无法执行该操作");
                }
                break;
            }
        }
    }

    /**
     * 正常结束
     *
     * @param msg 提示的消息
     */
    public final void finishOk(String msg) {
        // A null or empty message skips the toast but still sets RESULT_OK and finishes.
        if (!TextUtils.isEmpty(msg)) {
            showShortToast(msg);
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 取消导航
     *
     * @param msg 提示的消息
     */
    public final void finishCanceled(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            showLongToast(msg);
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 异常结束
     *
     * @param msg 提示的消息
     */
    public final void finishWithError(String msg) {
        // No result code is set here, so the caller gets whatever was set earlier, which by
        // default is RESULT_CANCELED.
        showLongToast(msg);
        finish();
    }

    @Override
    public void initView() {
        // initListeners dereferences these three fields, so they must be found before it runs.
        naviContainer = findViewById(R.id.container);
        backButton = findViewById(R.id.backButton);
        arrivedButton = findViewById(R.id.arrivedButton);
    }

    @Override
    public void hideCross() {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onArriveDestination() {
        // Arrival sets the flag that unlocks the arrived button and lets back finish with
        // RESULT_OK; this is the only place this class makes the button visible.
        arrived = true;
        arrivedButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
        // Logs the SDK error code, then closes the screen with the error detail appended to the
        // toast text.
        AbsNimLog.e("NavigationActivity", "onCalculateRouteFailure: aMapCalcRouteResult--> " + aMapCalcRouteResult.getErrorCode());
        finishWithError("计算路线失败:" + aMapCalcRouteResult.getErrorDetail());
    }

    /**
     * Reached after onInitNaviSuccess asked for a route; guidance starts at once in real GPS mode,
     * not the emulated mode, so onEndEmulatorNavi is not expected to matter here.
     */
    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        /**
         * 获取限行点信息
         */
        aMapNavi.getNaviPath().getLimitInfos();
        /**
         * 获取禁行点信息
         */
        aMapNavi.getNaviPath().getForbiddenInfos();
        // 以GPS导航模式开始导航
        aMapNavi.startNavi(NaviType.GPS);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate has to come first, because the navi view is looked up right after it and
        // the layout must already be set.
        super.onCreate(savedInstanceState);
        naviView = findViewById(R.id.amap_navi_view);
        naviView.setAMapNaviViewListener(this);
        // The navi view gets each lifecycle call forwarded, so this onCreate pairs with onResume,
        // onPause and onDestroy below.
        naviView.onCreate(savedInstanceState);
        AMapNaviViewOptions viewOptions = naviView.getViewOptions();
        /**
         * 设置菜单按钮是否显示(右下角设置图标),选填
         * 如果为true，那么，在起终点选择页面不会显示，在诱导页面右下角仍然显示，点击弹出设置页面
         * 如果为false，则在两处都不显示
         */
        viewOptions.setSettingMenuEnabled(true);
        AMap aMap = naviView.getMap();
        uiSettings = aMap.getUiSettings();
        // 设置定位按钮是否显示
        uiSettings.setMyLocationButtonEnabled(true);
        // 显示3D建筑模型
        aMap.showBuildings(true);
        // 设置缩放控件是否显示
        uiSettings.setScaleControlsEnabled(true);
        // 设置logo的位置
        uiSettings.setLogoPosition(1);
        // The start point comes from the location MapUtil has cached; no fresh fix is requested,
        // so with nothing cached the screen closes with an error.
        AMapLocation aMapLocation = MapUtil.getInstance().getLastLocation();
        if (aMapLocation == null) {
            finishWithError("无法开启导航,因为获取不到您的位置信息");
            return;
        }
        // 高德定位
        currentLongitude = aMapLocation.getLongitude();
        currentLatitude = aMapLocation.getLatitude();
        // NaviLatLng takes latitude first, then longitude.
        NaviLatLng naviLatLng = new NaviLatLng(currentLatitude, currentLongitude);
        startPoints.add(naviLatLng);
        if (startPoints.isEmpty()) {
            finishWithError("无法开启导航,因为获取不到您的位置信息");
            return;
        }
        Intent receiverIntent = getIntent();
        if (receiverIntent == null) {
            finishWithError("无法开启导航,因为获取不到终点信息");
            return;
        }
        // The extra set by start() is read as JSON of the form
        // {"parameters":{"carNumber":…,"endLongitude":…,"endLatitude":…}}; an absent or empty
        // string, a null parse result or a missing parameters object each end with the same
        // destination error.
        String paraJsonStr = receiverIntent.getStringExtra(NAVI_INFO_JSON_STR);
        if (TextUtils.isEmpty(paraJsonStr)) {
            finishWithError("无法开启导航,因为获取不到终点信息");
            return;
        }
        // A top-level JSON value that is not an object fails this cast with ClassCastException, so
        // only a null parse result reaches the check below.
        JSONObject paraJsonObj = (JSONObject) JSON.parse(paraJsonStr);
        if (paraJsonObj == null) {
            finishWithError("无法开启导航,因为获取不到终点信息");
            return;
        }
        JSONObject parametersObj = paraJsonObj.getJSONObject("parameters");
        if (parametersObj == null) {
            finishWithError("无法开启导航,因为获取不到终点信息");
            return;
        }
        // All three values are read as strings, and a missing key yields null; carNumber is later
        // passed to the car info unchanged.
        carNumber = parametersObj.getString("carNumber");
        endLongitude = parametersObj.getString("endLongitude");
        endLatitude = parametersObj.getString("endLatitude");
        // Both coordinates must be non-empty and parse as doubles; for example "30.5" and "114.3"
        // give one end point at latitude 30.5, longitude 114.3, while "abc" in either is logged
        // and leaves endPoints empty.
        if (!TextUtils.isEmpty(endLongitude)
                && !TextUtils.isEmpty(endLatitude)) {
            double tmpLatitude = 0.0D;
            double tmpLongitude = 0.0D;
            // isError stops the 0.0 defaults, or a half-parsed pair, from ever becoming an end
            // point.
            boolean isError = false;
            try {
                tmpLatitude = Double.parseDouble(endLatitude);
                tmpLongitude = Double.parseDouble(endLongitude);
            } catch (NumberFormatException e) {
                AbsNimLog.e("NavigationActivity", "onCreate: ", e);
                isError = true;
            }
            if (!isError) {
                NaviLatLng endPoint = new NaviLatLng(tmpLatitude, tmpLongitude);
                endPoints.add(endPoint);
            }
        }
        // An empty list here means the coordinates were absent, empty or unparseable.
        if (endPoints.isEmpty()) {
            finishWithError("无法开启导航,因为获取不到终点信息");
            return;
        }
        // Navigation is set up only after every check has passed, so an early finish leaves
        // aMapNavi null, which onDestroy handles.
        initNavi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 提前结束时导航尚未初始化
        if (aMapNavi != null) {
            // Stops guidance and unregisters this listener so the navigation instance, taken from
            // getInstance with the application context, does not call back into a destroyed
            // activity.
            aMapNavi.stopNavi();
            aMapNavi.removeAMapNaviListener(this);
        }
        // naviView is assigned before any early return in onCreate, so it is set here whenever
        // onCreate got past its first lines.
        naviView.onDestroy();
    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onInitNaviFailure() {
        // The SDK reports init failure through this callback after initNavi has registered the
        // listener.
        finishWithError("初始化导航失败");
    }

    @Override
    public void onInitNaviSuccess() {
        /**
         * 方法:
         *    int strategy=mAMapNavi.strategyConvert(congestion, avoidhightspeed, cost, hightspeed, multipleroute); para：
         *    congestion（躲避拥堵）：true表示躲避拥堵；false表示不躲避拥堵
         *    cost（避免收费）：true表示避免收费；false表示不避免收费
         *    hightspeed（高速优先）：true表示高速优先；false表示不是高速优先
         *    multipleroute（多路径）：true表示返回多路径；false表示不返回多路径
         *    avoidhightspeed（不走高速）：true表示不走高速；false表示不考虑是否高速
         * 说明:
         *    驾车路径的算路条件传递接口。
         * 返回:
         *    strategy 算路条件值
         */
        int strategy = 0;
        // The first argument enables congestion avoidance and the other four are off; if the call
        // throws, strategy stays 0 and the route is still requested with that value.
        try {
            strategy = aMapNavi.strategyConvert(true, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 车辆信息初始化
        AMapCarInfo carInfo = new AMapCarInfo();
        // 设置车辆类型
        carInfo.setCarType("1");
        // Car number from the parameters JSON, possibly null if the key was absent.
        carInfo.setCarNumber(carNumber);
        // 设置车辆载重是否参与算路
        carInfo.setVehicleLoadSwitch(true);
        // 设置是否算限行路线
        carInfo.setRestriction(true);

        AMapNavi.getInstance(getApplicationContext()).setCarInfo(carInfo);

        if (!endPoints.isEmpty()) {
            // This overload takes no start list, only the end points and an empty waypoint list,
            // so startPoints plays no part in routing.
            aMapNavi.calculateDriveRoute(endPoints, new ArrayList<>(), strategy);
            AbsNimLog.i("NavigationActivity", "onInitNaviSuccess: 使用经纬度计算路线");
        } else {
            AbsNimLog.i("NavigationActivity", "onInitNaviSuccess: 没有终点信息，无法计算路线");
            finishWithError("没有终点信息，无法计算路线");
        }
    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onLockMap(boolean b) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void onBackPressed() {
        // After arrival, back finishes with RESULT_OK straight away; before arrival a confirmation
        // dialog asks first.
        if (arrived) {
            finishOk(null);
        } else {
            // Only the left button gets a listener, which cancels with RESULT_CANCELED and a
            // toast; the right button has no listener set here.
            if (exitDialog == null) {
                ErpCommonDialog.Builder builder = new ErpCommonDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle("提示");
                builder.setContent("您尚未到达目的地，确定要退出导航吗？");
                builder.setLeftButtonText("退出导航");
                builder.setOnLeftBtnClickListener(dialog -> {
                    finishCanceled("您已取消导航");
                });
                builder.setRightButtonText("取消");
                exitDialog = builder.create();
            }
            // Prevents calling show again when back is pressed while the dialog is already open.
            if (!exitDialog.isShowing()) {
                exitDialog.show();
            }
        }
    }

    @Override
    public boolean onNaviBackClick() {
        // Returns false, so this listener does not claim the navi view's back click.
        return false;
    }

    @Override
    public void onNaviCancel() {
        // Same outcome as the dialog's exit button, a long toast plus RESULT_CANCELED, but with no
        // confirmation step.
        showLongToast("您已取消导航");
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onNaviSetting() {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onMapTypeChanged(int i) {

    }

    @Override
    public void onNaviViewLoaded() {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {

    }

    @Override
    public void deactivate() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarded so the map view pauses and resumes together with the activity.
        naviView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        naviView.onResume();
    }

    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public void onNaviMapMode(int i) {

    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNaviViewShowMode(int i) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onPlayRing(int i) {

    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void initListeners() {
        // Registering the container means a tap that reaches it is treated as the back button in
        // onViewClicked.
        naviContainer.setOnClickListener(this);
        backButton.setOnClickListener(this);
        arrivedButton.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * 初始化导航
     */
    public final void initNavi() {
        // Uses the application context for the navigation instance; the listener added here is
        // removed again in onDestroy.
        aMapNavi = AMapNavi.getInstance(getApplicationContext());
        aMapNavi.addAMapNaviListener(this);
        aMapNavi.setUseInnerVoice(true);
        aMapNavi.setMultipleRouteNaviMode(true);
        NaviSetting naviSetting = aMapNavi.getNaviSetting();
        // 设置导航摄像头信息更新开关
        naviSetting.setCameraInfoUpdateEnabled(true);
        // 设置“诱导扇”是否显示
        naviSetting.setCrossingDrawingEnabled(true);
        // 设置是否播放摄像头播报
        naviSetting.setMonitorCameraEnabled(true);
        // 设置导航时的交通情况信息更新开关
        naviSetting.setTrafficInfoUpdateEnabled(true);
        // 设置导航时交通状况播报开关
        naviSetting.setTrafficStatusUpdateEnabled(true);
    }
}
