/*
 * The "JYTeamsNative" bridge is tested through WebPagesTest's fromPage and answer helpers, after a
 * full TestApp.signIn so that team and session calls act for zhangsan's IM account. Team creation
 * goes through the NIM TeamService or bridge calls, and the result is read from the list the page
 * is sent through callback_GetTeamsListInfo. teamsSent parses that list. Conversation calls are
 * checked by the SessionActivity intent they start.
 */
package com.cydalio.erp.cucc.erp.fragment;

import static com.cydalio.erp.cucc.erp.fragment.WebPagesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.TestApp;
import com.cydalio.erp.cucc.erp.activity.MainActivity;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;


/** Team and IM methods of the page bridge (the IM account comes from a real login). */
@RunWith(RobolectricTestRunner.class)
public class TeamBridgeTest {
    private MainActivity main;
    private ApplicationFragment page;
    private BaseWebViewFragment.JavascriptBridge bridge;

    @Before
    public void setUp() {
        // Permissions are granted before signIn so the activity it opens already has them.
        TestApp.grantPermissions();
        main = TestApp.signIn("zhangsan", "zs123456");
        page = main.applicationFragment;
        bridge = bridge(page, "JYTeamsNative");
    }

    /** Teams the page was last told of through callback_GetTeamsListInfo. */
    private JSONArray teamsSent() {
        // Each call consumes the page's next teams answer, so it must follow a bridge call that
        // sends one; it then parses the JSON and takes its "teams" array.
        return JSON.parseObject(answer(page, "callback_GetTeamsListInfo")).getJSONArray("teams");
    }

    @Test
    public void teamsListAnswersWithTheAccountsTeams() {
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, "调度组");
        // The team is made with one extra member, so with the creator memberNumber is "2"; the new
        // team is read from the end of the list.
        NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Advanced, "", Arrays.asList("im_lisi"));
        fromPage(() -> bridge.GetTeamsListInfo());
        JSONArray teams = teamsSent();
        JSONObject last = teams.getJSONObject(teams.size() - 1);
        assertEquals("调度组", last.getString("teamName"));
        assertEquals("2", last.getString("memberNumber"));
    }

    @Test
    public void teamMadeFromMembersIsListedAfterwards() {
        // Members come as a "parameters" array of IM accounts; two accounts plus the creator give
        // memberNumber "3".
        fromPage(() -> bridge.CreatedTeamMembersInfo("{\"parameters\":[\"im_lisi\",\"im_wangwu\"]}"));
        assertEquals("创建群组成功", ShadowToast.getTextOfLatestToast());
        fromPage(() -> bridge.GetTeamsListInfo());
        JSONArray teams = teamsSent();
        assertEquals("3", teams.getJSONObject(teams.size() - 1).getString("memberNumber"));
    }

    @Test
    public void groupWithContractAnswersWithItsOwnContract() {
        // The contract group call itself sends a teams list, whose first entry is the new group;
        // one uid plus the creator gives "2".
        fromPage(() -> bridge.jyCreatedGroupWithContractInfo("{\"parameters\":{\"contractId\":\"HT-1\","
                + "\"groupName\":\"合同一群\",\"type\":\"0\",\"uids\":[\"im_lisi\"]}}"));
        JSONObject first = teamsSent().getJSONObject(0);
        assertEquals("HT-1", first.getString("contractId"));
        assertEquals("合同一群", first.getString("teamName"));
        assertEquals("2", first.getString("memberNumber"));

        // With type "1", the team created for HT-2, looked up by its "teamid", is an Advanced
        // team.
        fromPage(() -> bridge.jyCreatedGroupWithContractInfo("{\"parameters\":{\"contractId\":\"HT-2\","
                + "\"groupName\":\"合同二群\",\"type\":\"1\",\"uids\":[\"im_lisi\",\"im_wangwu\"]}}"));
        JSONObject second = teamsSent().getJSONObject(0);
        assertEquals("HT-2", second.getString("contractId"));
        assertEquals(TeamTypeEnum.Advanced,
                NIMClient.getService(TeamService.class).queryTeamBlock(second.getString("teamid")).getType());
    }

    @Test
    public void conversationInfoOpensTheP2POrTeamSession() {
        // Type "0" opens a P2P session for the conversationId as account; type "1" below opens a
        // Team session for the team id.
        fromPage(() -> bridge.GetConversationInfo("{\"parameters\":{\"conversationId\":\"im_lisi\",\"type\":\"0\"}}"));
        Intent p2p = shadowOf(main).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), p2p.getComponent().getClassName());
        assertEquals("im_lisi", p2p.getStringExtra(SessionActivity.EXTRA_ACCOUNT));
        assertEquals(SessionTypeEnum.P2P.getValue(), p2p.getIntExtra(SessionActivity.EXTRA_TYPE, -1));

        fromPage(() -> bridge.GetConversationInfo("{\"parameters\":{\"conversationId\":\"100001\",\"type\":\"1\"}}"));
        Intent team = shadowOf(main).getNextStartedActivity();
        assertEquals("100001", team.getStringExtra(SessionActivity.EXTRA_ACCOUNT));
        assertEquals(SessionTypeEnum.Team.getValue(), team.getIntExtra(SessionActivity.EXTRA_TYPE, -1));
    }
}
