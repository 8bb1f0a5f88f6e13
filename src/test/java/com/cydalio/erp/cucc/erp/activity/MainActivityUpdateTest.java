/*
 * Follows the app-update dialog on the main screen through two download attempts. The first runs
 * without permission to install unknown apps and must send the user to that system setting with a
 * toast. The second runs after the permission is granted and the activity has been cycled through
 * a restart; it must launch the package installer with the APK type and dismiss the dialog.
 */
package com.cydalio.erp.cucc.erp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.cydalio.erp.cucc.erp.TestApp;
import com.netease.nim.uikit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityUpdateTest {

    @Test
    public void mainScreenOffersNewVersionDownloadsAndInstalls() {
        TestApp.grantPermissions();
        TestApp.loginAs("zhangsan", "zs123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestApp.waitFor("update dialog", () -> main.updateDialog != null && main.updateDialog.isShowing());
        // Discards whatever the main screen started on create, so the next read sees only what the
        // update flow starts.
        shadowOf(main).getNextStartedActivity();

        main.updateDialog.findViewById(R.id.btn_download_apk).performClick();
        TestApp.waitFor("unknown-sources setting", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals("请打开未知应用安装权限", ShadowToast.getTextOfLatestToast());
        // The download has already completed (progress 100) by the time the missing install
        // permission is detected.
        assertEquals(100, main.progressBar.getProgress());

        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        // Stepping back up to resumed mimics returning from the settings screen, which is when the
        // dialog must show again.
        controller.pause().stop().restart().start().resume();
        TestApp.waitFor("update dialog again", () -> main.updateDialog.isShowing());
        main.updateDialog.findViewById(R.id.btn_download_apk).performClick();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(main.updateDialog.isShowing());
    }
}
