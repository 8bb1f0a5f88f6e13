package com.cydalio.cucc.httprequestlib.network.response;

import com.cydalio.cucc.httprequestlib.network.Exception.ApiException;
import com.cydalio.cucc.httprequestlib.network.Exception.CustomException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

public class ResponseTransformer {

    /**
     * 处理结果
     */
    public static <T> ObservableTransformer<Response<T>, T> handleResult() {   //compose判断结果
        // ErrorResumeFunction is attached before ResponseFunction. Both constructors are private,
        // so these functions are built only here.
        return (httpResponseObservable) -> httpResponseObservable.onErrorResumeNext(new ErrorResumeFunction<T>())
                .flatMap(new ResponseFunction<T>());

    }

    /**
     * 执行请求的ResponseBody回调结果
     */
    public static class ResponseFunction<T> implements Function<Response<T>, ObservableSource<T>> {

        private ResponseFunction() {
        }

        @Override
        public ObservableSource<T> apply(Response<T> response) throws Exception {

            // A null reply is not passed on as a null item. It becomes an ApiException with code
            // "200".
            if (response == null) {
                return Observable.error(
                        new ApiException("200", "糟糕，服务器什么也没有返回|\u0942\uff65\u03c9\uff65` )")
                );
            }

            //返回码
            String code = response.getErrorCode().getCode();
            String msg = response.getErrorCode().getMessage();
            // Only the exact string "0" counts as success. Calling equals on the literal sends a
            // null code to the else branch instead of throwing.
            // A success without a payload completes without an item (RxJava 2 emits no null).
            if ("0".equals(code)) {

                return response.getDataContext() == null ? Observable.empty() : Observable.just(response.getDataContext());

            } else {

                // Every other code goes out unchanged in an ApiException, together with the
                // server's message.
                return Observable.error(new ApiException(code, msg));

            }
        }
    }


    /**
     * 异常处理
     */
    public static class ErrorResumeFunction<T> implements Function<Throwable, ObservableSource<? extends Response<T>>> {

        private ErrorResumeFunction() {
        }

        @Override
        public ObservableSource<? extends Response<T>> apply(Throwable throwable) throws Exception {
            //可能是网络问题
            //可能是服务器错误
            //可能是解析错误
            return Observable.error(CustomException.handleException(throwable));

        }
    }
}
