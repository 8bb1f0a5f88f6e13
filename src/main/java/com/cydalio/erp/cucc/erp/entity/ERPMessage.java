/*
 * Generic holder that pairs a message payload of type T with a tag, a time, an id, a NetEase IM
 * session type and a recent-message id. Every field is public and also has a getter and setter,
 * and toString prints all six fields, quoting only the two id strings.
 */
package com.cydalio.erp.cucc.erp.entity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public  class ERPMessage<T>{

    @Override
    public String toString() {
        return "ERPMessage{" +
                "message=" + message +
                ", tag=" + tag +
                ", time=" + time +
                ", id='" + id + '\'' +
                ", sessionTypeEnum=" + sessionTypeEnum +
                ", recentMessageId='" + recentMessageId + '\'' +
                '}';
    }

    public T message;
    /**
     * tag and time default to 0 until set.
     */
    public long tag;
    public long time;
    public String id;
    public SessionTypeEnum sessionTypeEnum;
    public String recentMessageId;

    public T getMessage() {
        return message;
    }

    public long getTag() {
        return tag;
    }

    public long getTime() {
        return time;
    }

    public String getId() {
        return id;
    }

    /**
     * Reads the same field as getSessionTypeEnum, and setSessionType writes the same field as
     * setSessionTypeEnum, so the two accessor pairs always agree.
     */
    public SessionTypeEnum getSessionType() {
        return sessionTypeEnum;
    }

    public String getRecentMessageId() {
        return recentMessageId;
    }

    public void setMessage(T message) {
        this.message = message;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSessionType(SessionTypeEnum sessionTypeEnum) {
        this.sessionTypeEnum = sessionTypeEnum;
    }

    public SessionTypeEnum getSessionTypeEnum() {
        return sessionTypeEnum;
    }

    public void setSessionTypeEnum(SessionTypeEnum sessionTypeEnum) {
        this.sessionTypeEnum = sessionTypeEnum;
    }

    public void setRecentMessageId(String recentMessageId) {
        this.recentMessageId = recentMessageId;
    }
}
