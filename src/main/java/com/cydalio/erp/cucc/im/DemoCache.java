/*
 * Static holder for the application context and the current IM account, which setAccount keeps in
 * step with the UI kit. It also holds a splash-screen flag and builds the default status bar
 * notification config.
 */
package com.cydalio.erp.cucc.im;

import android.content.Context;

import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.activity.SplashActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 全局缓存：应用上下文、当前云信账号
 */
public class DemoCache {
    private static Context context;
    private static String account;
    private static boolean splashActive;

    public static void setContext(Context context) {
        // Keeps the application context rather than the one passed in, so passing an Activity does
        // not keep that Activity referenced.
        DemoCache.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
        // Each account change is also pushed to NimUIKit so both hold the same account.
        NimUIKit.setAccount(account);
    }

    public static void setSplashActive(boolean active) {
        splashActive = active;
    }

    /**
     * 默认的状态栏通知配置：点击通知进入启动页，图标为应用图标
     */
    public static StatusBarNotificationConfig getNotificationConfig() {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        // A new config is built on each call, so callers can change it without affecting other
        // callers.
        config.notificationEntrance = SplashActivity.class;
        config.notificationSmallIconId = R.mipmap.ic_launcher;
        return config;
    }

    public static void clear() {
        // Only the local account field is cleared; NimUIKit keeps the account it was last given,
        // and the context stays set.
        account = null;
    }
}
