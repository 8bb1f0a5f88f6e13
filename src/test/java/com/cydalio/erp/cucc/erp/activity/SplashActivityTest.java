/*
 * Covers the splash screen's exits other than auto-login: going to login when no usable session
 * exists, and handling a refused permission. assertSplashOpensLogin idles the main looper for a
 * second so the delayed hand-off runs before the started activity is read. The permission test
 * installs a SecurityManager that turns System.exit into an exception. This lets the app's exit on
 * cancel be observed without stopping the test JVM.
 */
package com.cydalio.erp.cucc.erp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.TestApp;
import com.cydalio.erp.cucc.erp.util.LoginUtil;
import com.cydalio.erp.cucc.erp.widget.dialog.ErpCommonDialog;
import com.cydalio.erp.cucc.im.config.preference.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        TestApp.server();
    }

    private static void assertSplashOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The hand-off runs later on the main looper; without idling, no activity would be started
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutValidSessionOpensLogin() {
        TestApp.grantPermissions();
        assertSplashOpensLogin();

        // a saved session and IM account whose refresh token has expired
        TestApp.loginAs("zhangsan", "zs123456");
        Preferences.saveUserAccount("im_zhangsan");
        Preferences.saveUserToken("imtoken-zhangsan-7f3a");
        // Backdating the refresh expiry by a minute and saving it leaves a stored session that has
        // expired, so the splash must still open login even with IM credentials saved.
        ErpUserInfoTemp info = ErpUserInfoTemp.getInstance();
        info.setRefreshExpire(System.currentTimeMillis() - 60000);
        LoginUtil.getInstance().updateErpUserInfoTempInSP(info);
        assertSplashOpensLogin();
    }

    @Test
    public void deniedPermissionShowsDialogWhoseCancelExitsApp() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        // Set before setup so that the rationale dialog appears during the permission request.
        shadowOf(controller.get().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        controller.setup();
        Dialog rationale = ShadowDialog.getLatestDialog();
        // Declining the rationale must lead to the denial dialog, whose message names the camera
        // permission, and no activity is started.
        rationale.findViewById(R.id.btn_dialog_left).performClick();
        TestApp.waitFor("denial dialog", () -> ShadowDialog.getLatestDialog() != rationale
                && ShadowDialog.getLatestDialog() instanceof ErpCommonDialog);
        Dialog denied = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) denied.findViewById(R.id.tv_dialog_message)).getText().toString().contains("Camera"));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // checkPermission allows everything, so installing and later removing this manager does
        // not throw; only checkExit throws, carrying the exit status in its message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            denied.findViewById(R.id.btn_dialog_left).performClick();
            fail("cancel did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so later tests run without the exit trap even when an assertion
            // fails.
            System.setSecurityManager(null);
        }
    }
}
