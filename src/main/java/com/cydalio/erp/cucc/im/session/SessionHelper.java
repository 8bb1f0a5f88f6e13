/*
 * Thin static wrappers that open a one-to-one chat for an account or a team chat for a team id
 * through the UIKit.
 */
package com.cydalio.erp.cucc.im.session;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;

/**
 * 打开云信会话
 */
public class SessionHelper {
    public static void startP2PSession(Context context, String account) {
        NimUIKit.startP2PSession(context, account);
    }

    public static void startTeamSession(Context context, String teamId) {
        NimUIKit.startTeamSession(context, teamId);
    }
}
