// Stand-in for the NetEase IM SDK: result codes.
package com.netease.nimlib.sdk;

public interface ResponseCode {
    int RES_SUCCESS = 200;
    int RES_EPASSWORD = 302;
    int RES_EXCEPTION = 1000;
}
