/*
 * Holds process-wide Retrofit instances and the Request service proxies built from them. init must
 * run before either getter: it builds two Retrofit instances on one OkHttpClient and base URL.
 * Both adapt calls to RxJava2 Observables, and only the JSON one adds a Gson converter. The
 * getters create their proxy on first use and cache it in a static field. getJsonRequestBody
 * serialises an object with the shared Gson, which getInstance creates, into an application/json
 * body for @Body parameters such as login's.
 */
package com.cydalio.cucc.httprequestlib.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydalio.cucc.httprequestlib.network.request.Request;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetWorkRequestManager {
    public final static String TAG = "NetWorkRequestManager";
    /**
     * Cached proxies, volatile so that a proxy built on one thread is seen by others.
     */
    public volatile static Request jsonRequest;
    public volatile static Request commonRequest;
    /**
     * Assigned only by init and read by the getters without a check, so init has to come first.
     */
    public static Retrofit jsonRetrofit;
    public static Retrofit commonRetrofit;
    public static NetWorkRequestManager mInstance;
    public static Gson mGson;

    /**
     * Double-checked creation under the class lock, so concurrent first calls build one instance
     * and one Gson.
     */
    public static NetWorkRequestManager getInstance() {
        if (mInstance == null) {
            synchronized (NetWorkRequestManager.class) {
                if (mInstance == null) {
                    mGson = new Gson();
                    mInstance = new NetWorkRequestManager();
                }
            }
        }
        return mInstance;
    }

    public Request getCommonRequest() {
        if (commonRequest == null) {
            synchronized (Request.class) {
                commonRequest = commonRetrofit.create(Request.class);
            }
        }
        return commonRequest;
    }

    public Request getJsonRequest() {
        if (jsonRequest == null) {
            synchronized (Request.class) {
                jsonRequest = jsonRetrofit.create(Request.class);
            }
        }
        return jsonRequest;
    }

    /**
     * A failed or empty serialisation becomes an empty string rather than null, so a body is
     * always created and only its length is logged. For example, a null object serialises to
     * "null" under Gson and is sent as that text.
     */
    public RequestBody getJsonRequestBody(Object object) {
        String jsonParamStr = null;
        try {
            jsonParamStr = mGson.toJson(object);
        } catch (Exception e) {
            AbsNimLog.e(TAG, "getJsonRequestBody: ", e);
        }
        if (TextUtils.isEmpty(jsonParamStr)) {
            jsonParamStr = "";
        }
        // The body may carry login credentials, so only its size is logged
        AbsNimLog.i(TAG, "getJsonRequestBody: jsonParamStr length--> " + jsonParamStr.length());
        return RequestBody.create(jsonParamStr, MediaType.parse("application/json; charset=utf-8"));
    }

    public void init() {
        // The API base URL: the product host unless the setting erp.api.host points elsewhere
        String host = System.getProperty("erp.api.host", Request.HOST);
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // One client is shared by both Retrofit instances, so they use the same connection pool
        // and settings.
        OkHttpClient httpClient = new OkHttpClient.Builder().build();
        /**
         * json类型
         */
        Retrofit.Builder jsonRetrofitBuilder = new Retrofit.Builder();
        jsonRetrofitBuilder.client(httpClient);
        // Endpoint suffixes have no leading slash and resolve below the base path. For example,
        // "auth/Login" on the product host becomes .../interfaceApi/auth/Login.
        jsonRetrofitBuilder.baseUrl(host);
        jsonRetrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        // Only this instance converts request and response bodies with Gson.
        jsonRetrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        jsonRetrofit = jsonRetrofitBuilder.build();
        /**
         * 表单类型
         */
        Retrofit.Builder commonRetrofitBuilder = new Retrofit.Builder();
        commonRetrofitBuilder.client(httpClient);
        commonRetrofitBuilder.baseUrl(host);
        commonRetrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        commonRetrofit = commonRetrofitBuilder.build();
    }
}
