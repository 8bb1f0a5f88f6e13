/*
 * Boots the app under Robolectric from the package's launch intent, then follows each activity the
 * current one starts until none is started. It prints the final screen's class and visible texts
 * and saves a PNG of it. The local ERP server is started and permissions are granted first, so
 * startup screens that call the network or check permissions behave as on a device.
 */
package com.cydalio.erp.cucc.erp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app in its host (Robolectric) as Android would, against the ERP stand-in
 * server, and shows the screen it arrives at. Not a test of its own: `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // server() starts the server if needed and rebuilds the app's request clients against it,
        // so it must run before any activity.
        System.out.println("ERP API: " + TestApp.server().baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        TestApp.grantPermissions(); // the person answers the permission dialog with yes
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch activity is loaded by the class name in the intent and built with setup(),
        // which runs onCreate, onStart and onResume.
        Activity screen = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Each pass idles the main looper for two simulated seconds so splash delays and posted
        // work can run, then takes the next started activity. The loop ends when none was started
        // or the intent has no component, as with an implicit intent.
        for (Intent next; ; screen = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get()) {
            // idleFor advances Robolectric's clock, so delayed posts of up to two seconds fire
            // without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            next = shadowOf(screen).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
        }
        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The NATIVE graphics mode declared on the class makes draw render real pixels into this
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the picture lands under target when
        // run from the project root.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    private static void printTexts(View view) {
        // Hidden views and their whole subtrees are skipped, so only texts a person could see are
        // printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
