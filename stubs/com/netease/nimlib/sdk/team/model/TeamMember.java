// Stand-in for the NetEase IM SDK: one account in one team.
package com.netease.nimlib.sdk.team.model;

public class TeamMember {
    private final String tid;
    private final String account;

    public TeamMember(String tid, String account) {
        this.tid = tid;
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
