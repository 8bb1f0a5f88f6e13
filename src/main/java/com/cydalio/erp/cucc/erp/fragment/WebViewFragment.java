/*
 * Shows a web page configured entirely by its arguments Bundle. "PageUrl" gives the home URL,
 * "PageTitle" turns on a toolbar, and "AdditionalHttpHeaders" supplies extra request headers, each
 * served to BaseWebViewFragment through its hooks.
 */
package com.cydalio.erp.cucc.erp.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cydalio.erp.cucc.erp.R;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

import java.io.Serializable;
import java.util.HashMap;

public class WebViewFragment extends BaseWebViewFragment {

    public WebViewFragment(Bundle arguments) {
        super();
        setArguments(arguments);
    }

    /**
     * Returns null when there are no arguments or no title key. initData then leaves the toolbar
     * untouched.
     */
    public final String getPageTitle() {
        String title = null;
        Bundle bundle = getArguments();
        if (bundle != null && !bundle.isEmpty()) {
            title = bundle.getString("PageTitle");
        }
        return title;
    }

    @Override
    public void handleClick(View v, int id) {
        switch (id) {
            case R.id.fl_container_base_webview:
            case R.id.fl_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public String getFragmentName() {
        return WebViewFragment.class.getSimpleName();
    }



    @Override
    public void initData() {
        String title = getPageTitle();
        if (!TextUtils.isEmpty(title)) {
            toolbarLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
            // The container becomes clickable, closing the page through onBackPressed, only when a
            // title is shown.
            containerLayout.setOnClickListener(this);
        }
    }

    @Override
    public String getHomePageUrl() {
        Bundle bundle = getArguments();
        if (bundle != null && !bundle.isEmpty()) {
            return bundle.getString("PageUrl");
        }
        // An empty string only when there are no arguments. A Bundle without "PageUrl" yields the
        // null from getString.
        return "";
    }

    @Override
    public HashMap<String, String> getAdditionalHttpHeaders() {
        Bundle bundle = getArguments();
        if (bundle != null && !bundle.isEmpty()) {
            Serializable serializable = bundle.getSerializable("AdditionalHttpHeaders");
            // Only a HashMap value is returned; its entries are cast to String pairs without
            // checking. Any other stored type gives null.
            if (serializable != null && serializable instanceof HashMap) {
                return (HashMap<String, String>) serializable;
            }
        }
        return null;
    }

    @Override
    public boolean onBackPressed() {
        AbsNimLog.i("WebViewFragment", "onBackKeyPressed: ");
        // Goes back in web history unless the current URL equals the home URL; there, or with no
        // history, the fragment removes itself. For home → A → B, back shows A, then home, then
        // closes. The back press is always consumed.
        if (webView.canGoBack()) {
            if (!TextUtils.equals(currentUrl, getHomePageUrl())) {
                webView.goBack();
            }else {
                activity.removeFragment(this);
            }

        } else {
            activity.removeFragment(this);
        }
        return true;
    }

    @Override
    public void setListeners() {
    }

}
