// Stand-in for the NetEase IM SDK entry point: an in-memory IM client. One instance per service
// class; notification settings are kept as given.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    static final Map<Class<?>, Object> services = new HashMap<>();
    private static Context context;
    static boolean notificationEnabled = true;
    static StatusBarNotificationConfig notificationConfig;

    /** Sets up the client; a non-empty saved login is restored at once (auto-login). */
    public static void init(Context context, LoginInfo autoLogin) {
        NIMClient.context = context.getApplicationContext();
        if (autoLogin != null && autoLogin.isValid()) {
            getService(AuthService.class).restore(autoLogin);
        }
    }

    public static Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                service = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("no service " + clazz, e);
            }
            services.put(clazz, service);
        }
        return (T) service;
    }

    public static StatusCode getStatus() {
        return getService(AuthService.class).getStatus();
    }

    public static void toggleNotification(boolean on) {
        notificationEnabled = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        notificationConfig = config;
    }
}
