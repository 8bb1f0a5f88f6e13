/*
 * Hosts an H5 page in an X5 WebView inside a pull-to-refresh layout, and lets that page call
 * native features through the JavascriptBridge object, registered under two names. Those features
 * are IM team listing and creation, opening chats, AMap driving navigation, QR scanning for
 * attendance or vehicles, vehicle unbinding with the current location, phone calls and the app
 * version. Native results go back by evaluating named global JS callbacks through
 * executeJSFunction, mostly with a JSON string passed through escapeJsString. Bridge calls store
 * their input in fields (navigationInfo, phoneNumber, scanResultJson), and the flows that follow
 * read them. The static ErpConstants.scanFragmentName and navigationFragmentName record which
 * fragment started a scan or navigation, and only that fragment acts on the later result. initView
 * binds the WebView, and every other method that touches webView relies on it having run.
 */
package com.cydalio.erp.cucc.erp.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.core.content.FileProvider;
import androidx.core.os.BuildCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.cydalio.cucc.httprequestlib.temp.NeteaseAccountTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.activity.LoginActivity;
import com.cydalio.erp.cucc.erp.activity.MainActivity;
import com.cydalio.erp.cucc.erp.activity.ScanActivity;
import com.cydalio.erp.cucc.erp.constants.ErpConstants;
import com.cydalio.erp.cucc.erp.entity.ErpTeamsList;
import com.cydalio.erp.cucc.erp.pictureselector.GlideCacheEngine;
import com.cydalio.erp.cucc.erp.pictureselector.GlideEngine;
import com.cydalio.erp.cucc.erp.util.ErpLogoutHelper;
import com.cydalio.erp.cucc.erp.util.SPUtils;
import com.cydalio.erp.cucc.erp.util.location.MapUtil;
import com.cydalio.erp.cucc.erp.util.update.AppVersionUtil;
import com.cydalio.erp.cucc.erp.widget.dialog.ErpCommonDialog;
import com.cydalio.erp.cucc.im.team.TeamCreateHelper;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.dialog.EasyProgressDialog;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses must supply getHomePageUrl. They may override the view ids, the loading cover,
 * pull-to-refresh permission and the localStorage entries. The fragment itself is passed to
 * AmapNaviPage as the INaviInfoCallback, so the navigation page reports its events back to the
 * overrides below.
 */
public abstract class BaseWebViewFragment extends BaseFragment implements INaviInfoCallback {
    private static final String TAG = "BaseWebViewFragment";

    // 定位超时消息
    private static final int MSG_NAVIGATION_LOCATION_TIMEOUT = 10;
    /**
     * Handler message codes for the 5-second location timeouts. The unbind and scan timeouts give
     * the page a placeholder location instead of a real one, while the navigation timeout offers a
     * retry dialog.
     */
    private static final int MSG_UNBIND_LOCATION_TIMEOUT = 11;
    private static final int MSG_SCAN_LOCATION_TIMEOUT = 12;

    /**
     * Request codes handed to activity.openPermissionSetting or startActivityForResult, so each
     * flow's return from the settings screens can be told apart. The navigation GPS prompt uses
     * the literal 999 instead of one of these.
     */
    public static final int REQ_CODE_REQ_PERMISSION_SETTING_FOR_CALL_PHONE = 787;

    public static final int REQ_CODE_REQ_PERMISSION_SETTING_FOR_SCAN_TO_CHECK_WORK_ATTENDANCE = 585;
    public static final int REQ_CODE_REQ_PERMISSION_SETTING_FOR_NAVIGATION = 333;
    public static final int REQ_CODE_REQ_PERMISSION_SETTING_GPS_FOR_UNBIND = 686;
    public static final int REQ_CODE_REQ_PERMISSION_SETTING_GPS_FOR_SCAN_TO_CHECK_WORK_ATTENDANCE = 282;

    /**
     * All view fields are bound in initView and stay null if it returns early on a missing access
     * token.
     */
    public RelativeLayout toolbarLayout;
    public RefreshLayout refreshLayout;
    public FrameLayout containerLayout;
    public TextView titleView;
    public WebView webView;
    public ProgressBar progressBar;

    /**
     * URL most recently passed to loadUrl, used as the target of pull-to-refresh, refreshData and
     * onHiddenChanged. The first home page load calls webView.loadUrl directly, so this stays null
     * until the first loadUrl call, and the refresh paths fall back to the home URL.
     */
    public String currentUrl;
    /**
     * Parsed QR payload of the scan in progress. launchScan clears it, and reportScanLocation or
     * the scan timeout adds address and coordinates to it before it is sent to the page.
     */
    public JSONObject scanResultJson;

    /**
     * Set by refreshData while the fragment is hidden, then consumed and cleared by
     * onHiddenChanged the next time it is shown.
     */
    public boolean needRefresh = false;

    /**
     * Raw JSON from jyDriveStartNavigationClick. It is only parsed later, inside the location
     * callback of startNavigation.
     */
    public String navigationInfo;
    public String phoneNumber;
    /**
     * Pending WebView file chooser answers; the legacy one-Uri form and the array form.
     * deliverFileChooserResult answers whichever is set and then nulls it, so each chooser request
     * is answered only once.
     */
    public ValueCallback<Uri> fileChooserCallback;
    public ValueCallback<Uri[]> filePathCallback;

    /**
     * One dialog shared by the scan, unbind and navigation location flows. The handler timeouts
     * treat "still showing" as "location not yet received", because each success callback
     * dismisses it first.
     */
    public EasyProgressDialog progressDialog;
    /**
     * Stop button shown on the AMap route page, inflated once on first request and reused after
     * that.
     */
    public View customMiddleView;
    /**
     * Holds the callback for the latest group creation. Each jyCreatedGroupWithContractInfo call
     * replaces it with one that carries that call's contract id.
     */
    public RequestCallback<CreateTeamResult> createTeamCallback;
    /**
     * Set when the user leaves through the custom stop button, which already reported end type
     * '1'. onExitPage reads it so that it does not send a second end event. onStartNavi resets it.
     */
    public boolean navigationStopped = false;

    @Override
    public int getLayoutId() {
        return R.layout.layout_fragment_webview_base;
    }

    @Override
    public int getStatusBarViewId() {
        return R.id.settings_toolbar_holder_status_bar;
    }

