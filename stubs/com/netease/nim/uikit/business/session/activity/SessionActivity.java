// Stand-in for the NetEase UIKit chat screen: shows which session was asked for (the chat UI is not
// rebuilt) and, like opening a chat, marks the session's messages read.
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.nim.uikit.business.recent.TeamMemberAitHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class SessionActivity extends Activity {
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_TYPE = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra(EXTRA_ACCOUNT);
        SessionTypeEnum type = SessionTypeEnum.typeOfValue(getIntent().getIntExtra(EXTRA_TYPE, 0));
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(type + " session: " + UserInfoHelper.getUserTitleName(id, type) + " (" + id + ")");
        setContentView(text);
        if (id == null) return;
        MsgService msgService = NIMClient.getService(MsgService.class);
        TeamMemberAitHelper.clearRecentContactAited(msgService.queryRecentContact(id, type));
        msgService.clearUnreadCount(id, type);
    }
}
