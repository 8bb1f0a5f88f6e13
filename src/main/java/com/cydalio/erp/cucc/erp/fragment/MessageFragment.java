/*
 * Native messages page. A title bar shows the current organization name from the token payload, a
 * checkbox opens a popup for switching organization, and a tab group changes what the child
 * ERPMessagesFragment lists. The child fragment goes into the container card during initView. The
 * host activity must implement OnMessageFragmentEventListener, which is told after each successful
 * switch. BaseFragment runs initView, then setListeners, then initData, so the views exist before
 * the listeners and the title use them.
 */
package com.cydalio.erp.cucc.erp.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.cucc.erp.activity.MainActivity;
import com.cydalio.erp.cucc.erp.popupwindow.SwitchOrganizationPopupWindow;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

/**
 * 类描述 ：消息页面
 */
public class MessageFragment extends BaseFragment {

    /**
     * Implemented by the host context; onAttach casts the context to it and fails if the cast does
     * not work.
     */
    public interface OnMessageFragmentEventListener {
        /**
         * 当切换组织成功后的回调
         */
        void onSwitchOrganizationSuccess();
    }
    
    public LinearLayout titleLayout;
    public CheckBox orgSwitchCheckBox;
    public TextView orgTitleView;
    public RadioGroup tabRadioGroup;
    public CardView containerCard;

    // 子消息列表 fragment
    public ERPMessagesFragment messagesFragment;

    /**
     * Created on the first open and reused after that; released in onDestroy.
     */
    public SwitchOrganizationPopupWindow switchPopup = null;
    public OnMessageFragmentEventListener eventListener;
    /**
     * Cached popup Y offset in pixels; 0 means it has not been computed yet.
     */
    public int popupOffset = 0;

    @Override
    public int getLayoutId() {
        return 2131492970;
    }

    @Override
    public int getStatusBarViewId() {
        return 2131296986;
    }

    @Override
    public String getFragmentName() {
        return MessageFragment.class.getSimpleName();
    }

    @Override
    public void initData() {
        refreshOrgTitle();
    }

