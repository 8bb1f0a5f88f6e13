/*
 * Binds one organization row: the tenant name, the name from the current token payload, and a
 * check mark shown only for the organization whose tenant id equals the token's tenant id. Nothing
 * is bound when the token payload or the item is null.
 */
package com.cydalio.erp.cucc.erp.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.Organization;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.cucc.erp.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OrganizationListAdapter extends BaseQuickAdapter<Organization, BaseViewHolder> {
	public OrganizationListAdapter(int layoutResId, @Nullable List<Organization> data) {
		super(layoutResId, data);
	}

	@Override
	public void convert(@NotNull BaseViewHolder helper, @Nullable Organization item) {
		// The token payload is read again on every bind, so rows follow the current token.
		TokenPayload tokenPayload = ErpUserInfoTemp.getInstance().getTokenPayload();

		if (tokenPayload != null && item != null) {
			String currentTenantId = tokenPayload.getTenantId();

			// TextUtils.equals treats two nulls as equal, so a null tenant id on both sides still
			// shows the check mark.
			helper.setVisible(R.id.item_switch_organization_current_choice_iv, TextUtils.equals(currentTenantId, item.getTenantId()));
			helper.setText(R.id.item_switch_organization_name_tv, item.getTenantName());
			// Each row shows the same name from the token, not a value taken from the
			// organization.
			helper.setText(R.id.item_switch_organization_nickname_tv, tokenPayload.getName());
		}
	}
}
