/*
 * Robolectric test of an ERP custom notification that arrives through NimServerStandIn. It checks
 * that the messages list gains the server row, that a system notification is posted to match the
 * ring and vibrate settings, and that the application page's web view is told the new unread
 * total. It reuses MessageFragmentTest's login, list, wait and tap helpers. Notification bodies
 * are JSON strings that carry only the server's message id and type. Each posted notification is
 * looked up by its message id's hash code, and the same key is used to check that opening the row
 * cancels it.
 */
package com.cydalio.erp.cucc.erp.fragment;

import static com.cydalio.erp.cucc.erp.fragment.MessageFragmentTest.ids;
import static com.cydalio.erp.cucc.erp.fragment.MessageFragmentTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;

import com.cydalio.erp.cucc.erp.TestApp;
import com.cydalio.erp.cucc.erp.activity.MainActivity;
import com.cydalio.erp.cucc.im.config.preference.UserPreferences;
import com.netease.nimlib.sdk.NimServerStandIn;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import erpserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class CustomNotificationTest {
    /**
     * The ERP test server from TestApp; rows added here are what the notification ids refer to.
     */
    private ErpServer server;

    @Before
    public void setUp() {
        server = TestApp.server();
        TestApp.grantPermissions();
        NimServerStandIn.reset();
    }

    @Test
    public void notificationRefreshesListNotifiesAsSetAndCountsReachApplicationPage() {
        // Ring off with vibrate on selects the vibrate-only channel checked below.
        UserPreferences.setRingEnabled(false);
        UserPreferences.setVibrateEnabled(true);
        NimServerStandIn.deliverMessage("im_lisi", "im_lisi", SessionTypeEnum.P2P, "到了吗");
        MainActivity main = MessageFragmentTest.mainAs("zhangsan", "zs123456");
        ERPMessagesFragment list = MessageFragmentTest.openMessages(main);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // No notification exists before the first custom notification, so later lookups can only
        // find ones it caused.
        assertEquals(0, notifications.size());

        // The row is stored on the server before the notification is delivered, since the body
        // carries only its id and type.
        String id = server.addMessage("zhangsan", "T100", 1, 0, "装车提醒", "3 号月台装车");
        NimServerStandIn.deliverCustomNotification(content(id, 1));
        waitFor("new row", () -> ids(list).contains(id));
        // The notification id is the message id's hash code; the cancel check at the end looks it
        // up the same way.
        Notification posted = notifications.getNotification(id.hashCode());
        assertNotNull(posted);
        assertTrue(shadowOf(posted).getContentTitle().toString().startsWith("装车提醒 [发送于:"));
        assertEquals("3 号月台装车", shadowOf(posted).getContentText().toString());
        NotificationChannel channel = manager.getNotificationChannel(posted.getChannelId());
        // The vibrate-only setting maps to the channel whose id is the package name plus
        // OnlyVibrate, which vibrates and has no sound.
        assertEquals(main.getPackageName() + "OnlyVibrate", channel.getId());
        assertTrue(channel.shouldVibrate());
        assertNull(channel.getSound());
        // one unread IM message, the three unread rows and the new reminder
        WebView page = (WebView) main.applicationFragment.webView.getView();
        // The page receives the total as the string argument of a javascript: call, read back as
        // the last script the WebView evaluated.
        assertEquals("javascript:jyCallback_DidUpdateRecentSession('5')", shadowOf(page).getLastEvaluatedJavascript());

        // a reminder (type 99) raises the remind bar's count and is notified too
        String reminder = server.addMessage("zhangsan", "T100", 99, 301, "冷库温度过高", "2 号冷库 12℃");
        NimServerStandIn.deliverCustomNotification(content(reminder, 99));
        // The remind bar reads 2 after the list loads, so 3 is that count plus this reminder.
        waitFor("remind count", () -> "3".equals(list.unreadNumberTip.getText().toString()));
        assertNotNull(notifications.getNotification(reminder.hashCode()));

        // opening the row cancels its notification
        int row = 0;
        while (!id.equals(list.displayedMessages.get(row).getId())) row++;
        MessageFragmentTest.tapRow(list.recyclerView, row, false);
        assertNull(notifications.getNotification(id.hashCode()));
    }

    /**
     * Builds the body the app parses: message is empty, group is 0, and the tenant id and name are
     * those of the logged-in tenant T100.
     */
    private static String content(String messageId, int type) {
        return "{\"message_id\":\"" + messageId + "\",\"message\":\"\",\"type\":" + type
                + ",\"group\":0,\"tenant_id\":\"T100\",\"tenant_name\":\"华东物流有限公司\"}";
    }
}
