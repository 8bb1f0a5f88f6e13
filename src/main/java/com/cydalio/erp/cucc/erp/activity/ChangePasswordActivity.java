/*
 * Two-step password change screen. Step 1 sends the MD5 of the old password to the server's check,
 * and only a true result switches the screen to step 2. In step 2 the new password is checked
 * locally, confirmed in a dialog, and then sent with the old one. currentStep decides what the
 * submit button and a back press do, and it is changed only by showNewPasswordStep and
 * resetToStepOne, together with the stepper views. A successful change blanks the locally stored
 * login password, logs out and returns to LoginActivity.
 */
package com.cydalio.erp.cucc.erp.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.util.ActivityStackUtil;
import com.cydalio.erp.cucc.erp.util.ErpLogoutHelper;
import com.cydalio.erp.cucc.erp.widget.dialog.ErpCommonDialog;
import com.netease.nim.uikit.common.ui.dialog.EasyProgressDialog;
import com.netease.nim.uikit.common.util.string.MD5;

import io.reactivex.disposables.Disposable;

/**
 * 修改密码界面
 */
public class ChangePasswordActivity extends BaseActivity {

    public Button submitButton;
    public EditText oldPasswordInput;
    public EditText newPasswordInput;
    public FrameLayout backLayout;
    public LinearLayout forgotPasswordView;
    /**
     * Non-cancelable dialog shown while a request runs. Both the success and the error paths
     * dismiss it.
     */
    public EasyProgressDialog progressDialog;
    public EditText confirmPasswordInput;
    public CheckBox oldPasswordToggle;
    public CheckBox newPasswordToggle;
    public CheckBox confirmPasswordToggle;
    public LinearLayout step1Layout;
    public LinearLayout step2Layout;
    public ImageView step1Icon;
    public TextView step1Label;
    public ImageView step2Icon;
    public TextView step2Label;
    /**
     * 1 shows the old-password step and 2 the new-password step. With any other value, submit and
     * back do nothing.
     */
    public int currentStep = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    public void initView() {
        backLayout = findViewById(R.id.fl_logo_container);
        forgotPasswordView = findViewById(R.id.ll_forget_password);
        submitButton = findViewById(R.id.btn_dialog_ok);
        oldPasswordInput = findViewById(R.id.et_old_password);
        newPasswordInput = findViewById(R.id.et_new_password);
        confirmPasswordInput = findViewById(R.id.et_confirm_password);
        oldPasswordToggle = findViewById(R.id.cb_old_password_toggle);
        newPasswordToggle = findViewById(R.id.cb_new_password_toggle);
        confirmPasswordToggle = findViewById(R.id.cb_confirm_password_toggle);
        step1Layout = findViewById(R.id.ll_step1);
        step2Layout = findViewById(R.id.ll_step2);
        step1Icon = findViewById(R.id.iv_step1);
        step1Label = findViewById(R.id.tv_step1_label);
        step2Icon = findViewById(R.id.iv_step2);
        step2Label = findViewById(R.id.tv_step2_label);

        progressDialog = new EasyProgressDialog(this);
        progressDialog.setCancelable(false);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        backLayout.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Each checkbox shows or hides the text of its own password field.
        bindPasswordToggle(oldPasswordToggle, oldPasswordInput);
        bindPasswordToggle(newPasswordToggle, newPasswordInput);
        bindPasswordToggle(confirmPasswordToggle, confirmPasswordInput);
    }

