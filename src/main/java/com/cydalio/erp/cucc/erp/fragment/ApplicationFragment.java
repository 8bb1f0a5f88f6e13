/*
 * Web-view applications page that loads a fixed home URL behind a loading cover and adds token and
 * identity-type headers. It can also pass the unread count into the loaded page through a
 * JavaScript call.
 */
package com.cydalio.erp.cucc.erp.fragment;

import android.text.TextUtils;

import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

import java.util.HashMap;

/**
 * 类描述 ：应用页面
 */
public class ApplicationFragment extends BaseWebViewFragment {

    @Override
    public String getFragmentName() {
        return ApplicationFragment.class.getSimpleName();
    }

    @Override
    public boolean isInternalUserOnly() {
        return !activity.isOuterUser();
    }

    @Override
    public HashMap<String, String> getAdditionalHttpHeaders() {
        HashMap<String, String> headers = new HashMap<>(2);
        String accessToken = userInfo.getAccessToken();
        // Logs only whether a token exists, not the token itself.
        AbsNimLog.i(getFragmentName(), "getAdditionalHttpHeaders: hasAccessToken--> " + !TextUtils.isEmpty(accessToken));

        if (!TextUtils.isEmpty(accessToken)) {
            //token 请求头
            headers.put("token", accessToken);

            //身份类型请求头
            TokenPayload payload = userInfo.getTokenPayload();
            if (payload != null) {
                // Added only when a token payload exists; the value does not depend on what the
                // payload contains.
                headers.put("identityType", "1");
            }
        }

        AbsNimLog.i(getFragmentName(), "getAdditionalHttpHeaders: identityType--> " + headers.get("identityType"));

        // Null rather than an empty map when there is no token.
        return headers.isEmpty() ? null : headers;
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListeners() {

    }

    @Override
    public String getHomePageUrl() {
        return "https://m.erp-app.example";
    }

    @Override
    public boolean shouldShowLoadingCover() {
        return true;
    }

    public void notifyRecentSessionUpdated(int unreadNum){
        String methodName = "jyCallback_DidUpdateRecentSession";
        // The count is passed as a quoted string, so 5 becomes
        // jyCallback_DidUpdateRecentSession('5').
        String func= methodName + "('" + unreadNum + "')";
        executeJSFunction(func);
    }
}
