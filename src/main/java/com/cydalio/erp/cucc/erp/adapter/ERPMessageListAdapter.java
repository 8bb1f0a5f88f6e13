/*
 * A RecyclerView adapter for a mixed list whose ERPMessage items wrap either an IM RecentContact
 * or a custom notification row. getViewType picks one of four types, each registered in the
 * constructor with a view holder class. getItemKey builds each item's identity string from the
 * same two wrapped classes. A callback can be stored and read through its getter and setter.
 */
package com.cydalio.erp.cucc.erp.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;
import com.cydalio.erp.cucc.erp.ERPMessageCallback;
import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.entity.ERPMessage;
import com.cydalio.erp.cucc.erp.viewholder.ERPMessageViewHolder;
import com.cydalio.erp.cucc.erp.viewholder.ErpCommonRecentViewHolder;
import com.cydalio.erp.cucc.erp.viewholder.ErpSuperErpTeamRecentViewHolder;
import com.cydalio.erp.cucc.erp.viewholder.ErpTeamRecentViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class ERPMessageListAdapter extends BaseMultiItemQuickAdapter<ERPMessage, BaseViewHolder> {
	public ERPMessageCallback callback;

	public ERPMessageListAdapter(RecyclerView recyclerView, List<ERPMessage> items) {
		super(recyclerView, items);

		// 每种item类型对应的item布局和viewHolder
		addItemType(ViewType.VIEW_TYPE_COMMON, R.layout.nim_recent_contact_list_item, ErpCommonRecentViewHolder.class);
		// All four types share one row layout; only the view holder class that binds it differs.
		addItemType(ViewType.VIEW_TYPE_TEAM, R.layout.nim_recent_contact_list_item, ErpTeamRecentViewHolder.class);
		addItemType(ViewType.VIEW_TYPE_SUPER_TEAM, R.layout.nim_recent_contact_list_item, ErpSuperErpTeamRecentViewHolder.class);
		addItemType(ViewType.VIEW_TYPE_CUSTOM_NOTIFICATION, R.layout.nim_recent_contact_list_item, ERPMessageViewHolder.class);
	}

	@Override
	public String getItemKey(ERPMessage erpMessage) {
		// Contacts give "sessionTypeValue_contactId", so a session type with value 1 and contact
		// "abc" gives "1_abc". Notification rows give "type_id", so type 2 and id 15 give "2_15".
		// Any other class gives an empty key.
		Object message = erpMessage.getMessage();
		StringBuilder builder = new StringBuilder();

		if (message instanceof RecentContact) {
			RecentContact recentContact = (RecentContact) message;
			builder.append(recentContact.getSessionType().getValue());
			builder.append("_");
			builder.append(recentContact.getContactId());
		} else if (message instanceof CustomNotificationResultDataContext.RowsBean) {
			CustomNotificationResultDataContext.RowsBean rowsBean = (CustomNotificationResultDataContext.RowsBean) message;

			builder.append(rowsBean.getType());
			builder.append("_");
			builder.append(rowsBean.getId());
		}

		return builder.toString();
	}

	@Override
	public int getViewType(ERPMessage erpMessage) {
		Object message = erpMessage.getMessage();
		int type;

		// Team and super-team sessions get their own types. Every other session, and any unknown
		// message class, falls back to the common type.
		if (message instanceof RecentContact) {
			RecentContact recentContact = (RecentContact) message;

			// Team maps to the team type and SUPER_TEAM to the super-team type; P2P and every
			// other session type use the common type.
			type = recentContact.getSessionType() == SessionTypeEnum.Team ? ViewType.VIEW_TYPE_TEAM
					: recentContact.getSessionType() == SessionTypeEnum.SUPER_TEAM ? ViewType.VIEW_TYPE_SUPER_TEAM : ViewType.VIEW_TYPE_COMMON;

		} else if (message instanceof CustomNotificationResultDataContext.RowsBean) {
			type = ViewType.VIEW_TYPE_CUSTOM_NOTIFICATION;
		} else {
			type = ViewType.VIEW_TYPE_COMMON;
		}

		return type;
	}

	/**
	 * Type ids 1 to 4; each one registered in the constructor needs a matching branch in
	 * getViewType.
	 */
	public interface ViewType {
		/**
		 * 普通会话 item 类型。
		 */
		int VIEW_TYPE_COMMON = 0x01;

		/**
		 * 群 item 类型。
		 */
		int VIEW_TYPE_TEAM = 0x02;

		/**
		 * 超大群 item 类型。
		 */
		int VIEW_TYPE_SUPER_TEAM = 0x03;

		/**
		 * 自定义通知 item 类型。
		 */
		int VIEW_TYPE_CUSTOM_NOTIFICATION = 0x04;
	}

	public ERPMessageCallback getCallback() {
		return callback;
	}

	public void setCallback(ERPMessageCallback callback) {
		this.callback = callback;
	}
}
