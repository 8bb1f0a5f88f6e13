/*
 * Shows two switches for message ring and vibration. initView loads their states from
 * UserPreferences. Tapping either row calls toggleCheckBox, whose setChecked fires
 * onCheckedChanged just as a direct tap on the box does. That handler marks the change in
 * ErpUserInfoTemp, saves the flag and the status bar notification config, and pushes the config to
 * the NIM SDK.
 */
package com.cydalio.erp.cucc.erp.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalio.cucc.httprequestlib.R;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.cucc.im.config.preference.UserPreferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

public class MsgSettingsActivity extends BaseActivity {


    // 头部返回按钮布局
    public FrameLayout backLayout;
    // 头部返回箭头
    public ImageView backButton;
    // 铃声布局
    public LinearLayout ringLayout;
    public CheckBox ringCheckBox;
    // 震动布局
    public LinearLayout vibrateLayout;
    public CheckBox vibrateCheckBox;


    @Override
    public void initData() {


    }

    @Override
    public void onViewClicked(View view, int viewId) {
        switch (viewId) {
            // Both the back row and the arrow close the screen.
            case R.id.rl_back: // 统一处理点击返回的条目
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_ring:
                toggleCheckBox(ringCheckBox);
                break;
            case R.id.ll_vibrate:
                toggleCheckBox(vibrateCheckBox);
                break;
            default:
                break;
        }
    }


    @Override
    public void initView() {
        backLayout = findViewById(R.id.rl_back);
        backButton = findViewById(R.id.iv_back);

        ringLayout = findViewById(R.id.ll_ring);
        ringCheckBox = findViewById(R.id.cb_ring);

        vibrateLayout = findViewById(R.id.ll_vibrate);
        vibrateCheckBox = findViewById(R.id.cb_vibrate);

        // 初始化开关状态
        ringCheckBox.setChecked(UserPreferences.isRingEnabled());
        // The checked-change listeners are attached in initListeners, not here, so these calls go
        // through onCheckedChanged only if that has already run.
        vibrateCheckBox.setChecked(UserPreferences.isVibrateEnabled());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_erp_msg_settings;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_ring:
                // For either switch, the changed flag is set before anything is saved.
                ErpUserInfoTemp.getInstance().setMsgRingOrVibrateChanged(true);
                UserPreferences.setRingEnabled(isChecked);
                // The stored config is read, one field is edited and it is written back, so the
                // other field keeps its value.
                StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
                config.ring = isChecked;
                UserPreferences.saveStatusConfig(config);
                // 同步给SDK
                NIMClient.updateStatusBarNotificationConfig(config);
                break;
            case R.id.cb_vibrate:
                ErpUserInfoTemp.getInstance().setMsgRingOrVibrateChanged(true);
                UserPreferences.setVibrateEnabled(isChecked);
                StatusBarNotificationConfig vibrateConfig = UserPreferences.getStatusConfig();
                vibrateConfig.vibrate = isChecked;
                UserPreferences.saveStatusConfig(vibrateConfig);
                // 同步给SDK
                NIMClient.updateStatusBarNotificationConfig(vibrateConfig);
                break;
            default:
                break;
        }

    }

    @Override
    public void initListeners() {


        backLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        ringLayout.setOnClickListener(this);
        // The activity itself is the checked-change listener, so box taps and row taps both end in
        // onCheckedChanged.
        ringCheckBox.setOnCheckedChangeListener(this);

        vibrateLayout.setOnClickListener(this);
        vibrateCheckBox.setOnCheckedChangeListener(this);
    }


    public final void toggleCheckBox(CheckBox checkBox) {
        if (checkBox != null) {
            // Flipping the box through setChecked, rather than saving here, keeps a single code
            // path for storing the setting.
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

}
