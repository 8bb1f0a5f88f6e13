/*
 * Fills a message-list row from an ERPMessage. convert picks the title, text and unread state from
 * the wrapped object, and bind writes them into the row's views together with the time and the
 * sticky mark. A read notification hides the badge and an unread one shows an empty badge. An
 * object that is not a RowsBean gives a blank row with no badge.
 */
package com.cydalio.erp.cucc.erp.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext.RowsBean;
import com.cydalio.erp.cucc.erp.ERPCommonUtil;
import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.adapter.ERPMessageListAdapter;
import com.cydalio.erp.cucc.erp.entity.ERPMessage;
import com.netease.nim.uikit.common.ui.drop.DropFake;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

/**
 * Row of a custom notification (RowsBean): title, content, time, a dot while unread, sticky mark.
 * The recent-contact rows extend it and share {@link #bind}.
 */
public class ERPMessageViewHolder extends RecyclerViewHolder<ERPMessageListAdapter, BaseViewHolder, ERPMessage> {

	public ERPMessageViewHolder(ERPMessageListAdapter adapter) {
		super(adapter);
	}

	@Override
	public void convert(BaseViewHolder holder, ERPMessage data, int position) {
		Object message = data.getMessage();
		if (message instanceof RowsBean) {
			RowsBean bean = (RowsBean) message;
			// Notifications carry no count, so unread maps to -1 (a dot) and read maps to 0.
			bind(holder, data, bean.getTitle(), bean.getContent(), bean.isIs_read() ? 0 : -1);
		} else {
			bind(holder, data, "", "", 0);
		}
	}

	/**
	 * Fills the row. unread: the count to show, 0 hides it, -1 shows an empty bubble (a dot).
	 */
	public final void bind(BaseViewHolder holder, ERPMessage data, String title, String digest, int unread) {
		TextView titleView = holder.getView(R.id.tv_nickname);
		titleView.setText(title == null ? "" : title);
		TextView digestView = holder.getView(R.id.tv_message);
		digestView.setText(digest == null ? "" : digest);
		TextView timeView = holder.getView(R.id.tv_date_time);
		// A time of 0 or less is treated as unknown and shown empty.
		timeView.setText(data.getTime() > 0 ? TimeUtil.getTimeShowString(data.getTime(), true) : "");

		DropFake unreadView = holder.getView(R.id.tv_unread_number);
		// Any negative value, not only -1, keeps the badge visible with no text.
		unreadView.setVisibility(unread == 0 ? View.GONE : View.VISIBLE);
		// Example: 150 shows "99+", 7 shows "7", and -1 shows an empty bubble.
		unreadView.setText(unread > 99 ? "99+" : unread > 0 ? String.valueOf(unread) : "");

		holder.getView(R.id.img_sticky_mark).setVisibility(ERPCommonUtil.hasFlag(data) ? View.VISIBLE : View.GONE);
	}
}
