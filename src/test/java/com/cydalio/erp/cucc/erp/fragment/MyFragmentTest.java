/*
 * Robolectric tests drive the "my" tab of MainActivity: they log in, reach the fragment through
 * openMyTab and click its rows. They then check the user shown, the dialogs, the started intents,
 * the stored tokens and the saved settings. Every test logs in before it has a MainActivity, so
 * the fragment reads a signed-in user. Two static settings are reset in tearDown:
 * ErpConstants.debugMode, which aboutUsAndDebugPagesOpen turns on, and the location work of the
 * MapUtil instance. Neither can then leak into the next test.
 */
package com.cydalio.erp.cucc.erp.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.TestApp;
import com.cydalio.erp.cucc.erp.activity.LoginActivity;
import com.cydalio.erp.cucc.erp.activity.MainActivity;
import com.cydalio.erp.cucc.erp.activity.MsgSettingsActivity;
import com.cydalio.erp.cucc.erp.activity.SwitchOrganizationActivity;
import com.cydalio.erp.cucc.erp.constants.ErpConstants;
import com.cydalio.erp.cucc.erp.util.location.MapUtil;
import com.cydalio.erp.cucc.erp.util.organization.SwitchOrganizationUtil;
import com.cydalio.erp.cucc.im.config.preference.Preferences;
import com.cydalio.erp.cucc.im.config.preference.UserPreferences;
import com.netease.nimlib.sdk.NimServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import erpserver.ErpServer;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    private ErpServer server;

    @Before
    public void setUp() {
        server = TestApp.server();
        TestApp.grantPermissions();
    }

    @After
    public void tearDown() {
        // debugMode is static; without this reset every later test would see the debug row that
        // aboutUsAndDebugPagesOpen enables.
        ErpConstants.debugMode = false;
        // MapUtil is reached through getInstance, so location requests started while a test's
        // activity ran would outlive the test without this call.
        MapUtil.getInstance().stopAllLocation();
    }

    /**
     * Clicking the tab must both create main.myFragment and make it visible; the fragment is
     * returned so tests read its views directly.
     */
    private MyFragment openMyTab(MainActivity main) {
        TestApp.click(main.findViewById(R.id.tab_my));
        assertNotNull(main.myFragment);
        assertTrue(main.myFragment.isVisible());
        return main.myFragment;
    }

    /**
     * Acts on ShadowDialog's latest dialog, so the caller must have just opened the dialog it
     * means, as the logout confirmation below.
     */
    private static void clickDialogButton(int id) {
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    @Test
    public void showsUserAndLogsOutAfterConfirmation() {
        TestApp.loginAs("zhangsan", "zs123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyFragment my = openMyTab(main);
        assertEquals("张三", my.nameText.getText().toString());
        assertEquals("调度主管", my.roleText.getText().toString());
        assertEquals(R.drawable.erp_avatar_male, shadowOf(my.avatarImage.getDrawable()).getCreatedFromResId());
        // With debugMode false and a normal login, the debug row and the clear-cache row both stay
        // hidden.
        assertEquals(View.GONE, my.findView(R.id.ll_debug_webview).getVisibility());
        assertEquals(View.GONE, my.clearCacheLayout.getVisibility());

        TestApp.click(my.findView(R.id.tv_logout_erp));
        // The left button dismisses the confirmation: nothing is started and the access token is
        // still set.
        clickDialogButton(R.id.btn_dialog_left);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(ErpUserInfoTemp.getInstance().getAccessToken().isEmpty());

        TestApp.click(my.findView(R.id.tv_logout_erp));
        // The right button confirms: LoginActivity starts and both the ERP access token and the IM
        // user token become empty.
        clickDialogButton(R.id.btn_dialog_right);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", ErpUserInfoTemp.getInstance().getAccessToken());
        assertEquals("", Preferences.getUserToken());
    }

    @Test
    public void switchOrganizationScreenSwitchesTenant() {
        TestApp.loginAs("zhangsan", "zs123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyFragment my = openMyTab(main);
        TestApp.click(my.findView(R.id.ll_switch_organization));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The switch screen is started for a result with request code 101; the same captured
        // intent is later fed back through receiveResult.
        assertEquals(101, started.requestCode);

        // The started activity is only recorded, so it is built by hand from the captured intent.
        SwitchOrganizationActivity switcher = Robolectric.buildActivity(SwitchOrganizationActivity.class, started.intent).setup().get();
        RecyclerView list = switcher.recyclerView;
        // zhangsan has two organizations; clicking position 1 selects tenant T200, and the screen
        // finishes with RESULT_OK.
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The switch completes asynchronously, so the result is read only once the activity is
        // finishing.
        TestApp.waitFor("switch", switcher::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(switcher).getResultCode());
        assertEquals("T200", ErpUserInfoTemp.getInstance().getTokenPayload().getTenantId());

        assertFalse(main.applicationFragment.needRefresh);
        // Delivering RESULT_OK back to MainActivity flips applicationFragment.needRefresh from
        // false to true and leaves the tab bar shown.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(main.applicationFragment.needRefresh); // the hidden pages reload with the new tenant
        assertEquals(View.VISIBLE, main.bottomTabBar.getVisibility());

        // after the popup released the util's requests, the next switch still goes through
        SwitchOrganizationUtil util = SwitchOrganizationUtil.getInstance();
        util.clearDisposables();
        // A one-element array lets the callback lambda set a flag that the waitFor predicate
        // reads.
        boolean[] switched = {false};
        // After the first switch, position 1 of the util's list is tenant T100, so this call
        // switches back.
        util.switchOrganization(util.getOrganizations().get(1), () -> switched[0] = true);
        TestApp.waitFor("second switch", () -> switched[0]);
        assertEquals("T100", ErpUserInfoTemp.getInstance().getTokenPayload().getTenantId());
    }

    @Test
    public void messageSettingsAreSavedAndApplied() {
        // signIn hands back a ready MainActivity, where the other tests call loginAs and build the
        // activity themselves.
        MainActivity main = TestApp.signIn("zhangsan", "zs123456");
        MyFragment my = openMyTab(main);
        TestApp.click(my.findView(R.id.ll_msg_settings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        MsgSettingsActivity settings = Robolectric.buildActivity(MsgSettingsActivity.class, intent).setup().get();
        // Both notification options start enabled for this user.
        assertTrue(settings.ringCheckBox.isChecked());
        assertTrue(settings.vibrateCheckBox.isChecked());

        // Clicking the ring row, not its box, turns ring off in UserPreferences and in the NIM
        // notification config while vibrate stays on.
        TestApp.click(settings.ringLayout);
        assertFalse(UserPreferences.isRingEnabled());
        assertTrue(UserPreferences.isVibrateEnabled());
        assertFalse(NimServerStandIn.getNotificationConfig().ring);
        assertTrue(NimServerStandIn.getNotificationConfig().vibrate);

        // Clicking the vibrate check box itself toggles it too, and the status config saved in
        // UserPreferences follows.
        TestApp.click(settings.vibrateCheckBox);
        assertFalse(NimServerStandIn.getNotificationConfig().vibrate);
        assertFalse(UserPreferences.getStatusConfig().vibrate);

        // A fresh activity from the same intent reads the saved values, so both boxes come up
        // unchecked.
        MsgSettingsActivity again = Robolectric.buildActivity(MsgSettingsActivity.class, intent).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.cb_ring)).isChecked());
        assertFalse(again.vibrateCheckBox.isChecked());
    }

    @Test
    public void aboutUsAndDebugPagesOpen() {
        // Set before login and activity creation so the fragment shows its debug row; tearDown
        // clears it.
        ErpConstants.debugMode = true;
        TestApp.loginAs("zhangsan", "zs123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyFragment my = openMyTab(main);
        assertEquals(View.VISIBLE, my.debugLayout.getVisibility());

        TestApp.click(my.findView(R.id.ll_about));
        WebViewFragment page = (WebViewFragment) main.getSupportFragmentManager().findFragmentByTag("WebViewFragment");
        assertEquals("关于我们", page.getPageTitle());
        assertEquals(View.GONE, main.bottomTabBar.getVisibility());
        // A never-completing subscription is put into the page's disposables to prove that leaving
        // the page disposes them.
        Disposable pending = Observable.never().subscribe();
        page.disposables.add(pending);
        main.onBackPressed();
        TestApp.waitFor("about page closed", () -> !page.isAdded());
        assertTrue(pending.isDisposed());

        // The about page was removed by the back press, so the debug row's page is the one now
        // found under the same tag.
        TestApp.click(my.debugLayout);
        WebViewFragment debug = (WebViewFragment) main.getSupportFragmentManager().findFragmentByTag("WebViewFragment");
        assertEquals("X5WebView调试", debug.getPageTitle());
    }

    @Test
    public void outerUsersMyPageHasBackKeyAndFemaleAvatar() {
        // lisi's page differs: a female avatar, a back row, and no organization-switch or
        // message-settings rows.
        TestApp.loginAs("lisi", "ls123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.applicationFragment.openMyPage();
        // openMyPage opens the page asynchronously, so the test waits until myFragment exists and
        // is visible.
        TestApp.waitFor("my page", () -> main.myFragment != null && main.myFragment.isVisible());
        MyFragment my = main.myFragment;
        assertEquals(R.drawable.erp_avatar_female, shadowOf(my.avatarImage.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, my.backLayout.getVisibility());
        assertEquals(View.GONE, my.switchOrgLayout.getVisibility());
        assertEquals(View.GONE, my.msgSettingsLayout.getVisibility());

        TestApp.click(my.backIcon);
        TestApp.waitFor("my page closed", () -> !my.isAdded());
        // Closing through the back icon removes the fragment and also clears main.myFragment.
        assertNull(main.myFragment);
    }
}
