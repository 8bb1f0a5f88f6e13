/*
 * Robolectric tests of the driver features that web pages reach through the JYExternalNative
 * bridge on the main screen's application page. Each test calls a bridge method through
 * WebPagesTest's fromPage. It then drives what that call waits on, such as a GPS fix from TestApp,
 * a QR code shown to the scan screen, or a click on the page's middle view. Finally it reads the
 * javascript callback the page was sent through answer, or MapUtil's location state, or the AMap
 * navigation parameters. The shadow geocoder turns every fix into ADDRESS, and setUp clears
 * MapUtil's once-only location fields before it opens the main screen as lisi.
 */
package com.cydalio.erp.cucc.erp.fragment;

import static com.cydalio.erp.cucc.erp.fragment.WebPagesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapRouteActivity;
import com.cydalio.erp.cucc.erp.TestApp;
import com.cydalio.erp.cucc.erp.activity.MainActivity;
import com.cydalio.erp.cucc.erp.activity.ScanActivity;
import com.cydalio.erp.cucc.erp.util.SPUtils;
import com.cydalio.erp.cucc.erp.util.location.MapUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Driver pages: location, scan, navigation and vehicle events through the page bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DrivingBridgeTest.DeviceGeocoder.class)
public class DrivingBridgeTest {
    /**
     * Every fix reverse-geocodes to this line, so the address a test reads back can be compared
     * with it.
     */
    static final String ADDRESS = "上海市黄浦区人民大道200号";

    /** The device's geocoder: knows one address for every place. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, ADDRESS);
            return Collections.singletonList(address);
        }
    }

    private MainActivity main;
    private ApplicationFragment page;
    /**
     * The object the page calls as JYExternalNative, fetched from the application page in setUp.
     */
    private BaseWebViewFragment.JavascriptBridge bridge;

    @Before
    public void setUp() {
        // MapUtil outlives each test's Application: drop its once-only client made for an earlier one.
        MapUtil.getInstance().onceLocationClient = null;
        MapUtil.getInstance().onceLocationListener = null;
        MapUtil.getInstance().onceLocationOption = null;
        TestApp.enableGps();
        main = openMain("lisi", "ls123456");
        page = main.applicationFragment;
        bridge = bridge(page, "JYExternalNative");
    }

    /**
     * Parses the payload WebPagesTest.answer returns for the named callback as a JSON object.
     */
    private JSONObject answer(String callbackName) {
        return JSON.parseObject(WebPagesTest.answer(page, callbackName));
    }

