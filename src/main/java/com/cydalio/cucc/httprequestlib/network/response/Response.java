/*
 * Wraps one server reply as a status, ErrorCode with its Code and Message, plus a typed
 * DataContext payload. ResponseTransformer.ResponseFunction treats Code "0" as success and emits
 * DataContext, and turns any other code into an ApiException that carries Code and Message.
 */
package com.cydalio.cucc.httprequestlib.network.response;

import java.io.Serializable;

public class Response<T> implements Serializable {

    public ErrorCode ErrorCode;
    public T DataContext;

    public T getDataContext() {
        return DataContext;
    }

    public Response<T>.ErrorCode getErrorCode() {
        return ErrorCode;
    }

    public void setDataContext(T dataContext) {
        DataContext = dataContext;
    }

    public void setErrorCode(Response<T>.ErrorCode errorCode) {
        ErrorCode = errorCode;
    }

    @Override
    public String toString() {
        return "Response{" +
                "ErrorCode=" + ErrorCode +
                ", DataContext=" + DataContext +
                '}';
    }

    /**
     * ErrorCode is an inner, non-static class, so creating one outside a Response needs an
     * enclosing instance, as in response.new ErrorCode().
     */
    public class ErrorCode {
        public String Code;
        public String Message;

        public String getCode() {
            return Code;
        }

        public String getMessage() {
            return Message;
        }

        public void setCode(String code) {
            Code = code;
        }

        public void setMessage(String message) {
            Message = message;
        }

        @Override
        public String toString() {
            return "ErrorCode{" +
                    "Code='" + Code + '\'' +
                    ", Message='" + Message + '\'' +
                    '}';
        }
    }

}
