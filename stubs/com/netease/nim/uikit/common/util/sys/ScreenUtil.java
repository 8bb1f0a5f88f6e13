// Stand-in for the NetEase UIKit: screen measures.
package com.netease.nim.uikit.common.util.sys;

import android.content.Context;

public class ScreenUtil {
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
