/*
 * Web-view discovery page that loads a fixed home URL behind a loading cover and sends the access
 * token with an identity type as extra headers.
 */
package com.cydalio.erp.cucc.erp.fragment;

import android.text.TextUtils;

import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

import java.util.HashMap;

/**
 * 类描述 ：发现页面
 */
public class FindFragment extends BaseWebViewFragment {
    @Override
    public String getFragmentName() {
        return FindFragment.class.getSimpleName();
    }

    @Override
    public boolean isInternalUserOnly() {
        // True unless the host activity marks the user as outer.
        return !activity.isOuterUser();
    }

    @Override
    public HashMap<String, String> getAdditionalHttpHeaders() {
        HashMap<String, String> headers = new HashMap<>(2);
        String accessToken = userInfo.getAccessToken();
        AbsNimLog.i(getFragmentName(), "getAdditionalHttpHeaders: ");

        if (!TextUtils.isEmpty(accessToken)) {
            //token 请求头
            headers.put("token", accessToken);

            //身份类型请求头
            TokenPayload payload = userInfo.getTokenPayload();
            if (payload != null) {
                // Set only when a token payload exists; an empty token skips both headers.
                headers.put("identityType", "1");
            }
        }

        // Returns null when no header was added, so the caller gets no map at all.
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
        return "https://www.erp-app.example";
    }

    @Override
    public boolean shouldShowLoadingCover() {
        return true;
    }

}
