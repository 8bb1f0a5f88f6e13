/*
 * Process-wide static IM account id and token; clearAllTemp sets both to null.
 */
package com.cydalio.cucc.httprequestlib.temp;

/**
 * 网易云信账号信息（内存）
 */
public class NeteaseAccountTemp {
    public static String neteaseid;
    public static String neteasetoken;

    public static void clearAllTemp() {
        neteaseid = null;
        neteasetoken = null;
    }
}
