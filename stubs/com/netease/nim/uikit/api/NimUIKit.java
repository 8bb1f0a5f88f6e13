// Stand-in for the NetEase UIKit entry point: login through the SDK stand-in, the account in use,
// UIKit's observables, and opening a session (a stand-in screen; the chat UI is not rebuilt).
package com.netease.nim.uikit.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.api.model.contact.ContactChangedObserver;
import com.netease.nim.uikit.api.model.team.TeamChangedObservable;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ObserverSet;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class NimUIKit {
    private static boolean initComplete;
    private static String account;
    private static final ObserverSet<UserInfoObserver> userInfoObservable = new ObserverSet<>();
    private static final ObserverSet<ContactChangedObserver> contactObservable = new ObserverSet<>();
    private static final TeamChangedObservable teamObservable = new TeamChangedObservable();

    /**
     * Only raises the flag and ignores the context, whereas UIKit's init sets the kit up with it.
     */
    public static void init(Context context) {
        initComplete = true;
    }

    public static boolean isInitComplete() {
        return initComplete;
    }

    public static AbortableFuture<LoginInfo> login(LoginInfo info, RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(info);
        future.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                account = param.getAccount();
                if (callback != null) callback.onSuccess(param);
            }

            @Override
            public void onFailed(int code) {
                if (callback != null) callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                if (callback != null) callback.onException(exception);
            }
        });
        return future;
    }

    public static void logout() {
        NIMClient.getService(AuthService.class).logout();
        account = null;
    }

    public static String getAccount() {
        return account != null ? account : NIMClient.getService(AuthService.class).getAccount();
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    public static void startP2PSession(Context context, String account) {
        startSession(context, account, SessionTypeEnum.P2P);
    }

    public static void startTeamSession(Context context, String teamId) {
        startSession(context, teamId, SessionTypeEnum.Team);
    }

    private static void startSession(Context context, String id, SessionTypeEnum type) {
        Intent intent = new Intent(context, SessionActivity.class)
                .putExtra(SessionActivity.EXTRA_ACCOUNT, id)
                .putExtra(SessionActivity.EXTRA_TYPE, type.getValue());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static ObserverSet<UserInfoObserver> getUserInfoObservable() {
        return userInfoObservable;
    }

    public static ObserverSet<ContactChangedObserver> getContactChangedObservable() {
        return contactObservable;
    }

    public static TeamChangedObservable getTeamChangedObservable() {
        return teamObservable;
    }
}
