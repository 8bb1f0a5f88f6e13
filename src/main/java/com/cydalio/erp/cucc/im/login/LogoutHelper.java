/*
 * Logs out through the UIKit, then clears DemoCache, in that order.
 */
package com.cydalio.erp.cucc.im.login;

import com.cydalio.erp.cucc.im.DemoCache;
import com.netease.nim.uikit.api.NimUIKit;

/**
 * 云信注销：UIKit 登出并清除缓存的账号
 */
public class LogoutHelper {
    public static void logout() {
        NimUIKit.logout();
        DemoCache.clear();
    }
}
