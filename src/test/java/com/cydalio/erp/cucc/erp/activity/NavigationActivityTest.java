/*
 * Walks the navigation screen through its refusal and success paths from one signed-in main
 * screen: no GPS fix, a request without an end point, a route that ends on arrival, and a
 * cancelled route. The last case checks that a closed screen no longer receives engine callbacks.
 * navigate() starts the screen from the JSON and waits until it has either finished or got the
 * AMapNavi instance navigating, so every case reads settled state.
 */
package com.cydalio.erp.cucc.erp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.TestApp;
import com.cydalio.erp.cucc.erp.util.location.MapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
    /**
     * Request read by NavigationActivity: parameters holds the car number, end name and end point
     * as decimal strings, longitude 121.4800 and latitude 31.2400, which the route must carry as
     * the doubles 121.48 and 31.24.
     */
    private static final String END = "{\"parameters\":{\"carNumber\":\"沪A12345\",\"endName\":\"2号库\","
            + "\"endLongitude\":\"121.4800\",\"endLatitude\":\"31.2400\"}}";


    private static NavigationActivity navigate(Activity from, String json) {
        NavigationActivity.start(from, json);
        NavigationActivity navigation = TestApp.next(from, NavigationActivity.class);
        // Either outcome ends the wait: a refused request finishes the activity, and an accepted
        // one starts navigation.
        TestApp.waitFor("route", () -> navigation.isFinishing() || AMapNavi.getInstance(from).isNavigating());
        return navigation;
    }

    @Test
    public void routesFromLastLocationToEndPointAndEndsOnArrivalOrExit() {
        TestApp.server();
        TestApp.grantPermissions();
        TestApp.enableGps();
        TestApp.loginAs("lisi", "ls123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // No GPS fix has been sent yet, so no last location exists and the screen must finish with
        // the no-location toast.
        NavigationActivity noFix = navigate(main, END);
        assertTrue(noFix.isFinishing());
        assertEquals("无法开启导航,因为获取不到您的位置信息", ShadowToast.getTextOfLatestToast());

        TestApp.gpsFix(121.4737, 31.2304);
        TestApp.waitFor("last location", () -> MapUtil.getInstance().getLastLocation() != null);
        // This JSON has no endLatitude; with a location now known, the missing end point is the
        // only reason left for refusal.
        NavigationActivity noEnd = navigate(main, "{\"parameters\":{\"endLongitude\":\"121.48\"}}");
        assertTrue(noEnd.isFinishing());
        assertEquals("无法开启导航,因为获取不到终点信息", ShadowToast.getTextOfLatestToast());

        NavigationActivity navigation = navigate(main, END);
        assertFalse(navigation.isFinishing());
        AMapNavi navi = AMapNavi.getInstance(navigation);
        assertEquals("沪A12345", navi.getCarInfo().getCarNumber());
        NaviLatLng end = navi.getNaviPath().getEndPoints().get(0);
        assertEquals(31.24, end.getLatitude(), 1e-9);
        assertEquals(121.48, end.getLongitude(), 1e-9);
        // The start point comes from the earlier fix at 121.4737, 31.2304, not from the request.
        assertEquals(31.2304, navigation.startPoints.get(0).getLatitude(), 1e-9);

        // Before arrival the arrived button is refused with a toast and the screen stays open.
        TestApp.click(navigation.arrivedButton);
        assertEquals("您尚未到达目的地,无法执行该操作", ShadowToast.getTextOfLatestToast());
        assertFalse(navigation.isFinishing());

        TestApp.click(navigation.backButton);
        assertTrue(navigation.exitDialog.isShowing());
        // The right button dismisses the exit dialog and navigation goes on.
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right));
        assertFalse(navigation.exitDialog.isShowing());
        assertFalse(navigation.isFinishing());

        // A fix at 121.4801, 31.2401 lies next to the end point 121.48, 31.24, and that is what
        // must set arrived and show the button.
        TestApp.gpsFix(121.4801, 31.2401);
        TestApp.waitFor("arrival", () -> navigation.arrived);
        assertEquals(View.VISIBLE, navigation.arrivedButton.getVisibility());
        TestApp.click(navigation.arrivedButton);
        assertTrue(navigation.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(navigation).getResultCode());

        NavigationActivity cancelled = navigate(main, END);
        cancelled.onBackPressed();
        // The left button confirms the exit: result CANCELED and the cancel toast.
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_left));
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertEquals("您已取消导航", ShadowToast.getTextOfLatestToast());

        // a closed screen is no longer told of the engine's routes and arrivals
        NavigationActivity.start(main, END);
        // Built by hand with a controller so the screen can be destroyed while the engine is still
        // navigating.
        ActivityController<NavigationActivity> closed =
                Robolectric.buildActivity(NavigationActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TestApp.waitFor("route", navi::isNavigating);
        closed.pause().stop().destroy();
        NavigationActivity again = navigate(main, END);
        TestApp.gpsFix(121.4801, 31.2401);
        TestApp.waitFor("arrival", () -> again.arrived);
        // The arrival reached only the live screen; the destroyed one must keep arrived false.
        assertFalse(closed.get().arrived);
    }
}
