// Stand-in for the NetEase UIKit: @-mentions. A team message mentions the logged-in account when
// its text holds "@" followed by that account.
package com.netease.nim.uikit.business.recent;

import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Set;

public class TeamMemberAitHelper {
    private static final String KEY_AIT = "ait";

    public static boolean isAitMessage(IMMessage message) {
        String account = NimUIKit.getAccount();
        return message != null && message.getSessionType() == SessionTypeEnum.Team && !TextUtils.isEmpty(account)
                && message.getContent() != null && message.getContent().contains("@" + account);
    }

    /** Marks the session as holding mentions when any of the messages is one. */
    public static void setRecentContactAited(RecentContact recent, Set<IMMessage> messages) {
        if (recent == null || messages == null) return;
        for (IMMessage m : messages) {
            if (isAitMessage(m)) {
                recent.getExtension().put(KEY_AIT, true);
                return;
            }
        }
    }

    public static void clearRecentContactAited(RecentContact recent) {
        if (recent != null && recent.getExtension() != null) recent.getExtension().remove(KEY_AIT);
    }

    public static boolean hasAitExtension(RecentContact recent) {
        return recent != null && recent.getExtension() != null && Boolean.TRUE.equals(recent.getExtension().get(KEY_AIT));
    }
}
