/*
 * Robolectric test that a refresh token the server rejects sends a signed-in user from the main
 * screen back to login, and that signing in again makes the next refresh work. It saves the ERP
 * user info and IM account, runs application startup again so it reads them, and goes from splash
 * to main. It then advances the main looper one second per poll until main has started
 * LoginActivity.
 */
package com.cydalio.erp.cucc.erp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.cucc.erp.TestApp;
import com.cydalio.erp.cucc.erp.util.LoginUtil;
import com.cydalio.erp.cucc.im.config.preference.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshFailureTest {

    @Test
    public void threeFailedRefreshesSendUserToLogin() {
        TestApp.server();
        TestApp.grantPermissions();
        TestApp.loginAs("zhangsan", "zs123456");
        Preferences.saveUserAccount("im_zhangsan");
        Preferences.saveUserToken("imtoken-zhangsan-7f3a");
        // the saved refresh token is one the server no longer takes
        ErpUserInfoTemp info = ErpUserInfoTemp.getInstance();
        info.setRefreshToken("revoked");
        LoginUtil.getInstance().updateErpUserInfoTempInSP(info);
        // Startup runs again only after the revoked token and IM account are stored, so the app
        // starts from that saved state.
        RuntimeEnvironment.getApplication().onCreate();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = TestApp.next(splash, MainActivity.class);
        TestApp.waitFor("login screen", () -> {
            // Each poll moves the main looper's clock by a second, so the app's delayed posts can
            // run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The toast asks the user to log in again, and main finishes so back does not return to
        // it.
        assertEquals("请重新登录以更新您的信息", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());

        // after a new login the next refresh goes through
        TestApp.loginAs("zhangsan", "zs123456");
        // The access token held before the refresh; the wait passes only once the same instance
        // holds a different one.
        String before = info.getAccessToken();
        LoginUtil.getInstance().refreshToken();
        TestApp.waitFor("refreshed token", () -> !before.equals(info.getAccessToken()));
    }
}
