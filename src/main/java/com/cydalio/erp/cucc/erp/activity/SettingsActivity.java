/*
 * Shows a settings list of eleven module rows, each paired with a checkbox. Tapping a row flips
 * its box, and any change to a box, from a row tap or a direct tap, shows a short toast naming
 * that module. Views are found in initView and wired in initListeners, which dereferences every
 * field, so the lookups must happen first. Nothing is saved or read here, so each time the boxes
 * start from what the layout declares.
 */
package com.cydalio.erp.cucc.erp.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalio.erp.cucc.erp.R;

/**
 * 设置界面
 */
public class SettingsActivity extends BaseActivity {
    public ImageView backButton;
    /**
     * 线索登记
     */
    public LinearLayout clueRegisterRow;
    /**
     * 线索登记
     */
    public CheckBox clueRegisterBox;
    /**
     * 线索跟踪
     */
    public LinearLayout clueTrackRow;
    /**
     * 线索跟踪
     */
    public CheckBox clueTrackBox;
    /**
     * 合同信息
     */
    public LinearLayout contractInfoRow;
    /**
     * 合同信息
     */
    public CheckBox contractInfoBox;
    /**
     * 客户管理
     */
    public LinearLayout customerManageRow;
    /**
     * 客户管理
     */
    public CheckBox customerManageBox;
    /**
     * 工程信息
     */
    public LinearLayout projectInfoRow;
    /**
     * 工程信息
     */
    public CheckBox projectInfoBox;
    /**
     * 联系人
     */
    public LinearLayout contactRow;
    /**
     * 联系人
     */
    public CheckBox contactBox;
    /**
     * 合同进度
     */
    public LinearLayout contractProgressRow;
    /**
     * 合同进度
     */
    public CheckBox contractProgressBox;
    /**
     * 订单信息
     */
    public LinearLayout orderInfoRow;
    /**
     * 订单信息
     */
    public CheckBox orderInfoBox;
    /**
     * 超发申请
     */
    public LinearLayout overIssueRow;
    /**
     * 超发申请
     */
    public CheckBox overIssueBox;
    /**
     * 用料统计
     */
    public LinearLayout materialStatRow;
    /**
     * 用料统计
     */
    public CheckBox materialStatBox;
    /**
     * 客户信息
     */
    public LinearLayout customerInfoRow;
    /**
     * 客户信息
     */
    public CheckBox customerInfoBox;

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void onViewClicked(View view, int id) {
        // Each row id maps to its own box; the toggle is programmatic but still fires
        // onCheckedChanged, so a row tap also shows that module's toast.
        switch (id) {
            case R.id.backButton:
                onBackPressed();
                break;
            case R.id.clueRegisterRow:
                toggleCheckBox(clueRegisterBox);
                break;
            case R.id.clueTrackRow:
                toggleCheckBox(clueTrackBox);
                break;
            case R.id.contractInfoRow:
                toggleCheckBox(contractInfoBox);
                break;
            case R.id.customerManageRow:
                toggleCheckBox(customerManageBox);
                break;
            case R.id.projectInfoRow:
                toggleCheckBox(projectInfoBox);
                break;
            case R.id.contactRow:
                toggleCheckBox(contactBox);
                break;
            case R.id.contractProgressRow:
                toggleCheckBox(contractProgressBox);
                break;
            case R.id.orderInfoRow:
                toggleCheckBox(orderInfoBox);
                break;
            case R.id.overIssueRow:
                toggleCheckBox(overIssueBox);
                break;
            case R.id.materialStatRow:
                toggleCheckBox(materialStatBox);
                break;
            case R.id.customerInfoRow:
                toggleCheckBox(customerInfoBox);
                break;
        }
    }

    /**
     * Flips the current state; a null box is ignored rather than throwing.
     */
    public final void toggleCheckBox(CheckBox checkBox) {
        if (checkBox != null) {
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.backButton);
        clueRegisterRow = findViewById(R.id.clueRegisterRow);
        clueRegisterBox = findViewById(R.id.clueRegisterBox);
        clueTrackRow = findViewById(R.id.clueTrackRow);
        clueTrackBox = findViewById(R.id.clueTrackBox);
        contractInfoRow = findViewById(R.id.contractInfoRow);
        contractInfoBox = findViewById(R.id.contractInfoBox);
        customerManageRow = findViewById(R.id.customerManageRow);
        customerManageBox = findViewById(R.id.customerManageBox);
        projectInfoRow = findViewById(R.id.projectInfoRow);
        projectInfoBox = findViewById(R.id.projectInfoBox);
        contactRow = findViewById(R.id.contactRow);
        contactBox = findViewById(R.id.contactBox);
        contractProgressRow = findViewById(R.id.contractProgressRow);
        contractProgressBox = findViewById(R.id.contractProgressBox);
        orderInfoRow = findViewById(R.id.orderInfoRow);
        orderInfoBox = findViewById(R.id.orderInfoBox);
        overIssueRow = findViewById(R.id.overIssueRow);
        overIssueBox = findViewById(R.id.overIssueBox);
        materialStatRow = findViewById(R.id.materialStatRow);
        materialStatBox = findViewById(R.id.materialStatBox);
        customerInfoRow = findViewById(R.id.customerInfoRow);
        customerInfoBox = findViewById(R.id.customerInfoBox);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        // Rows take click events and boxes take checked-change events, both handled by this
        // activity, so a row tap leads to exactly one toast, through its box.
        backButton.setOnClickListener(this);
        clueRegisterRow.setOnClickListener(this);
        clueRegisterBox.setOnCheckedChangeListener(this);
        clueTrackRow.setOnClickListener(this);
        clueTrackBox.setOnCheckedChangeListener(this);
        contractInfoRow.setOnClickListener(this);
        contractInfoBox.setOnCheckedChangeListener(this);
        customerManageRow.setOnClickListener(this);
        customerManageBox.setOnCheckedChangeListener(this);
        projectInfoRow.setOnClickListener(this);
        projectInfoBox.setOnCheckedChangeListener(this);
        contactRow.setOnClickListener(this);
        contactBox.setOnCheckedChangeListener(this);
        contractProgressRow.setOnClickListener(this);
        contractProgressBox.setOnCheckedChangeListener(this);
        orderInfoRow.setOnClickListener(this);
        orderInfoBox.setOnCheckedChangeListener(this);
        overIssueRow.setOnClickListener(this);
        overIssueBox.setOnCheckedChangeListener(this);
        materialStatRow.setOnClickListener(this);
        materialStatBox.setOnCheckedChangeListener(this);
        customerInfoRow.setOnClickListener(this);
        customerInfoBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs for every change, on or off; isChecked is not read, so the toast names the module
        // in both directions.
        switch (buttonView.getId()) {
            case R.id.clueRegisterBox:
                showShortToast("线索登记");
                break;
            case R.id.clueTrackBox:
                showShortToast("线索跟踪");
                break;
            case R.id.contractInfoBox:
                showShortToast("合同信息");
                break;
            case R.id.customerManageBox:
                showShortToast("客户管理");
                break;
            case R.id.projectInfoBox:
                showShortToast("工程信息");
                break;
            case R.id.contactBox:
                showShortToast("联系人");
                break;
            case R.id.contractProgressBox:
                showShortToast("合同进度");
                break;
            case R.id.orderInfoBox:
                showShortToast("订单信息");
                break;
            case R.id.overIssueBox:
                showShortToast("超发申请");
                break;
            case R.id.materialStatBox:
                showShortToast("用料统计");
                break;
            case R.id.customerInfoBox:
                showShortToast("客户信息");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes the screen, without setting a result code.
        finish();
    }
}
