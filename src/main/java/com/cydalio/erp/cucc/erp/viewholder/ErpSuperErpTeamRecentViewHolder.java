package com.cydalio.erp.cucc.erp.viewholder;

import com.cydalio.erp.cucc.erp.adapter.ERPMessageListAdapter;

/**
 * Row of a super team session: shown like a team session.
 */
public class ErpSuperErpTeamRecentViewHolder extends ErpTeamRecentViewHolder {

	public ErpSuperErpTeamRecentViewHolder(ERPMessageListAdapter adapter) {
		super(adapter);
	}
}
