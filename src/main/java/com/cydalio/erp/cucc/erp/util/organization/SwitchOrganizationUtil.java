/*
 * Keeps one shared list of the organizations (tenants) the signed-in user can switch between, and
 * switches the session to another one over the network. The list is built from the cached token
 * payload: the active tenant comes first, followed by the entries decoded from its otherTenant
 * JSON. init must run first, because it supplies the Context, the list and the container for
 * subscriptions. switchOrganization checks a choice against that state and passes a valid tenant
 * id to switchTenant, which saves the new login result, rebuilds the list and then notifies the
 * listener.
 */
package com.cydalio.erp.cucc.erp.util.organization;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.Organization;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.cucc.erp.util.LoginUtil;
import com.netease.nim.uikit.common.ui.dialog.EasyProgressDialog;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/*
 * 切换组织工具类
 */
public class SwitchOrganizationUtil {
    /**
     * Used to build the progress dialog; it stays null until init, and switchOrganization checks
     * for that.
     */
    public Context context;
    public ArrayList<Organization> organizations;
    /**
     * Built from the token payload's own tenant fields and compared by tenant id to reject a
     * switch to the tenant already in use.
     */
    public Organization currentOrganization;
    /**
     * Holds in-flight switch requests so clearDisposables can cancel them.
     */
    public CompositeDisposable disposables;
    public EasyProgressDialog progressDialog;

    public static final SwitchOrganizationUtil instance = new SwitchOrganizationUtil();
    public static SwitchOrganizationUtil getInstance(){
        return instance;
    }

    public void init(Context context){
        this.context = context;
        organizations = new ArrayList<>();
        disposables = new CompositeDisposable();
        // Fills the list at once so getOrganizations and switchOrganization can use it right after
        // init.
        loadOrganizations();
    }

    public void clearDisposables(){
        // A disposed CompositeDisposable would immediately dispose anything added later, so a
        // fresh one replaces it; an empty container is left as it is.
        if (disposables != null && disposables.size() > 0 && !disposables.isDisposed()) {
            disposables.dispose();
            disposables = new CompositeDisposable();
        }
    }

    /**
     * Needs organizations to exist already, so it can only run after init. With no token payload
     * the list ends up empty and currentOrganization keeps its previous value.
     */
    public void loadOrganizations(){
        organizations.clear();
        TokenPayload tokenPayload = ErpUserInfoTemp.getInstance().getTokenPayload();
        if (tokenPayload != null){
            currentOrganization = new Organization();
            currentOrganization.setTenantId(tokenPayload.getTenantId());
            currentOrganization.setTenantName(tokenPayload.getTenantName());
            currentOrganization.setTenantCode(tokenPayload.getTenantCode());
            currentOrganization.setTenantCategoryCode(tokenPayload.getTenantCategoryCode());

            // Added first, so index 0 holds the active tenant whenever a payload exists.
            organizations.add(currentOrganization);
            String otherTenants = tokenPayload.getOtherTenant();
            if (!TextUtils.isEmpty(otherTenants)){
                List<Organization> organizationList = JSON.parseArray(otherTenants, Organization.class);
                if (organizationList != null){
                    // Appended without removing duplicates, so the list reflects whatever
                    // otherTenant contains.
                    organizations.addAll(organizationList);
                }
            }
        }

    }

    /**
     * 切换当前组织
     */
    public void switchOrganization(Organization organization, final OnSwitchOrganizationListener onSwitchOrganizationListener) {
        // The checks run in a fixed order: null choice, then missing init, then empty list, then
        // the same tenant, then an empty id. Each failure reports a message and stops, so only a
        // choice that passes all five reaches the network. The listener must not be null.
        if (organization == null){
            onSwitchOrganizationListener.onFailure("选择的组织数据为空");
            return;
        }
        if (context == null || organizations == null){
            onSwitchOrganizationListener.onFailure("数据未初始化");
            AbsNimLog.e("SwitchOrganizationUtil","switchOrganization: you must init first");
            return;
        }
        if (organizations.isEmpty()){
            onSwitchOrganizationListener.onFailure("无法获取到您的组织列表,请稍后再试");
            return;
        }
        String tenantId = organization.getTenantId();


        // TextUtils.equals treats two nulls as equal, so a null id matches a current tenant with a
        // null id and is reported as the tenant already in use.
        if (currentOrganization != null && TextUtils.equals(currentOrganization.getTenantId(), tenantId)){
            onSwitchOrganizationListener.onFailure("您已在该组织！");
            return;
        }

        if (!TextUtils.isEmpty(tenantId)){
            switchTenant(tenantId, onSwitchOrganizationListener);
        } else {
            onSwitchOrganizationListener.onFailure("无法切换组织，因为组织ID为空");
        }
    }

    /**
     * 使用refresh_token请求切换到指定组织，成功后保存登录结果并重新加载组织列表
     * @param tenantId
     * @param onSwitchOrganizationListener
     */
    public final void switchTenant(String tenantId, final OnSwitchOrganizationListener onSwitchOrganizationListener) {
        AbsNimLog.i("SwitchOrganizationUtil","switchTenant: tenantId--> "+tenantId);
        progressDialog = new EasyProgressDialog(context);
        progressDialog.setMessage("正在为您切换组织...");
        progressDialog.show();
        // On success the steps run in order: save the login result, dismiss the dialog, rebuild
        // the list, then call onSuccess, so the listener already sees the refreshed list.
        Disposable disposable = NetWorkRequestManager.getInstance().getJsonRequest()
                .switchTenant(ErpUserInfoTemp.getInstance().getRefreshToken(), tenantId)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(loginResult -> {
                    LoginUtil.getInstance().saveLoginResult(loginResult);
                    progressDialog.dismiss();
                    loadOrganizations();
                    onSwitchOrganizationListener.onSuccess();
                }, new HttpHelper.HttpErrorConsumer(message -> {
                    progressDialog.dismiss();
                    onSwitchOrganizationListener.onFailure(message);
                }));
        disposables.add(disposable);
    }

    public ArrayList<Organization> getOrganizations() {
        // Creates an empty list when init has not run, so callers never receive null.
        if (organizations == null){
            organizations = new ArrayList<>();
        }
        return organizations;
    }

    public interface OnSwitchOrganizationListener {
        void onSuccess();

        /**
         * The default does nothing, so a listener may implement only onSuccess.
         */
        default void onFailure(String message) {
        }
    }
}
