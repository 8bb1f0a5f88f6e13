/*
 * Callbacks from the message page: changes to the unread total, click, cancel and create actions
 * on a custom notification row, and logout.
 */
package com.cydalio.erp.cucc.erp.activity.myinterface;

import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;

/**
 * 消息页事件回调
 */
public interface OnErpMessageFragmentEventListener {
	// 未读消息变化
	void  onUnreadCountChanged(int totalUnReadCount);

	// 点击自定义通知
	void onCustomNotificationClick(CustomNotificationResultDataContext.RowsBean rowsBean);
	void cancelNotification(CustomNotificationResultDataContext.RowsBean rowsBean);
	void makeNotification(CustomNotificationResultDataContext.RowsBean rowsBean);

	// 注销
	void onLogout();
}
