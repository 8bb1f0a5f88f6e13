/*
 * Decides at startup whether the user must log in again, and keeps the session alive by refreshing
 * the token. needUserLogin reads the saved user info JSON from preferences. When both expiry times
 * still lie ahead, it copies the values into the shared ErpUserInfoTemp and starts refreshToken. A
 * successful refresh stores the new tokens in memory and in preferences through saveLoginResult. A
 * failed refresh is retried every 5 seconds through the handler, and the third failure in a row
 * logs out and opens the login screen. Each refresh subscription is added to one
 * CompositeDisposable, which disposeRefresh clears.
 */
package com.cydalio.erp.cucc.erp.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cydalio.cucc.httprequestlib.entity.LoginResultDataContext;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.cucc.erp.activity.LoginActivity;
import com.cydalio.erp.cucc.im.DemoCache;
import com.cydalio.erp.cucc.im.login.LogoutHelper;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class LoginUtil {
    public final static LoginUtil INSTANCE = new LoginUtil();

    public static LoginUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Counts consecutive refresh failures; it is reset to 0 by a success and by the forced logout.
     */
    public int refreshFailCount;
    public Context context;
    public SPUtils spUtils;
    public ErpUserInfoTemp userInfoTemp;
    /**
     * The no-argument Handler binds to the looper of the thread that first touches INSTANCE, so
     * the delayed retries run on that thread.
     */
    public Handler handler;
    public RefreshTokenRunnable refreshTokenRunnable;
    public CompositeDisposable compositeDisposable;
    public NetWorkRequestManager netWorkRequestManager;

    public LoginUtil() {
        refreshFailCount = 0;
        userInfoTemp = ErpUserInfoTemp.getInstance();
        // The same file and key "sp_key_erp_user_info_temp" are used to read in needUserLogin and
        // to write in updateErpUserInfoTempInSP.
        spUtils = SPUtils.getInstance("CydaLioErpSP", Context.MODE_PRIVATE);
        context = DemoCache.getContext();
        netWorkRequestManager = NetWorkRequestManager.getInstance();
        handler = new Handler();
        compositeDisposable = new CompositeDisposable();
        refreshTokenRunnable = new RefreshTokenRunnable();
    }

    /**
     * Returns true when nothing is saved, when the JSON parses to null, or when either expiry,
     * compared as epoch milliseconds, is at or before now. For example, accessExpire = now - 1
     * forces a login even if the refresh token is still valid. Otherwise it returns false,
     * restores the session and starts a refresh as a side effect.
     */
    public boolean needUserLogin() {
        boolean needUserLogin = false;
        final String erpUserInfoTempInSPStr = spUtils.getString("sp_key_erp_user_info_temp", "");
        if (TextUtils.isEmpty(erpUserInfoTempInSPStr)) {
            needUserLogin = true;
        } else {
            final ErpUserInfoTemp erpUserInfoTempInSP = JSON.parseObject(erpUserInfoTempInSPStr, ErpUserInfoTemp.class);
            AbsNimLog.i("LoginUtil", "needUserLogin: erpUserInfoTempInSP--> " + erpUserInfoTempInSP);
            if (erpUserInfoTempInSP == null) {
                needUserLogin = true;
            } else {
                final long accessExpire = erpUserInfoTempInSP.getAccessExpire();
                if (accessExpire <= System.currentTimeMillis()) {
                    needUserLogin = true;
                } else {
                    final long refreshExpire = erpUserInfoTempInSP.getRefreshExpire();
                    if (refreshExpire <= System.currentTimeMillis()) {
                        needUserLogin = true;
                    } else {
                        // The restore must come before the refresh, because refreshToken reads the
                        // refresh token from userInfoTemp.
                        restoreUserInfo(erpUserInfoTempInSP);
                        refreshToken();
                    }
                }
            }
        }
        return needUserLogin;
    }

    /**
     * Does nothing until a refresh has been added. The container is cleared, not disposed, so
     * refreshes after a later login are kept.
     */
    public void disposeRefresh() {
        if (compositeDisposable != null) {
            if (compositeDisposable.size() > 0) {
                if (!compositeDisposable.isDisposed()) {
                    compositeDisposable.clear();
                }
            }
        }
    }

    /**
     * 恢复用户的账号信息
     *
     * @param erpUserInfoTempInSP SP中保存的账号信息
     */
    public void restoreUserInfo(ErpUserInfoTemp erpUserInfoTempInSP) {
        // Copies every saved field into the shared in-memory object. JWTDecode runs last, so
        // whatever it derives is taken from the restored access token.
        userInfoTemp.setUserName(erpUserInfoTempInSP.getUserName());
        userInfoTemp.setPwd(erpUserInfoTempInSP.getPwd());
        userInfoTemp.setAccessToken(erpUserInfoTempInSP.getAccessToken());
        userInfoTemp.setAccessExpire(erpUserInfoTempInSP.getAccessExpire());
        userInfoTemp.setRefreshToken(erpUserInfoTempInSP.getRefreshToken());
        userInfoTemp.setRefreshExpire(erpUserInfoTempInSP.getRefreshExpire());
        userInfoTemp.JWTDecode(erpUserInfoTempInSP.getAccessToken());
    }

    /**
     * 保存最新的账号信息
     *
     * @param loginResultDataContext 服务器返回的数据实体
     */
    public void saveLoginResult(LoginResultDataContext loginResultDataContext) {
        // Only the tokens and their expiry times are replaced; the user name and password already
        // in memory are kept. The whole object is then saved.
        userInfoTemp.setAccessToken(loginResultDataContext.getAccessToken());
        userInfoTemp.setAccessExpire(loginResultDataContext.getAccessExpire());
        userInfoTemp.setRefreshToken(loginResultDataContext.getRefreshToken());
        userInfoTemp.setRefreshExpire(loginResultDataContext.getRefreshExpire());
        userInfoTemp.JWTDecode(loginResultDataContext.getAccessToken());
        updateErpUserInfoTempInSP(userInfoTemp);
    }

    /**
     * 本地存储最新的账号信息到SP中
     *
     * @param newErpUserInfoTemp 最新的用户信息模板化数据
     */
    public final void updateErpUserInfoTempInSP(ErpUserInfoTemp newErpUserInfoTemp) {
        AbsNimLog.i("LoginUtil", "updateErpUserInfoTempInSP: newErpUserInfoTemp--> " + newErpUserInfoTemp);
        // Serialized with fastjson under the key that needUserLogin reads, so the next start sees
        // these values. put uses apply, so the disk write is asynchronous.
        final String newErpUserInfoTempJson = JSON.toJSONString(newErpUserInfoTemp);
        spUtils.put("sp_key_erp_user_info_temp", newErpUserInfoTempJson);
    }

    /**
     * 刷新token
     */
    public void refreshToken() {
        // The refresh token is read when each call starts, so a retry uses whatever token the last
        // success stored.
        final String refreshToken = userInfoTemp.getRefreshToken();
        final Disposable refreshTokenSubscribe = netWorkRequestManager.getJsonRequest().refreshToken(refreshToken)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(loginResultDataContext -> {
                    AbsNimLog.i("LoginUtil", "refreshTokenDelayed: RefreshToken success");
                    refreshFailCount = 0;
                    saveLoginResult(loginResultDataContext);
                }, throwable -> {
                    AbsNimLog.e("LoginUtil", "refreshTokenDelayed: RefreshToken failed");
                    ++refreshFailCount;
                    // For example, the first and second failures bring the count to 1 and 2 and
                    // each schedules a retry after 5000 ms. The third failure reaches 3 and forces
                    // a logout instead.
                    if (refreshFailCount >= 3) {
                        showToast("请重新登录以更新您的信息");
                        LogoutHelper.logout();
                        Intent intent = new Intent(context, LoginActivity.class);
                        // The flag lets the login screen start from the context DemoCache returns,
                        // which may not be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        // Keeps only LoginActivity instances among the tracked activities.
                        ActivityStackUtil.getInstance().finishOthers(LoginActivity.class);
                        refreshFailCount = 0;
                        // No retry is posted on this path, so refreshing stops until refreshToken
                        // is called again.
                        disposeRefresh();
                    } else {
                        AbsNimLog.e("LoginUtil", "refreshTokenNow: Failed to refresh token last time, will refresh again after fixed time.");
                        // Every retry posts the same runnable, and each retry adds a new
                        // subscription to compositeDisposable.
                        handler.postDelayed(refreshTokenRunnable, 5000);
                    }
                });
        compositeDisposable.add(refreshTokenSubscribe);
    }

    /**
     * An inner class, so run() calls refreshToken on the enclosing LoginUtil.
     */
    public class RefreshTokenRunnable implements Runnable {

        @Override
        public void run() {
            refreshToken();
        }
    }

    public final void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
