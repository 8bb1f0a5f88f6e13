/*
 * Robolectric tests of the in-app update download on the login and main screens, against the
 * server TestApp starts. Each test waits for the screen's update dialog, then the shared helper
 * places a zero-length apk at the download path, clicks the dialog's download button, and waits
 * for a started activity before checking that the file was filled. The main-screen test first
 * points apkUrl at a missing file to see the failure toast and the button still shown, then
 * restores the URL and retries.
 */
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
import java.util.function.Supplier;

/** The update download: an empty partial file is fetched anew on both screens; on the main screen a failed download can be tried again. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadRetryTest {

    @Before
    public void setUp() {
        TestApp.server();
        TestApp.grantPermissions();
    }

    /**
     * The dialog is read through the supplier, so the helper clicks the dialog the screen holds at
     * that moment; the download button id differs between the two screens.
     */
    private static void fetchOverAnEmptyFile(Activity screen, Supplier<AlertDialog> dialog, int downloadButton) throws IOException {
        // This has to be the exact path the screen downloads to, directory spelling included, so
        // the empty file is the one it finds.
        File file = new File(ErpConstants.appStorageDir + "/downlaod/app-9.9.9.apk");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[0]);
        dialog.get().findViewById(downloadButton).performClick();
        // Any started activity ends the wait; going by its label, that activity is the
        // unknown-sources setting opened after the download.
        TestApp.waitFor("unknown-sources setting", () -> shadowOf(screen).peekNextStartedActivity() != null);
        // A non-empty file shows the empty one was downloaded over rather than taken as a finished
        // download.
        assertTrue(file.length() > 0);
        assertTrue(file.delete()); // the other screen starts without a finished download
    }

    @Test
    public void loginScreen() throws IOException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestApp.waitFor("update dialog", () -> login.updateDialog != null && login.updateDialog.isShowing());
        fetchOverAnEmptyFile(login, () -> login.updateDialog, R.id.btn_download_now);
    }

    @Test
    public void mainScreen() throws IOException {
        TestApp.loginAs("zhangsan", "zs123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.waitFor("update dialog", () -> main.updateDialog != null && main.updateDialog.isShowing());
        // Takes off the activity the main screen started at launch, so the helper's later peek
        // sees only the one the download starts.
        shadowOf(main).getNextStartedActivity();
        String apkUrl = main.apkUrl;
        // Only the file name changes, so the request goes to the same server for a file it does
        // not serve.
        main.apkUrl = apkUrl.replace("app-9.9.9.apk", "app-missing.apk");
        main.updateDialog.findViewById(R.id.btn_download_apk).performClick();
        TestApp.waitFor("failure", () -> "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the dialog stays open with its download button visible, which is what
        // lets the retry below click it again.
        assertTrue(main.updateDialog.isShowing());
        assertEquals(View.VISIBLE, main.updateDialog.findViewById(R.id.btn_download_apk).getVisibility());

        main.apkUrl = apkUrl;
        fetchOverAnEmptyFile(main, () -> main.updateDialog, R.id.btn_download_apk);
    }
}
