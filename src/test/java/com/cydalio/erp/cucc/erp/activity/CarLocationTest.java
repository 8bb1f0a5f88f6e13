/*
 * Checks continuous position uploads from the main screen against the local server. One account
 * uploads each GPS fix, takes the interval from the server's answer, and keeps going in the
 * background under a notification. Another is stopped by the server's answer, and a third starts
 * no locating at all. Each test logs in directly, builds MainActivity, feeds fixes through the
 * shadow location manager and reads the uploads back from the server.
 */
package com.cydalio.erp.cucc.erp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.cydalio.erp.cucc.erp.TestApp;
import com.cydalio.erp.cucc.erp.util.SPUtils;
import com.cydalio.erp.cucc.erp.util.location.MapUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import erpserver.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class CarLocationTest {
    private ErpServer server;

    @Before
    public void setUp() {
        server = TestApp.server();
        TestApp.grantPermissions();
        // GPS must be on before the main screen starts locating, or no fix would reach the app.
        TestApp.enableGps();
    }

    @After
    public void tearDown() {
        // MapUtil is a singleton that outlives each test, so its locating is stopped to keep one
        // test's clients out of the next.
        MapUtil.getInstance().stopAllLocation();
    }

    /**
     * Fakes the running-process list with this app's process at foreground or cached importance,
     * so code asking ActivityManager sees the chosen state.
     */
    private void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = RuntimeEnvironment.getApplication().getPackageName();
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void driverUploadsPositionsAtTheServersIntervalAndInTheBackground() {
        TestApp.loginAs("lisi", "ls123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(MapUtil.getInstance().isContinueLocating());

        TestApp.gpsFix(121.4737, 31.2304);
        TestApp.waitFor("first upload", () -> server.positionsOf("lisi").size() >= 1);
        // Each stored position is longitude then latitude, the same order as gpsFix's arguments,
        // compared within 1e-9.
        assertArrayEquals(new double[]{121.4737, 31.2304}, server.positionsOf("lisi").get(0), 1e-9);
        // After the first upload, the location option's interval must become 30000 ms.
        TestApp.waitFor("server interval", () -> MapUtil.getInstance().continueLocationOption.getInterval() == 30000);

        // In the background the location keeps running under a notification.
        setForeground(false);
        // Going to the background must not stop locating; a toast and a notification with id 2001
        // appear instead.
        controller.pause().stop();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("进入后台运行"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(2001));

        TestApp.gpsFix(121.5000, 31.2400);
        // Thirty simulated seconds, one full interval, pass so the next fix is due for upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestApp.waitFor("upload after the interval", () -> {
            List<double[]> all = server.positionsOf("lisi");
            // Only the latest upload is compared, since more than one may arrive during the wait.
            return Arrays.equals(new double[]{121.5000, 31.2400}, all.get(all.size() - 1));
        });

        setForeground(true);
        controller.restart().resume();
        // Back in the foreground the notification is gone while locating continues.
        assertNull(shadowOf(nm).getNotification(2001));
        assertTrue(MapUtil.getInstance().isContinueLocating());
    }

    @Test
    public void serverAnswerStopEndsTheUploads() {
        TestApp.loginAs("wangwu", "ww123456");
        // A saved 30-second interval, so the test can see the stop answer replace it.
        MapUtil.getInstance().setInterval(30000); // as a server had set it before
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.gpsFix(104.0665, 30.5723);
        TestApp.waitFor("upload", () -> server.positionsOf("wangwu").size() == 1);
        // After the upload answer the client is released and the interval is 600000 ms, both in
        // memory and in the saved preference under that key.
        TestApp.waitFor("stop", () -> !MapUtil.getInstance().isContinueLocating());
        assertNull(MapUtil.getInstance().continueLocationClient);
        assertEquals(600000, MapUtil.getInstance().interval);
        assertEquals(600000, SPUtils.getDefault().getLong("sp_key_erp_location_interval", 0));

        // a later answer with an interval does not start locating again
        MapUtil.getInstance().updateInterval(5000);
        assertNull(MapUtil.getInstance().continueLocationClient);
    }

    @Test
    public void otherUsersResumingStartsNoLocation() {
        TestApp.loginAs("zhangsan", "zs123456");
        setForeground(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop().restart().start().resume();
        // Waits one real second with the looper idled, so an asynchronous permission result would
        // have arrived before checking that no client exists.
        long until = System.currentTimeMillis() + 1000; // time for a permission answer to arrive
        TestApp.waitFor("permission answer", () -> System.currentTimeMillis() > until);
        assertNull(MapUtil.getInstance().continueLocationClient);
    }
}
