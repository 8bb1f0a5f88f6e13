// Stand-in for the NetEase IM SDK: a text message of a session.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.UUID;

/**
 * A concrete class here, built through its public constructor. The SDK's IMMessage is an interface
 * made through MessageBuilder and carries a message type, an attachment and more, none of which
 * exist in this stub.
 */
public class IMMessage implements Serializable {
    private final String uuid = UUID.randomUUID().toString();
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final String fromAccount;
    private final String content;
    private final long time;
    private MsgStatusEnum status;

    public IMMessage(String sessionId, SessionTypeEnum sessionType, String fromAccount, String content,
                     long time, MsgStatusEnum status) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.fromAccount = fromAccount;
        this.content = content;
        this.time = time;
        this.status = status;
    }

    public String getUuid() {
        return uuid;
    }

    public String getSessionId() {
        return sessionId;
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

    public long getTime() {
        return time;
    }

    public MsgStatusEnum getStatus() {
        return status;
    }

    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "IMMessage{" + sessionType + "/" + sessionId + " from " + fromAccount + ": " + content + "}";
    }
}
