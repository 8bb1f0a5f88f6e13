/*
 * Drives a signed-in main screen through a kick-out that arrives as an online-status change, then
 * checks that the user is signed out and that the login screen explains why. It signs in and opens
 * the Messages tab so the status observer is registered, then pushes the status. It then builds
 * the login activity from the intent the main screen started and inspects the dialog that login
 * shows.
 */
package com.cydalio.erp.cucc.erp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.TestApp;
import com.cydalio.erp.cucc.erp.util.SPUtils;
import com.cydalio.erp.cucc.erp.widget.dialog.ErpCommonDialog;
import com.cydalio.erp.cucc.im.DemoCache;
import com.netease.nimlib.sdk.NimServerStandIn;
import com.netease.nimlib.sdk.StatusCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class KickOutTest {

    @Test
    public void kickOutLogsOutAndLoginNamesOtherPlatform() {
        TestApp.grantPermissions();
        MainActivity main = TestApp.signIn("zhangsan", "zs123456");
        // the online status is observed by the message list of the Messages tab
        TestApp.click(main.findViewById(com.netease.nim.uikit.R.id.tab_message));

        NimServerStandIn.setOnlineStatus(StatusCode.KICKOUT, 16);
        // getNextStartedActivity consumes the intent, so it is kept in next and reused below to
        // build the login screen the kick-out asked for.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("KICK_OUT", false));
        assertTrue(main.isFinishing());
        assertNull(DemoCache.getAccount());

        Robolectric.buildActivity(LoginActivity.class, next).setup();
        Dialog kickOut = null;
        // More than one dialog may be shown; the loop keeps the last ErpCommonDialog it meets, so
        // an earlier one of that type is overwritten.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ErpCommonDialog) kickOut = d;
        }
        assertEquals("您的账号已在网页端登录，如非本人操作，请及时修改密码",
                ((TextView) kickOut.findViewById(R.id.tv_dialog_message)).getText().toString());
        // The stored session entry must be the empty string, not absent: with null as the default,
        // a removed key would fail this assertion.
        assertEquals("", SPUtils.getInstance("CydaLioErpSP", 0).getString("sp_key_erp_user_info_temp", null));
    }
}
