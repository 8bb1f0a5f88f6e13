package com.cydalio.erp.cucc.erp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.cydalio.cucc.httprequestlib.entity.LoginRequestInput;
import com.cydalio.cucc.httprequestlib.entity.LoginResultDataContext;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.erp.cucc.erp.activity.LoginActivity;
import com.cydalio.erp.cucc.erp.activity.MainActivity;
import com.cydalio.erp.cucc.erp.util.LoginUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import erpserver.ErpServer;

/** Test support: the ERP stand-in server for this JVM, waiting on the app's async work, a session. */
public final class TestApp {
    private static ErpServer server;

    private TestApp() {
    }

    /** Starts the server once and points the app's API setting (and its Retrofit clients) at it. */
    public static synchronized ErpServer server() {
        if (server == null) {
            try {
                server = ErpServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("erp.api.host", server.baseUrl());
        }
        NetWorkRequestManager.jsonRequest = null;
        NetWorkRequestManager.commonRequest = null;
        NetWorkRequestManager.getInstance().init();
        return server;
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
    }

    /** Turns GPS on, as a person would in the device's settings. */
    public static void enableGps() {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A GPS fix as the device reports it. */
    public static void gpsFix(double longitude, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view as a person would: BaseActivity drops a second click on the same view within 300 ms. */
    public static void click(View view) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the app's own Request and LoginUtil, as LoginActivity does (captcha from the server). */
    public static void loginAs(String userName, String password) {
        ErpServer erp = server();
        NetWorkRequestManager manager = NetWorkRequestManager.getInstance();
        String guid = UUID.randomUUID().toString();
        manager.getCommonRequest().requestImgValidateCode(guid, 100, 32, 18f).blockingFirst().close();
        LoginRequestInput input = new LoginRequestInput();
        input.setUserName(userName);
        input.setPassword(password);
        input.setGuid(guid);
        input.setImgCode(erp.codeFor(guid));
        LoginResultDataContext result = manager.getJsonRequest().login(manager.getJsonRequestBody(input))
                .compose(ResponseTransformer.handleResult()).blockingFirst();
        LoginUtil.getInstance().userInfoTemp.setUserName(userName);
        LoginUtil.getInstance().userInfoTemp.setPwd(password);
        LoginUtil.getInstance().saveLoginResult(result);
    }

    /** Signs in on the login screen as a person would and returns the main screen it opens. */
    public static MainActivity signIn(String userName, String password) {
        ErpServer erp = server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("captcha", () -> login.guid != null && erp.codeFor(login.guid) != null);
        login.usernameEdit.setText(userName);
        login.passwordEdit.setText(password);
        login.captchaEdit.setText(erp.codeFor(login.guid));
        click(login.findViewById(R.id.btn_login));
        waitFor("main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainActivity.class);
    }

    /** The activity the given one started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
