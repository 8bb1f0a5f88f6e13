/*
 * Base for login screens that chain two sign-ins: once the app's own login has succeeded, it
 * fetches the user's IM account id and token from the server, stores them in the static
 * NeteaseAccountTemp fields, and then logs in to the IM SDK through NimUIKit with them. When the
 * IM login succeeds, it saves the credentials to Preferences, applies the notification settings
 * and opens the main screen with the Intent a subclass supplies. Failures show a toast and call
 * hooks that subclasses can override. The pending loginFuture is shared by the progress dialog's
 * cancel handler, the login callbacks and onDestroy, and it is cleared whenever a login ends or is
 * cancelled.
 */
package com.cydalio.erp.cucc.erp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalio.cucc.httprequestlib.entity.LoginRequestInput;
import com.cydalio.cucc.httprequestlib.entity.LoginResultDataContext;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.NeteaseAccountTemp;
import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.im.DemoCache;
import com.cydalio.erp.cucc.im.config.preference.Preferences;
import com.cydalio.erp.cucc.im.config.preference.UserPreferences;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public abstract class BaseLoginActivity extends BaseActivity {

    private static final String TAG = "BaseLoginActivity";

    /**
     * 登陆云信SDK
     */
    public AbortableFuture<LoginInfo> loginFuture;

    /**
     * 获取网易云信账号信息
     */
    public void requestNeteaseAccountInfo() {
        // Without a user name the account lookup cannot be made, so this screen finishes and sends
        // the user back to LoginActivity to sign in again.
        if (TextUtils.isEmpty(userInfo.getUserName())) {
            showShortToast("请重新登录以更新您的信息");
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // handleResult unwraps the server response so that failures reach the error consumer, and
        // applySchedulers sets the threads. The Disposable is kept in disposables with the
        // activity's other subscriptions.
        Disposable subscription = requestManager.getJsonRequest()
                .getRelInfo(userInfo.getAccessToken(), userInfo.getUserName())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(d -> {
                    // The id and token are stored in static fields before loginNeteaseIM runs,
                    // because that method reads them from there instead of taking parameters.
                    NeteaseAccountTemp.neteaseid = d.getNeteaseid();
                    AbsNimLog.i(TAG, "requestNeteaseAccountInfo: neteaseid--> " + NeteaseAccountTemp.neteaseid);
                    NeteaseAccountTemp.neteasetoken = d.getNeteasetoken();
                    loginNeteaseIM();
                }, error -> {
                    AbsNimLog.e(TAG, "requestNeteaseAccountInfo: 获取网易云信账号信息失败");
                    AbsNimLog.e(TAG, "requestNeteaseAccountInfo: ", error);
                    // HttpHelper turns the error into a message that is shown as a long toast, and
                    // onAccountInfoFailed then lets a subclass react.
                    HttpHelper.dealNetworkRequestError(error, this::showLongToast);
                    onAccountInfoFailed();
                });

        disposables.add(subscription);
    }

    /**
     * Hook for subclasses. It is empty here, so by default a failed lookup only shows the toast.
     */
    public void onAccountInfoFailed() {
    }

    @Override
    public void onDestroy() {
        // Aborts an IM login that is still pending when the screen is destroyed. loginFuture is
        // null once a login has ended or been cancelled.
        if (loginFuture != null) {
            loginFuture.abort();
        }
        super.onDestroy();
    }


    public void goToMainActivity() {
        // getMainIntent returns null unless a subclass overrides it, so MainActivity.start
        // receives the subclass's Intent or null.
        Intent intent = getMainIntent();
        MainActivity.start(BaseLoginActivity.this, intent);
        finish();
    }

    /**
     * 返回主页面 Intent
     */
    public Intent getMainIntent() {
        return null;
    }

    /**
     * 初始化通知栏接收信息
     */
    public final void initNotificationConfig() {
        // 配置通知栏是否显示通知
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

        // 加载状态栏配置
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        // When no status-bar config has been saved yet, the default from DemoCache is used and
        // saved, so later calls read it from UserPreferences.
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = DemoCache.getNotificationConfig();
            UserPreferences.saveStatusConfig(statusBarNotificationConfig);
        }

        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }

    /**
     * Hook called after every IM login failure or exception, once the dialog is gone. It is empty
     * here.
     */
    public void onLoginFailed() {

    }

    public void loginNeteaseIM() {
        // If the dialog is cancelled while a login is pending, the login is aborted and
        // resetLoginState clears loginFuture and hides the dialog.
        DialogMaker.showProgressDialog(this, null, getString(R.string.login_ing), false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loginFuture != null) {
                    loginFuture.abort();
                    resetLoginState();
                }
            }
        }).setCanceledOnTouchOutside(false);

        LoginInfo loginInfo = new LoginInfo(NeteaseAccountTemp.neteaseid, NeteaseAccountTemp.neteasetoken);
        AbsNimLog.i(TAG, "loginNeteaseIM: loginInfo--> " + loginInfo.getAccount());
        // The future is kept so that cancel and onDestroy can abort it. Each callback below first
        // clears it through dismissProgress.
        loginFuture = NimUIKit.login(loginInfo, new RequestCallback<LoginInfo>() {

            @Override
            public void onSuccess(LoginInfo param) {
                AbsNimLog.i(TAG, "login success");
                dismissProgress(BaseLoginActivity.this);
                DemoCache.setAccount(param.getAccount());

                // The account and token returned by the SDK are saved before notifications are set
                // up and the main screen opens.
                saveLoginCredentials(BaseLoginActivity.this, param.getAccount(), param.getToken());

                // 初始化消息提醒
                initNotification(BaseLoginActivity.this);

                // 进入主界面
                goToMainActivity();
            }

            @Override
            public void onFailed(int code) {
                AbsNimLog.e(TAG, "onFailed: code--> " + code);
                dismissProgress(BaseLoginActivity.this);
                // Codes 302 and 404 get the wrong-credentials message. Any other code is shown in
                // the toast text.
                if (code == 302 || code == 404) {
                    ToastHelper.showToast(context, "账号或密码错误");
                } else {
                    ToastHelper.showToast(context, "登录失败: " + code);
                }
                onLoginFailed();
            }

            @Override
            public void onException(Throwable exception) {
                ToastHelper.showToast(context, "无效输入");
                dismissProgress(BaseLoginActivity.this);
                onLoginFailed();
            }
        });
    }

    /**
     * Ends the login state: it clears loginFuture and hides the progress dialog.
     */
    public static void dismissProgress(BaseLoginActivity loginActivity) {
        loginActivity.resetLoginState();
    }

    /**
     * Setting loginFuture to null marks that no login is pending, so a later cancel or onDestroy
     * will not abort a finished request.
     */
    public final void resetLoginState() {
        loginFuture = null;
        DialogMaker.dismissProgressDialog();
    }

    // 保存登录信息
    public static void saveLoginCredentials(BaseLoginActivity loginActivity, String account, String token) {
        loginActivity.savePreferences(account, token);
    }

    public final void savePreferences(String account, String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    public static void initNotification(BaseLoginActivity loginActivity) {
        loginActivity.initNotificationConfig();
    }

    /**
     * Sends the app-server login with inputData as the JSON body. Results go straight to the
     * caller's consumers, and the subscription is kept in disposables.
     */
    public void login(LoginRequestInput inputData, Consumer<LoginResultDataContext> onSuccessConsumer,
                      Consumer<Throwable> onErrorConsumer) {
        Disposable subscription = requestManager.getJsonRequest()
                .login(requestManager.getJsonRequestBody(inputData))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(onSuccessConsumer, onErrorConsumer);

        disposables.add(subscription);
    }
}
