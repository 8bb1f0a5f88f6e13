/*
 * Starts the splash with a saved ERP session and saved IM credentials, and checks that it signs in
 * without showing the login screen. setUp signs in and stores the IM account and token before each
 * test. mainIntentFromSplash builds the splash from an intent, waits for it to start an activity,
 * requires that activity to be MainActivity, and returns the intent so a test can build the main
 * screen from it. The second test routes three kinds of notification intent, and then a call
 * intent, through splash and main to the screen each must open.
 */
package com.cydalio.erp.cucc.erp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.cucc.erp.TestApp;
import com.cydalio.erp.cucc.erp.util.SPUtils;
import com.cydalio.erp.cucc.im.DemoCache;
import com.cydalio.erp.cucc.im.config.preference.Preferences;
import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.netease.nim.avchatkit.constant.AVChatExtras;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SplashAutoLoginTest {

    @Before
    public void setUp() {
        TestApp.server();
        TestApp.grantPermissions();
        TestApp.loginAs("zhangsan", "zs123456");
        Preferences.saveUserAccount("im_zhangsan");
        Preferences.saveUserToken("imtoken-zhangsan-7f3a");
    }

    private static Intent mainIntentFromSplash(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        TestApp.waitFor("main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void savedSessionIsRestoredRefreshedAndLogsIn() {
        // Keeps the token from before the restart, then wipes the in-memory session and IM cache,
        // so the splash can rely only on what is persisted.
        String savedToken = ErpUserInfoTemp.getInstance().getAccessToken();
        ErpUserInfoTemp.getInstance().clearAllTemp();
        DemoCache.clear();

        mainIntentFromSplash(null);
        assertEquals("zhangsan", ErpUserInfoTemp.getInstance().getUserName());
        assertEquals("im_zhangsan", DemoCache.getAccount());
        String stored = SPUtils.getInstance("CydaLioErpSP", 0).getString("sp_key_erp_user_info_temp", "");
        // The splash refreshes the restored session: the stored entry must hold the new access
        // token and no longer the saved one.
        assertFalse(stored.contains(savedToken));
        assertTrue(stored.contains(ErpUserInfoTemp.getInstance().getAccessToken()));

        // the start's refreshes leave the session in place (no retry ends in a logout)
        for (int i = 0; i < 4; i++) {
            // Each pass lets pending replies arrive, then advances the looper five seconds so
            // delayed retries can fire; after four passes the application must have started
            // nothing, such as a login screen.
            TestApp.waitFor("refresh answers", () -> true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void notificationIntentsOpenTheirSession() {
        // the app starts with the saved IM login (auto-login)
        RuntimeEnvironment.getApplication().onCreate();
        // IM notification: the extra carries a list holding one P2P message from im_lisi.
        Intent im = new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT",
                new ArrayList<>(Collections.singletonList(MessageBuilder.createEmptyMessage("im_lisi", SessionTypeEnum.P2P, 0))));
        // A push payload marked by google.message_id that names the session team-7 with
        // sessionType "1", which must open as a Team session.
        Intent fcm = new Intent().putExtra("google.message_id", "0:1").putExtra("sessionID", "team-7").putExtra("sessionType", "1");
        // A call notification from im_wangwu must open the P2P session with that account.
        Intent avChat = new Intent().putExtra(AVChatExtras.EXTRA_FROM_NOTIFICATION, true).putExtra(AVChatExtras.EXTRA_ACCOUNT, "im_wangwu");
        String[][] expected = {{"im_lisi", "P2P"}, {"team-7", "Team"}, {"im_wangwu", "P2P"}};
        Intent[] intents = {im, fcm, avChat};
        for (int i = 0; i < intents.length; i++) {
            // Each intent is aimed at SplashActivity; splash must pass its extras on to the main
            // screen, which then starts the session.
            intents[i].setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntentFromSplash(intents[i])).setup().get();
            Intent session = shadowOf(main).getNextStartedActivity();
            assertEquals(SessionActivity.class.getName(), session.getComponent().getClassName());
            assertEquals(expected[i][0], session.getStringExtra(SessionActivity.EXTRA_ACCOUNT));
            assertEquals(expected[i][1], SessionTypeEnum.typeOfValue(session.getIntExtra(SessionActivity.EXTRA_TYPE, -1)).name());
        }

        // a call notification while a call is on goes back to the call screen
        AVChatProfile.getInstance().setAVChatting(true);
        // With a call marked as ongoing, the INTENT_ACTION_AVCHAT flag must lead back to the call
        // screen instead of a session.
        Intent call = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("INTENT_ACTION_AVCHAT", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntentFromSplash(call)).setup().get();
        assertEquals(AVChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
