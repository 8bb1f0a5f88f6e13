// Stand-in for the NetEase IM SDK: kinds of session.
package com.netease.nimlib.sdk.msg.constant;

/**
 * Only four kinds here; the SDK's enum also has ChatRoom and System, and typeOfValue in this stub
 * maps any other value to None.
 */
public enum SessionTypeEnum {
    None(-1), P2P(0), Team(1), SUPER_TEAM(5);

    private final int value;

    SessionTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SessionTypeEnum typeOfValue(int value) {
        for (SessionTypeEnum type : values()) {
            if (type.value == value) return type;
        }
        return None;
    }
}
