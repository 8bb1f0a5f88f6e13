/*
 * Stores and reads back the login account and token as strings in the private SharedPreferences
 * file "nim_login", opened from the context held by DemoCache. Every public method goes through
 * saveString or getString.
 */
package com.cydalio.erp.cucc.im.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydalio.erp.cucc.im.DemoCache;

/**
 * 保存云信登录账号和 token
 */
public class Preferences {
    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";

    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static String getUserAccount() {
        return getString(KEY_USER_ACCOUNT);
    }

    public static void saveUserToken(String token) {
        saveString(KEY_USER_TOKEN, token);
    }

    public static String getUserToken() {
        return getString(KEY_USER_TOKEN);
    }

    private static void saveString(String key, String value) {
        // apply() writes to disk in the background, but a read right after already sees the new
        // value.
        getSharedPreferences().edit().putString(key, value).apply();
    }

    private static String getString(String key) {
        // Null when the key was never saved.
        return getSharedPreferences().getString(key, null);
    }

    private static SharedPreferences getSharedPreferences() {
        return DemoCache.getContext().getSharedPreferences("nim_login", Context.MODE_PRIVATE);
    }
}
