/*
 * Team session row whose digest gets a sender prefix when someone else sent the last message, with
 * a mention tag put in front of that.
 */
package com.cydalio.erp.cucc.erp.viewholder;

import android.text.TextUtils;

import com.cydalio.erp.cucc.erp.adapter.ERPMessageListAdapter;
import com.cydalio.erp.cucc.erp.entity.ERPMessage;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.recent.TeamMemberAitHelper;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * Row of a team session: the digest names the sender and is marked while someone @-mentioned me.
 */
public class ErpTeamRecentViewHolder extends ErpCommonRecentViewHolder {

	public ErpTeamRecentViewHolder(ERPMessageListAdapter adapter) {
		super(adapter);
	}

	@Override
	public String getDigest(ERPMessage data, RecentContact recent) {
		String digest = super.getDigest(data, recent);
		String from = recent.getFromAccount();
		// No prefix for the current account's own messages or for empty digests. The raw account
		// id is used, not a display name, so for example sender u1 with "hi" gives "u1: hi".
		if (!TextUtils.isEmpty(from) && !TextUtils.equals(from, NimUIKit.getAccount()) && !TextUtils.isEmpty(digest)) {
			digest = from + ": " + digest;
		}
		// Applied after the prefix, so the tag comes first, as in "[有人@我] u1: hi". It is added
		// even when the digest is empty.
		if (TeamMemberAitHelper.hasAitExtension(recent)) {
			digest = "[有人@我] " + digest;
		}
		return digest;
	}
}
