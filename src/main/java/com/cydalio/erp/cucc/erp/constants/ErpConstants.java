/*
 * Holds app-wide values: an external-storage root path fixed when the class initializes, plus
 * mutable static fields shared across the whole app.
 */
package com.cydalio.erp.cucc.erp.constants;

import android.os.Environment;

/**
 * @描述: 常规参数
 */
public class ErpConstants {

    /**
     * 应用程序存储文件根路径
     */
    public static final String appStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.cydalio.erp.cucc";

    public static String navigationFragmentName;

    public static String scanFragmentName;

    public static boolean debugMode;
}
