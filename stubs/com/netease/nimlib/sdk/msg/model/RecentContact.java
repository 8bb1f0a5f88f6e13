// Stand-in for the NetEase IM SDK: the summary of one session (last message, unread count).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * A class here, which MsgService keeps current through update and setUnreadCount. In the SDK,
 * RecentContact is an interface whose last message and unread count the SDK maintains, and it also
 * reports the message type and attachment.
 */
public class RecentContact {
    private final String contactId;
    private final SessionTypeEnum sessionType;
    private String fromAccount;
    private String content;
    private String recentMessageId;
    private MsgStatusEnum msgStatus;
    private long time;
    private int unreadCount;
    private long tag;
    private Map<String, Object> extension = new HashMap<>();

    public RecentContact(String contactId, SessionTypeEnum sessionType) {
        this.contactId = contactId;
        this.sessionType = sessionType;
    }

    /** Takes the message as the session's last one. */
    public void update(IMMessage message) {
        fromAccount = message.getFromAccount();
        content = message.getContent();
        recentMessageId = message.getUuid();
        msgStatus = message.getStatus();
        time = message.getTime();
    }

    public String getContactId() {
        return contactId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getContent() {
        return content;
    }

    public String getRecentMessageId() {
        return recentMessageId;
    }

    public MsgStatusEnum getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(MsgStatusEnum msgStatus) {
        this.msgStatus = msgStatus;
    }

    public long getTime() {
        return time;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }

    @Override
    public String toString() {
        return "RecentContact{" + sessionType + "/" + contactId + " unread=" + unreadCount + " " + content + "}";
    }
}
