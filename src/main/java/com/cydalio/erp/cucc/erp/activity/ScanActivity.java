/*
 * Shows a camera code scanner built on the CaptureHelper from com.king.zxing, opened for a result
 * with REQUEST_CODE_SCAN through startScan. initView builds the helper from the surface,
 * viewfinder and hint views, and this class forwards every lifecycle and touch event to it.
 * onResultCallback returns false for every result, and the only finish in this class sets
 * RESULT_CANCELED.
 */
package com.cydalio.erp.cucc.erp.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.util.StatusBarUtils;
import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;

/**
 * 扫码界面
 */
public class ScanActivity extends BaseActivity implements OnCaptureCallback {

    public static final String KEY_TITLE = "key_title";
    public static final String KEY_IS_CONTINUOUS = "key_continuous_scan";

    /**
     * Callers compare this code in onActivityResult to recognise the scan result.
     */
    public static final int REQUEST_CODE_SCAN = 666;
    public SurfaceView surfaceView;
    public ViewfinderView viewfinderView;
    public View hintView;
    /**
     * 是否是连续扫码
     */
    public boolean isContinuous;

    public CaptureHelper captureHelper;

    /**
     * 打开相机扫码页面
     *
     * @param activity     activity
     * @param title        标题文本
     * @param isContinuous true 连续扫码,false 单次扫码
     */
    public static void startScan(Activity activity, String title, boolean isContinuous) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_IS_CONTINUOUS, isContinuous);
        activity.startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    public void onViewClicked(View v, int id) {
        if (id == R.id.scanBackButton) {
            onBackPressed();
        }
    }

    public final void initUI() {
        StatusBarUtils.setTranslucentForToolbar(this, findViewById(R.id.toolbar), 0.2f);
        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        // An absent or empty title keeps the toolbar text from the layout.
        String title = getIntent().getStringExtra(KEY_TITLE);
        if (!TextUtils.isEmpty(title)) {
            toolbarTitle.setText(title);
        }
        surfaceView = findViewById(R.id.surfaceView);
        viewfinderView = findViewById(R.id.viewfinderView);
        hintView = findViewById(R.id.hintView);

        // 闪光灯（手电筒）
        hintView.setVisibility(View.INVISIBLE);

        // Continuous scanning is the default when the extra is missing.
        isContinuous = getIntent().getBooleanExtra(KEY_IS_CONTINUOUS, true);
        captureHelper = new CaptureHelper(this, surfaceView, viewfinderView, hintView);
        captureHelper.setOnCaptureCallback(this);
        // The helper only exists after initView, so onResume, onPause, onDestroy and onTouchEvent
        // rely on initView having run first.
        captureHelper.onCreate();

        captureHelper.playBeep(true);
        captureHelper.vibrate(true);
        captureHelper.fullScreenScan(true);
        captureHelper.supportVerticalCode(true);
        captureHelper.continuousScan(isContinuous);
    }

    @Override
    public void initView() {
        initUI();
    }

    @Override
    public boolean onResultCallback(String result) {
        return false;
    }

    @Override
    public void onBackPressed() {
        finishCanceled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        captureHelper.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        captureHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        captureHelper.onResume();
    }

    /**
     * 取消扫码
     */
    public final void finishCanceled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch goes to the helper first, then to the default handling, whose result is
        // returned.
        captureHelper.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
