/*
 * Builds each screen directly, without signing in. Row ids, box ids and toast names are paired by
 * array index, so the lists must stay aligned.
 */
package com.cydalio.erp.cucc.erp.activity;

import static org.junit.Assert.*;

import android.widget.CheckBox;

import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The two screens started by intent only: settings (toggles toast) and forget password (layout only). */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void eachRowTogglesItsBoxAndToastsItsName() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Each entry is {row id, box id}; names[i] is the toast expected for rows[i].
        int[][] rows = {
                {R.id.clueRegisterRow, R.id.clueRegisterBox}, {R.id.clueTrackRow, R.id.clueTrackBox},
                {R.id.contractInfoRow, R.id.contractInfoBox}, {R.id.customerManageRow, R.id.customerManageBox},
                {R.id.projectInfoRow, R.id.projectInfoBox}, {R.id.contactRow, R.id.contactBox},
                {R.id.contractProgressRow, R.id.contractProgressBox}, {R.id.orderInfoRow, R.id.orderInfoBox},
                {R.id.overIssueRow, R.id.overIssueBox}, {R.id.materialStatRow, R.id.materialStatBox},
                {R.id.customerInfoRow, R.id.customerInfoBox}};
        String[] names = {"线索登记", "线索跟踪", "合同信息", "客户管理", "工程信息", "联系人", "合同进度", "订单信息",
                "超发申请", "用料统计", "客户信息"};
        for (int i = 0; i < rows.length; i++) {
            CheckBox box = settings.findViewById(rows[i][1]);
            // Compares against the box's own previous state rather than a fixed value, so the
            // check holds whatever the initial state is.
            boolean before = box.isChecked();
            TestApp.click(settings.findViewById(rows[i][0]));
            assertEquals(!before, box.isChecked());
            assertEquals(names[i], ShadowToast.getTextOfLatestToast());
        }
        // Resetting first proves that a direct click on the box toasts by itself, not that a toast
        // is left over from the loop.
        ShadowToast.reset();
        settings.clueTrackBox.performClick();
        assertEquals("线索跟踪", ShadowToast.getTextOfLatestToast());

        TestApp.click(settings.backButton);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void forgetPasswordScreenShowsItsLayout() {
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        assertNotNull(screen.findViewById(R.id.head_view));
        assertFalse(screen.isFinishing());
    }
}
