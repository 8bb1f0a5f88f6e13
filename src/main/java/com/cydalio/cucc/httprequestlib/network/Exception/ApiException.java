/*
 * Checked exception for a failed request that holds a string error code and a user-facing message;
 * the message also becomes getMessage().
 */
package com.cydalio.cucc.httprequestlib.network.Exception;

/**
 * 网络请求异常：服务器或本地的错误码，以及显示给用户的提示
 */
public class ApiException extends Exception {
    private final String code;
    private final String displayMessage;

    public ApiException(String code, String displayMessage) {
        super(displayMessage);
        this.code = code;
        this.displayMessage = displayMessage;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }
}
