/*
 * Abstract base Activity that fixes the setup order and supplies shared helpers to subclasses.
 * onCreate sets the layout from getLayoutId, fills the shared fields in initFields and applies
 * ImmersionBar styling. It then calls initView, initListeners and initData, stopping after
 * initView if the Activity is finishing. Runtime permissions go through requestPermission, which
 * saves the pending permissions and callbacks in fields so that the rationale dialog, and the
 * return from the settings page with request code 888, can repeat the same request. Further
 * helpers manage fragments tagged by simple class name, drop double clicks, hide the keyboard on
 * outside taps and exit on a second back press.
 */
package com.cydalio.erp.cucc.erp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.SupportRequestBarManagerFragment;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.cucc.erp.permission.RuntimeRationale;
import com.cydalio.erp.cucc.erp.util.ActivityStackUtil;
import com.cydalio.erp.cucc.erp.util.CheckFastDoubleClickUtil;
import com.cydalio.erp.cucc.erp.util.SPUtils;
import com.cydalio.erp.cucc.erp.util.location.MapUtil;
import com.cydalio.erp.cucc.erp.widget.dialog.ErpCommonDialog;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    public SPUtils spUtils;
    public Context context;
    /**
     * Time in ms of the last back press that did not exit; it is read by exitOnBackPressed and
     * starts at 0.
     */
    public long lastBackPressTime;
    public Activity activity;
    public CompositeDisposable disposables;
    public NetWorkRequestManager requestManager;
    /**
     * Filled lazily by getmFragmentManager.
     */
    public FragmentManager fragmentManager;
    /**
     * Created in initFields; its pending callbacks and messages are dropped in onDestroy.
     */
    public Handler handler;
    /**
     * grantedAction, deniedAction, finishOnDenied and permissions are written by requestPermission
     * only when something still needs granting. They are reused by the rationale dialog's retry
     * and in onActivityResult.
     */
    public Action<List<String>> grantedAction;
    public Action<List<String>> deniedAction;

    public boolean finishOnDenied;
    /**
     * Set in onCreate after the layout, fields and immersion styling are in place, before initView
     * runs.
     */
    public boolean initialized;
    // 当次请求的权限组
    public String[] permissions;
    public ErpUserInfoTemp userInfo;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Clicks repeated too fast on the same view id are dropped, as judged by
     * CheckFastDoubleClickUtil on the id as a string; other clicks go to onViewClicked, which
     * subclasses override.
     */
    @Override
    @Deprecated
    public void onClick(View view) {
        int vId = view.getId();
        if (CheckFastDoubleClickUtil.getInstance().isFastDoubleClick(vId + "")) {
            AbsNimLog.i("BaseActivity", "onClick: 重复点击，不做操作。viewId--> " + vId);
            return;
        }
        onViewClicked(view, vId);
    }

    public void onViewClicked(View view, int vId) {
    }

    public abstract int getLayoutId();

    // 与 ImmersionBar 相关配置
    public boolean isImmersionBarEnabled() {
        return true;
    }

    public boolean isStatusBarDarkFont() {
        return false;
    }

    /**
     * Title bar view that ImmersionBar pads; when the layout lacks it, findViewById gives null and
     * onCreate skips titleBar.
     */
    public int getTitleBarId() {
        return R.id.head_view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set first so that the title bar lookup and initView can find views.
        this.setContentView(getLayoutId());
        initFields();

        // 与 ImmersionBar 相关配置
        if (isImmersionBarEnabled()) {
            ImmersionBar immersionBar = ImmersionBar.with(this);
            View titleBar = findViewById(getTitleBarId());
            if (titleBar != null) {
                immersionBar.titleBar(titleBar);
            }
            immersionBar.statusBarDarkFont(isStatusBarDarkFont()).init();
        }
        initialized = true;

        initView();
        // initView may finish the screen (MainActivity's redirect to the splash): nothing more is set up then
        if (isFinishing()) return;
        initListeners();
        // 填充数据
        initData();
    }

    /**
     * Final and run before initView, so every subclass can use these fields in its init methods;
     * preferences come from the private file CydaLioErpSP.
     */
    public final void initFields() {
        handler = new Handler();
        userInfo = ErpUserInfoTemp.getInstance();
        context = this;
        activity = this;
        spUtils = SPUtils.getInstance("CydaLioErpSP", Context.MODE_PRIVATE);
        disposables = new CompositeDisposable();
        requestManager = NetWorkRequestManager.getInstance();
    }

    public abstract void initView();

    public abstract void initListeners();

    public abstract void initData();

    /**
     * 判断当前app是否为前台运行
     *
     * @return 是否前台
     */
    public boolean isAppForeground() {
        ActivityManager mActivityManager = (ActivityManager) getApplicationContext().getSystemService
                (Context.ACTIVITY_SERVICE);
        String mPackageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> processes =
                mActivityManager != null ? mActivityManager.getRunningAppProcesses() : null;
        if (processes == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(mPackageName) && process.importance ==
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the first managed fragment by simple class name, not by instance, removes it, and
     * reports the fragment just before it in the manager's list as the new top. With [A, B, C],
     * removing C gives top B and removing A gives null. onFragmentSwitched is called even when
     * nothing matched, with a null top.
     */
    public void removeFragment(Fragment fragmentToRemove) {
        AbsNimLog.d("BaseActivity", "removeFragment: fragmentToRemove == " + fragmentToRemove);
        if (fragmentToRemove == null) {
            return;
        }
        Fragment topFragment = null;
        List<Fragment> fragments = getmFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (!fragment.getClass().getSimpleName()
                    .equals(fragmentToRemove.getClass().getSimpleName())) {
                continue;
            }
            // commitAllowingStateLoss lets this run after state is saved, but the change is lost
            // if the Activity is then recreated.
            getmFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            int topIndex = i - 1;
            topFragment = topIndex >= 0 ? fragments.get(topIndex) : null;
            break;
        }
        onFragmentSwitched(fragmentToRemove, topFragment);
    }


    /**
     * 当 Fragment 切换时回调，可根据业务需求在子类中复写并实现业务逻辑
     *
     * @param removedFragment 刚刚被移除的 Fragment
     * @param topFragment     此刻即将显示的 Fragment
     */
    public void onFragmentSwitched(Fragment removedFragment, Fragment topFragment) {
    }

    @Override
    public void onDestroy() {
        // Disposables are cleared before the handler and fields are dropped, and super.onDestroy
        // runs last.
        clearDisposables();
        spUtils = null;
        // Passing null drops every pending post and message, so none of them runs on a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        context = null;
        super.onDestroy();
    }

    public void clearDisposables() {
        // Disposes and nulls disposables and requestManager only when at least one subscription
        // was added and not yet disposed; otherwise both fields stay set.
        if (disposables.size() > 0 && !disposables.isDisposed()) {
            disposables.dispose();
            disposables.clear();
            disposables = null;
            requestManager = null;
        }
    }

    public void showShortToast(String toastMsg) {
        // Empty or null text shows no toast; it is logged as an error instead.
        if (!TextUtils.isEmpty(toastMsg)) {
            Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
        } else {
            AbsNimLog.e("BaseActivity", "showShortToast: toastMsg == " + toastMsg);
        }
    }

    public void showLongToast(String toastMsg) {
        if (!TextUtils.isEmpty(toastMsg)) {
            Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
        } else {
            AbsNimLog.e("BaseActivity", "showLongToast: toastMsg == " + toastMsg);
        }
    }

    /**
     * 退出应用
     */
    public void exitApp() {
        // Location tracking is stopped before ActivityStackUtil exits the app.
        MapUtil.getInstance().stopAllLocation();
        ActivityStackUtil.getInstance().exitApp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the keyboard is hidden when the focused view is an EditText and the touch
        // falls outside it, and the event then dispatches normally. Other actions go to the window
        // first and fall back to onTouchEvent when the window does not consume them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the event's x and y with the view's bounds in window coordinates. The tests are
        // strict, so a point on an edge counts as outside: for a view at left 0 with width 100, x
        // = 100 returns true. A null or non-EditText view returns false.
        if ((v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // 点击位置在 EditText 区域之外时返回 true
            return !(event.getX() > left) || !(event.getX() < right) || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 888 is the request code that showSettingDialog passes to the settings page. On return,
        // the saved request runs again with the saved callbacks, so permissions granted there
        // reach grantedAction.
        if (requestCode == 888) {
            requestPermission(permissions, grantedAction, deniedAction, finishOnDenied);
        }
    }

    public boolean isOuterUser() {
        // An outer user has a token payload whose user type is anything but "1", null included;
        // with no token payload the answer is false.
        TokenPayload tokenPayload = userInfo.getTokenPayload();
        if (tokenPayload != null) {
            String userType = tokenPayload.getUser_Type();
            return !"1".equals(userType);
        }
        return false;
    }

    /**
     * 判断当前应用是否已经获取该权限
     *
     * @param permission 权限名称
     * @return 是否已经获取
     */
    public boolean isPermissionGranted(@NonNull @NotNull String permission) {
        return ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取多个权限，拒绝时不退出应用
     *
     * @param permissions    权限组
     * @param granted       权限通过的回调
     * @param denied        权限拒绝的回调
     */
    public void requestPermission(String[] permissions, Action<List<String>> granted,
                                  Action<List<String>> denied) {
        requestPermission(permissions, granted, denied, false);
    }


    /**
     * 获取多个权限
     *
     * @param permissions    权限组
     * @param granted       权限通过的回调
     * @param denied        权限拒绝的回调
     * @param finishOnDenied    如果拒绝，是否直接退出应用
     */
    @SuppressLint("WrongConstant")
    public void requestPermission(String[] permissions, Action<List<String>> granted,
                                  Action<List<String>> denied, boolean finishOnDenied) {
        // Null or empty input counts as granted at once: the granted callback gets an empty list,
        // or onPermissionGranted runs when no callback was passed.
        if (permissions == null || permissions.length == 0) {
            AbsNimLog.i("BaseActivity", "requestPermission: there is no permission to request");
            if (granted != null) {
                granted.onAction(new ArrayList<>());
            } else {
                onPermissionGranted();
            }
            return;
        }
        // Only permissions not yet held are requested. Asking for camera and location with camera
        // already held requests location alone.
        List<String> toRequestPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                toRequestPermissionList.add(permission);
            }
        }
        if (toRequestPermissionList.isEmpty()) {
            // 已经同意授权
            AbsNimLog.i("BaseActivity", "requestPermission: there is no permission to request");
            if (granted != null) {
                // Here the callback gets the whole requested array rather than an empty list.
                granted.onAction(Arrays.asList(permissions));
            } else {
                onPermissionGranted();
            }
            return;
        }
        // The saved state holds only the permissions still missing, which lets showRationaleDialog
        // and onActivityResult repeat this exact request later.
        this.permissions = toRequestPermissionList.toArray(new String[0]);
        this.grantedAction = granted;
        this.deniedAction = denied;
        this.finishOnDenied = finishOnDenied;
        // Passed callbacks replace the defaults: without a granted callback onPermissionGranted
        // runs, and without a denied callback handleDeniedPermissions picks the follow-up dialog.
        AndPermission.with(this)
                .runtime()
                .permission(this.permissions)

                .rationale(new RuntimeRationale())
                .onGranted(granted != null ? granted : permissions1 -> onPermissionGranted())
                .onDenied(denied != null ? denied : permissions1 -> handleDeniedPermissions(
                        permissions1, finishOnDenied))
                .start();
    }

    public final void handleDeniedPermissions(List<String> permissions, boolean finishOnDenied) {
        List<String> alwaysDeniedPermissionList = new ArrayList<>();
        List<String> canAskAgainPermissionList = new ArrayList<>();
        // Each permission is checked on its own, so it lands in exactly one of the two lists.
        for (String permission : permissions) {
            if (AndPermission.hasAlwaysDeniedPermission(this, new String[]{permission})) {
                alwaysDeniedPermissionList.add(permission);
            } else {
                canAskAgainPermissionList.add(permission);
            }
        }
        // Denied permissions are split by the result of AndPermission.hasAlwaysDeniedPermission. The settings dialog
        // appears only when every one lands in the first list; otherwise the rationale dialog
        // lists all denied permissions.
        if (!alwaysDeniedPermissionList.isEmpty()) {
            if (!canAskAgainPermissionList.isEmpty()) {
                // 弹框显示提示授权的所有权限
                showRationaleDialog(this, permissions, finishOnDenied);
            } else {
                // 弹框显示第一组中的权限，并引导去设置页授权
                showSettingDialog(this, alwaysDeniedPermissionList, finishOnDenied);
            }
        } else {
            // 弹框显示提示授权的所有权限
            showRationaleDialog(this, permissions, finishOnDenied);
        }
    }

    /**
     * 引导去设置页授权的弹框
     *
     * @param context        上下文
     * @param permissionList 需要提示用户去授权的权限列表
     */
    public final void showSettingDialog(Context context, List<String> permissionList,
                                        boolean finishOnDenied) {
        // The message comes from getString with this numeric id, filled with the readable
        // permission names joined by newlines.
        String message = context.getString(2131821025, TextUtils.join("\n",
                Permission.transformText(context, permissionList)));
        ErpCommonDialog.Builder builder = new ErpCommonDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setContent(message);
        builder.setRightButtonText("授权");
        // The settings page opens with request code 888, so onActivityResult repeats the saved
        // request when the user comes back.
        builder.setOnRightBtnClickListener(dialog -> AndPermission.with(this)
                .runtime()
                .setting()
                .start(888));
        builder.setLeftButtonText("取消");
        // Cancel exits the app only when finishOnDenied is true; otherwise no denied callback or
        // other action runs.
        builder.setOnLeftBtnClickListener(dialog -> {
            if (finishOnDenied) {
                exitApp();
            }
        });
        builder.create().show();
    }

    /**
     * Unlike showSettingDialog, this lets the caller pick the request code; only 888 triggers the
     * retry in onActivityResult.
     */
    public void openPermissionSetting(int requestCode) {
        AndPermission.with(this)
                .runtime()
                .setting()
                .start(requestCode);
    }

    /**
     * 权限已全部通过且未传入通过回调时调用，可在子类中复写
     */
    public void onPermissionGranted() {
    }

    /**
     * 提示授权的所有权限的弹框
     *
     * @param context        上下文
     * @param permissionList 需要提示用户去授权的权限列表
     */
    public final void showRationaleDialog(Context context, List<String> permissionList,
                                          boolean finishOnDenied) {
        String message = context.getString(2131821026, TextUtils.join("\n",
                Permission.transformText(context, permissionList)));
        ErpCommonDialog.Builder builder = new ErpCommonDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setContent(message);
        builder.setRightButtonText("授权");
        // The retry reads the saved fields from the last requestPermission call, not
        // permissionList, so it asks again for the permissions that were missing at that time.
        builder.setOnRightBtnClickListener(dialog -> requestPermission(permissions, grantedAction,
                deniedAction, this.finishOnDenied));
        builder.setLeftButtonText("取消");
        builder.setOnLeftBtnClickListener(dialog -> {
            if (finishOnDenied) {
                exitApp();
            }
        });
        builder.create().show();
    }

    public void requestPermissionWithRationale(String[] permissions) {
        // Uses the default handlers, so a denial leads to the rationale or settings dialog, and
        // cancelling that dialog exits the app.
        requestPermission(permissions, null, null, true);
    }

    public Fragment getTopFragment() {
        // The last visible fragment in the manager's list is taken as the top one; the result is
        // null when no fragment is visible.
        Fragment topFragment = null;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment.isVisible()) {
                topFragment = fragment;
            }
        }
        AbsNimLog.i("BaseActivity", "getTopFragment: topFragment--> " + topFragment);
        return topFragment;
    }


    public FragmentManager getmFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        return fragmentManager;
    }

    /**
     * 根据 Class 显示/加载 Fragment
     *
     * @param transaction 使用的事务，为 null 时新建
     * @param cls        需要展示的 Fragment 对应 Class
     * @param bundle     传递给 Fragment 的数据
     * @param viewId     待添加的位置（View Id）
     * @param <T>        Fragment 类型
     * @return 目标 Fragment
     */
    public <T extends Fragment> T showFragment(FragmentTransaction transaction, Class<T> cls,
                                               Bundle bundle, int viewId) {
        if (cls == null) {
            return null;
        }
        if (transaction == null) {
            transaction = getmFragmentManager().beginTransaction();
        }
        // The simple class name is the tag, so this method keeps one instance per class; a
        // fragment that is found and added is shown again rather than rebuilt.
        String clsName = cls.getSimpleName();
        Fragment fragment = getmFragmentManager().findFragmentByTag(clsName);
        if (fragment == null || !fragment.isAdded()) {
            // A new instance is built by reflection. A non-empty bundle needs a public constructor
            // taking a Bundle, otherwise a public no-argument one is used. If the lookup or call
            // fails, the error is logged, nothing is added, the transaction is still committed,
            // and the return value may be null.
            Constructor cons = null;
            try {
                if (bundle != null && !bundle.isEmpty()) {
                    // 传递数据
                    cons = cls.getConstructor(Bundle.class);
                    fragment = (Fragment) cons.newInstance(bundle);
                } else {
                    cons = cls.getConstructor();
                    fragment = (Fragment) cons.newInstance();
                }
                transaction.add(viewId, fragment, clsName);
            } catch (Exception e) {
                AbsNimLog.e("BaseActivity", "showFragment: ", e);
            }
        } else {
            transaction.show(fragment);
        }
        // The transaction is committed here, so a transaction passed in by the caller must not be
        // committed again.
        transaction.commitAllowingStateLoss();
        AbsNimLog.i("BaseActivity", "showFragment: " + clsName);
        return (T) fragment;
    }


    public <T extends Fragment> T showFragmentAndHideOtherFragments(Class<T> cls, Bundle bundle,
    int viewId) {
        // Every fragment except the target class and ImmersionBar's manager fragment is hidden in
        // the same transaction that showFragment commits, so the hide and the show apply together.
        FragmentTransaction transaction = getmFragmentManager().beginTransaction();
        List<Fragment> fragments = getmFragmentManager().getFragments();
        AbsNimLog.i("BaseActivity", "showTabFragment: fragments--> " + fragments);

        // 当前需要添加或显示的 Fragment 的类名
        String tagName = cls.getSimpleName();

        // 隐藏其他 Fragment
        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                String fragmentTag = fragment.getClass().getSimpleName();
                // ImmersionBar's SupportRequestBarManagerFragment is skipped so it is never hidden
                // along with the content fragments.
                if (fragmentTag.equals(tagName) || fragmentTag.equals(SupportRequestBarManagerFragment
                        .class.getSimpleName())) {
                    continue;
                }
                transaction.hide(fragment);
            }
        }

        getTopFragment();

        return showFragment(transaction, cls, bundle, viewId);
    }


    /**
     * 返回键两次退出应用
     */
    public void exitOnBackPressed() {
        // A second press within 2000 ms of the last recorded press exits. Otherwise the time is
        // recorded and a hint toast is shown: presses at 10000 and 11500 ms exit, while presses at
        // 10000 and 12500 ms do not. The first press is compared with 0, so it only records the
        // time.
        long now = System.currentTimeMillis();
        long diff = now - lastBackPressTime;
        if (0 < diff && diff < 2000) {
            exitApp();
        } else {
            lastBackPressTime = now;
            showShortToast("再按一次退出" + getString(R.string.app_name));
        }
    }

}
