/*
 * Exercises the login screen against the test ErpServer: one successful captcha login, then field
 * controls and rejected input. Every test starts the screen through start(), which waits until the
 * activity has fetched a captcha guid and the server holds a code for it. Tests can then type the
 * right answer by reading server.codeFor(login.guid).
 */
package com.cydalio.erp.cucc.erp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.TestApp;
import com.cydalio.erp.cucc.erp.util.SPUtils;
import com.cydalio.erp.cucc.im.DemoCache;
import com.cydalio.erp.cucc.im.config.preference.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Assigned before each test, so codeFor reads captchas issued to that test's screens only.
     */
    private ErpServer server;

    @Before
    public void setUp() {
        server = TestApp.server();
        TestApp.grantPermissions();
    }

    /**
     * Returns only after the captcha round trip completes; without the wait, codeFor could still
     * be null and the test would type an empty captcha.
     */
    private LoginActivity start() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestApp.waitFor("captcha", () -> login.guid != null && server.codeFor(login.guid) != null);
        return login;
    }

    @Test
    public void loginWithCaptchaOpensMainScreenAndRemembersPassword() {
        LoginActivity login = start();
        login.usernameEdit.setText("zhangsan");
        login.passwordEdit.setText("zs123456");
        login.captchaEdit.setText(server.codeFor(login.guid));
        login.rememberPwdCheckBox.setChecked(true);
        TestApp.click(login.findViewById(R.id.btn_login));

        // Login answers asynchronously, so the test polls with peek, which leaves the intent in
        // place, before getNextStartedActivity takes it.
        TestApp.waitFor("main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", ErpUserInfoTemp.getInstance().getTokenPayload().getUser_Type());
        String token = ErpUserInfoTemp.getInstance().getAccessToken();
        // The persisted session must contain the access token and must never hold the password as
        // plain text.
        String saved = SPUtils.getInstance("CydaLioErpSP", 0).getString("sp_key_erp_user_info_temp", "");
        assertTrue(saved.contains(token));
        assertFalse(saved.contains("zs123456"));
        // Every captured log line is scanned so that neither the password nor the token reaches
        // the log; the message itself is reported on failure.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("zs123456") || item.msg.contains(token));
        }
        assertEquals("im_zhangsan", DemoCache.getAccount());
        assertEquals("im_zhangsan", Preferences.getUserAccount());

        // A fresh screen built after a login with remember-password checked must prefill both
        // username and password from storage.
        LoginActivity again = start();
        assertEquals("zhangsan", again.usernameEdit.getText().toString());
        assertEquals("zs123456", again.passwordEdit.getText().toString());
    }

    @Test
    public void formControlsAndRefusals() {
        LoginActivity login = start();
        login.usernameEdit.setText("someone");
        // Clearing the username leaves it empty, so the login click below must be refused with the
        // enter-username toast before any request.
        TestApp.click(login.clearButton);
        TestApp.click(login.findViewById(R.id.btn_login));
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

        login.showPasswordCheckBox.setChecked(true);
        assertTrue(login.passwordEdit.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.showPasswordCheckBox.setChecked(false);
        assertTrue(login.passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The guid is captured before the tap; the wait ends only once the guid has changed and
        // the server has issued a code for the new one.
        String tapped = login.guid;
        TestApp.click(login.captchaImage);
        TestApp.waitFor("captcha after tap", () -> !tapped.equals(login.guid) && server.codeFor(login.guid) != null);

        login.usernameEdit.setText("zhangsan");
        login.passwordEdit.setText("zs123456");
        // A wrong captcha: the failure path must fetch a new captcha (a new guid), show the
        // captcha-error toast, clear the captcha field and start no activity.
        login.captchaEdit.setText("0000x");
        String firstGuid = login.guid;
        TestApp.click(login.findViewById(R.id.btn_login));
        TestApp.waitFor("new captcha after failure", () -> !firstGuid.equals(login.guid));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", login.captchaEdit.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
