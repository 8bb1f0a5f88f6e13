/*
 * Turns a failed request's Throwable into one user-facing tip and passes it to a listener.
 * HttpErrorConsumer wraps that routine so it can serve as the error callback of an RxJava
 * subscribe. An ApiException supplies its own display message. Any other Throwable is reported
 * through its message, with a fallback text, and a null Throwable gets a fixed text.
 */
package com.cydalio.cucc.httprequestlib.httphelper;

import android.text.TextUtils;

import com.cydalio.cucc.httprequestlib.network.Exception.ApiException;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

import io.reactivex.functions.Consumer;

public class HttpHelper {
    /**
     * 网络请求错误监听器
     */
    public interface OnErrorTipListener {
        /**
         * 错误监听
         */
        void onErrorTip(String errorInfo);
    }

    /**
     * Keeps the listener given at construction and forwards every error the stream delivers to
     * dealNetworkRequestError; with a null listener, non-null errors are only logged.
     */
    public static class HttpErrorConsumer implements Consumer<Throwable> {
        public OnErrorTipListener listener;

        public HttpErrorConsumer(OnErrorTipListener listener) {
            this.listener = listener;
        }

        @Override
        public void accept(Throwable throwable) throws Exception {
            dealNetworkRequestError(throwable, listener);
        }
    }

    public static final String TAG = "HttpHelper";
    public static final HttpHelper INSTANCE = new HttpHelper();

    public static HttpHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Picks one tip per error. An ApiException's display message is passed on only when non-empty,
     * so an empty one yields no tip. Other errors get a prefixed message, or a generic retry text
     * when the message is empty. Each non-null error is logged after the tip, and a null listener
     * is tolerated in every branch.
     */
    public static void dealNetworkRequestError(Throwable throwable, OnErrorTipListener onErrorTipListener) {
        String errorInfo;
        if (throwable != null) {
            if (throwable instanceof ApiException) {
                errorInfo = ((ApiException) throwable).getDisplayMessage();
                if (!TextUtils.isEmpty(errorInfo) && onErrorTipListener != null) {
                    onErrorTipListener.onErrorTip(errorInfo);
                }
            } else {
                errorInfo = throwable.getMessage();
                if (onErrorTipListener != null) {
                    onErrorTipListener.onErrorTip(TextUtils.isEmpty(errorInfo) ? "网络请求发生错误，请稍后重试" : "发生错误:" + errorInfo);
                }
            }

            AbsNimLog.e(TAG, "dealNetworkRequestError: ", throwable);
        } else {
            if (onErrorTipListener != null) {
                onErrorTipListener.onErrorTip("发生错误，请稍后重试");
            }
        }
    }
}
