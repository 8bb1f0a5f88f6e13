/*
 * Clears the logged-in state in one call, in this order: the ERP user info cache, the IM account
 * cache, the IM UI kit session and the app cache.
 */
package com.cydalio.erp.cucc.erp.util;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.NeteaseAccountTemp;
import com.cydalio.erp.cucc.im.DemoCache;
import com.netease.nim.uikit.api.NimUIKit;

public class ErpLogoutHelper {

  public ErpLogoutHelper() {
  }

  /**
   * 登出
   */
  public static void logout() {
    ErpUserInfoTemp.getInstance().clearAllTemp();
    NeteaseAccountTemp.clearAllTemp();
    NimUIKit.logout();
    DemoCache.clear();
  }

}
