/*
 * Web-view address book page that loads a fixed home URL behind a loading cover and sends the
 * access token and an identity type as extra request headers.
 */
package com.cydalio.erp.cucc.erp.fragment;

import android.text.TextUtils;

import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

import java.util.HashMap;

/**
 * 类描述 ：通讯录页面
 */
public class AddressBookFragment extends BaseWebViewFragment {
    @Override
    public String getFragmentName() {
        return AddressBookFragment.class.getSimpleName();
    }

    @Override
    public boolean isInternalUserOnly() {
        // True unless the host activity reports an outer user.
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
                // Added only when a token payload exists; the value is fixed at "2" here, while
                // ApplicationFragment and FindFragment send "1".
                headers.put("identityType", "2");
            }
        }

        AbsNimLog.i(getFragmentName(), "getAdditionalHttpHeaders: identityType--> " + headers.get("identityType"));
        // With no token the map stays empty, so null is returned instead of an empty map.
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

}
