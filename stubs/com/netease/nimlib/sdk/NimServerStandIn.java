// Stand-in for the IM cloud, for tests and runs only (no app code calls it): delivers messages and
// custom notifications to this client and changes its online status. Events reach the observers on
// the main thread (at once when called there).
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.Arrays;

public class NimServerStandIn {
    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * A text message from fromAccount into a session: for P2P the sessionId is the other account,
     * for a team its id (an unknown team is added to the team list with its id as name).
     */
    public static IMMessage deliverMessage(String fromAccount, String sessionId, SessionTypeEnum type, String text) {
        IMMessage message = new IMMessage(sessionId, type, fromAccount, text, System.currentTimeMillis(),
                MsgStatusEnum.unread);
        onMain(() -> {
            TeamService teams = NIMClient.getService(TeamService.class);
            if (type == SessionTypeEnum.Team && teams.queryTeamBlock(sessionId) == null) {
                String self = NIMClient.getService(AuthService.class).getAccount();
                teams.add(new Team(sessionId, sessionId, TeamTypeEnum.Advanced, fromAccount,
                        self == null ? Arrays.asList(fromAccount) : Arrays.asList(fromAccount, self)));
            }
            NIMClient.getService(MsgService.class).onReceive(message);
        });
        return message;
    }

    /** A custom notification from the system with the given content (JSON text). */
    public static CustomNotification deliverCustomNotification(String contentJson) {
        CustomNotification notification = new CustomNotification("", SessionTypeEnum.P2P, contentJson);
        onMain(() -> NIMClient.getService(MsgServiceObserve.class).onCustomNotification(notification));
        return notification;
    }

    /** Changes the online status, e.g. KICKOUT with the client type of the other login (4 PC, 16 web, ...). */
    public static void setOnlineStatus(StatusCode code, int clientType) {
        onMain(() -> {
            AuthService auth = NIMClient.getService(AuthService.class);
            if (code.wontAutoLogin()) auth.setKickedClientType(clientType);
            auth.setStatus(code);
        });
    }

    /** Forgets every service's state (store, teams, observers, login), e.g. between tests. */
    public static void reset() {
        NIMClient.services.clear();
    }

    public static StatusBarNotificationConfig getNotificationConfig() {
        return NIMClient.notificationConfig;
    }
}
