/*
 * Binds reminder notification rows: an unread dot, an icon and a title chosen from the row's group
 * code, the item title as the description, and its creation time as the date. getGroupTitle and
 * getGroupIcon map the same three codes, 201, 301 and 401, and fall back to a generic title and
 * icon.
 */
package com.cydalio.erp.cucc.erp.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;
import com.cydalio.erp.cucc.erp.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RemindMsgListAdapter extends BaseQuickAdapter<CustomNotificationResultDataContext.RowsBean, BaseViewHolder> {
	public RemindMsgListAdapter(int layoutResId, @Nullable List<CustomNotificationResultDataContext.RowsBean> data) {
		super(layoutResId, data);
	}

	@Override
	public void convert(@NotNull BaseViewHolder helper, @Nullable CustomNotificationResultDataContext.RowsBean item) {
		if (item != null) {
			int group = item.getGroup();
			// The dot shows only while is_read is false.
			helper.setVisible(R.id.item_remind_msg_list_unread_point_view, !item.isIs_read());
			helper.setImageResource(R.id.item_remind_msg_list_icon_iv, getGroupIcon(group));
			helper.setText(R.id.item_remind_msg_list_title_tv, getGroupTitle(group));
			helper.setText(R.id.item_remind_msg_list_desc_tv, item.getTitle());
			helper.setText(R.id.item_remind_msg_list_date_tv, item.getCreatetime());
		}
	}

	/**
	 * For example, group 301 gives 预警提醒 here and ic_remind_warning in getGroupIcon, while an
	 * unknown code such as 999 gives 消息通知 and ic_message_notification. Any new code must be added
	 * to both switches.
	 */
	public final String getGroupTitle(int group) {
		String title;

		switch (group) {
			case 201:
				title = "风控通知";
				break;
			case 301:
				title = "预警提醒";
				break;
			case 401:
				title = "控制提醒";
				break;
			default:
				title = "消息通知";
				break;
		}

		return title;
	}

	public final int getGroupIcon(int group) {
		int groupIcon;

		switch (group) {
			case 201:
				groupIcon = R.drawable.ic_remind_wind_control;
				break;
			case 301:
				groupIcon = R.drawable.ic_remind_warning;
				break;
			case 401:
				groupIcon = R.drawable.ic_remind_control;
				break;
			default:
				groupIcon = R.drawable.ic_message_notification;
				break;
		}

		return groupIcon;
	}
}
