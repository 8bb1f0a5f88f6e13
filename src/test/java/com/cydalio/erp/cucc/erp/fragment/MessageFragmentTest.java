/*
 * Robolectric tests of the Messages tab on the main screen. They cover the list that merges IM
 * sessions with the ERP server's message rows, its tabs, row taps and long presses, the tenant
 * switch popup, and paging. NimServerStandIn is reset and given messages before the screen opens.
 * mainAs logs in to the ERP server and then to IM with the account it returns, and openMessages
 * waits until the first page has loaded. Lists are compared through ids, the displayed ids as one
 * bracketed string, so every check also checks order. The static helpers at the end are shared
 * with the other tests of the messages area.
 */
package com.cydalio.erp.cucc.erp.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext.RowsBean;
import com.cydalio.cucc.httprequestlib.entity.GetRelInfoResultDataContext;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.TestApp;
import com.cydalio.erp.cucc.erp.activity.MainActivity;
import com.cydalio.erp.cucc.erp.entity.ERPMessage;
import com.cydalio.erp.cucc.im.DemoCache;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimServerStandIn;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import erpserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    /**
     * The ERP test server from TestApp; tests add rows to it and read its base URL.
     */
    private ErpServer server;

    @Before
    public void setUp() {
        server = TestApp.server();
        TestApp.grantPermissions();
        NimServerStandIn.reset();
    }

    @Test
    public void listMergesImSessionsWithErpRowsAndTabsFilterIt() {
        // Delivered before login, so this session is already unread when the list first loads.
        NimServerStandIn.deliverMessage("im_lisi", "im_lisi", SessionTypeEnum.P2P, "到了吗");
        MainActivity main = mainAs("zhangsan", "zs123456");
        ERPMessagesFragment list = openMessages(main);
        assertEquals("华东物流有限公司", main.messageFragment.orgTitleView.getText().toString());
        // The IM session comes ahead of the seeded ERP rows, which follow in this fixed order.
        assertEquals("[im_lisi, m03, m01, m02, m04]", ids(list));
        assertEquals(View.VISIBLE, list.remindBar.getVisibility());
        // The remind bar is shown with an unread count of 2 for the seeded rows.
        assertEquals("2", list.unreadNumberTip.getText().toString());

        // Each tab keeps only its own kind of row; the remind bar is hidden on the cc tab and
        // shown again on the remind tab.
        showTab(main, list, R.id.rb_tab_cc, "[m02]");
        assertEquals(View.GONE, list.remindBar.getVisibility());
        showTab(main, list, R.id.rb_tab_todo, "[m03, m04]");
        showTab(main, list, R.id.rb_tab_remind, "[m01]");
        assertEquals(View.VISIBLE, list.remindBar.getVisibility());
        showTab(main, list, R.id.rb_tab_communication, "[im_lisi]");
        showTab(main, list, R.id.rb_tab_all, "[im_lisi, m03, m01, m02, m04]");

        // a message arriving now puts its session first
        NimServerStandIn.deliverMessage("im_wangwu", "team1", SessionTypeEnum.Team, "集合");
        // Only the start is checked: the newest session moves to the top and the rest keep their
        // order.
        waitFor("team session listed", () -> ids(list).startsWith("[team1, im_lisi, m03"));

        // a message arriving while the to-do list shows stays out of that list
        showTab(main, list, R.id.rb_tab_todo, "[m03, m04]");
        NimServerStandIn.deliverMessage("im_wangwu", "im_wangwu", SessionTypeEnum.P2P, "收到");
        // allMessages, the fragment's full list, gains the session while displayedMessages stays
        // the to-do rows.
        waitFor("session kept for the other lists", () -> list.allMessages.size() == 3);
        assertEquals("[m03, m04]", ids(list));
    }

    @Test
    public void rowClickOpensPageAndMarksReadOrOpensSession() {
        NimServerStandIn.deliverMessage("im_lisi", "im_lisi", SessionTypeEnum.P2P, "到了吗");
        MainActivity main = mainAs("zhangsan", "zs123456");
        ERPMessagesFragment list = openMessages(main);
        // Position 1 is m03, the first ERP row after the IM session; its bean starts unread.
        RowsBean m03 = (RowsBean) list.displayedMessages.get(1).getMessage();
        assertFalse(m03.isIs_read());

        // An ERP row opens its page in a WebViewFragment at the server's page/<id> URL and hides
        // the bottom bar.
        tapRow(list.recyclerView, 1, false);
        assertTrue(main.getTopFragment() instanceof WebViewFragment);
        assertEquals(server.baseUrl() + "page/m03", ((WebViewFragment) main.getTopFragment()).getHomePageUrl());
        assertEquals(View.GONE, main.bottomTabBar.getVisibility());
        // The row is marked read on the bean the list holds and on the server; pageOnServer(3)
        // returns the to-do rows with m03 first.
        waitFor("marked read", m03::isIs_read);
        assertTrue(pageOnServer(3).get(0).isIs_read());

        // Back returns to MessageFragment and brings the bottom bar back.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getTopFragment() instanceof MessageFragment);
        assertEquals(View.VISIBLE, main.bottomTabBar.getVisibility());
        // An IM row starts SessionActivity with that session's account and type as extras.
        tapRow(list.recyclerView, 0, false);
        Intent session = shadowOf(main).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("im_lisi", session.getStringExtra(SessionActivity.EXTRA_ACCOUNT));
        assertEquals(SessionTypeEnum.P2P.getValue(), session.getIntExtra(SessionActivity.EXTRA_TYPE, -1));

        NimServerStandIn.deliverMessage("im_wangwu", "team1", SessionTypeEnum.Team, "集合");
        waitFor("team session listed", () -> ids(list).startsWith("[team1"));
        tapRow(list.recyclerView, 0, false);
        session = shadowOf(main).getNextStartedActivity();
        assertEquals("team1", session.getStringExtra(SessionActivity.EXTRA_ACCOUNT));
        assertEquals(SessionTypeEnum.Team.getValue(), session.getIntExtra(SessionActivity.EXTRA_TYPE, -1));
    }

    @Test
    public void longPressStickiesDeletesOrDeletesOnServer() {
        NimServerStandIn.deliverMessage("im_lisi", "im_lisi", SessionTypeEnum.P2P, "到了吗");
        MainActivity main = mainAs("zhangsan", "zs123456");
        ERPMessagesFragment list = openMessages(main);

        // A long press on an IM session gives three items: delete, stick on top, and delete on the
        // server only.
        AlertDialog dialog = longPressRow(list, 0);
        assertEquals(Arrays.asList(main.getString(R.string.main_msg_list_delete_chatting),
                main.getString(R.string.main_msg_list_sticky_on_top), main.getString(R.string.delete_chat_only_server)),
                items(dialog));
        // Sticking keeps the session first even when a newer team message arrives, shows the
        // sticky mark and sets the recent contact's tag to 1.
        shadowOf(dialog).clickOnItem(1);
        NimServerStandIn.deliverMessage("im_wangwu", "team1", SessionTypeEnum.Team, "集合");
        waitFor("sticky session stays first", () -> ids(list).startsWith("[im_lisi, team1, m03"));
        assertEquals(View.VISIBLE, rowView(list.recyclerView, 0).findViewById(R.id.img_sticky_mark).getVisibility());
        assertEquals(1L, NIMClient.getService(MsgService.class).queryRecentContact("im_lisi", SessionTypeEnum.P2P).getTag());

        dialog = longPressRow(list, 0);
        // On a stuck session the middle item becomes clearing the stick, and choosing it sorts by
        // time again.
        assertEquals(main.getString(R.string.main_msg_list_clear_sticky_on_top), items(dialog).get(1));
        shadowOf(dialog).clickOnItem(1);
        waitFor("order by time again", () -> ids(list).startsWith("[team1, im_lisi, m03"));

        // Item 2, delete on the server only, leaves the local list order as it was.
        shadowOf(longPressRow(list, 1)).clickOnItem(2);
        assertTrue(ids(list).startsWith("[team1, im_lisi, m03"));

        // Item 0 removes team1 both from the list and from IM's recent contacts.
        shadowOf(longPressRow(list, 0)).clickOnItem(0);
        waitFor("deleted", () -> ids(list).startsWith("[im_lisi, m03"));
        assertNull(NIMClient.getService(MsgService.class).queryRecentContact("team1", SessionTypeEnum.Team));

        // Row 1 is now m03, an ERP row; no dialog appears, which longPressRow can show as null
        // because it resets the dialog shadow first.
        longPressRow(list, 1);
        assertNull("no menu on ERP rows", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void organizationPopupSwitchesTenantThenListRefreshesAndPages() {
        MainActivity main = mainAs("zhangsan", "zs123456");
        ERPMessagesFragment list = openMessages(main);
        MessageFragment page = main.messageFragment;

        // Clicking the title opens the tenant popup, which lists the current tenant first.
        TestApp.click(page.titleLayout);
        assertTrue(page.switchPopup.isShowing());
        assertEquals("[华东物流有限公司, 西部仓储有限公司]", organizations(page));
        // Choosing the current tenant only shows a toast; choosing the other one changes the
        // token's tenant, closes the popup, sets the title and reloads the list.
        TestApp.click(rowView(organizations, 0));
        assertEquals("您已在该组织！", ShadowToast.getTextOfLatestToast());
        TestApp.click(rowView(organizations, 1));

        waitFor("tenant switched", () -> "西部仓储有限公司".equals(page.orgTitleView.getText().toString()));
        assertEquals("T200", ErpUserInfoTemp.getInstance().getTokenPayload().getTenantId());
        assertFalse(page.switchPopup.isShowing());
        waitFor("list of the new tenant", () -> "[m08, m09]".equals(ids(list)));
        assertEquals("1", list.unreadNumberTip.getText().toString());
        TestApp.click(page.titleLayout);
        // After the switch the popup lists the new tenant first.
        assertEquals("[西部仓储有限公司, 华东物流有限公司]", organizations(page));
        page.switchPopup.dismiss();

        showTab(main, list, R.id.rb_tab_cc, "[m09]");
        // 21 added cc rows plus m09 make 22: the refresh shows the first 20, and loading more
        // appends the last 2, ending with m09.
        for (int i = 0; i < 21; i++) {
            server.addMessage("zhangsan", "T200", 2, 0, "抄送" + i, "");
        }
        list.refreshLayout.autoRefresh();
        waitFor("refreshed first page", () -> list.displayedMessages.size() == 20);
        assertFalse(ids(list).contains("m09"));
        list.refreshLayout.autoLoadMore();
        waitFor("second page appended", () -> list.displayedMessages.size() == 22);
        assertTrue(ids(list).endsWith("m09]"));
        // the remind bar counts the first page of reminders whatever page the list is at
        list.remindTipText.setText("");
        TestApp.click(page.tabRadioGroup.findViewById(R.id.rb_tab_all));
        waitFor("remind bar answered", () -> list.remindTipText.length() > 0);
        // Still 1, the count from the first page of reminders, although the list has paged.
        assertEquals("1", list.unreadNumberTip.getText().toString());
    }

    @Test
    public void firstPageOfAnotherListLoadsMoreAfterAListsEnd() {
        // 21 added to-dos plus the seeded m03 and m04 make 23: pages of 20 give 20, then 23, and a
        // third request finds none.
        for (int i = 0; i < 21; i++) {
            server.addMessage("zhangsan", "T100", 3, 0, "待办" + i, "");
        }
        MainActivity main = mainAs("zhangsan", "zs123456");
        ERPMessagesFragment list = openMessages(main);
        TestApp.click(main.messageFragment.tabRadioGroup.findViewById(R.id.rb_tab_todo));
        waitFor("to-do first page", () -> list.displayedMessages.size() == 20);
        list.refreshLayout.autoLoadMore();
        waitFor("to-do second page", () -> list.displayedMessages.size() == 23
                && list.refreshLayout.getState() == RefreshState.None);
        list.refreshLayout.autoLoadMore();
        waitFor("to-do list ended", () -> list.pageIndexRequest == 3 && list.refreshLayout.getState() == RefreshState.None);
        assertFalse("no more to-dos", list.refreshLayout.autoLoadMore());

        TestApp.click(main.messageFragment.tabRadioGroup.findViewById(R.id.rb_tab_all));
        // Changing tab goes back to page 1 and allows loading more again; all reaches 25, the four
        // seeded rows plus the 21 added.
        waitFor("all first page", () -> list.pageIndexRequest == 1 && list.displayedMessages.size() == 20
                && list.refreshLayout.getState() == RefreshState.None);
        assertTrue(list.refreshLayout.autoLoadMore());
        waitFor("all second page", () -> list.displayedMessages.size() == 25);
    }

    /**
     * The organization list found by the latest organizations(page) call, kept for the row clicks
     * that follow it.
     */
    private RecyclerView organizations;

    /**
     * Lays out the popup's list at a fixed size so every row exists, then reads each row's name in
     * adapter order.
     */
    private String organizations(MessageFragment page) {
        organizations = page.switchPopup.getContentView().findViewById(R.id.rv_organization);
        layout(organizations);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < organizations.getAdapter().getItemCount(); i++) {
            names.add(((TextView) rowView(organizations, i).findViewById(R.id.item_organization_name_tv)).getText().toString());
        }
        return names.toString();
    }

    // ---- support, also used by the other tests of the messages area ----

    /** Signs in to the ERP server and, with the account it gives, to IM (as the login screen does), then opens the main screen. */
    public static MainActivity mainAs(String user, String password) {
        TestApp.loginAs(user, password);
        NetWorkRequestManager manager = NetWorkRequestManager.getInstance();
        // Asks the ERP server for this user's IM account and token with the new access token,
        // blocking until it answers.
        GetRelInfoResultDataContext im = manager.getJsonRequest()
                .getRelInfo(ErpUserInfoTemp.getInstance().getAccessToken(), user)
                .compose(ResponseTransformer.handleResult()).blockingFirst();
        // IM login and the cached account are set before MainActivity is built, so the screen
        // starts signed in to IM as this account.
        NimUIKit.login(new LoginInfo(im.getNeteaseid(), im.getNeteasetoken()), null);
        DemoCache.setAccount(im.getNeteaseid());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the Messages tab and waits for its list (IM sessions and the server's rows). */
    public static ERPMessagesFragment openMessages(MainActivity main) {
        TestApp.click(main.findViewById(R.id.tab_message));
        // IM sessions read, then the server's rows asked for (page 1) and the refresh finished
        waitFor("messages list", () -> main.messageFragment.messagesFragment != null
                && main.messageFragment.messagesFragment.pageIndexRequest == 1
                && main.messageFragment.messagesFragment.refreshLayout.getState() == RefreshState.None);
        return main.messageFragment.messagesFragment;
    }

    /** Waits as TestApp.waitFor, also letting the main looper's clock run (delayed posts, animations). */
    public static void waitFor(String what, BooleanSupplier condition) {
        TestApp.waitFor(what, () -> {
            // Moving the clock 50 ms per poll lets posted and delayed work run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /**
     * The displayed ids in order, as one string such as [im_lisi, m03].
     */
    public static String ids(ERPMessagesFragment list) {
        List<String> ids = new ArrayList<>();
        for (ERPMessage m : list.displayedMessages) {
            ids.add(m.getId());
        }
        return ids.toString();
    }

    /**
     * Clicks the tab and waits until the displayed ids equal expected exactly, order included.
     */
    static void showTab(MainActivity main, ERPMessagesFragment list, int tab, String expected) {
        TestApp.click(main.messageFragment.tabRadioGroup.findViewById(tab));
        waitFor("tab rows " + expected, () -> expected.equals(ids(list)));
    }

    /**
     * Measures and lays out at 480 by 2000, so a RecyclerView with no window still creates its
     * rows.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    /**
     * Scrolls to the row and lets the layout pass run; the assert fails when no view is bound at
     * that position.
     */
    static View rowView(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View row = rv.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position + " laid out", row);
        return row;
    }

    /** A finger on the row: a tap, or held for a long press. */
    public static void tapRow(RecyclerView rv, int position, boolean hold) {
        View row = rowView(rv, position);
        // a second tap within the double-tap time would be taken as a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        // The touch point is the row's centre in the RecyclerView's coordinates, since a child's
        // left and top are relative to its parent.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // DOWN and UP share this downTime, so they count as one gesture.
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            // Holding past the long-press timeout by 100 ms makes the press count as long before
            // UP is sent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work UP posted, such as the click handler.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog longPressRow(ERPMessagesFragment list, int position) {
        // Reset first, so a row with no menu returns null rather than an earlier dialog.
        ShadowAlertDialog.reset();
        tapRow(list.recyclerView, position, true);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        for (CharSequence item : shadowOf(dialog).getItems()) {
            items.add(item.toString());
        }
        return items;
    }

    /**
     * Reads the first page of 20 rows of the given type straight from the server with the current
     * access token, without going through the screen.
     */
    static List<RowsBean> pageOnServer(int type) {
        NetWorkRequestManager manager = NetWorkRequestManager.getInstance();
        return manager.getJsonRequest().getPage(ErpUserInfoTemp.getInstance().getAccessToken(), type, "", 0, 0, 1, 20, false)
                .compose(ResponseTransformer.handleResult()).blockingFirst().getRows();
    }
}