    @Override
    public void setListeners() {
        titleLayout.setOnClickListener(this);
        //监听组织切换CheckBox改变事件
        orgSwitchCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only checking opens the popup; unchecking, whether from a title click or from the
            // dismiss listener, does nothing here.
            if (isChecked) {
                //切换组织popWindow设置
                if (switchPopup == null) {
                    // The first open builds the popup and wires its listeners once; later opens
                    // only reload its data.
                    switchPopup = new SwitchOrganizationPopupWindow(activity);
                    switchPopup.setOnSwitchSuccessListener(() -> {
                        //重载组织名称
                        refreshOrgTitle();
                        if (eventListener != null) {
                            eventListener.onSwitchOrganizationSuccess();
                        }
                    });
                    switchPopup.setOnDismissListener(() -> {
                        //popup消失监听器
                        if (buttonView.isChecked()) {
                            buttonView.setChecked(false);
                        }
                    });
                } else {
                    switchPopup.refreshData();
                }

                switchPopup.showAsDropDown(orgSwitchCheckBox, 0, getPopupYOffset());
            }
        });

        //监听选项卡单选按钮组选中切换事件
        tabRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Each tab id maps to one display type, passed to the child list with 0 as the second
            // argument; unknown ids change nothing.
            switch (checkedId) {
                case 2131297265:
                    messagesFragment.changeListDisplayType(80, 0);
                    break;
                case 2131297266:
                    messagesFragment.changeListDisplayType(2, 0);
                    break;
                case 2131297267:
                    messagesFragment.changeListDisplayType(4, 0);
                    break;
                case 2131297271:
                    messagesFragment.changeListDisplayType(1, 0);
                    break;
                case 2131297277:
                    messagesFragment.changeListDisplayType(3, 0);
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void initView() {
        //状态栏调整
        View statusBarView = findView(2131296944);

        // Adds the status bar height to this view's top padding; for example, 8px of padding with
        // a 24px bar becomes 32px.
        statusBarView.setPadding(statusBarView.getPaddingLeft(), statusBarView.getPaddingTop() + ScreenUtil.getStatusBarHeight(activity),
                statusBarView.getPaddingRight(), statusBarView.getPaddingBottom());

        titleLayout = findView(2131296987);
        orgTitleView = findView(2131297627);
        orgSwitchCheckBox = findView(2131296543);
        tabRadioGroup = findView(2131297264);
        containerCard = findView(2131296498);

        //初始进入，设置默认选中的选项卡
        tabRadioGroup.check(2131297265);
        // On first creation the default tab was checked just before this, while setListeners had
        // not yet run, so that selection does not reach messagesFragment, which is only assigned
        // here.
        addRecentContactsFragment();

    }

    @Override
    public boolean isInternalUserOnly() {
        return !activity.isOuterUser();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface gets a ClassCastException that names
            // the context.
            eventListener = (OnMessageFragmentEventListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnMessageFragmentEventListener");
        }
    }

    @Override
    public void onDestroy() {
        if (switchPopup != null) {
            // Released before super.onDestroy, and the listener is cleared so the host is no
            // longer referenced.
            switchPopup.release();
        }
        eventListener = null;
        super.onDestroy();
    }

    /**
     * 创建并添加消息Fragment，已存在同TAG的Fragment时直接显示
     */
    public final void addRecentContactsFragment() {
        MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity != null) {
            String fragmentTag = ERPMessagesFragment.class.getSimpleName();

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            // Looks up the child by tag so that a re-created view reuses the existing fragment
            // instead of adding a second one.
            Fragment fragmentByTag = getChildFragmentManager().findFragmentByTag(fragmentTag);
            if (fragmentByTag != null) {
                messagesFragment = (ERPMessagesFragment) fragmentByTag;
                transaction.show(messagesFragment);
            } else {
                messagesFragment = new ERPMessagesFragment();
                transaction.add(2131296498, messagesFragment, fragmentTag);
            }

            // Allows the commit after state is saved, at the cost of losing this change if that
            // state is restored.
            transaction.commitAllowingStateLoss();
        } else {
            AbsNimLog.e(getFragmentName(), "addRecentContactsFragment: Can't add fragment,activity is null");
        }
    }

    /**
     * 获取切换 popWindow 显示位置的偏移值
     */
    public final int getPopupYOffset() {
        if (popupOffset == 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, metrics);

            // For example, at density 2, 120dp is 240px; 240 × 0.15873016 ≈ 38.1, which is negated
            // and truncated to -38 and lifts the popup above the checkbox's bottom edge.
            popupOffset = (int)-(height * 0.15873016f);
        }

        return popupOffset;
    }

    /**
     * 初始化当前组织名称
     */
    public final void refreshOrgTitle() {
        AbsNimLog.i(getFragmentName(), "initCurrentOrgTitleName: ");
        // Cleared first so a stale name does not remain when the payload or its tenant name is
        // missing.
        orgTitleView.setText("");

        TokenPayload payload = userInfo.getTokenPayload();
        if (payload != null) {
            String companyName = payload.getTenantName();
            if (!TextUtils.isEmpty(companyName)) {
                orgTitleView.setText(companyName);
            }
        }
    }

    /**
     * 刷新组织名称和消息列表数据
     */
    public void refreshMessages() {
        refreshOrgTitle();
        // Relies on messagesFragment, which addRecentContactsFragment sets during initView.
        messagesFragment.refreshMessageList();
    }

    @Override
    public void handleClick(View view, int viewId) {
        // Toggling the checkbox fires its listener, which opens the popup when the box becomes
        // checked.
        if (viewId == 2131296987) {
            //title 点击，使对应 CheckBox 切换选择状态，即可展开/隐藏组织切换popWindow
            orgSwitchCheckBox.setChecked(!orgSwitchCheckBox.isChecked());
        }
    }
}
