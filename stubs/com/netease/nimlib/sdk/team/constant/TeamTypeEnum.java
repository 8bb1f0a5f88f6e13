// Stand-in for the NetEase IM SDK: kinds of team.
package com.netease.nimlib.sdk.team.constant;

public enum TeamTypeEnum {
    Normal, Advanced
}
