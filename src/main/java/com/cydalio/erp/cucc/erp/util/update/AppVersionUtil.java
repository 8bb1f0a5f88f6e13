/*
 * Singleton that reads this app's version name and code from PackageManager, falling back to ""
 * and 0 when the lookup fails. It also opens the system installer for a downloaded APK file.
 */
package com.cydalio.erp.cucc.erp.util.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

import java.io.File;

/**
 * 应用版本信息与 APK 安装
 */
public class AppVersionUtil {
    private static final String TAG = "AppVersionUtil";
    private static final AppVersionUtil INSTANCE = new AppVersionUtil();

    public static AppVersionUtil getInstance() {
        return INSTANCE;
    }

    public String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * versionCode is deprecated in favour of the long version code; this method keeps returning
     * the int value.
     */
    @SuppressWarnings("deprecation")
    public int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /**
     * 通过 FileProvider 的 uri 调起系统安装界面
     */
    public void installApk(File apkFile, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The error is logged and null is returned, which both getters turn into their
            // fallback values.
            AbsNimLog.e(TAG, "getPackageInfo: ", e);
            return null;
        }
    }
}
