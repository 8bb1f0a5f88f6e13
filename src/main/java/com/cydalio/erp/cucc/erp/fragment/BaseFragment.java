package com.cydalio.erp.cucc.erp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.cucc.erp.activity.BaseActivity;
import com.cydalio.erp.cucc.erp.activity.MainActivity;
import com.cydalio.erp.cucc.erp.util.CheckFastDoubleClickUtil;
import com.cydalio.erp.cucc.erp.util.SPUtils;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 类描述 ：基 Fragment
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    public CompositeDisposable disposables;
    public ErpUserInfoTemp userInfo;
    public SPUtils spUtils;
    public NetWorkRequestManager requestManager;

    public View rootView = null;
    public boolean statusBarPadded = false;
    public BaseActivity activity = null;
    public MainActivity mainActivity;

    /**
     * @return Fragment对应的布局文件资源ID
     */
    public abstract int getLayoutId();

    /**
     * 用于初始化 Fragment 对应的布局文件中的 View
     */
    public abstract void initView();

    /**
     * 设置不同View实例的点击监听
     */
    public abstract void setListeners();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 状态栏占位 View 的资源 ID
     */
    public abstract int getStatusBarViewId();

    /**
     * 状态栏字体是否为深色，默认为false
     */
    public boolean isStatusBarDarkFont() {
        return false;
    }

    /**
     * 默认返回值为false
     */
    public boolean isInternalUserOnly() {
        return false;
    }

    /**
     * @return 当前Fragment的名称
     */
    public abstract String getFragmentName();

    /**
     * Fragment被添加到Activity时的回调
     *
     * @param context 上下文
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
    }

    /**
     * 视图创建完成后初始化公共对象，再依次初始化 View、监听和数据
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Shared objects are created before initView, setListeners and initData, because
        // subclasses use userInfo, spUtils and requestManager inside them. Because rootView is
        // reused, this runs again on every view re-creation: the old container's requests are
        // disposed and a new container replaces it.
        super.onViewCreated(view, savedInstanceState);

        userInfo = ErpUserInfoTemp.getInstance();
        spUtils = SPUtils.getInstance("CydaLioErpSP", Context.MODE_PRIVATE);
        disposeRequests();
        disposables = new CompositeDisposable();

        //网络请求管理类
        requestManager = NetWorkRequestManager.getInstance();

        // Runs before initView, so the status bar view must already exist in the reused or newly
        // inflated rootView.
        applyImmersionBar();//默认的沉浸式状态栏设置
        initView();
        setListeners();
        initData();
    }

    /**
     * 创建布局视图，已创建过则复用
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only once per fragment instance. Later calls return the same view, so state set
        // on it earlier survives. It is inflated with attachToRoot false, as Fragment requires.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }

        return rootView;
    }

    /**
     * 释放请求并销毁 ImmersionBar
     */
    @Override
    public void onDestroy() {
        // Cleanup runs while the fragment still has its activity, also after it was removed.
        if (getActivity() != null) {
            disposeRequests();

            ImmersionBar.destroy(this);
            AbsNimLog.i("BaseFragment", "onDestroy: ImmersionBar has been destroyed.");
        }
        super.onDestroy();
    }

    /**
     * -====================================================================-
     * -------------------------------一、沉浸式状态栏获取-------------------------------
     * -====================================================================-
     */
    /**
     * 启用沉浸式状态栏时，为状态栏占位 View 增加状态栏高度的顶部内边距
     */
    public final void applyImmersionBar() {
        // activity must be non-null here, which needs a BaseActivity host.
        if (activity.isImmersionBarEnabled()) {
            ImmersionBar.with(this).statusBarDarkFont(isStatusBarDarkFont()).init();

            //状态栏调整
            View statusBarView = findView(getStatusBarViewId());
            // The status bar height is added to the top padding once: a reused rootView has it
            if (statusBarView != null && !statusBarPadded) {
                // For example, 10px of padding with a 24px bar becomes 34px.
                statusBarPadded = true;
                statusBarView.setPadding(statusBarView.getPaddingLeft(), statusBarView.getPaddingTop() + ScreenUtil.getStatusBarHeight(activity),
                        statusBarView.getPaddingRight(), statusBarView.getPaddingBottom());
            }
        }
    }

    /**
     * -====================================================================-
     * --------------------------------二、View 查找实现-----------------------------------
     * -====================================================================-
     */
    /**
     * 在根布局中查找 View
     * @param idRes     View 的 id
     * @param <T>       泛型
     * @return 指定的 View，找不到时为null
     */
    public <T extends View> T findView(int idRes) {
        // Returns null when rootView is not inflated yet, when the id is absent, or when the
        // lookup throws. Exceptions are logged, not rethrown.
        try {
            T view = null;
            if (rootView != null) {
                view = rootView.findViewById(idRes);
            }

            if (view != null) {
                return view;
            }
        } catch (Exception e) {
            AbsNimLog.e("BaseFragment", "findViewById: ", e);
        }

        return null;
    }

    /**
     * -====================================================================-
     * ------------------------------三、View 点击方法的处理--------------------------------
     * -====================================================================-
     */
    /**
     * 过滤重复点击后交给 handleClick() 处理
     */
    @Override
    @Deprecated
    public void onClick(View view) {
        int viewId = view.getId();
        // Fast clicks are tracked per view id, used as a string key, so rapid clicks on different
        // views are not filtered against each other.
        if (CheckFastDoubleClickUtil.getInstance().isFastDoubleClick("" + viewId)) {
            AbsNimLog.i("BaseFragment", "onClick: 重复点击，不做操作。viewId--> " + viewId);
        } else {
            handleClick(view, viewId);
        }
    }

    /**
     * 子类重写以处理 view 的点击事件
     */
    public void handleClick(View view, int viewId) {
    }
    /**
     * -====================================================================-
     * -----------------------------四、解绑、rx 销毁、复位、反注册--------------------------
     * -====================================================================-
     */
    /**
     * 释放 disposables 中的订阅
     */
    public void disposeRequests() {
        // An empty container is left as it is. After disposal the field is null, so anything
        // adding to it afterwards must check for null.
        if (disposables != null && disposables.size() > 0 && !disposables.isDisposed()) {
            disposables.dispose();
            disposables.clear();
            disposables = null;
        }
    }

    /**
     * -====================================================================-
     * ---------------------------五、公共通用方法（如吐丝方法）---------------------------
     * -====================================================================-
     */
    /**
     * 吐丝方法 String 短文字
     *
     * @param toastMsg String类型 短文字
     */
    public void showShortToastMessage(String toastMsg) {
        // Null or empty text is logged and no toast is shown.
        if (!TextUtils.isEmpty(toastMsg)) {
            Toast.makeText(getContext(), toastMsg, Toast.LENGTH_SHORT).show();
        } else {
            AbsNimLog.e("BaseFragment","showShortToast: toastMsg == " + toastMsg);
        }
    }

    /**
     * 吐丝方法 String 短文字
     *
     * @param toastMsg String类型 短文字
     */
    public void showShortToast(String toastMsg) {
        // Behaves exactly like showShortToastMessage.
        if (!TextUtils.isEmpty(toastMsg)) {
            Toast.makeText(getContext(), toastMsg, Toast.LENGTH_SHORT).show();
        } else {
            AbsNimLog.e("BaseFragment","showShortToast: toastMsg == " + toastMsg);
        }
    }

    public BaseFragment() { }

    /**
     * Stores the bundle as the fragment arguments.
     */
    public BaseFragment(Bundle bundle) {
        setArguments(bundle);
    }

    /**
     * 返回键按下时的回调
     *
     * @return 是否消费了该事件
     */
    public boolean onBackPressed() {
        AbsNimLog.d("BaseFragment","onBackPressed: fragment--> " + getFragmentName());

        return false;
    }

    public MainActivity getMainActivity() {
        // Cached once found. While the host is not a MainActivity this returns null and rechecks
        // on every call.
        if (mainActivity == null) {
            if (activity instanceof MainActivity) {
                mainActivity = (MainActivity) activity;
            }
        }

        return mainActivity;
    }
}
