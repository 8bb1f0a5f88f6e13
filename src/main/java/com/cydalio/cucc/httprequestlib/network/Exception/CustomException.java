/*
 * Maps a Throwable from a request to an ApiException with a string code and a display message.
 * Parse failures from Gson, org.json or android.net give 1001, and connection, unknown-host and
 * timeout failures give 1002. Retrofit HTTP errors give 1004 for status 401 and 1003 otherwise,
 * and anything else gives 1000. Only that last branch logs the original error, and the result is
 * never null.
 */
package com.cydalio.cucc.httprequestlib.network.Exception;

import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

public class CustomException {
    public static final String TAG = "CustomException";
    public static final String PARSE_ERROR = "1001";
    public static final String NETWORK_ERROR = "1002";
    public static final String HTTP_ERROR = "1003";
    public static final String HTTP_UNAUTHORIZED = "1004";
    public static final String UNKNOWN = "1000";

    public static ApiException handleException(Throwable e) {
        ApiException ex = null;
        if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            ex = new ApiException(PARSE_ERROR, "糟糕，解析数据时出错了|\u0942･ω･` )");
        } else if (e instanceof ConnectException) {
            ex = new ApiException(NETWORK_ERROR, "糟糕，连不上网了|\u0942･ω･` )");
        } else if (e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
            ex = new ApiException(NETWORK_ERROR, "糟糕，服务器打瞌睡了|\u0942･ω･` )");
        } else if (e instanceof HttpException) {
            int code = ((HttpException) e).code();
            // For example, a 401 becomes HTTP_UNAUTHORIZED with a re-login message, while a 500
            // becomes HTTP_ERROR with the exception's own message embedded.
            if (code == 401) {
                ex = new ApiException(HTTP_UNAUTHORIZED, "登录已过期，请重新登录|\u0942･ω･` )");
            } else {
                ex = new ApiException(HTTP_ERROR, "糟糕，出错了" + e.getMessage
                        () + "|\u0942･ω･` )");
            }
        } else {
            AbsNimLog.e(TAG, "handleException: ", e);
            // A null input also lands here, since instanceof is false for null; the message then
            // drops the detail part.
            ex = new ApiException(
                    UNKNOWN, "糟糕，出错了" + (e == null ? "" : "：" + e.getMessage()) + "|\u0942･ω･` )");
        }
        return ex;
    }

}
