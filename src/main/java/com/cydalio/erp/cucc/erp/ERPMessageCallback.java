/*
 * Callbacks for ERPMessage events: a click on an item, the end of loading and a change in the
 * unread count, plus two queries that return the digest text shown for tip messages and for
 * attachments.
 */
package com.cydalio.erp.cucc.erp;

import com.cydalio.erp.cucc.erp.entity.ERPMessage;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public interface ERPMessageCallback {

    /**
     * 点击事件响应
     */
    void onItemClick(ERPMessage message);

    void onERPMessagesLoaded();

    void onUnreadCountChange(int unreadCount);

    /**
     * 在UI上显示自定义消息的缩略文字
     */
    String getDigestOfTipMsg(ERPMessage message);

    /**
     * 在UI上显示自定义消息的附件缩略文字
     */
    String getDigestOfAttachment(ERPMessage message, MsgAttachment attachment);
}
