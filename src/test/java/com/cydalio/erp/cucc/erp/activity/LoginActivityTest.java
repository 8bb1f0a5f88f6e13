package com.cydalio.erp.cucc.erp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.TestApp;
import com.cydalio.erp.cucc.im.DemoCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ErpServer server;

    @Before
    public void setUp() {
        server = TestApp.server();
        TestApp.grantPermissions();
    }

    @Test
    public void loginWithCaptchaOpensMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestApp.waitFor("captcha", () -> login.guid != null && server.codeFor(login.guid) != null);
        login.usernameEdit.setText("zhangsan");
        login.passwordEdit.setText("zs123456");
        login.captchaEdit.setText(server.codeFor(login.guid));
        TestApp.click(login.findViewById(R.id.btn_login));

        TestApp.waitFor("main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", ErpUserInfoTemp.getInstance().getTokenPayload().getUser_Type());
        assertEquals("im_zhangsan", DemoCache.getAccount());
    }

    @Test
    public void emptyFieldsAndWrongCaptchaAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestApp.waitFor("captcha", () -> login.guid != null && server.codeFor(login.guid) != null);
        TestApp.click(login.findViewById(R.id.btn_login));
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

        login.usernameEdit.setText("zhangsan");
        login.passwordEdit.setText("zs123456");
        login.captchaEdit.setText("0000x");
        String firstGuid = login.guid;
        TestApp.click(login.findViewById(R.id.btn_login));
        TestApp.waitFor("new captcha after failure", () -> !firstGuid.equals(login.guid));
        assertEquals("", login.captchaEdit.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
