/*
 * Keeps message alert settings in the private "nim_user_settings" SharedPreferences file: three
 * boolean toggles that read as true until a false is stored, and one StatusBarNotificationConfig
 * held as a JSON string. saveStatusConfig writes ring, vibrate, the small icon id and the entrance
 * activity's class name, and getStatusConfig reads those fields back into a fresh config, loading
 * the entrance class by name.
 */
package com.cydalio.erp.cucc.im.config.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cydalio.erp.cucc.im.DemoCache;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息提醒设置：通知开关、响铃、震动，以及状态栏通知配置（JSON 保存）
 */
public class UserPreferences {
    private static final String KEY_NOTIFICATION_TOGGLE = "notification_toggle";
    private static final String KEY_RING_TOGGLE = "ring_toggle";
    private static final String KEY_VIBRATE_TOGGLE = "vibrate_toggle";
    private static final String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "status_bar_notification_config";

    public static boolean getNotificationToggle() {
        return getSharedPreferences().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
    }

    public static boolean isRingEnabled() {
        return getSharedPreferences().getBoolean(KEY_RING_TOGGLE, true);
    }

    public static void setRingEnabled(boolean enabled) {
        getSharedPreferences().edit().putBoolean(KEY_RING_TOGGLE, enabled).apply();
    }

    public static boolean isVibrateEnabled() {
        return getSharedPreferences().getBoolean(KEY_VIBRATE_TOGGLE, true);
    }

    public static void setVibrateEnabled(boolean enabled) {
        getSharedPreferences().edit().putBoolean(KEY_VIBRATE_TOGGLE, enabled).apply();
    }

    /**
     * 未保存过时返回 null
     */
    public static StatusBarNotificationConfig getStatusConfig() {
        String jsonStr = getSharedPreferences().getString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, null);
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        try {
            JSONObject json = new JSONObject(jsonStr);
            // optBoolean falls back to the fresh config's own value, so a missing key keeps the
            // default.
            config.ring = json.optBoolean("ring", config.ring);
            config.vibrate = json.optBoolean("vibrate", config.vibrate);
            // optInt yields 0 when the key is absent.
            config.notificationSmallIconId = json.optInt("notificationSmallIconId");
            String entrance = json.optString("notificationEntrance");
            // The entrance is written only when it was non-null, so an absent key leaves the
            // config's default.
            if (!TextUtils.isEmpty(entrance)) {
                // Class.forName throws when the class no longer exists, and asSubclass throws when
                // it is not an Activity.
                config.notificationEntrance = Class.forName(entrance).asSubclass(Activity.class);
            }
        } catch (JSONException | ClassNotFoundException | ClassCastException e) {
            AbsNimLog.e("UserPreferences", "getStatusConfig: ", e);
        }
        return config;
    }

    public static void saveStatusConfig(StatusBarNotificationConfig config) {
        JSONObject json = new JSONObject();
        try {
            json.put("ring", config.ring);
            json.put("vibrate", config.vibrate);
            json.put("notificationSmallIconId", config.notificationSmallIconId);
            if (config.notificationEntrance != null) {
                // The fully qualified name is stored so getStatusConfig can load it back with
                // Class.forName.
                json.put("notificationEntrance", config.notificationEntrance.getName());
            }
        } catch (JSONException e) {
            AbsNimLog.e("UserPreferences", "saveStatusConfig: ", e);
        }
        // Runs even if a put failed, saving whatever fields made it into the JSON.
        getSharedPreferences().edit().putString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, json.toString()).apply();
    }

    private static SharedPreferences getSharedPreferences() {
        return DemoCache.getContext().getSharedPreferences("nim_user_settings", Context.MODE_PRIVATE);
    }
}
