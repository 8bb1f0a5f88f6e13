/*
 * Drives the login screen's update flow against the local server. The update dialog appears on its
 * own, and a half-finished download resumes from its saved offset. The install-permission setting
 * then opens, and after returning with the permission the same button installs the finished file.
 * A second test checks that an up-to-date answer completes the RxJava stream with no value and no
 * error.
 */
package com.cydalio.erp.cucc.erp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;

import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.TestApp;
import com.cydalio.erp.cucc.erp.constants.ErpConstants;
import com.cydalio.erp.cucc.erp.util.update.SPDownloadUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    @Before
    public void setUp() {
        // Starts the server and rebuilds the request clients before each test, so the login
        // screen's update check reaches it.
        TestApp.server();
        TestApp.grantPermissions();
    }

    @Test
    public void loginScreenResumesDownloadAsksForInstallPermissionThenInstalls() throws IOException {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        // The update check answers on network threads; waitFor keeps idling the main looper until
        // the dialog shows.
        TestApp.waitFor("update dialog", () -> login.updateDialog != null && login.updateDialog.isShowing());
        assertTrue(((TextView) login.updateDialog.findViewById(R.id.tv_update_content)).getText().toString().contains("消息列表支持搜索"));

        // a download broken off halfway: the file at full size (as the app creates it) and the saved offset
        byte[] apk;
        // The full APK is fetched straight from the URL the screen received, to compare with what
        // the app writes.
        try (InputStream in = new URL(login.apkUrl).openStream()) {
            apk = in.readAllBytes();
        }
        File file = new File(ErpConstants.appStorageDir + "/downlaod/app-9.9.9.apk");
        file.getParentFile().mkdirs();
        int half = apk.length / 2;
        // The file holds the first half of the real bytes padded with zeros to full length, and
        // the saved offset points at the half. For a 1000-byte APK that means offset 500 and a
        // 1000-byte file whose last 500 bytes are zero, so the app must fetch only the rest.
        Files.write(file.toPath(), Arrays.copyOf(Arrays.copyOf(apk, half), apk.length));
        SPDownloadUtil.getInstance().saveLong(login.apkUrl, half);

        login.updateDialog.findViewById(R.id.btn_download_now).performClick();
        // Progress starts at the saved share at once; for 1000 bytes and offset 500 that is 500 *
        // 100 / 1000 = 50, using integer division.
        assertEquals(half * 100 / apk.length, login.progressBar.getProgress());
        TestApp.waitFor("unknown-sources setting", () -> shadowOf(login).peekNextStartedActivity() != null);
        // Without permission to install unknown apps, the app opens that settings page instead of
        // installing.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(login).getNextStartedActivity().getAction());
        assertEquals("请打开未知应用安装权限", ShadowToast.getTextOfLatestToast());
        // The file must equal the served APK byte for byte, proving the second half replaced the
        // zero padding.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(100, login.progressBar.getProgress());

        // back from the setting with the permission: the finished file is installed
        shadowOf(login.getPackageManager()).setCanRequestPackageInstalls(true);
        // The restart lifecycle brings the screen back the way a person returning from the
        // settings page would, which shows the dialog again.
        controller.pause().stop().restart().start().resume();
        TestApp.waitFor("update dialog again", () -> login.updateDialog.isShowing());
        // The file is now complete, so the install intent is expected at once, with no waiting for
        // a download.
        login.updateDialog.findViewById(R.id.btn_download_now).performClick();
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over through the app's FileProvider authority.
        assertEquals("com.cydalio.erp.cucc.erp.fileProvider", install.getData().getAuthority());
        assertFalse(login.updateDialog.isShowing());
    }

    @Test
    public void upToDateAnswerCompletesWithoutAnError() {
        // The test requires handleResult to complete this answer without emitting and without
        // failing.
        NetWorkRequestManager.getInstance().getJsonRequest().getUpCode("9.9.9")
                .compose(ResponseTransformer.handleResult()).test().awaitDone(10, TimeUnit.SECONDS)
                .assertNoErrors().assertNoValues().assertComplete();
    }
}
