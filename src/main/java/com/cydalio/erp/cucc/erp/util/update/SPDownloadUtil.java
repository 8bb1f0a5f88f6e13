/*
 * Stores download byte positions as longs in a private SharedPreferences file named after the
 * package plus ".downloadSp". Access goes through a lazily created singleton, which RetrofitHttp
 * writes to after each chunk it receives.
 */
package com.cydalio.erp.cucc.erp.util.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydalio.erp.cucc.im.CUCCApplication;

public class SPDownloadUtil {
    public static SharedPreferences preferences;
    public static SPDownloadUtil instance;
    public static SPDownloadUtil getInstance() {
        // The singleton and its preferences are rebuilt if either one is null, using the
        // application instance's context.
        if (preferences == null  || instance == null) {
            synchronized (SPDownloadUtil.class) {
                if (preferences == null  || instance == null) {
                    instance = new SPDownloadUtil();
                    preferences = CUCCApplication.getInstance().getSharedPreferences(CUCCApplication.getInstance().getPackageName() + ".downloadSp", Context.MODE_PRIVATE);
                }
            }
        }
        return instance;
    }
    public boolean saveLong(String key, long values) {//存储
        SharedPreferences.Editor editor=preferences.edit();
        editor.putLong(key,values);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public long getLong(String key,long value){//提取
        // The value argument is returned when no position is stored for the key.
        return preferences.getLong(key, value);
    }
}
