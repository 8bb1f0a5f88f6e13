// Stand-in for the NetEase IM SDK: a custom (non-message) notification with JSON content.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/**
 * All fields are fixed by the constructor here, while the SDK's class is filled through setters
 * and also carries the sender and time.
 */
public class CustomNotification implements Serializable {
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final String content;
    private final CustomNotificationConfig config = new CustomNotificationConfig();

    public CustomNotification(String sessionId, SessionTypeEnum sessionType, String content) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.content = content;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getContent() {
        return content;
    }

    public CustomNotificationConfig getConfig() {
        return config;
    }
}
