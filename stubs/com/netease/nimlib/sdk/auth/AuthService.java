// Stand-in for the NetEase IM SDK: a plain sign-in service. Any non-empty account and token log
// in; anything else fails with 302. Keeps the online status and the last kick-out's client type.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimFuture;
import com.netease.nimlib.sdk.ObserverSet;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;

public class AuthService {
    private StatusCode status = StatusCode.UNLOGIN;
    private String account;
    private int kickedClientType;

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        boolean valid = info != null && info.isValid();
        setStatus(StatusCode.LOGINING);
        return new NimFuture<LoginInfo>(valid ? ResponseCode.RES_SUCCESS : ResponseCode.RES_EPASSWORD, info) {
            @Override
            protected void onAnswer(int code, LoginInfo result) {
                if (code == ResponseCode.RES_SUCCESS) restore(result);
                else setStatus(StatusCode.UNLOGIN);
            }

            @Override
            public boolean abort() {
                boolean aborted = super.abort();
                if (aborted) setStatus(StatusCode.UNLOGIN);
                return aborted;
            }
        };
    }

    /** Logged in with a known account (auto-login or a successful answer). */
    public void restore(LoginInfo info) {
        account = info.getAccount();
        setStatus(StatusCode.LOGINED);
    }

    public void logout() {
        account = null;
        status = StatusCode.UNLOGIN;
    }

    public String getAccount() {
        return account;
    }

    public StatusCode getStatus() {
        return status;
    }

    public int getKickedClientType() {
        return kickedClientType;
    }

    public void setKickedClientType(int clientType) {
        kickedClientType = clientType;
    }

    public void setStatus(StatusCode code) {
        status = code;
        if (code.wontAutoLogin()) account = null;
        ObserverSet.notify(NIMClient.getService(AuthServiceObserver.class).statusObservers, code);
    }
}
