// Stand-in for the NetEase IM SDK: the one future implementation. The answer is posted to the
// main thread when made; abort() before it runs cancels it; a callback set later still gets it.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public class NimFuture<T> implements AbortableFuture<T> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable answer = this::answer;
    private final int code;
    private final T result;
    private RequestCallback<T> callback;
    private boolean answered, aborted;

    public NimFuture(int code, T result) {
        this.code = code;
        this.result = result;
        handler.post(answer);
    }

    public static <T> NimFuture<T> success(T result) {
        return new NimFuture<>(ResponseCode.RES_SUCCESS, result);
    }

    /** Runs on the main thread when the answer is given, before the callback. */
    protected void onAnswer(int code, T result) {
    }

    private void answer() {
        if (aborted || answered) return;
        answered = true;
        onAnswer(code, result);
        deliver();
    }

    private void deliver() {
        if (callback == null) return;
        if (code == ResponseCode.RES_SUCCESS) callback.onSuccess(result);
        else callback.onFailed(code);
    }

    @Override
    public void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        if (answered) handler.post(this::deliver);
    }

    @Override
    public boolean abort() {
        if (answered || aborted) return false;
        aborted = true;
        handler.removeCallbacks(answer);
        return true;
    }
}
