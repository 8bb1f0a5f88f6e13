/*
 * Binds one organization row for a popup list, showing only the tenant name. The token payload is
 * read only as a gate: with no payload or no item, the row's text is left unset.
 */
package com.cydalio.erp.cucc.erp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.Organization;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.cucc.erp.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrganizationListInPopupAdapter extends BaseQuickAdapter<Organization, BaseViewHolder> {
	public OrganizationListInPopupAdapter(int layoutResId, @Nullable List<Organization> data) {
		super(layoutResId, data);
	}

	@Override
	public void convert(@NotNull BaseViewHolder helper, @Nullable Organization item) {
		TokenPayload tokenPayload = ErpUserInfoTemp.getInstance().getTokenPayload();

		if (tokenPayload != null && item != null) {
			helper.setText(R.id.item_organization_name_tv, item.getTenantName());
		}
	}
}
