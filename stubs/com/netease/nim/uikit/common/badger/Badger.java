// Stand-in for the NetEase UIKit: the launcher icon's unread badge. No launcher badge API is
// served here, so the count is kept and logged.
package com.netease.nim.uikit.common.badger;

import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

public class Badger {
    private static int count;

    public static void updateBadgerCount(int unreadCount) {
        count = Math.max(0, unreadCount);
        AbsNimLog.i("Badger", "badge count " + count);
    }
}
