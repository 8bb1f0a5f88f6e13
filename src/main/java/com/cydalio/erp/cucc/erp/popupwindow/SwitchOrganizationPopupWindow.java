/*
 * Dropdown that lists the organizations from SwitchOrganizationUtil and switches to one when it is
 * tapped. The util is initialised with the activity before its list is read, both in the
 * constructor and in refreshData. A tap calls switchOrganization. On success the list is reloaded,
 * the window closes and the optional listener runs; on failure only a toast is shown. release
 * detaches the listener, calls clearDisposables on the util and closes the window, so it belongs
 * in the owning screen's teardown.
 */
package com.cydalio.erp.cucc.erp.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.cucc.httprequestlib.temp.entity.Organization;
import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.adapter.OrganizationListInPopupAdapter;
import com.cydalio.erp.cucc.erp.util.organization.SwitchOrganizationUtil;

/**
 * 切换组织的下拉框：列出用户的组织，点击即切换，成功后通知监听器
 */
public class SwitchOrganizationPopupWindow extends PopupWindow {

    public interface OnSwitchSuccessListener {
        void onSwitchSuccess();
    }

    private final Activity activity;
    private final SwitchOrganizationUtil organizationUtil = SwitchOrganizationUtil.getInstance();
    private final OrganizationListInPopupAdapter adapter;
    private OnSwitchSuccessListener onSwitchSuccessListener;

    public SwitchOrganizationPopupWindow(Activity activity) {
        // Focusable is true, so the window takes touches and the back key. Together with outside
        // touch and the non-null background set below, a tap outside closes it.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_switch_organization, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        organizationUtil.init(activity);
        adapter = new OrganizationListInPopupAdapter(R.layout.item_organization_in_popup,
                organizationUtil.getOrganizations());
        // The item is read from the adapter's current data, not from a captured list, so taps stay
        // correct after setList replaces the data.
        adapter.setOnItemClickListener((a, view, position) -> switchTo(adapter.getData().get(position)));

        RecyclerView recyclerView = getContentView().findViewById(R.id.rv_organization);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    private void switchTo(Organization organization) {
        organizationUtil.switchOrganization(organization, new SwitchOrganizationUtil.OnSwitchOrganizationListener() {
            @Override
            public void onSuccess() {
                // Reloaded before dismissing, so the list already reflects the switch the next
                // time the window is shown.
                adapter.setList(organizationUtil.getOrganizations());
                dismiss();
                if (onSwitchSuccessListener != null) {
                    onSwitchSuccessListener.onSwitchSuccess();
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setOnSwitchSuccessListener(OnSwitchSuccessListener listener) {
        this.onSwitchSuccessListener = listener;
    }

    /**
     * 重新读取组织列表（切换页面可能已换过组织）
     */
    public void refreshData() {
        organizationUtil.init(activity);
        adapter.setList(organizationUtil.getOrganizations());
    }

    public void release() {
        onSwitchSuccessListener = null;
        organizationUtil.clearDisposables();
        if (isShowing()) {
            dismiss();
        }
    }
}
