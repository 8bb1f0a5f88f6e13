/*
 * Checks how the main screen lays out its pages for each kind of user. An internal user (zhangsan)
 * gets five bottom tabs, and each tab brings one fragment to the top while every other
 * BaseFragment is hidden. Another user (lisi) gets only the application page, with the tab bar
 * gone, until an organization switch to an internal session makes the tabs appear. With no session
 * at all, the screen hands off to the splash. assertTab is the shared check used after each tab
 * click.
 */
package com.cydalio.erp.cucc.erp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.TestApp;
import com.cydalio.erp.cucc.erp.fragment.AddressBookFragment;
import com.cydalio.erp.cucc.erp.fragment.ApplicationFragment;
import com.cydalio.erp.cucc.erp.fragment.FindFragment;
import com.cydalio.erp.cucc.erp.fragment.MessageFragment;
import com.cydalio.erp.cucc.erp.fragment.MessageFragmentTest;
import com.cydalio.erp.cucc.erp.fragment.MyFragment;
import com.cydalio.erp.cucc.erp.util.ErpLogoutHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTabsTest {
    @Before
    public void setUp() {
        TestApp.server();
        TestApp.grantPermissions();
    }

    @Test
    public void internalUserGetsFiveTabsEachShowingItsPage() {
        MainActivity main = MessageFragmentTest.mainAs("zhangsan", "zs123456");
        assertEquals(View.VISIBLE, main.bottomTabBar.getVisibility());
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < main.bottomTabBar.getChildCount(); i++) {
            tabs.add(((RadioButton) main.bottomTabBar.getChildAt(i)).getText().toString());
        }
        // The list is built from the child RadioButtons in order, so comparing the joined text
        // catches both a missing tab and a reordering.
        assertEquals("[消息, 通讯录, 发现, 应用, 我的]", tabs.toString());
        // The application page is on top at start even though its tab is fourth in the bar.
        assertTrue(main.getTopFragment() instanceof ApplicationFragment);

        // The application tab is clicked last, so the walk visits every other page and ends back
        // on the start page.
        assertTab(main, R.id.tab_message, MessageFragment.class);
        assertTab(main, R.id.tab_address_book, AddressBookFragment.class);
        assertTab(main, R.id.tab_find, FindFragment.class);
        assertTab(main, R.id.tab_my, MyFragment.class);
        assertTab(main, R.id.tab_application, ApplicationFragment.class);
    }

    @Test
    public void otherUserGetsApplicationPageWithoutTabs() {
        MainActivity main = MessageFragmentTest.mainAs("lisi", "ls123456");
        assertEquals(View.GONE, main.bottomTabBar.getVisibility());
        List<Fragment> pages = new ArrayList<>();
        // Only BaseFragment subclasses count as pages; any other fragment the manager holds is
        // ignored.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.cydalio.erp.cucc.erp.fragment.BaseFragment) pages.add(f);
        }
        assertEquals(1, pages.size());
        assertTrue(pages.get(0) instanceof ApplicationFragment);
        assertTrue(pages.get(0).isVisible());

        // switched to an organization where the user is internal (a session whose token says
        // User_Type "1"): the tabs show and switch pages
        TestApp.loginAs("zhangsan", "zs123456");
        // Called directly rather than through the switch flow; with the internal token now stored,
        // it must re-read the user type and show the tabs.
        main.onSwitchOrganizationSuccess();
        assertEquals(View.VISIBLE, main.bottomTabBar.getVisibility());
        assertTab(main, R.id.tab_message, MessageFragment.class);
    }

    @Test
    public void withNobodySignedInGoesToSplash() {
        // Clearing the session first means MainActivity finds no signed-in user when it is
        // created.
        ErpLogoutHelper.logout();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * Clicks the tab, requires the top fragment to be of the given class, then requires every
     * other BaseFragment to be hidden, so two pages visible at once fail the check.
     */
    private static void assertTab(MainActivity main, int tabId, Class<? extends Fragment> page) {
        TestApp.click(main.findViewById(tabId));
        Fragment top = main.getTopFragment();
        assertTrue(page.getSimpleName() + " expected, got " + top, page.isInstance(top));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != top && f instanceof com.cydalio.erp.cucc.erp.fragment.BaseFragment) assertFalse(f.isVisible());
        }
    }
}
