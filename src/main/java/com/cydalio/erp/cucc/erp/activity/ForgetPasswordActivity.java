/*
 * Shows the activity_forget_password layout and nothing else: its view, data and listener setup
 * methods are all empty.
 */
package com.cydalio.erp.cucc.erp.activity;

import com.cydalio.erp.cucc.erp.R;

public class ForgetPasswordActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }
}
