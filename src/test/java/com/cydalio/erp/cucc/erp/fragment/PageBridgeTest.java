/*
 * Each test calls one method of applicationFragment's "JYExternalNative" bridge object through
 * fromPage, so the call runs off the main thread as a page call would. It then checks the effect
 * on MainActivity: tab bar visibility, the top fragment, a started intent, a toast, or the JSON
 * the page gets back through answer. setUp signs zhangsan in with openMain and takes the bridge
 * once for the test.
 */
package com.cydalio.erp.cucc.erp.fragment;

import static com.cydalio.erp.cucc.erp.fragment.WebPagesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydalio.erp.cucc.erp.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Page bridge methods for screens, version and phone calls. */
@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {
    private MainActivity main;
    private ApplicationFragment page;
    private BaseWebViewFragment.JavascriptBridge bridge;

    @Before
    public void setUp() {
        main = openMain("zhangsan", "zs123456");
        page = main.applicationFragment;
        bridge = bridge(page, "JYExternalNative");
    }

    @Test
    public void pushViewHidesTheTabBar() {
        fromPage(() -> bridge.JYPushView());
        assertEquals(View.GONE, main.bottomTabBar.getVisibility());
    }

    @Test
    public void toHomeShowsTheTabBarAgain() {
        // The tab bar is hidden first so that JYToHome's showing it again can be observed.
        main.hideBottomTabBar();
        fromPage(() -> bridge.JYToHome());
        assertEquals(View.VISIBLE, main.bottomTabBar.getVisibility());
    }

    @Test
    public void navigationIconOpensMyPage() {
        fromPage(() -> bridge.jyNavigationIconClick());
        assertNotNull(main.myFragment);
        assertSame(main.myFragment, main.getTopFragment());
    }

    @Test
    public void chatMessageIconOpensTheMessageList() {
        fromPage(() -> bridge.jyNavigationChatMessageClick());
        assertNotNull(main.erpMessagesFragment);
        assertSame(main.erpMessagesFragment, main.getTopFragment());
    }

    @Test
    public void appVersionIsAnswered() {
        fromPage(() -> bridge.jyGetAppVersion());
        // answer waits for the script that calls callback_SendAppVersion and returns its JSON
        // argument, here appType "1" and version "1.0.0".
        JSONObject sent = JSON.parseObject(answer(page, "callback_SendAppVersion"));
        assertEquals("1", sent.getString("appType"));
        assertEquals("1.0.0", sent.getString("version"));
    }

    @Test
    public void phoneCallDialsTheNumberOrSaysItIsMissing() {
        // The number is read from the "parameters" field of the JSON string; a non-empty one
        // starts ACTION_CALL with a tel: URI.
        fromPage(() -> bridge.jyMakePhoneCall("{\"parameters\":\"13800000002\"}"));
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());

        // An empty number only shows a toast; no activity is started.
        fromPage(() -> bridge.jyMakePhoneCall("{\"parameters\":\"\"}"));
        assertEquals("无法拨打电话，因为电话号码为空！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
