// Stand-in for the NetEase IM SDK: a pending answer.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
