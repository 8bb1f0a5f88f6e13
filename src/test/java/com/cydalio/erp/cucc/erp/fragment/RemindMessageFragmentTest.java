/*
 * One test walks the reminder list reached from the messages tab. It opens the list from the
 * remind bar and checks each row's title, text, icon and unread dot through assertRow. It also
 * opens one row's page and comes back, pages through added messages with refresh and load more,
 * and finally returns to the messages tab. Messages are added through TestApp's ErpServer, and
 * setUp resets NimServerStandIn so no IM state carries over between tests.
 */
package com.cydalio.erp.cucc.erp.fragment;

import static com.cydalio.erp.cucc.erp.fragment.MessageFragmentTest.rowView;
import static com.cydalio.erp.cucc.erp.fragment.MessageFragmentTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.TestApp;
import com.cydalio.erp.cucc.erp.activity.MainActivity;
import com.netease.nimlib.sdk.NimServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import erpserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class RemindMessageFragmentTest {
    private ErpServer server;

    @Before
    public void setUp() {
        server = TestApp.server();
        TestApp.grantPermissions();
        NimServerStandIn.reset();
    }

    @Test
    public void remindBarOpensPagedRemindersThatOpenTheirPage() {
        MainActivity main = MessageFragmentTest.mainAs("zhangsan", "zs123456");
        ERPMessagesFragment list = MessageFragmentTest.openMessages(main);
        // Before the list opens, the remind bar counts two unread reminders.
        assertEquals("2", list.unreadNumberTip.getText().toString());

        TestApp.click(list.remindBar);
        assertEquals(View.GONE, main.bottomTabBar.getVisibility());
        RemindMessageFragment remind = (RemindMessageFragment) main.getTopFragment();
        // Rows are read only after all three reminders have arrived and the refresh header is no
        // longer opening.
        waitFor("reminders", () -> remind.rowsList.size() == 3 && !remind.refreshLayout.getState().isOpening);
        assertEquals(View.GONE, remind.emptyView.getVisibility());
        assertRow(remind, 0, "风控通知", "客户 A 信用额度超限", R.drawable.ic_remind_wind_control, true);
        assertRow(remind, 1, "预警提醒", "沪A12345 偏离路线", R.drawable.ic_remind_warning, true);
        assertRow(remind, 2, "控制提醒", "仓库温控告警已解除", R.drawable.ic_remind_control, false);

        // Row 1's page opens in a WebViewFragment at the server's base URL plus "page/m06".
        TestApp.click(rowView(remind.recyclerView, 1));
        assertTrue(main.getTopFragment() instanceof WebViewFragment);
        assertEquals(server.baseUrl() + "page/m06", ((WebViewFragment) main.getTopFragment()).getHomePageUrl());
        main.onBackPressed();
        // Idling the main looper lets the back-stack pop finish before the top fragment is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(remind, main.getTopFragment());

        // 21 added messages plus the 3 reminders make 24: the first page holds 20, and load more
        // brings the last 4, ending with m07 at index 23.
        for (int i = 0; i < 21; i++) {
            server.addMessage("zhangsan", "T100", 99, 0, "库存预警" + i, "");
        }
        remind.refreshLayout.autoRefresh();
        waitFor("first page", () -> remind.rowsList.size() == 20);
        // The description is matched by prefix because each added message's text ends with its
        // loop index.
        assertRow(remind, 0, "消息通知", "库存预警", R.drawable.ic_message_notification, true);
        remind.refreshLayout.autoLoadMore();
        waitFor("second page", () -> remind.rowsList.size() == 24);
        assertEquals("m07", remind.rowsList.get(23).getId());

        // the list marked what it showed read: back on the messages tab nothing is unread
        TestApp.click(remind.backLayout);
        // The bar is refreshed asynchronously after leaving the list, so the test waits for the
        // unread tip to hide.
        waitFor("remind bar refreshed", () -> list.unreadNumberTip.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.bottomTabBar.getVisibility());
        assertTrue(main.getTopFragment() instanceof MessageFragment);
    }

    /**
     * The title is compared exactly, the description only by prefix, and the icon by the resource
     * it was created from. An unread dot is VISIBLE; a read one is INVISIBLE, not GONE.
     */
    private static void assertRow(RemindMessageFragment remind, int position, String title, String text, int icon, boolean unread) {
        View row = rowView(remind.recyclerView, position);
        assertEquals(title, ((TextView) row.findViewById(R.id.item_remind_msg_list_title_tv)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.item_remind_msg_list_desc_tv)).getText().toString().startsWith(text));
        ImageView iconView = row.findViewById(R.id.item_remind_msg_list_icon_iv);
        assertEquals(icon, shadowOf(iconView.getDrawable()).getCreatedFromResId());
        assertEquals(unread ? View.VISIBLE : View.INVISIBLE,
                row.findViewById(R.id.item_remind_msg_list_unread_point_view).getVisibility());
    }
}