    @Override
    public void onViewClicked(View v, int id) {
        switch (id) {
            // The same button submits either step, depending on currentStep.
            case R.id.btn_dialog_ok:
                if (currentStep == 1) {
                    verifyOriginalPassword();
                } else if (currentStep == 2) {
                    confirmNewPassword();
                }
                break;
            case R.id.fl_logo_container:
                onBackPressed();
                break;
            // Only shows a toast; no screen is opened from here.
            case R.id.ll_forget_password:
                showShortToast("忘记密码");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In step 2, back returns to step 1 instead of closing the screen, and the old password
        // must be entered again.
        if (currentStep == 1) {
            finish();
        } else if (currentStep == 2) {
            resetToStepOne();
        }
    }

    /**
     * Checks the new password in this order: both fields non-empty, the two entries equal, then a
     * length of 6 to 20. The first failing check shows a toast and stops.
     */
    public final void confirmNewPassword() {
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        if (TextUtils.isEmpty(newPassword)) {
            showShortToast("请输入新密码");
            newPasswordInput.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            showShortToast("请再次输入新密码");
            confirmPasswordInput.requestFocus();
            return;
        }
        // The match is checked before the length, so entering 12345 in both fields passes here and
        // is then rejected for being shorter than 6 characters.
        if (!TextUtils.equals(newPassword, confirmPassword)) {
            showShortToast("两次输入的密码不一致");
            return;
        }
        // The limits are inclusive: 6 and 20 characters pass, while 5 and 21 are rejected.
        if (newPassword.length() < 6) {
            showShortToast("密码长度不能小于6位");
            newPasswordInput.requestFocus();
            return;
        }
        if (newPassword.length() > 20) {
            showShortToast("密码长度不能大于20位");
            newPasswordInput.requestFocus();
            return;
        }
        // Nothing is sent unless the right button is pressed, which calls modifyPassword with the
        // validated password.
        ErpCommonDialog.Builder builder = new ErpCommonDialog.Builder(this);
        builder.setTitle("提示");
        builder.setContent("即将修改密码，请牢记您的新密码。");
        builder.setLeftButtonText("我再看看");
        builder.setRightButtonText("立即修改");
        builder.setOnRightBtnClickListener(dialog -> modifyPassword(newPassword));
        builder.create().show();
    }

    /**
     * When the box is checked the text is shown in plain form, and when unchecked it is masked.
     * Either way the cursor is put back at the end of the text.
     */
    public final void bindPasswordToggle(CheckBox passwordToggle, EditText passwordInput) {
        passwordToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            passwordInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.length());
        });
    }

    /**
     * 密码修改成功
     */
    public final void onPasswordChanged() {
        showShortToast("密码已修改！");

        // 清除本地保存的登录密码
        spUtils.put("sp_key_erp_login_pwd_" + userInfo.getUserName(), "");
        // After logout the login screen is started and the other activities are closed through
        // ActivityStackUtil, keeping LoginActivity, so the user must sign in with the new
        // password.
        ErpLogoutHelper.logout();
        LoginActivity.start(this);
        ActivityStackUtil.getInstance().finishOthers(LoginActivity.class);
    }

    /**
     * 修改密码
     *
     * @param newPassword 新密码
     */
    public final void modifyPassword(String newPassword) {
        progressDialog.setMessage("正在修改密码...");
        progressDialog.show();

        // The old password still holds the verified value, because showNewPasswordStep clears only
        // the new and confirm fields.
        String oldPassword = oldPasswordInput.getText().toString();
        // Both passwords are sent as MD5 digests, the new one before the old one in the call.
        String newPwdMD5 = MD5.getStringMD5(newPassword);
        String oldPwdMD5 = MD5.getStringMD5(oldPassword);
        Disposable subscription = requestManager.getJsonRequest()
                .modifyPassword(userInfo.getAccessToken(), userInfo.getUserName(), newPwdMD5, oldPwdMD5)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(d -> {
                    progressDialog.dismiss();
                    onPasswordChanged();
                }, new HttpHelper.HttpErrorConsumer(errorMessage -> {
                    progressDialog.dismiss();
                    showLongToast(errorMessage);
                }));
        disposables.add(subscription);
    }

    /**
     * 重置到第一步
     */
    public final void resetToStepOne() {
        // Clearing the old password forces it to be verified again before step 2 can be reached.
        oldPasswordInput.getText().clear();
        oldPasswordInput.requestFocus();
        // Marks step 1 as active and step 2 as disabled, swaps the visible layout, and sets
        // currentStep last.
        step1Icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_stepper_done));
        step1Label.setTextColor(Color.parseColor("#3495FB"));
        step2Icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_stepper_current_disable));
        step2Label.setTextColor(Color.parseColor("#979EA7"));
        step1Layout.setVisibility(View.VISIBLE);
        step2Layout.setVisibility(View.GONE);
        currentStep = 1;
    }

    /**
     * 校验原密码
     */
    public final void verifyOriginalPassword() {
        String password = oldPasswordInput.getText().toString();
        // An empty old password is rejected locally, so no request is made.
        if (TextUtils.isEmpty(password)) {
            oldPasswordInput.requestFocus();
            showShortToast("请输入原登录密码");
            return;
        }
        String passwordMD5 = MD5.getStringMD5(password);
        progressDialog.setMessage("正在校验原密码...");
        progressDialog.show();
        Disposable subscription = requestManager.getJsonRequest()
                .checkPassword(userInfo.getAccessToken(), userInfo.getUserName(), passwordMD5)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(d -> {
                    progressDialog.dismiss();
                    // d is the server's check result. False keeps the user on step 1 with a
                    // message, while request failures go to the error consumer below.
                    if (d) {
                        showNewPasswordStep();
                    } else {
                        showLongToast("检验原密码失败，请稍后重试");
                    }
                }, new HttpHelper.HttpErrorConsumer(errorMessage -> {
                    progressDialog.dismiss();
                    showLongToast(errorMessage);
                }));
        disposables.add(subscription);
    }

    /**
     * 显示输入新密码的部分
     */
    public final void showNewPasswordStep() {
        // The new and confirm fields are emptied every time step 2 opens, so values from an
        // earlier attempt do not carry over.
        confirmPasswordInput.getText().clear();
        newPasswordInput.getText().clear();
        newPasswordInput.requestFocus();
        step1Icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_stepper_current_disable_done));
        step1Label.setTextColor(Color.parseColor("#979EA7"));
        step2Icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_stepper_current));
        step2Label.setTextColor(Color.parseColor("#3495FB"));
        step1Layout.setVisibility(View.GONE);
        step2Layout.setVisibility(View.VISIBLE);
        currentStep = 2;
    }
}
