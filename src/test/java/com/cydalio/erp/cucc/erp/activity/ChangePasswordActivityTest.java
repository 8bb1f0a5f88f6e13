/*
 * Covers changing and resetting passwords against the local server. The main test walks the real
 * screens: from the My tab to the two-step change screen, where step one checks the old password
 * with the server. Step two checks length and match locally, and a confirm dialog then sends the
 * change and returns to login. The other tests call the request interface directly to reset a
 * password and to check that a password hash travels in the body and not the URL; the last checks
 * back navigation between the steps.
 */
package com.cydalio.erp.cucc.erp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.network.request.Request;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.TestApp;
import com.netease.nim.uikit.common.util.string.MD5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Before
    public void setUp() {
        TestApp.server();
        TestApp.grantPermissions();
    }

    /**
     * Fills both new-password fields and presses submit; only meaningful on step two.
     */
    private void submit(ChangePasswordActivity screen, String newPassword, String confirm) {
        screen.newPasswordInput.setText(newPassword);
        screen.confirmPasswordInput.setText(confirm);
        TestApp.click(screen.submitButton);
    }

    @Test
    public void checksOldPasswordThenChangesItAndLogsOut() {
        TestApp.loginAs("zhangsan", "zs123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // TestApp.click sleeps past the screen's 300 ms double-click guard, so back-to-back clicks
        // here are all accepted.
        TestApp.click(main.findViewById(R.id.tab_my));
        TestApp.click(main.myFragment.findView(R.id.ll_change_password));
        ChangePasswordActivity screen = TestApp.next(main, ChangePasswordActivity.class);

        // With the old password empty, the screen refuses with a toast before any request.
        TestApp.click(screen.submitButton);
        assertEquals("请输入原登录密码", ShadowToast.getTextOfLatestToast());
        screen.oldPasswordInput.setText("zs000000");
        TestApp.click(screen.submitButton);
        // A wrong old password is refused by the server, shown as a toast, and the screen stays on
        // step one.
        TestApp.waitFor("check answer", () -> "检验原密码失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.step2Layout.getVisibility());

        screen.oldPasswordInput.setText("zs123456");
        TestApp.click(screen.submitButton);
        TestApp.waitFor("second step", () -> screen.currentStep == 2);
        assertEquals(View.GONE, screen.step1Layout.getVisibility());
        assertEquals(View.VISIBLE, screen.step2Layout.getVisibility());

        // Step two checks in this order: the two entries must match, then be at least 6 and at
        // most 20 characters. "abc12" has 5 characters and the last input has 21.
        submit(screen, "abc12345", "abc12346");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        submit(screen, "abc12", "abc12");
        assertEquals("密码长度不能小于6位", ShadowToast.getTextOfLatestToast());
        submit(screen, "abcdefghij01234567890", "abcdefghij01234567890");
        assertEquals("密码长度不能大于20位", ShadowToast.getTextOfLatestToast());

        submit(screen, "abc12345", "abc12345");
        // Valid input opens a confirm dialog; its right button sends the change.
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right));
        TestApp.waitFor("password changed", () -> "密码已修改！".equals(ShadowToast.getTextOfLatestToast()));
        // After the change the screen sends the person back to login.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The new password must log in and the old one must fail; a refusal surfaces from
        // blockingFirst as a RuntimeException.
        TestApp.loginAs("zhangsan", "abc12345");
        try {
            TestApp.loginAs("zhangsan", "zs123456");
            fail("the old password still logs in");
        } catch (RuntimeException expected) {
            // the server refuses the old password
        }
    }

    @Test
    public void resetPasswordSetsTheNewOneAndRefusesAnUnknownUser() {
        TestApp.loginAs("wangwu", "ww123456");
        Request request = NetWorkRequestManager.getInstance().getJsonRequest();
        String token = ErpUserInfoTemp.getInstance().getAccessToken();
        // Reset sends the MD5 of the new password and the stream yields true on success.
        assertTrue(request.resetPassword(token, "wangwu", MD5.getStringMD5("ww654321"))
                .compose(ResponseTransformer.handleResult()).blockingFirst());
        TestApp.loginAs("wangwu", "ww654321");

        List<String> shown = new ArrayList<>();
        request.resetPassword(token, "nobody", MD5.getStringMD5("ww654321"))
                .compose(ResponseTransformer.handleResult())
                .subscribe(ok -> fail("an unknown user was reset"), new HttpHelper.HttpErrorConsumer(shown::add));
        assertEquals("[用户不存在，重置失败]", shown.toString());
    }

    @Test
    public void passwordsGoInTheRequestBodyAndTheProductHostIsHttps() throws Exception {
        // The built-in product host must use HTTPS.
        assertTrue(Request.HOST.startsWith("https://"));

        TestApp.loginAs("lisi", "ls123456");
        List<okhttp3.Request> sent = new ArrayList<>();
        // A copy of the app's Retrofit gets an extra OkHttp interceptor that records each request,
        // without changing what is sent.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> { sent.add(chain.request()); return chain.proceed(chain.request()); }).build();
        Request request = NetWorkRequestManager.jsonRetrofit.newBuilder().client(client).build().create(Request.class);
        String md5 = MD5.getStringMD5("ls123456");
        assertTrue(request.checkPassword(ErpUserInfoTemp.getInstance().getAccessToken(), "lisi", md5)
                .compose(ResponseTransformer.handleResult()).blockingFirst());
        // The hash must not appear anywhere in the URL, query included.
        assertFalse(sent.get(0).url().toString().contains(md5));
        Buffer body = new Buffer();
        sent.get(0).body().writeTo(body);
        // The body is form-encoded with the hash as its only field.
        assertEquals("password=" + md5, body.readUtf8());
    }

    @Test
    public void backFromSecondStepReturnsToFirst() {
        TestApp.loginAs("lisi", "ls123456");
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        screen.oldPasswordInput.setText("ls123456");
        TestApp.click(screen.submitButton);
        TestApp.waitFor("second step", () -> screen.currentStep == 2);
        // Back on step two returns to step one and clears the old password instead of closing; a
        // second back then finishes the screen.
        screen.onBackPressed();
        assertEquals(1, screen.currentStep);
        assertEquals(View.VISIBLE, screen.step1Layout.getVisibility());
        assertEquals("", screen.oldPasswordInput.getText().toString());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
