package com.cydalio.erp.cucc.erp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.TestApp;
import com.cydalio.erp.cucc.erp.constants.ErpConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** The update download on both screens: a failed download can be tried again, an empty partial file is fetched anew. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadRetryTest {

    @Before
    public void setUp() {
        TestApp.server();
        TestApp.grantPermissions();
    }

    private static void failThenFetchOverAnEmptyFile(Activity screen, Supplier<AlertDialog> dialog, int downloadButton,
                                                     Supplier<String> apkUrl, Consumer<String> setApkUrl) throws IOException {
        TestApp.waitFor("update dialog", () -> dialog.get() != null && dialog.get().isShowing());
        shadowOf(screen).getNextStartedActivity();
        String url = apkUrl.get();
        setApkUrl.accept(url.replace("app-9.9.9.apk", "app-missing.apk"));
        dialog.get().findViewById(downloadButton).performClick();
        TestApp.waitFor("failure", () -> "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.get().isShowing());
        assertEquals(View.VISIBLE, dialog.get().findViewById(downloadButton).getVisibility());

        File file = new File(ErpConstants.appStorageDir + "/downlaod/app-9.9.9.apk");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[0]);
        setApkUrl.accept(url);
        dialog.get().findViewById(downloadButton).performClick();
        TestApp.waitFor("unknown-sources setting", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(file.length() > 0);
        assertTrue(file.delete()); // the other screen starts without a finished download
    }

    @Test
    public void loginScreen() throws IOException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        failThenFetchOverAnEmptyFile(login, () -> login.updateDialog, R.id.btn_download_now, () -> login.apkUrl, u -> login.apkUrl = u);
    }

    @Test
    public void mainScreen() throws IOException {
        TestApp.loginAs("zhangsan", "zs123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        failThenFetchOverAnEmptyFile(main, () -> main.updateDialog, R.id.btn_download_apk, () -> main.apkUrl, u -> main.apkUrl = u);
    }
}
