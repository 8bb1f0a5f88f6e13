// Stand-in for the NetEase UIKit: display names. The stand-in keeps no user profiles, so a user
// shows as the account; a team shows its name.
package com.netease.nim.uikit.business.uinfo;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

public class UserInfoHelper {
    public static String getUserTitleName(String id, SessionTypeEnum sessionType) {
        if (sessionType == SessionTypeEnum.Team || sessionType == SessionTypeEnum.SUPER_TEAM) {
            Team team = NIMClient.getService(TeamService.class).queryTeamBlock(id);
            if (team != null && !TextUtils.isEmpty(team.getName())) return team.getName();
        }
        return id;
    }
}