    /**
     * Without an access token it logs out, opens login and finishes the activity, and returns
     * before any view is bound. Otherwise it wires the refresh layout, WebView clients, settings
     * and bridges, in that order, and only then loads the home page, so the bridge objects exist
     * before any page script runs.
     */
    @Override
    public void initView() {
        if (TextUtils.isEmpty(userInfo.getAccessToken())) {
            showShortToast("请重新登录以更新您的信息");
            //登录信息为空,跳转登录界面,强制重新登录
            ErpLogoutHelper.logout();
            LoginActivity.start(activity);
            activity.finish();
            return;
        }
        toolbarLayout = findView(R.id.settings_webview_base_toolbar);
        containerLayout = findView(R.id.fl_container_base_webview);
        titleView = findView(R.id.base_web_view_fragment_title_view);

        //init webview
        webView = findView(getWebViewId());

        //init progress bar
        progressBar = findView(getProgressBarId());
        refreshLayout = findView(R.id.base_webview_refresh_layout);

        //设置 下拉刷新 头部
        refreshLayout.setRefreshHeader(new ClassicsHeader(activity.getApplicationContext()));
        //设置刷新边界判定
        refreshLayout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canLoadMore(View content) {
                return false;
            }

            @Override
            public boolean canRefresh(View content) {
                return canRefreshWebView();
            }
        });

        // Reloads the current page, or the home page if nothing has gone through loadUrl yet. The
        // refresh header is closed right away, without waiting for the page to finish loading.
        refreshLayout.setOnRefreshListener(layout -> {
            String refreshUrl;
            if (TextUtils.isEmpty(currentUrl)) {
                refreshUrl = getHomePageUrl();
            } else {
                refreshUrl = currentUrl;
            }
            AbsNimLog.i(TAG, "initView: refreshUrl--> " + refreshUrl);
            loadUrl(webView, refreshUrl);
            refreshLayout.finishRefresh(true);
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AbsNimLog.e(TAG, "onReceivedError: errorCode--> " + errorCode);
                AbsNimLog.e(TAG, "onReceivedError: description--> " + description);
                AbsNimLog.e(TAG, "onReceivedError: failingUrl--> " + failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView mWebView, String url) {
                AbsNimLog.i(TAG, "shouldOverrideUrlLoading: url--> " + url);
                // Only the home page's own host is loaded here, where the native bridges are;
                // any other link goes to the system
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getHomePageUrl()).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Same-host links are loaded through loadUrl rather than by returning false, so
                // currentUrl is updated and the localStorage entries are written.
                loadUrl(mWebView, url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden and the MainActivity loading cover is removed. Every
                // lower value shows the bar if needed and updates both displays with the
                // percentage.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    if (getMainActivity() != null) {
                        getMainActivity().hideLoadingCover("加载完毕 " + newProgress + "%");
                    }
                } else {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                    if (getMainActivity() != null) {
                        getMainActivity().updateLoadingCoverProgress("正在加载 " + newProgress + "%");
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                AbsNimLog.i(TAG, "onReceivedTitle: title--> " + title);
                // Writes each key/value from getAdditionalHttpHeaders into window.localStorage
                // once the page reports a title, so the new document receives the same entries
                // that loadUrl wrote. A null or empty map writes nothing.
                HashMap<String, String> additionalHttpHeaders = getAdditionalHttpHeaders();
                AbsNimLog.i(TAG, "onReceivedTitle: additionalHttpHeaders--> " + additionalHttpHeaders);
                if (additionalHttpHeaders != null && !additionalHttpHeaders.isEmpty()) {
                    AbsNimLog.i(TAG, "onReceivedTitle: 添加headers--> " + additionalHttpHeaders);
                    StringBuilder jsFunctionSentence = new StringBuilder();
                    for (String key : additionalHttpHeaders.keySet()) {
                        String value = additionalHttpHeaders.get(key);
                        jsFunctionSentence.append("window.localStorage.setItem('").append(key).append("', '").append(value).append("');");
                    }
                    executeJSFunction(jsFunctionSentence.toString());
                }
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true means the app has taken over this request. The callback is stored
                // and later answered by deliverFileChooserResult on every outcome of the picker: a
                // picked image, a cancel or a failure.
                AbsNimLog.i(TAG, "openFileChooser 4:" + filePathCallback.toString());
                BaseWebViewFragment.this.filePathCallback = filePathCallback;
                openPictureChooser();
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                AbsNimLog.i(TAG, "openFileChooser 3");
                BaseWebViewFragment.this.fileChooserCallback = valueCallback;
                openPictureChooser();
            }
        });

        // Settings, including enabled JavaScript and DOM storage, are applied before the bridges
        // are added and the first page loads.
        configureWebSettings();

        // The same bridge class is registered under two global names. The page can call every
        // bridge method through either name.
        String teamsObjectName = "JYTeamsNative";
        JavascriptBridge teamsBridge = new JavascriptBridge(activity);
        webView.addJavascriptInterface(teamsBridge, teamsObjectName);
        AbsNimLog.i(TAG, "initView: teamsObjectName--> " + teamsObjectName);

        String externalObjectName = "JYExternalNative";
        JavascriptBridge externalBridge = new JavascriptBridge(activity);
        webView.addJavascriptInterface(externalBridge, externalObjectName);
        AbsNimLog.i(TAG, "initView: externalObjectName--> " + externalObjectName);

        String homePageUrl = getHomePageUrl();
        AbsNimLog.i(TAG, getClass().getSimpleName() + "initView: homePageUrl--> " + homePageUrl);
        // With no home URL nothing is loaded and the loading cover is never shown, so the page
        // stays blank.
        if (TextUtils.isEmpty(homePageUrl)) {
            AbsNimLog.e(TAG, "initData: 无法加载页面，因为页面地址为空");
            return;
        }
        if (shouldShowLoadingCover()) {
            if (getMainActivity() != null) {
                getMainActivity().showLoadingCover("正在加载页面,请稍候");
            }
        }
        // Loads the home page directly, bypassing loadUrl, so no localStorage entries are written
        // here and currentUrl is not set.
        webView.loadUrl(homePageUrl);
    }

    /**
     * Read on every same-host check, refresh fallback and back press as well as the first load, so
     * it should return the same value each time.
     */
    public abstract String getHomePageUrl();

    @IdRes
    public int getWebViewId() {
        return R.id.common_web_view;
    }

    @IdRes
    public int getProgressBarId() {
        return R.id.base_webview_progress_bar;
    }

    /**
     * When true, initView shows the MainActivity loading cover before the first load. The progress
     * callbacks remove it.
     */
    public boolean shouldShowLoadingCover() {
        return false;
    }

    public class JavascriptBridge {
        public Context context;

        public JavascriptBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void jyVehicleChangeEvent(String msg) {
            activity.runOnUiThread(() -> {
                JSONObject json = JSON.parseObject(msg);
                if (json != null) {
                    JSONObject parameters = json.getJSONObject("parameters");
                    if (parameters != null) {
                        int backType = parameters.getInteger("BackType");
                        if (backType == 0) {
                            long newInterval = parameters.getInteger("Interval") * 1000;
                            AbsNimLog.i(TAG, "onUploadCarLocation: newInterval--> " + newInterval);
                            MapUtil.getInstance().setInterval(newInterval);
                            MapUtil.getInstance().stopContinueLocation();
                            getMainActivity().startUploadCarLocation();
                        } else if (backType == 1) {
                            MapUtil.getInstance().stopContinueLocation();
                            MapUtil.getInstance().setInterval(600000L);
                            SPUtils.getDefault().putLong("sp_key_erp_location_interval", 600000L);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void JYToHome() {
            AbsNimLog.i(TAG, "JYToHome: ");
            activity.runOnUiThread(() -> {
                TokenPayload tokenPayload = userInfo.getTokenPayload();
                if (tokenPayload != null) {
                    String userType = tokenPayload.getUser_Type();
                    AbsNimLog.i(TAG, "JYToHome: userType--> " + userType);
                    if ("1".equals(userType)) {
                        if (getMainActivity() != null) {
                            getMainActivity().showBottomTabBar();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void JYPushView() {
            AbsNimLog.i(TAG, "JYPushView: ");
            activity.runOnUiThread(() -> {
                if (getMainActivity() != null) {
                    getMainActivity().hideBottomTabBar();
                }
            });
        }

        @JavascriptInterface
        public void GetTeamsListInfo() {
            AbsNimLog.i(TAG, "GetTeamsListInfo: ");
            activity.runOnUiThread(() -> {
                NIMClient.getService(TeamService.class).queryTeamList().setCallback(new TeamsQueryCallback(this));
            });
        }

        @JavascriptInterface
        public void jyCreatedGroupWithContractInfo(String teamsInfoJson) {
            AbsNimLog.i(TAG, "jyCreatedGroupWithContractInfo: neteaseGroupInfoJson--> " + teamsInfoJson);
            activity.runOnUiThread(() -> {
                JSONObject json = JSON.parseObject(teamsInfoJson);
                if (json != null) {
                    JSONObject parameters = json.getJSONObject("parameters");
                    if (parameters != null) {
                        String contractId = parameters.getString("contractId");
                        if (TextUtils.isEmpty(contractId)) {
                            showShortToast("无法创建群组，因为合同id为空");
                            return;
                        }
                        JSONArray uids = parameters.getJSONArray("uids");
                        if (uids != null && !uids.isEmpty()) {
                            List<String> accounts = new ArrayList<>();
                            for (Object uid : uids) {
                                accounts.add((String) uid);
                            }
                            // The current user's own account is appended, so with uids ["a","b"]
                            // the team is created with three accounts. An account that already
                            // appears in uids is not removed.
                            accounts.add(NeteaseAccountTemp.neteaseid);
                            AbsNimLog.i(TAG, "jyCreatedGroupWithContractInfo: accounts--> " + accounts);
                            String groupName = parameters.getString("groupName");
                            String groupType = parameters.getString("type");
                            createTeamCallback = new CreateTeamCallback(this, contractId);
                            if ("0".equals(groupType)) {
                                //创建普通群
                                TeamCreateHelper.createNormalTeam(activity, groupName, accounts, false, createTeamCallback);
                            } else if ("1".equals(groupType)) {
                                //创建高级群
                                TeamCreateHelper.createAdvancedTeam(activity, groupName, accounts, createTeamCallback);
                            }
                        } else {
                            showShortToast("无法创建群组，因为成员id为空");
                        }
                    } else {
                        showShortToast("无法创建群组，因为群组信息为空");
                    }
                } else {
                    showShortToast("无法创建群组，因为群组信息为空");
                }
            });
        }

        @JavascriptInterface
        public void GetConversationInfo(String conversationInfoJsonStr) {
            AbsNimLog.i(TAG, "GetConversationInfo: conversationInfoJsonStr--> " + conversationInfoJsonStr);
            activity.runOnUiThread(() -> {
                JSONObject json = (JSONObject) JSON.parse(conversationInfoJsonStr);
                if (json != null) {
                    JSONObject parameters = json.getJSONObject("parameters");
                    if (parameters != null) {
                        String conversationId = parameters.getString("conversationId");
                        if (!TextUtils.isEmpty(conversationId)) {
                            String conversationType = parameters.getString("type");
                            if ("0".equals(conversationType)) {
                                //单聊
                                NimUIKit.startP2PSession(context, conversationId);
                            } else if ("1".equals(conversationType)) {
                                //群聊
                                NimUIKit.startTeamSession(context, conversationId);
                            }
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void CreatedTeamMembersInfo(String neteaseIdsInfoJson) {
            AbsNimLog.i(TAG, "CreatedTeamMembersInfo: neteaseIdsInfoJson--> " + neteaseIdsInfoJson);
            activity.runOnUiThread(() -> {
                JSONObject json = JSON.parseObject(neteaseIdsInfoJson);
                if (json != null) {
                    JSONArray jsonArray = json.getJSONArray("parameters");
                    if (jsonArray != null && !jsonArray.isEmpty()) {
                        List<String> accounts = new ArrayList<>();
                        for (Object uid : jsonArray) {
                            accounts.add((String) uid);
                        }
                        accounts.add(NeteaseAccountTemp.neteaseid);
                        AbsNimLog.i(TAG, "CreatedTeamMembersInfo: accounts--> " + accounts);
                        TeamCreateHelper.createNormalTeam(activity, "", accounts, false, null);
                    }
                } else {
                    showShortToast("无法创建群组，因为成员id为空");
                }
            });
        }

        @JavascriptInterface
        public void jyDriveStartNavigationClick(String navInfo) {
            activity.runOnUiThread(() -> {
                navigationInfo = navInfo;
                AbsNimLog.i(TAG, "jyDriveStartNavigationClick: navigationInfo--> " + navigationInfo);
                if (TextUtils.isEmpty(navigationInfo)) {
                    showShortToast("无法开启导航，因为导航信息为空");
                    return;
                }

                ErpConstants.navigationFragmentName = getFragmentName();
                tryToStartNavigation();
            });
        }

        @JavascriptInterface
        public void jyDriveScanClick() {
            activity.runOnUiThread(() -> {
                AbsNimLog.i(TAG, "jyDriveScanClick: ");
                if (activity.isPermissionGranted(Manifest.permission.CAMERA)) {
                    BaseWebViewFragment.this.launchScan();
                } else {
                    activity.requestPermission(new String[]{Manifest.permission.CAMERA}, data -> {
                        BaseWebViewFragment.this.launchScan();
                    }, null);
                }
            });
        }

        @JavascriptInterface
        public void jyDriverUntieVehicleEvent() {
            activity.runOnUiThread(() -> sendLocationToH5ToUnbind());
        }

        @JavascriptInterface
        public void jyNavigationIconClick() {
            AbsNimLog.i(TAG, "jyNavigationIconClick: ");
            activity.runOnUiThread(() -> {
                openMyPage();
            });
        }

        @JavascriptInterface
        public void jyNavigationChatMessageClick() {
            AbsNimLog.i(TAG, "jyNavigationChatMessageClick: ");
            activity.runOnUiThread(() -> {
                openMessagePage();
            });
        }

        @JavascriptInterface
        public void jyGetAppVersion() {
            activity.runOnUiThread(() -> {
                String versionName = AppVersionUtil.getInstance().getVersionName(activity);
                AbsNimLog.d(TAG, "jyGetAppVersion: versionName--> " + versionName);
                JSONObject json = new JSONObject();
                json.put("appType", "1");
                json.put("version", versionName);
                json.put("description", "");
                executeJSFunction("callback_SendAppVersion('" + json.toJSONString() + "')");
            });
        }

        @JavascriptInterface
        public void jyMakePhoneCall(String phoneNumberJSONStr) {
            activity.runOnUiThread(() -> {
                JSONObject phoneNumberJSON = (JSONObject) JSON.parse(phoneNumberJSONStr);
                if (phoneNumberJSON != null) {
                    String phoneNumber = phoneNumberJSON.getString("parameters");
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        BaseWebViewFragment.this.phoneNumber = phoneNumber;
                        makePhoneCall();
                    } else {
                        showShortToast("无法拨打电话，因为电话号码为空！");
                    }
                } else {
                    showShortToast("无法拨打电话，因为页面传入的电话号码信息为空！");
                }
            });
        }
    }

    /**
     * Opens a single-image picker that also offers the camera. The chosen image is downsampled to
     * fit 720x1280, re-encoded as JPEG into the fixed cache file cucc_compressed.jpg, and that
     * file's Uri is handed to the WebView. Each pick overwrites the previous file, and every exit
     * path calls deliverFileChooserResult so the pending chooser is always answered.
     */
    public final void openPictureChooser() {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .loadImageEngine(GlideEngine.getInstance())
                .isUseCustomCamera(true)
                .minSelectNum(1)
                .isOriginalImageControl(true)
                .isWeChatStyle(true)
                // 单选
                .selectionMode(1)
                .cameraFileName("cuccImg.jpg")
                .loadCacheResourcesCallback(GlideCacheEngine.getInstance())
                .isCamera(true)
                .enableCrop(false)
                .compress(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onCancel() {
                        AbsNimLog.i(TAG, "choosePicture Cancel");
                        deliverFileChooserResult(null);
                    }

                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result == null || result.isEmpty()) {
                            AbsNimLog.i(TAG, "choosePicture result is empty");
                            deliverFileChooserResult(null);
                            return;
                        }
                        LocalMedia media = result.get(0);
                        AbsNimLog.i(TAG, "choosePicture 是否压缩:" + media.isCompressed());
                        AbsNimLog.i(TAG, "choosePicture 压缩:" + media.getCompressPath());
                        AbsNimLog.i(TAG, "choosePicture 原图:" + media.getPath());
                        AbsNimLog.i(TAG, "choosePicture 是否裁剪:" + media.isCut());
                        AbsNimLog.i(TAG, "choosePicture 裁剪:" + media.getCutPath());
                        AbsNimLog.i(TAG, "choosePicture 是否开启原图:" + media.isOriginal());
                        AbsNimLog.i(TAG, "choosePicture 原图路径:" + media.getOriginalPath());
                        AbsNimLog.i(TAG, "choosePicture Android Q 特有Path:" + media.getAndroidQToPath());
                        AbsNimLog.i(TAG, "choosePicture 宽高: " + media.getWidth() + "x" + media.getHeight());
                        AbsNimLog.i(TAG, "choosePicture Size: " + media.getSize());
                        String imgPath;
                        // Devices up to Android 9 use media.getPath(). Android 10 and above use
                        // getAndroidQToPath() as the file to read.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && !BuildCompat.isAtLeastQ()) {
                            imgPath = media.getPath();
                            AbsNimLog.d(TAG, "onResult: lower than android 10");
                        } else {
                            imgPath = media.getAndroidQToPath();
                            AbsNimLog.d(TAG, "onResult: android 10 device");
                        }
                        AbsNimLog.d(TAG, "onResult: imgPath--> " + imgPath);
                        File imgFile = new File(imgPath);

                        // A missing file answers the chooser with null, the same as a cancel, so
                        // the page can open the chooser again.
                        if (!imgFile.exists()) {
                            //检查选取的图片
                            AbsNimLog.i(TAG, "choosePicture picture dose not exist");
                            deliverFileChooserResult(null);
                            return;
                        }

                        try {
                            // If the file cannot be decoded, decodeFile returns null and
                            // bitmap.compress throws. The catch below then answers with null.
                            Bitmap bitmap = decodeSampledBitmap(imgPath, 720, 1280);
                            //存储后读取
                            File compressedFile = new File(activity.getCacheDir(), "cucc_compressed.jpg");
                            Uri compressedImgUri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                compressedImgUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", compressedFile);
                            } else {
                                compressedImgUri = Uri.fromFile(compressedFile);
                            }
                            OutputStream outputStream = activity.getContentResolver().openOutputStream(compressedImgUri);
                            // Quality comes from the decoded bitmap's byte size; see
                            // getCompressQuality.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, getCompressQuality(getBitmapSize(bitmap)), outputStream);
                            outputStream.close();
                            AbsNimLog.i(TAG, "choosePicture compressedFile size--> " + compressedFile.length());
                            deliverFileChooserResult(compressedImgUri);
                        } catch (Exception e) {
                            AbsNimLog.e(TAG, "onResult: ", e);
                            deliverFileChooserResult(null);
                        }
                    }
                });
    }

    /**
     * Decodes twice. The first pass, with inJustDecodeBounds, only fills outWidth and outHeight.
     * The second pass decodes pixels at the computed inSampleSize. An unreadable file leaves the
     * bounds unset, which gives a sample size of 1 and a null result from the second decode.
     */
    public final Bitmap decodeSampledBitmap(String imgPath, int reqWidth, int reqHeight) throws Exception {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(imgPath, options);
        // 计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imgPath, options);
    }

    /**
     * On API 19 and above, allocation size is reported, which can exceed the pixel byte count when
     * a bitmap reuses a larger buffer. On older versions the byte count is used.
     */
    public final int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        return bitmap.getByteCount();
    }

    /**
     * Example for a 3000x4000 image and a 720x1280 target: heightRatio = round(3.125) = 3,
     * widthRatio = round(4.17) = 4, min = 3, which becomes 4. Ratios of 1 or 2 are kept, 3 to 6
     * become 4, 7 becomes 8, and 8 or more are kept. An image already within bounds returns 1.
     */
    public final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值
            int min = Math.min(heightRatio, widthRatio);
            if (min >= 3 && min < 6.5) {
                min = 4;
            } else if (min >= 6.5) {
                min = Math.max(min, 8);
            }
            inSampleSize = min;
        }
        return inSampleSize;
    }

    /**
     * Aims for about 819,200 bytes (512 x 1600). Example: a 1,843,200-byte bitmap gives 0.444, so
     * quality is 44. Any bitmap of 819,200 bytes or less is capped at 100. A size of 0 divides to
     * Infinity, which casts to Integer.MAX_VALUE and is capped at 100. Bitmaps over about 82 MB
     * truncate to 0.
     */
    public final int getCompressQuality(long bitmapSize) {
        //目标大小 800KB
        float qualityValue = 512 * 1600 * 1.0f / bitmapSize;
        int quality = (int) (qualityValue * 100);

        int compressQuality = Math.min(quality, 100);
        AbsNimLog.i(TAG, "getCompressQuality: compressQuality--> " + compressQuality);
        return compressQuality;
    }

    /**
     * A null uri tells the page the choice was cancelled. The array form receives null rather than
     * an empty array. Both fields are cleared, so a second call does nothing.
     */
    public final void deliverFileChooserResult(Uri uri) {
        if (fileChooserCallback != null) {
            fileChooserCallback.onReceiveValue(uri);
            fileChooserCallback = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            filePathCallback = null;
        }
    }

    @Override
    public View getCustomNaviView() {
        return null;
    }

    @Override
    public View getCustomNaviBottomView() {
        return null;
    }

    @Override
    public View getCustomMiddleView() {
        if (customMiddleView == null) {
            customMiddleView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.driver_navigation_stop_button, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            customMiddleView.setLayoutParams(params);
            customMiddleView.setOnClickListener((v) -> {
                executeJSFunction("jyCallback_DriveEndNavigation('1')");
                navigationStopped = true;
                AmapNaviPage.getInstance().exitRouteActivity();
            });
        }
        return customMiddleView;
    }

    @Override
    public void onInitNaviFailure() {
        showShortToast("初始化导航失败，请稍后再试");
    }

    @Override
    public void onStartNavi(int type) {
        navigationStopped = false;
    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {
    }

    @Override
    public void onCalculateRouteFailure(int i) {
        AbsNimLog.e(TAG, "onCalculateRouteFailure: errorCode--> " + i);
        showShortToast("计算路线失败，请稍后再试");
    }

    @Override
    public void onStopSpeaking() {

    }

    @Override
    public void onReCalculateRoute(int i) {

    }

    @Override
    public void onExitPage(int i) {
        if (i == 2 && !navigationStopped) {
            executeJSFunction("jyCallback_DriveEndNavigation('2')");
        }
    }

    @Override
    public void onStrategyChanged(int i) {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onMapTypeChanged(int i) {

    }

    @Override
    public void onNaviDirectionChanged(int i) {

    }

    @Override
    public void onDayAndNightModeChanged(int i) {

    }

    @Override
    public void onBroadcastModeChanged(int i) {

    }

    @Override
    public void onScaleAutoChanged(boolean b) {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onArriveDestination(boolean b) {

    }

    @Override
    public void initData() {

    }

    @Override
    public boolean onBackPressed() {
        AbsNimLog.d(TAG, "onBackPressed: ");
        if (webView.canGoBack() && !TextUtils.equals(currentUrl, getHomePageUrl())) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AbsNimLog.i(getFragmentName(), "onHiddenChanged: isHidden--> " + hidden);
        if (!hidden) {
            if (needRefresh) {
                if (getMainActivity() != null) {
                    getMainActivity().showLoadingCover("正在为您刷新数据");
                }
                String refreshUrl;
                if (TextUtils.isEmpty(currentUrl)) {
                    refreshUrl = getHomePageUrl();
                } else {
                    refreshUrl = currentUrl;
                }
                AbsNimLog.i(TAG, "refreshData: refreshUrl--> " + refreshUrl);
                loadUrl(webView, refreshUrl);
                needRefresh = false;
            }
        }
    }

    /**
     * Visible fragments reload at once and clear the flag they just set. Hidden ones keep
     * needRefresh true, so the reload happens in onHiddenChanged when they are shown.
     */
    public void refreshData() {
        AbsNimLog.i(getFragmentName(), "refreshData: isHidden--> " + isHidden());
        needRefresh = true;
        if (!isHidden()) {
            if (getMainActivity() != null) {
                getMainActivity().showLoadingCover("正在为您刷新数据");
            }
            String refreshUrl;
            if (TextUtils.isEmpty(currentUrl)) {
                refreshUrl = getHomePageUrl();
            } else {
                refreshUrl = currentUrl;
            }
            AbsNimLog.i(TAG, "refreshData: refreshUrl--> " + refreshUrl);
            loadUrl(webView, refreshUrl);
            needRefresh = false;
        }
    }

    /**
     * Records this fragment as the scan owner and drops any earlier payload before opening the
     * scanner. transferScanResultToH5Page acts only when the owner name matches.
     */
    public final void launchScan() {
        ErpConstants.scanFragmentName = getFragmentName();
        scanResultJson = null;
        ScanActivity.startScan(activity, "", false);
    }

    /**
     * Default false turns pull-to-refresh off. Subclasses return true to allow it.
     */
    public boolean canRefreshWebView() {
        return false;
    }

    /**
     * Only runs with a parsed payload. It needs fine location and GPS, then shows the progress
     * dialog, posts the 5-second scan timeout and requests one location. A location with an
     * address goes to reportScanLocation. A missing one opens a retry dialog. Permanent denial
     * opens the settings prompt, and any other denial opens a dialog leading to permission
     * settings.
     */
    public void scanToCheckWorkAttendance() {
        if (scanResultJson != null) {
            activity.requestPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, data -> {
                if (MapUtil.getInstance().isGpsEnabled(activity)) {
                    MainActivity mainActivity = getMainActivity();
                    if (mainActivity != null) {
                        //如果上传间隔时间是定时上传，检查是否需要自动上传车辆位置信息
                        mainActivity.checkNeedUploadCarLocation();
                    }
                    progressDialog = new EasyProgressDialog(activity);
                    progressDialog.show();
                    handler.postDelayed(new ScanTimeoutRunnable(this), 5000L);
                    MapUtil.getInstance().startOnceLocation(activity, aMapLocation -> {
                        AbsNimLog.d(TAG, "scanToCheckWorkAttendance: ");
                        progressDialog.dismiss();
                        if (aMapLocation == null || TextUtils.isEmpty(aMapLocation.getAddress())) {
                            ErpCommonDialog.Builder retryBuilder = new ErpCommonDialog.Builder(activity);
                            retryBuilder.setCancelable(false);
                            retryBuilder.setTitle("打卡失败");
                            retryBuilder.setContent("打卡失败，因为无法获取您的位置。\n1.请检查您的网络连接是否正常。\n2.请检查GPS开关是否已打开。\n提示：开启GPS后，获取位置需要花费一些时间，推荐点击【立即重试】来重新获取位置。");
                            retryBuilder.setLeftButtonText("稍后再试");
                            retryBuilder.setRightButtonText("立即重试");
                            // The retry button reopens the scanner directly rather than through
                            // launchScan, so the owner name and the current payload are left as
                            // they are until the next result replaces them.
                            retryBuilder.setOnRightBtnClickListener(dialog -> {
                                activity.requestPermission(new String[]{Manifest.permission.CAMERA}, cameraPermissions -> {
                                    ScanActivity.startScan(activity, "", false);
                                }, null);
                            });
                            retryBuilder.create().show();
                            return;
                        }
                        reportScanLocation(aMapLocation);
                    });
                } else {
                    ErpCommonDialog.Builder builder = new ErpCommonDialog.Builder(activity);
                    builder.setCancelable(false);
                    builder.setTitle("需要开启GPS");
                    builder.setContent("需要开启【GPS】，以确定您的位置，否则您将无法通过扫描二维码来打卡。");
                    builder.setLeftButtonText("取消");
                    builder.setRightButtonText("去开启");
                    builder.setOnRightBtnClickListener(dialog -> {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        if (getMainActivity() != null) {
                            getMainActivity().startActivityForResult(intent, REQ_CODE_REQ_PERMISSION_SETTING_GPS_FOR_SCAN_TO_CHECK_WORK_ATTENDANCE);
                        }
                    });
                    builder.create().show();
                }
            }, data -> {
                if (AndPermission.hasAlwaysDeniedPermission(this, data)) {
                    showPermissionDialog(activity, data, REQ_CODE_REQ_PERMISSION_SETTING_FOR_SCAN_TO_CHECK_WORK_ATTENDANCE);
                } else {
                    ErpCommonDialog.Builder builder = new ErpCommonDialog.Builder(activity);
                    builder.setCancelable(false);
                    builder.setTitle("需要您的授权");
                    builder.setContent("需要授予应用【定位权限】，以确定您的位置，否则您将无法通过扫描二维码来打卡。");
                    builder.setLeftButtonText("取消");
                    builder.setRightButtonText("去授权");
                    builder.setOnRightBtnClickListener(dialog -> activity.openPermissionSetting(REQ_CODE_REQ_PERMISSION_SETTING_FOR_SCAN_TO_CHECK_WORK_ATTENDANCE));
                    builder.create().show();
                }
            });
        }
    }

    /**
     * Both helpers only act inside MainActivity, which switches to the message or "my" page for
     * outer users.
     */
    public final void openMessagePage() {
        if (getMainActivity() != null) {
            getMainActivity().showMessagePageForOuterUser();
        }
    }

    public final void openMyPage() {
        if (getMainActivity() != null) {
            getMainActivity().showMyPageForOuterUser();
        }
    }

    /**
     * Uses the same permission, GPS and progress pattern as attendance, but a denied permission
     * has no handler. A location with an address is sent as {"address","latitude","longitude"},
     * with coordinates as strings, to jyCallback_DriverUntieVehicle. A missing one offers a retry
     * that runs this whole method again. The 5-second timeout is posted after the location request
     * starts.
     */
    public void sendLocationToH5ToUnbind() {
        activity.requestPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, data -> {
            if (MapUtil.getInstance().isGpsEnabled(activity)) {
                MainActivity mainActivity = getMainActivity();
                if (mainActivity != null) {
                    //如果上传间隔时间是定时上传，检查是否需要自动上传车辆位置信息
                    mainActivity.checkNeedUploadCarLocation();
                }
                progressDialog = new EasyProgressDialog(activity);
                progressDialog.show();
                MapUtil.getInstance().startOnceLocation(activity, location -> {
                    AbsNimLog.d(TAG, "sendLocationToH5ToUnbind: ");
                    progressDialog.dismiss();
                    if (location == null || TextUtils.isEmpty(location.getAddress())) {
                        ErpCommonDialog.Builder retryBuilder = new ErpCommonDialog.Builder(activity);
                        retryBuilder.setCancelable(false);
                        retryBuilder.setTitle("请重试");
                        retryBuilder.setContent("开启GPS后，获取位置可能需要花费一些时间，推荐点击【立即重试】来重新获取位置并解绑车辆");
                        retryBuilder.setLeftButtonText("取消");
                        retryBuilder.setRightButtonText("立即重试");
                        retryBuilder.setOnRightBtnClickListener(dialog -> {
                            sendLocationToH5ToUnbind();
                        });
                        retryBuilder.create().show();
                        return;
                    }
                    JSONObject commonParams = new JSONObject();
                    commonParams.put("address", location.getAddress());
                    commonParams.put("latitude", "" + location.getLatitude());
                    commonParams.put("longitude", "" + location.getLongitude());
                    executeJSFunction("jyCallback_DriverUntieVehicle('" + escapeJsString(commonParams.toJSONString()) + "')");
                });
                handler.postDelayed(new UnbindTimeoutRunnable(this), 5000L);
            } else {
                ErpCommonDialog.Builder builder = new ErpCommonDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setTitle("需要开启GPS");
                builder.setContent("需要开启【GPS】，以确定您的位置，否则您将无法解绑。");
                builder.setLeftButtonText("取消");
                builder.setRightButtonText("去开启");
                builder.setOnRightBtnClickListener(dialog -> {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    if (getMainActivity() != null) {
                        getMainActivity().startActivityForResult(intent, REQ_CODE_REQ_PERMISSION_SETTING_GPS_FOR_UNBIND);
                    }
                });
                builder.create().show();
            }
        }, null);
    }

    /**
     * Clears the navigation owner when there is no navigation info and when location is refused
     * without "never ask again". It does nothing at all in a fragment that is not the owner. Once
     * permission and GPS are available it hands over to startNavigation. With GPS off, the
     * settings screen is opened from MainActivity with request code 999, after
     * showRunOnBackgroundTip(false).
     */
    public void tryToStartNavigation() {
        AbsNimLog.d(TAG, "tryToStartNavi: ");
        if (TextUtils.isEmpty(navigationInfo)) {
            showShortToast("无法开启导航，因为导航信息为空");
            ErpConstants.navigationFragmentName = "";
            return;
        }
        if (getFragmentName().equals(ErpConstants.navigationFragmentName)) {
            activity.requestPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, data -> {
                if (MapUtil.getInstance().isGpsEnabled(activity)) {
                    MainActivity mainActivity = getMainActivity();
                    if (mainActivity != null) {
                        //如果上传间隔时间是定时上传，检查是否需要自动上传车辆位置信息
                        mainActivity.checkNeedUploadCarLocation();
                    }
                    startNavigation();
                } else {
                    ErpCommonDialog.Builder builder = new ErpCommonDialog.Builder(activity);
                    builder.setCancelable(false);
                    builder.setTitle("需要开启GPS");
                    builder.setContent("需要开启【GPS】，以确定您的位置，否则您将无法使用导航功能。");
                    builder.setLeftButtonText("取消");
                    builder.setRightButtonText("去开启");
                    builder.setOnRightBtnClickListener(dialog -> {
                        if (activity instanceof MainActivity) {
                            MainActivity mainActivity = getMainActivity();
                            mainActivity.showRunOnBackgroundTip(false);
                            mainActivity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 999);
                        }
                    });
                    builder.create().show();
                }
            }, data -> {
                if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                    showPermissionDialog(activity, data, REQ_CODE_REQ_PERMISSION_SETTING_FOR_NAVIGATION);
                } else {
                    showShortToast("请开启定位权限后再试！");
                    ErpConstants.navigationFragmentName = "";
                }
            });
        }
    }

    /**
     * Shows the progress dialog, schedules the navigation timeout message, and requests one
     * location as the start point. The navigationInfo parameters must then supply carNumber and
     * numeric endLatitude and endLongitude strings; each failure shows its own toast. The route
     * page opens in driving mode with no waypoints, passing this fragment as the callback.
     */
    public final void startNavigation() {
        AbsNimLog.d(TAG, "startNavi: ");

        progressDialog = new EasyProgressDialog(activity);
        progressDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_NAVIGATION_LOCATION_TIMEOUT);
            }
        }, 5000L);

        MapUtil.getInstance().startOnceLocation(activity, aMapLocation -> {
            progressDialog.dismiss();
            if (aMapLocation == null || TextUtils.isEmpty(aMapLocation.getAddress())) {
                showDialog();
                return;
            }

            String naviAddress = aMapLocation.getAddress();
            double naviLongitude = aMapLocation.getLongitude();
            double naviLatitude = aMapLocation.getLatitude();

            Poi startPoint = new Poi(naviAddress, new LatLng(naviLatitude, naviLongitude), "");

            JSONObject rootJson = (JSONObject) JSON.parse(navigationInfo);
            if (rootJson == null) {
                showShortToast("无法开启导航,因为获取不到终点信息");
                return;
            }

            JSONObject parameters = rootJson.getJSONObject("parameters");
            if (parameters == null) {
                showShortToast("无法开启导航,因为获取不到终点信息");
                return;
            }

            String carNumber = parameters.getString("carNumber");
            if (TextUtils.isEmpty(carNumber)) {
                showShortToast("无法开启导航,因为获取不到您的车牌号码");
                return;
            }

            AMapCarInfo carInfo = new AMapCarInfo();
            // Car type "0" with restriction set true, so AMap can take the given plate number into
            // account when planning the route.
            carInfo.setCarType("0");
            carInfo.setCarNumber(carNumber);
            carInfo.setRestriction(true);

            Poi endPoint = null;
            String endName = parameters.getString("endName");
            String endLongitudeStr = parameters.getString("endLongitude");
            String endLatitudeStr = parameters.getString("endLatitude");
            // Either coordinate being empty or not a number leaves endPoint null, and the
            // "coordinates wrong" toast below follows. Example: endLatitude "31.2" with
            // endLongitude "abc" throws NumberFormatException.
            if (!TextUtils.isEmpty(endLongitudeStr) && !TextUtils.isEmpty(endLatitudeStr)) {
                boolean error = false;
                double endLatitude = 0;
                double endLongitude = 0;
                try {
                    endLatitude = Double.parseDouble(endLatitudeStr);
                    endLongitude = Double.parseDouble(endLongitudeStr);
                } catch (NumberFormatException e) {
                    AbsNimLog.e(TAG, "onCreate: ", e);
                    error = true;
                }
                if (!error) {
                    endPoint = new Poi(endName, new LatLng(endLatitude, endLongitude), "");
                }
            }

            if (endPoint == null) {
                showShortToast("无法开启导航,因为终点坐标有误");
                return;
            }
            AmapNaviParams params = new AmapNaviParams(startPoint, null, endPoint, AmapNaviType.DRIVER);

            params.setUseInnerVoice(true);
            // The drive manager is destroyed when navigation exits, and an exit confirmation
            // dialog is shown.
            params.setNeedDestroyDriveManagerInstanceWhenNaviExit(true);
            params.setCarInfo(carInfo);
            params.setShowExitNaviDialog(true);

            AmapNaviPage.getInstance().showRouteActivity(activity.getApplicationContext(), params, this);
            showShortToast("请核对信息后，点击页面右下角的【开始导航】按钮");
        });
    }

    /**
     * Retry goes back through tryToStartNavigation, which checks the owner name, permission and
     * GPS again. The owner is still set at this point, so the retry proceeds.
     */
    public final void showDialog() {
        ErpCommonDialog.Builder builder = new ErpCommonDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle("请重试");
        builder.setContent("开启GPS后，获取位置可能需要花费一些时间，推荐点击【立即重试】来重新获取位置并开始导航。");
        builder.setLeftButtonText("取消");
        builder.setRightButtonText("立即重试");
        builder.setOnRightBtnClickListener(dialog -> {
            tryToStartNavigation();
        });
        builder.create().show();
    }

    /**
     * Adds the address and coordinates as strings to the scanned payload, sends it to
     * jyCallback_DriveScanFinished, and clears the scan owner so later results are ignored.
     */
    public final void reportScanLocation(AMapLocation location) {
        scanResultJson.put("address", location.getAddress());
        scanResultJson.put("longitude", "" + location.getLongitude());
        scanResultJson.put("latitude", "" + location.getLatitude());
        executeJSFunction("jyCallback_DriveScanFinished('" + escapeJsString(JSON.toJSONString(scanResultJson)) + "')");
        ErpConstants.scanFragmentName = "";
    }

    /**
     * Only the fragment named as scan owner handles the content. Type "21" starts attendance,
     * which needs a location. Type "22" sends the raw content to the page at once. Any other type
     * does nothing and leaves the owner set. Content that is not a JSON object makes the cast
     * throw inside the try. scanResultJson then stays null from launchScan, and the "no valid
     * info" toast follows.
     */
    public void transferScanResultToH5Page(String content) {
        AbsNimLog.i(TAG, "transferScanResultToH5Page: scanResult--> " + content);
        if (TextUtils.isEmpty(content)) {
            showShortToast("未扫描到有用信息");
            ErpConstants.scanFragmentName = "";
            return;
        }

        if (getFragmentName().equals(ErpConstants.scanFragmentName)) {
            try {
                scanResultJson = (JSONObject) JSON.parse(content);
            } catch (Exception e) {
                AbsNimLog.e(TAG, "transferScanResultToH5Page: ", e);
            }
            if (scanResultJson != null) {
                String type = scanResultJson.getString("type");
                if ("21".equals(type)) {
                    //扫码打卡
                    scanToCheckWorkAttendance();
                } else if ("22".equals(type)) {
                    //扫码车辆
                    executeJSFunction("jyCallback_DriveScanFinished('" + escapeJsString(content) + "')");
                    ErpConstants.scanFragmentName = "";
                }
            } else {
                showShortToast("本次扫码未获取到有效信息");
                ErpConstants.scanFragmentName = "";
            }
        }
    }

    /**
     * An empty number stops with a toast. Otherwise it asks for CALL_PHONE and dials once the
     * permission is granted. Permanent denial opens the settings prompt. A plain denial offers
     * "continue" to ask again through this same method.
     */
    public void makePhoneCall() {
        if (TextUtils.isEmpty(phoneNumber)) {
            showShortToast("无法拨打电话，因为电话号码为空！");
            return;
        }
        activity.requestPermission(new String[]{Manifest.permission.CALL_PHONE}, data -> {
            makeCall(phoneNumber);
        }, data -> {
            if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                showPermissionDialog(activity, data, REQ_CODE_REQ_PERMISSION_SETTING_FOR_CALL_PHONE);
            } else {
                ErpCommonDialog.Builder builder = new ErpCommonDialog.Builder(activity);
                builder.setTitle("需要您的授权");
                builder.setContent("执行此操作需要您授予应用【拨打电话】的权限。");
                builder.setLeftButtonText("取消");
                builder.setRightButtonText("继续授权");
                builder.setOnRightBtnClickListener(dialog -> {
                    makePhoneCall();
                });
                builder.create().show();
            }
        });
    }

    /**
     * The timeouts act only while progressDialog is still showing, since a location that has
     * already arrived has dismissed it. The navigation case offers retry. The unbind and scan
     * cases stop the pending location and send "cs" with 0 and 0 coordinates to the page instead.
     * The scan case does not clear scanFragmentName.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NAVIGATION_LOCATION_TIMEOUT: {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            showDialog();
                        }
                    }
                }
                break;
                case MSG_UNBIND_LOCATION_TIMEOUT: {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            MapUtil.getInstance().stopOnceLocation();
                            JSONObject commonParams = new JSONObject();
                            commonParams.put("address", "cs");
                            commonParams.put("latitude", "0");
                            commonParams.put("longitude", "0");
                            executeJSFunction("jyCallback_DriverUntieVehicle('" + commonParams.toJSONString() + "')");
                        }
                    }
                }
                break;
                case MSG_SCAN_LOCATION_TIMEOUT: {

                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            MapUtil.getInstance().stopOnceLocation();
                            scanResultJson.put("address", "cs");
                            scanResultJson.put("longitude", "0");
                            scanResultJson.put("latitude", "0");
                            executeJSFunction("jyCallback_DriveScanFinished('" + escapeJsString(JSON.toJSONString(scanResultJson)) + "')");
                        }
                    }
                }
                default: {

                }
            }
        }
    };

    /**
     * Wraps the one new team in a list with the contract id and type "1", and reuses the page's
     * callback_GetTeamsListInfo to report it. A result without a team shows a toast instead.
     */
    public final void sendCreatedTeamInfo(CreateTeamResult createTeamResult, String contractId) {
        Team team = createTeamResult.getTeam();
        if (team == null) {
            showShortToast("创建群组发生异常，请稍后再试");
            return;
        }
        ErpTeamsList erpTeamsList = new ErpTeamsList();
        ArrayList<ErpTeamsList.TeamsBean> teamsBeans = new ArrayList<>();
        ErpTeamsList.TeamsBean bean = new ErpTeamsList.TeamsBean();
        bean.setTeamid(team.getId());
        bean.setTeamName(team.getName());
        bean.setMemberNumber("" + team.getMemberCount());
        bean.setType("1");
        bean.setContractId(contractId);
        teamsBeans.add(bean);
        erpTeamsList.setTeams(teamsBeans);
        String erpTeamsListJsonStr = JSON.toJSONString(erpTeamsList);
        AbsNimLog.i(TAG, "onSuccess: erpTeamsListJsonStr--> " + erpTeamsListJsonStr);
        executeJSFunction("callback_GetTeamsListInfo('" + escapeJsString(erpTeamsListJsonStr) + "')");
    }

    /**
     * JavaScript and DOM storage are turned on, which the bridges and the localStorage writes
     * depend on. App cache, databases and geolocation data go under the app's private directories,
     * with the app cache size set to Long.MAX_VALUE.
     */
    public final void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(activity.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(activity.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        long start = System.currentTimeMillis();
        TbsLog.d("time-cost", "cost time: " + (System.currentTimeMillis() - start));
        CookieSyncManager.createInstance(activity);
        // Creates the cookie sync manager and syncs once, straight away.
        CookieSyncManager.getInstance().sync();//立即同步
    }

    /**
     * Despite the name, entries returned here are never sent as HTTP headers. loadUrl and
     * onReceivedTitle write each one into window.localStorage. Null, the default, means nothing is
     * written.
     */
    public HashMap<String, String> getAdditionalHttpHeaders() {
        return null;
    }

    /**
     * Returns early when the fragment's own WebView has been destroyed or the url is empty, and in
     * both cases currentUrl is left unchanged. Otherwise it writes the localStorage entries into
     * the current document, loads the url into the given view (every caller passes the same
     * WebView), and records the url in currentUrl.
     */
    public final void loadUrl(WebView webView, String url) {
        if (this.webView == null) {
            AbsNimLog.e(TAG, "loadUrl failed: mWebView is null");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            AbsNimLog.e(TAG, "loadUrl failed: url is null");
            return;
        }

        HashMap<String, String> additionalHttpHeaders = getAdditionalHttpHeaders();
        AbsNimLog.i(TAG, "loadUrl: additionalHttpHeaders--> " + additionalHttpHeaders);
        if (additionalHttpHeaders == null || additionalHttpHeaders.isEmpty()) {
            AbsNimLog.i(TAG, "loadUrl: 未添加headers");
            webView.loadUrl(url);
        } else {
            AbsNimLog.i(TAG, "loadUrl: 添加headers--> " + additionalHttpHeaders);
            StringBuilder jsFunctionSentence = new StringBuilder();
            for (String key : additionalHttpHeaders.keySet()) {
                String value = additionalHttpHeaders.get(key);
                jsFunctionSentence.append("window.localStorage.setItem('").append(key).append("', '").append(value).append("');");
            }
            executeJSFunction(jsFunctionSentence.toString());
            webView.loadUrl(url);
        }

        currentUrl = url;
        AbsNimLog.i(TAG, "loadUrl: 加载页面--> " + url);
    }

    /**
     * Runs the statement with a "javascript:" prefix. On API 19 and above this uses
     * evaluateJavascript and logs the returned value, on older versions it uses loadUrl. It must
     * run on the UI thread, which is why the bridge methods use runOnUiThread before reaching it.
     */
    public void executeJSFunction(String jsFunctionSentence) {
        AbsNimLog.i(TAG, "executeJSFunction: jsFunctionSentence--> " + jsFunctionSentence);
        String finalJSFunctionSentenceHighOSLevel = "javascript:" + jsFunctionSentence;
        String finalJSFunctionSentenceLowOSLevel = "javascript:(function({" + jsFunctionSentence + "})()";
        //evaluateJavascript 需要 API 19 及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AbsNimLog.i(TAG, "executeJSFunction: finalJSFunctionSentenceHighOSLevel--> " + finalJSFunctionSentenceHighOSLevel);
            webView.evaluateJavascript(finalJSFunctionSentenceHighOSLevel, value -> {
                AbsNimLog.i(TAG, "executeJSFunction: value--> " + value);
            });
        } else {
            AbsNimLog.i(TAG, "executeJSFunction: finalJSFunctionSentenceLowOSLevel--> " + finalJSFunctionSentenceLowOSLevel);
            webView.loadUrl(finalJSFunctionSentenceHighOSLevel);
        }
    }

    /**
     * 转义字符串，使其可安全放入 JS 单引号字符串中
     */
    private static String escapeJsString(String value) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. For example, it's becomes it\'s, and a newline becomes the two
        // characters \n. value must not be null.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * ACTION_CALL dials straight away and needs CALL_PHONE, which is why it is only reached from
     * the granted branch of makePhoneCall.
     */
    public final void makeCall(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    /**
     * Lists the readable names of the denied permissions one per line inside the string resource.
     * "Go authorise" opens the settings screen with the flow's request code, and "cancel" just
     * closes the dialog.
     */
    public void showPermissionDialog(Context context, List<String> deniedPermissions, int requestCode) {
        String permissionsContent = TextUtils.join("\n", Permission.transformText(context, deniedPermissions));
        String dialogContent = context.getString(R.string.permission_dialog_content, permissionsContent);
        ErpCommonDialog.Builder builder = new ErpCommonDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("需要您的授权");
        builder.setContent(dialogContent);
        builder.setRightButtonText("去授权");
        builder.setOnRightBtnClickListener(dialog -> {
            activity.openPermissionSetting(requestCode);
        });
        builder.setLeftButtonText("取消");
        builder.create().show();
    }

    /**
     * queryTeamList 的回调：把云信群组列表以 ErpTeamsList JSON 交给页面（callback_GetTeamsListInfo）
     */
    public class TeamsQueryCallback implements RequestCallback<List<Team>> {

        /**
         * The bridge argument is not stored. The callback uses the outer fragment directly.
         */
        public TeamsQueryCallback(JavascriptBridge bridge) {
        }

        @Override
        public void onSuccess(List<Team> teams) {
            ArrayList<ErpTeamsList.TeamsBean> teamsBeans = new ArrayList<>();
            if (teams != null) {
                for (Team team : teams) {
                    ErpTeamsList.TeamsBean bean = new ErpTeamsList.TeamsBean();
                    bean.setTeamid(team.getId());
                    bean.setTeamName(team.getName());
                    bean.setMemberNumber("" + team.getMemberCount());
                    bean.setType("1");
                    teamsBeans.add(bean);
                }
            }
            ErpTeamsList erpTeamsList = new ErpTeamsList();
            erpTeamsList.setTeams(teamsBeans);
            String erpTeamsListJsonStr = JSON.toJSONString(erpTeamsList);
            AbsNimLog.i(TAG, "TeamsQueryCallback: erpTeamsListJsonStr--> " + erpTeamsListJsonStr);
            executeJSFunction("callback_GetTeamsListInfo('" + escapeJsString(erpTeamsListJsonStr) + "')");
        }

        @Override
        public void onFailed(int code) {
            // Failures and exceptions only show a toast; the page's callback is not called.
            AbsNimLog.e(TAG, "TeamsQueryCallback onFailed: code--> " + code);
            showShortToast("获取群组列表失败，请稍后再试");
        }

        @Override
        public void onException(Throwable exception) {
            AbsNimLog.e(TAG, "TeamsQueryCallback onException: ", exception);
            showShortToast("获取群组列表失败，请稍后再试");
        }
    }

    /**
     * 创建群组的回调：把新建的群组连同合同 id 交给 sendCreatedTeamInfo
     */
    public class CreateTeamCallback implements RequestCallback<CreateTeamResult> {
        /**
         * Contract id from the page, which is sent back with the new team so the page can link the
         * two.
         */
        public final String contractId;

        public CreateTeamCallback(JavascriptBridge bridge, String contractId) {
            this.contractId = contractId;
        }

        @Override
        public void onSuccess(CreateTeamResult result) {
            sendCreatedTeamInfo(result, contractId);
        }

        @Override
        public void onFailed(int code) {
            // Failures are only logged. The page receives no callback and the user sees no
            // message.
            AbsNimLog.e(TAG, "CreateTeamCallback onFailed: code--> " + code);
        }

        @Override
        public void onException(Throwable exception) {
            AbsNimLog.e(TAG, "CreateTeamCallback onException: ", exception);
        }
    }

    /**
     * 扫码打卡定位超时
     */
    public static class ScanTimeoutRunnable implements Runnable {
        /**
         * The reference is weak, so the 5-second delayed post does not keep a destroyed fragment
         * alive. If the fragment has been collected, no message is sent.
         */
        public final WeakReference<BaseWebViewFragment> fragmentRef;

        public ScanTimeoutRunnable(BaseWebViewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            BaseWebViewFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handler.sendEmptyMessage(MSG_SCAN_LOCATION_TIMEOUT);
            }
        }
    }

    /**
     * 解绑车辆定位超时
     */
    public static class UnbindTimeoutRunnable implements Runnable {
        /**
         * Works like ScanTimeoutRunnable, but sends MSG_UNBIND_LOCATION_TIMEOUT, so a fragment
         * still present answers the page with the placeholder unbind location.
         */
        public final WeakReference<BaseWebViewFragment> fragmentRef;

        public UnbindTimeoutRunnable(BaseWebViewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            BaseWebViewFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handler.sendEmptyMessage(MSG_UNBIND_LOCATION_TIMEOUT);
            }
        }
    }
}
