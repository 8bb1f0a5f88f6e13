/*
 * Static helpers here are shared with the other bridge tests. They reach a page fragment's system
 * WebView and its Robolectric shadow, read the last evaluated script, and look up a named
 * JavaScript interface. They also call the bridge from a worker thread and read back the page's
 * next answer. The tests in this class check each tab's web page: the URL it loads, the
 * localStorage script with token and identityType injected on a title, and the progress display.
 * They also cover refresh, back navigation through history, and how WebViewFragment treats links
 * to other sites and its close area.
 */
package com.cydalio.erp.cucc.erp.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.TestApp;
import com.cydalio.erp.cucc.erp.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    // Shared by the bridge tests: the page's system WebView (X5 falls back to it) and its shadow.
    static android.webkit.WebView sys(BaseWebViewFragment page) {
        return (android.webkit.WebView) page.webView.getView();
    }

    static ShadowWebView web(BaseWebViewFragment page) {
        return shadowOf(sys(page));
    }

    static String js(BaseWebViewFragment page) {
        // The shadow keeps only the latest script, so any later evaluation hides an earlier
        // injection or answer.
        return web(page).getLastEvaluatedJavascript();
    }

    static BaseWebViewFragment.JavascriptBridge bridge(BaseWebViewFragment page, String name) {
        return (BaseWebViewFragment.JavascriptBridge) web(page).getJavascriptInterface(name);
    }

    /**
     * Static, so it spans calls and tests: it holds the script the last answer returned, making
     * the next answer wait for a newer one.
     */
    private static String lastAnswer;

    /** The page's next answer through callbackName: the one string argument of that call. */
    static String answer(BaseWebViewFragment page, String callbackName) {
        // Waits until the latest script is not the one taken before, is non-null, and begins with
        // javascript:NAME('.
        TestApp.waitFor(callbackName, () -> js(page) != lastAnswer && js(page) != null
                && js(page).startsWith("javascript:" + callbackName + "('"));
        lastAnswer = js(page);
        // For javascript:cb('{"a":1}') this yields {"a":1}: it starts after the first "('" and
        // ends at the last "')", so parentheses inside the argument survive.
        return lastAnswer.substring(lastAnswer.indexOf("('") + 2, lastAnswer.lastIndexOf("')"));
    }

    /** Calls the bridge as the page does: from the JavaScript thread, then lets the main thread run. */
    static void fromPage(Runnable call) {
        Thread thread = new Thread(call, "JavaBridge");
        thread.start();
        try {
            // Joining ensures the bridge method has returned; an interrupt is rethrown unchecked
            // so callers need no throws clause.
            thread.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Work the bridge posted to the main thread runs here, before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Login happens before the activity is built so MainActivity starts with a session.
     */
    static MainActivity openMain(String user, String password) {
        TestApp.server();
        TestApp.grantPermissions();
        TestApp.loginAs(user, password);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MainActivity main;

    @Before
    public void setUp() {
        main = openMain("zhangsan", "zs123456");
    }

    @Test
    public void applicationPageLoadsWithSessionAndShowsProgress() {
        ApplicationFragment page = main.applicationFragment;
        // The application tab loads its home URL and shows the loading cover at first.
        assertEquals("https://m.erp-app.example", web(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.loadingCover.getVisibility());

        // Progress 40 shows the bar at 40 and the same percentage in the cover's text.
        web(page).getWebChromeClient().onProgressChanged(sys(page), 40);
        assertEquals(View.VISIBLE, page.progressBar.getVisibility());
        assertEquals(40, page.progressBar.getProgress());
        assertEquals("正在加载 40%", main.loadingText.getText().toString());

        // Receiving a title injects the session into localStorage; this page sets identityType
        // '1'.
        web(page).getWebChromeClient().onReceivedTitle(sys(page), "home");
        String token = ErpUserInfoTemp.getInstance().getAccessToken();
        assertTrue(js(page).contains("window.localStorage.setItem('token', '" + token + "');"));
        assertTrue(js(page).contains("window.localStorage.setItem('identityType', '1');"));

        web(page).getWebChromeClient().onProgressChanged(sys(page), 100);
        assertEquals(View.GONE, page.progressBar.getVisibility());
        // At 100 the bar hides at once, while the cover hides only after a delay, so the clock is
        // advanced 400 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, main.loadingCover.getVisibility());
    }

    @Test
    public void tabPagesLoadTheirOwnPageAndIdentityType() {
        TestApp.click(main.findViewById(R.id.tab_find));
        assertEquals("https://www.erp-app.example", web(main.findFragment).getLastLoadedUrl());

        TestApp.click(main.findViewById(R.id.tab_address_book));
        AddressBookFragment page = main.addressBookFragment;
        assertEquals("https://m.erp-app.example", web(page).getLastLoadedUrl());
        web(page).getWebChromeClient().onReceivedTitle(sys(page), "contacts");
        // The address book page uses the same URL as the application page but sets identityType
        // '2'.
        assertTrue(js(page).contains("window.localStorage.setItem('identityType', '2');"));
    }

    @Test
    public void refreshReloadsTheCurrentPageWithSession() {
        ApplicationFragment page = main.applicationFragment;
        web(page).getWebViewClient().shouldOverrideUrlLoading(sys(page), "https://m.erp-app.example/#/orders");
        // The marker script becomes the latest evaluated script, so the later token check proves
        // the refresh injected the session again.
        sys(page).evaluateJavascript("marker()", null);

        page.refreshLayout.autoRefresh();
        // Two seconds of clock let the refresh run and reload the page the user navigated to, not
        // the home URL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("https://m.erp-app.example/#/orders", web(page).getLastLoadedUrl());
        assertTrue(js(page).contains("window.localStorage.setItem('token'"));
    }

    @Test
    public void backGoesThroughPageHistoryThenLeavesTheApp() {
        ApplicationFragment page = main.applicationFragment;
        web(page).getWebViewClient().shouldOverrideUrlLoading(sys(page), "https://m.erp-app.example/#/orders");
        assertEquals("https://m.erp-app.example/#/orders", web(page).getLastLoadedUrl());
        // With history, back calls goBack and the app stays; without it, goBack is not called
        // again and the task moves to the back.
        web(page).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, web(page).getGoBackInvocations());
        assertFalse(shadowOf(main).isTaskMovedToBack());

        web(page).setCanGoBack(false);
        main.onBackPressed();
        assertEquals(1, web(page).getGoBackInvocations());
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void webViewPageShowsTitleAndHeadersAndItsBackButtonCloses() {
        main.showAboutUsFragment();
        // Idling commits the fragment transaction before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        WebViewFragment page = (WebViewFragment) main.getSupportFragmentManager().findFragmentByTag("WebViewFragment");
        assertEquals(View.VISIBLE, page.toolbarLayout.getVisibility());
        assertEquals("关于我们", page.titleView.getText().toString());
        assertEquals("https://m.company.example", web(page).getLastLoadedUrl());
        web(page).getWebChromeClient().onReceivedTitle(sys(page), "about");
        // The about page sets identityType '3'.
        assertTrue(js(page).contains("window.localStorage.setItem('identityType', '3');"));

        // A link on the page's own site is loaded in place and stays the last loaded URL.
        web(page).getWebViewClient().shouldOverrideUrlLoading(sys(page), "https://m.company.example/team");
        // a link to another site opens outside, away from the page's bridges
        web(page).getWebViewClient().shouldOverrideUrlLoading(sys(page), "https://other.example/x");
        assertEquals("https://m.company.example/team", web(page).getLastLoadedUrl());
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/x", outside.getDataString());
        web(page).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, web(page).getGoBackInvocations());

        web(page).setCanGoBack(false);
        // With no history left, clicking containerLayout closes the page and the tab bar shows
        // again.
        TestApp.click(page.containerLayout);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("WebViewFragment"));
        assertEquals(View.VISIBLE, main.bottomTabBar.getVisibility());
    }
}
