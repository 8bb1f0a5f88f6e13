/*
 * Row for IM sessions that falls back to the notification row when the wrapped object is not a
 * RecentContact. For a session it passes the contact's display name, a digest and the SDK's unread
 * count to the shared bind. getDigest is the hook that team rows override.
 */
package com.cydalio.erp.cucc.erp.viewholder;

import com.cydalio.erp.cucc.erp.ERPMessageCallback;
import com.cydalio.erp.cucc.erp.adapter.ERPMessageListAdapter;
import com.cydalio.erp.cucc.erp.entity.ERPMessage;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * Row of an IM session (RecentContact): contact name, last message, time, unread count, sticky mark.
 */
public class ErpCommonRecentViewHolder extends ERPMessageViewHolder {

	public ErpCommonRecentViewHolder(ERPMessageListAdapter adapter) {
		super(adapter);
	}

	@Override
	public void convert(BaseViewHolder holder, ERPMessage data, int position) {
		Object message = data.getMessage();
		if (!(message instanceof RecentContact)) {
			super.convert(holder, data, position);
			// Returning here keeps the cast below from running on non-session items.
			return;
		}
		RecentContact recent = (RecentContact) message;
		// The session's unread count is passed straight through, so 0 hides the badge and anything
		// over 99 shows as 99+.
		bind(holder, data, UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType()),
				getDigest(data, recent), recent.getUnreadCount());
	}

	/**
	 * The callback's digest when it gives one, else the last message's text.
	 */
	public String getDigest(ERPMessage data, RecentContact recent) {
		ERPMessageCallback callback = getAdapter().getCallback();
		// The adapter may have no callback, and a null digest from the callback also falls back to
		// the session's content. The method never returns null, so overrides can test the result
		// for emptiness.
		String digest = callback == null ? null : callback.getDigestOfTipMsg(data);
		if (digest == null) {
			digest = recent.getContent();
		}
		return digest == null ? "" : digest;
	}
}