    /** Shows the code to the scan screen the page opened and hands its result back to MainActivity. */
    private void scan(String code) throws Exception {
        // The page's scan click has to start ScanActivity for a result with request code 666; the
        // same intent is reused when the result is delivered below.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(666, started.requestCode);
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();
        // Encodes the code as a 240 by 240 QR matrix in UTF-8, so text such as a Chinese plate
        // number comes back unchanged.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // One grey byte per pixel, row by row, so pixel (x, y) sits at y * 240 + x; set modules
        // become 0 (black) and the rest 255 (white).
        byte[] frame = new byte[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                frame[y * 240 + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        // The frame goes straight to the scanner's decoder, with no camera; it has to return the
        // text and leave RESULT_OK on the scan activity.
        assertEquals(code, scanner.captureHelper.decodeFrame(frame, 240, 240));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Hands the scanner's result intent to MainActivity as the answer to the original request.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
    }

    @Test
    public void vehicleChangeEventSetsUploadIntervalOrStopsUploads() {
        // BackType 0 turns continuous locating on; the Interval of 15 is seconds, stored as 15 *
        // 1000 = 15000 ms.
        fromPage(() -> bridge.jyVehicleChangeEvent("{\"parameters\":{\"BackType\":0,\"Interval\":15}}"));
        assertTrue(MapUtil.getInstance().isContinueLocating());
        assertEquals(15000L, MapUtil.getInstance().continueLocationOption.getInterval());

        // BackType 1 stops continuous locating and saves 600000 ms, ten minutes, as the upload
        // interval.
        fromPage(() -> bridge.jyVehicleChangeEvent("{\"parameters\":{\"BackType\":1}}"));
        assertFalse(MapUtil.getInstance().isContinueLocating());
        assertEquals(600000L, SPUtils.getDefault().getLong("sp_key_erp_location_interval", 0));
    }

    @Test
    public void startNavigationOpensRouteFromHereAndStopButtonEndsIt() {
        // The page gives only the end point; the start comes from the next GPS fix, so the route
        // page appears only after gpsFix.
        fromPage(() -> bridge.jyDriveStartNavigationClick("{\"parameters\":{\"carNumber\":\"沪A12345\","
                + "\"endName\":\"2号库\",\"endLongitude\":\"121.50\",\"endLatitude\":\"31.30\"}}"));
        TestApp.gpsFix(121.47, 31.23);
        TestApp.waitFor("route page", () -> AmapNaviPage.getInstance().getParams() != null);
        // The route screen is started from the application context, so it is read from the
        // application's shadow rather than main's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AmapRouteActivity.class.getName(), intent.getComponent().getClassName());
        AmapRouteActivity route = Robolectric.buildActivity(AmapRouteActivity.class, intent).setup().get();
        // The start point's name is the fix's geocoded ADDRESS; the end latitude is the page's
        // "31.30" parsed to a number.
        assertEquals(ADDRESS, AmapNaviPage.getInstance().getParams().getStartPoi().getName());
        assertEquals(31.30, AmapNaviPage.getInstance().getParams().getEndPoi().getCoordinate().latitude, 1e-9);

        // The page's middle view acts as the stop button: it tells the page code '1' and finishes
        // the route screen.
        TestApp.click(page.customMiddleView);
        assertEquals("javascript:jyCallback_DriveEndNavigation('1')", js(page));
        assertTrue(route.isFinishing());
    }

    @Test
    public void checkInScanReportsTheCodeWithTheLocation() throws Exception {
        fromPage(() -> bridge.jyDriveScanClick());
        // Type 21 is a check-in code: the answer waits for a fix and then carries siteId together
        // with the address and coordinates.
        scan("{\"type\":\"21\",\"siteId\":\"S7\"}");
        TestApp.gpsFix(121.47, 31.23);
        JSONObject sent = answer("jyCallback_DriveScanFinished");
        assertEquals("S7", sent.getString("siteId"));
        assertEquals(ADDRESS, sent.getString("address"));
        // Coordinates come back as strings in the form they were fixed, latitude 31.23 and
        // longitude 121.47.
        assertEquals("31.23", sent.getString("latitude"));
        assertEquals("121.47", sent.getString("longitude"));
    }

    @Test
    public void vehicleScanHandsTheCodeOn() throws Exception {
        fromPage(() -> bridge.jyDriveScanClick());
        // Type 22 is a vehicle code: it is answered without waiting for a fix, so the answer has
        // no address.
        scan("{\"type\":\"22\",\"car\":\"沪A12345\"}");
        JSONObject sent = answer("jyCallback_DriveScanFinished");
        assertEquals("沪A12345", sent.getString("car"));
        assertNull(sent.getString("address"));
    }

    @Test
    public void untieSendsTheLocationOrAFallbackWhenNoFixComes() {
        fromPage(() -> bridge.jyDriverUntieVehicleEvent());
        // No fix is sent; five seconds of clock let the wait for a location run out, and the page
        // gets the fallback address "cs".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("cs", answer("jyCallback_DriverUntieVehicle").getString("address"));

        // The second untie call is answered from the fix that arrives, with its address and
        // coordinates.
        fromPage(() -> bridge.jyDriverUntieVehicleEvent());
        TestApp.gpsFix(121.48, 31.22);
        JSONObject sent = answer("jyCallback_DriverUntieVehicle");
        assertEquals(ADDRESS, sent.getString("address"));
        assertEquals("31.22", sent.getString("latitude"));
        assertEquals("121.48", sent.getString("longitude"));
    }
}
