package com.heytap.mcssdk.utils;

import android.content.Context;

/** Stand-in for the OPPO push utilities: the one member the app calls. */
public class Utils {

    /** The app's label. */
    public static String a(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
