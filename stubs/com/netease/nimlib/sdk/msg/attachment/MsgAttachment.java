// Stand-in for the NetEase IM SDK: a message attachment (the stand-in's messages carry none).
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
}
