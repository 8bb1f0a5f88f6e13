package com.cydalio.erp.cucc.erp.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

/**
 * 状态栏工具
 */
public class StatusBarUtils {

    /**
     * 内容延伸到状态栏下，状态栏为 alpha 透明度的黑色；toolbar 顶部让出状态栏的高度
     */
    public static void setTranslucentForToolbar(Activity activity, Toolbar toolbar, float alpha) {
        Window window = activity.getWindow();
        // The translucent-status flag must be cleared and system bar drawing enabled; otherwise
        // setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // alpha is expected in 0 to 1; for example 0.2 gives (int) 51 as the alpha byte.
        window.setStatusBarColor(Color.argb((int) (alpha * 255), 0, 0, 0));

        if (toolbar != null) {
            int statusBarHeight = getStatusBarHeight(activity);
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            // Only a fixed height is grown. MATCH_PARENT and WRAP_CONTENT are negative constants,
            // so they are left alone and the added top padding alone makes room. Example: a 168 px
            // toolbar with a 72 px bar becomes 240 px. Each call adds the height again, so call
            // this once per toolbar.
            if (params != null && params.height > 0) {
                params.height += statusBarHeight;
                toolbar.setLayoutParams(params);
            }
            toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + statusBarHeight,
                    toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        }
    }

    private static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Gives 0 when the platform dimension is not found, which leaves the toolbar unshifted.
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
