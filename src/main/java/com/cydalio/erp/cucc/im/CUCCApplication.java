/*
 * Application class that stores itself in a static field, then sets up the shared cache, the
 * activity stack and the network manager, then the IM SDK and its UI kit, and finally starts
 * loading the X5 web core. The X5 result is kept in a volatile status field. That result, along
 * with download and install progress, is forwarded to one optional listener that screens may
 * attach at any time. Setting the listener replays a result that has already arrived, and each
 * callback reads the listener field once into a local before using it.
 */
package com.cydalio.erp.cucc.im;

import android.app.Application;
import android.text.TextUtils;

import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.erp.cucc.erp.util.ActivityStackUtil;
import com.cydalio.erp.cucc.im.config.preference.Preferences;
import com.cydalio.erp.cucc.im.config.preference.UserPreferences;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

/**
 * 应用入口：初始化缓存、Activity 栈、网络、云信 SDK 与 UIKit，以及 X5 内核
 */
public class CUCCApplication extends Application {
    private static final String TAG = "CUCCApplication";

    /**
     * Values of x5WebViewInitStatus: initializing until onViewInitFinished reports, then success
     * or failed.
     */
    public static final int X5WEBVIEW_INITIALIZING = 0;
    public static final int X5WEBVIEW_INIT_SUCCESS = 1;
    public static final int X5WEBVIEW_INIT_FAILED = 2;

    /**
     * X5 初始化过程的监听器
     */
    public interface OnX5WebViewInitListener {
        void onX5CoreDownloadFinish();

        void onX5CoreDownloadProgress(int progress);

        void onX5CoreInitFinished();

        void onX5CoreInstallFinish();

        void onX5ViewInitFailed();

        void onX5ViewInitSuccess();
    }

    /**
     * Set in onCreate, so it is null before the application object has been created.
     */
    private static CUCCApplication instance;

    /**
     * Both fields are volatile so that writes made in SDK callbacks and in
     * setOnX5WebViewInitFinishListener are seen across threads.
     */
    private volatile int x5WebViewInitStatus = X5WEBVIEW_INITIALIZING;
    private volatile OnX5WebViewInitListener x5WebViewInitListener;

    public static CUCCApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        DemoCache.setContext(this);
        ActivityStackUtil.init(this);
        NetWorkRequestManager.getInstance().init();

        initIM();
        initX5WebView();
    }

    private void initIM() {
        // 有保存的云信账号时 SDK 自动登录
        NIMClient.init(this, getLoginInfo());

        // A saved user config takes priority; the default config from DemoCache is used only when
        // none is saved.
        StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
        if (config == null) {
            config = DemoCache.getNotificationConfig();
        }
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
        NIMClient.updateStatusBarNotificationConfig(config);

        NimUIKit.init(this);
    }

    private LoginInfo getLoginInfo() {
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        // Both values must be non-empty. Otherwise init gets null, no automatic login happens, and
        // DemoCache's account is not set.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            DemoCache.setAccount(account);
            return new LoginInfo(account, token);
        }
        return null;
    }

    private void initX5WebView() {
        // The TBS listener only relays download and install events; their result codes are logged
        // but not forwarded.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int code) {
                AbsNimLog.d(TAG, "onDownloadFinish: code--> " + code);
                OnX5WebViewInitListener listener = x5WebViewInitListener;
                if (listener != null) {
                    listener.onX5CoreDownloadFinish();
                }
            }

            @Override
            public void onInstallFinish(int code) {
                AbsNimLog.d(TAG, "onInstallFinish: code--> " + code);
                OnX5WebViewInitListener listener = x5WebViewInitListener;
                if (listener != null) {
                    listener.onX5CoreInstallFinish();
                }
            }

            @Override
            public void onDownloadProgress(int progress) {
                OnX5WebViewInitListener listener = x5WebViewInitListener;
                if (listener != null) {
                    listener.onX5CoreDownloadProgress(progress);
                }
            }
        });
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                AbsNimLog.d(TAG, "onCoreInitFinished: ");
                OnX5WebViewInitListener listener = x5WebViewInitListener;
                if (listener != null) {
                    listener.onX5CoreInitFinished();
                }
            }

            @Override
            public void onViewInitFinished(boolean success) {
                AbsNimLog.d(TAG, "onViewInitFinished: success--> " + success);
                // The status is written before the listener is notified, so a listener set from
                // now on gets the final value replayed.
                x5WebViewInitStatus = success ? X5WEBVIEW_INIT_SUCCESS : X5WEBVIEW_INIT_FAILED;
                OnX5WebViewInitListener listener = x5WebViewInitListener;
                if (listener != null) {
                    if (success) {
                        listener.onX5ViewInitSuccess();
                    } else {
                        listener.onX5ViewInitFailed();
                    }
                }
            }
        });
    }

    public int getX5WebViewInitStatus() {
        return x5WebViewInitStatus;
    }

    /**
     * Replaces any previous listener, and null detaches it. Only the final view result is
     * replayed, not progress or the other earlier events.
     */
    public void setOnX5WebViewInitFinishListener(OnX5WebViewInitListener listener) {
        this.x5WebViewInitListener = listener;
        // 设置前已有结果时直接告知
        if (listener != null && x5WebViewInitStatus == X5WEBVIEW_INIT_SUCCESS) {
            listener.onX5ViewInitSuccess();
        } else if (listener != null && x5WebViewInitStatus == X5WEBVIEW_INIT_FAILED) {
            listener.onX5ViewInitFailed();
        }
    }
}
