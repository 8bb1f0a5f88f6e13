/*
 * Reports repeated clicks per key. It keeps the last click time of each key in a shared static map
 * and treats a click as a double click when it comes less than 300 ms after the previous click on
 * the same key.
 */
package com.cydalio.erp.cucc.erp.util;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

import java.util.Map;

public class CheckFastDoubleClickUtil {

  public static final CheckFastDoubleClickUtil INSTANCE = new CheckFastDoubleClickUtil();

  public static CheckFastDoubleClickUtil getInstance() {
    return INSTANCE;
  }

  public static Map lastClickTimes = new ArrayMap();

  public boolean isFastDoubleClick(String keyName) {
    boolean result = false;
    if (!TextUtils.isEmpty(keyName)) {
      long thisClickTime = System.currentTimeMillis();
      Object o = lastClickTimes.get(keyName);
      // The first click on a key only records its time and returns false; an empty or null key
      // always returns false.
      if (lastClickTimes.isEmpty() || o == null) {
        lastClickTimes.put(keyName, thisClickTime);
      } else {
        long lastTime = (long) o;
        long timeD = thisClickTime - lastTime;
        // The stored time is updated before the check, so each click is measured against the one
        // just before it. For example, clicks at 1000 and 1250 ms give timeD 250, which is a
        // double click; a gap of 0 or less is not.
        lastClickTimes.put(keyName, thisClickTime);
        if (0 < timeD && timeD < 300) {
          result = true;
          AbsNimLog.d("CheckFastDoubleClickUtil", "是连续点击key :" + keyName + " ,timeD:" + timeD);
        }
      }
    }
    return result;
  }
}
