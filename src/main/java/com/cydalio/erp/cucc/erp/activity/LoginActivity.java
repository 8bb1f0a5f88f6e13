/*
 * Drives the login screen: it restores saved credentials, loads a captcha image tied to a random
 * guid, validates the three inputs and submits them through the inherited login call, then stores
 * the result and requests the NetEase account info. On setup it also asks the server for a newer
 * version; if there is one, an update dialog can download the APK on a background thread, report
 * progress through progressHandler, resume from a saved offset, and install it once unknown-source
 * installs are allowed. When started with the KICK_OUT extra, it clears the temporary user info
 * and shows which platform took over the session.
 */
package com.cydalio.erp.cucc.erp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.cydalio.cucc.httprequestlib.R;
import com.cydalio.cucc.httprequestlib.entity.LoginRequestInput;
import com.cydalio.cucc.httprequestlib.entity.UpdateMessage;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.erp.cucc.erp.constants.ErpConstants;
import com.cydalio.erp.cucc.erp.glide.GlideApp;
import com.cydalio.erp.cucc.erp.util.LoginUtil;
import com.cydalio.erp.cucc.erp.util.update.AppVersionUtil;
import com.cydalio.erp.cucc.erp.util.update.DownloadCallBack;
import com.cydalio.erp.cucc.erp.util.update.RetrofitHttp;
import com.cydalio.erp.cucc.erp.util.update.SPDownloadUtil;
import com.cydalio.erp.cucc.erp.util.update.TextProgressBar;
import com.cydalio.erp.cucc.erp.widget.dialog.ErpCommonDialog;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.UUID;

public class LoginActivity extends BaseLoginActivity {


    // 头部设置按钮
    public ImageView settingsView;
    // 金色登录按钮
    public Button loginButton;
    // 清除全部输入按钮（用途目前为清除已输入的用户名）
    public ImageButton clearButton;
    // 显示输入密码按钮
    public CheckBox showPasswordCheckBox;
    // 验证码图片
    public ImageView captchaImage;
    // 记住密码复选框
    public CheckBox rememberPwdCheckBox;
    // 忘记密码view
    public TextView forgetPwdView;
    // 用户名输入框
    public EditText usernameEdit;
    // 密码输入框
    public EditText passwordEdit;
    // 验证码输入框
    public EditText captchaEdit;
    // 底部用户协议tv
    public TextView agreementView;
    // 验证码guid
    public String guid;

    /**
     * Opens the login screen as a normal entry, so handleKickOut does nothing.
     */
    public static void start(Context context) {
        start(context, false);
    }

    public static void start(Context context, boolean isKickout) {
        Intent intent = new Intent(context, LoginActivity.class);
        // With SINGLE_TOP plus CLEAR_TOP, a LoginActivity already in the task is reused and any
        // activities above it are finished, instead of a second login screen being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Read back by handleKickOut when the views are set up.
        intent.putExtra("KICK_OUT", isKickout);
        context.startActivity(intent);
    }

    /**
     * 检查更新.
     */
    public final void checkUpdate() {
        // Sends the current version name to the update endpoint; ResponseTransformer unwraps the
        // result, the schedulers apply threading, and the subscription is kept in disposables.
        Disposable subscribe = requestManager.getJsonRequest().getUpCode(AppVersionUtil.getInstance().getVersionName(this))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<UpdateMessage>() {
                    @Override
                    public void accept(UpdateMessage updateMessage) {
                        if (updateMessage == null) return;
                        Log.i("TAG", updateMessage.toString());
                        String appVersion = updateMessage.getVersion();
                        // The dots are stripped before parsing, e.g. "2.1.0" becomes "210" and
                        // then 210, which is compared with the installed version code; only a
                        // larger number opens the dialog.
                        String versionDigits = appVersion.replace(".", "");
                        Log.i("TAG", appVersion + "");
                        int version = Integer.parseInt(versionDigits);
                        if (version > AppVersionUtil.getInstance().getVersionCode(LoginActivity.this)) {
                            // These three fields are read by showUpdateDialog and the download
                            // steps, so they are set before the dialog is shown.
                            updateDescription = updateMessage.getDescription();
                            apkUrl = updateMessage.getApkUrl();
                            updateConstraint = updateMessage.isIs_constraint();
                            showUpdateDialog();
                        }

                    }
                }, new HttpHelper.HttpErrorConsumer(error -> {
                    // An error with exactly this text is dropped without a toast or log; any other
                    // message is shown to the user.
                    if (error.equals("发生错误:item is null")) return;
                    showLongToast(error);
                    Log.i("TAG", error);
                }));
        disposables.add(subscribe);
    }


    /**
     * 更新管理类
     */
    //更新对话框
    public AlertDialog updateDialog;
    //对话框提醒内容
    public String updateDescription;
    //APK下载的链接
    public String apkUrl;
    //是否强制update
    public boolean updateConstraint;
    //文本进度条
    public TextProgressBar progressBar;
    //下载的apk
    public File apkFile;
    //下载线程
    public Thread downloadThread;
    //已经下载完成的字节数
    public long downloadedLength;


    /**
     * 安装程序
     */
    public final void installApk() {
        // From Android O on, an install needs the per-app unknown-sources permission; without it
        // the settings page opens instead, and the install has to be started again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (canRequestInstallPackages(context)) {
                AppVersionUtil.getInstance().installApk(apkFile, LoginActivity.this);
                // The update dialog closes only after the install is handed off.
                updateDialog.dismiss();
            } else  {
                openUnknownSourceSettings(context);
            }
        } else {
            AppVersionUtil.getInstance().installApk(apkFile, LoginActivity.this);
            updateDialog.dismiss();
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    public final boolean canRequestInstallPackages(Context context) {
        // With no context nothing can be checked, so the answer is false.
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        return packageManager.canRequestPackageInstalls();
    }

    /**
     * 打开未知应用安装权限
     */


    public final void openUnknownSourceSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        // The package: URI points the settings page at this app's own entry.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        } else {
            intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
        }
        context.startActivity(intent);
        // The update dialog is closed here, so after returning from settings a new update dialog
        // is needed to try again, for example through the checkUpdate in onResume.
        updateDialog.dismiss();
        Toast.makeText(context,"请打开未知应用安装权限", Toast.LENGTH_SHORT).show();

    }



    /**
     * 处理下载进度消息
     */
    @SuppressLint("HandlerLeak")
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages with what 10 are handled; prepareDownload's onProgress sends those
            // with the percent in arg1.
            if (msg.what == 10) {//判断标志位
                int progress = msg.arg1;//获取传入的int值
                // The setProgress call right after sets the absolute value, so the bar ends at the
                // reported progress.
                progressBar.incrementProgressBy(1);
                progressBar.setProgress(progress);
            }
        }
    };


    /**
     * 登录.
     */
    public final void login() {
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String captcha = captchaEdit.getText().toString();

        if (TextUtils.isEmpty(username)) {
            usernameEdit.requestFocus();
            showShortToast("请输入用户名");
            return;
        }
        // The username is saved before the password and captcha checks, so it is remembered even
        // when those fail.
        spUtils.put("sp_key_erp_login_user_name", username);

        if (TextUtils.isEmpty(password)) {
            passwordEdit.requestFocus();
            showShortToast("请输入密码");
            return;
        }

        if (TextUtils.isEmpty(captcha)) {
            captchaEdit.requestFocus();
            showShortToast("请输入验证码");
            return;
        }

        LoginRequestInput loginRequestInput = new LoginRequestInput();
        loginRequestInput.setUserName(username);
        loginRequestInput.setPassword(password);
        loginRequestInput.setImgCode(captcha);
        // The guid must be the one the current captcha image was requested with; refreshCaptcha
        // replaces it on every call.
        loginRequestInput.setGuid(guid);
        // On success: the password is stored only if remember is checked, the credentials are
        // copied into userInfo, the login result is saved, and then the NetEase account is
        // requested.
        login(loginRequestInput, loginResultDataContext -> {

            if (rememberPwdCheckBox.isChecked()) {
                // The key includes the username, so each account keeps its own saved password, and
                // initData looks it up by the restored name.
                spUtils.put("sp_key_erp_login_pwd_" + username, password);
            }
            userInfo.setUserName(username);
            userInfo.setPwd(password);

            AbsNimLog.i("LoginActivity", "login: ");

            LoginUtil.getInstance().saveLoginResult(loginResultDataContext);

            requestNeteaseAccountInfo();
        }, new HttpHelper.HttpErrorConsumer(error -> {
            showLongToast(error);
            // 登录失败执行验证码相关业务,先清空输入框文本,再刷新验证码
            captchaEdit.getText().clear();
            refreshCaptcha();
        }));

    }


    /**
     * 处理被踢出逻辑.根据intent信息判断.
     */
    public final void handleKickOut() {
        // Defaults to false, so a plain start or a missing extra returns with no change.
        boolean kickOut = getIntent().getBooleanExtra("KICK_OUT", false);
        if (!kickOut) return;


        // The temporary user info is cleared before the user is told about the logout.
        spUtils.put("sp_key_erp_user_info_temp", "");

        // The client type comes from the NIM auth service; 4 and 64 both read as desktop, 16 as
        // web, 32 as server, and any other value as mobile.
        int kickOutType = NIMClient.getService(AuthService.class).getKickedClientType();

        //被踢去类型
        String kickOutPlatform;

        // 按被踢客户端类型值区分平台
        switch (kickOutType) {
            case 4:
                kickOutPlatform = "电脑端";
                break;
            case 16:
                kickOutPlatform = "网页端";
                break;
            case 32:
                kickOutPlatform = "服务端";
                break;
            case 64:
                kickOutPlatform = "电脑端";
                break;
            default:
                kickOutPlatform = "移动端";
                break;
        }

        ErpCommonDialog.Builder builder = new ErpCommonDialog.Builder(this);
        builder.setTitle(getString(R.string.the_account_exception));
        // kick_out_tips is a format string whose placeholder receives the platform name.
        builder.setContent(String.format(getString(R.string.kick_out_tips), kickOutPlatform));
        builder.setConfirmText(getString(R.string.ok));
        builder.create().show();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public boolean isStatusBarDarkFont() {
        return true;
    }

    /**
     * 刷新验证码
     */
    public final void refreshCaptcha() {

        // A fresh guid each time ties the next image to the next login request, so the previous
        // captcha is no longer the one login sends.
        guid = UUID.randomUUID().toString();

        // The width, height and font size are passed to the image request as given.
        Disposable subscribe = requestManager.getCommonRequest()
                .requestImgValidateCode(guid, 100, 32, 18.0F)
                .flatMap(body -> Observable.fromArray(body.bytes()))
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(bytes -> {

                    GlideApp.with(this)
                            .asDrawable()
                            .load(bytes)
                            .transition(DrawableTransitionOptions.withCrossFade(300)).into(captchaImage);

                    // 清空验证码输入框
                    captchaEdit.getText().clear();

                }, new HttpHelper.HttpErrorConsumer(this::showShortToast));

        disposables.add(subscribe);
    }

    /**
     * 有更新需要加载更新对话框显示.
     */
    public final void showUpdateDialog() {
        // Builds the dialog from dialog_radar_update and stores its bar in progressBar for
        // progressHandler. The dialog is kept in updateDialog so the install, settings and error
        // paths can dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        // 获取自定义布局view
        View v = View.inflate(LoginActivity.this, R.layout.dialog_radar_update, null);
        // 关闭按钮
        ImageView close = v.findViewById(R.id.iv_close_update_dialog);
        //标题内容
        TextView tvUpdateTitle = v.findViewById(R.id.tv_update_title);
        //提示内容
        TextView tvUpdateContent = v.findViewById(R.id.tv_update_content);
        //进度条
        progressBar = v.findViewById(R.id.download_bar);

        //升级按钮
        Button downloadButton = v.findViewById(R.id.btn_download_now);
        //主标题
        tvUpdateTitle.setText("新功能上线啦");
        //提示信息内容
        tvUpdateContent.setText(updateDescription);
        //是否强制更新
        if (updateConstraint) {
            // A forced update hides the close button; with setCancelable(false) below, the dialog
            // then cannot be left without updating.
            close.setVisibility(View.GONE);
        } else {
            close.setVisibility(View.VISIBLE);
        }

        //使用viewTreeObserver注册回调接口
        progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                progressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the dialog in download mode: content and button hide and the bar shows at
                // zero, which prepareDownload may raise at once when it resumes.
                tvUpdateContent.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                tvUpdateTitle.setText("正在下载，请稍侯...");
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                //下载处理
                prepareDownload();
            }
        });

        builder.setView(v);
        builder.setCancelable(false);
        updateDialog = builder.create();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloads are cancelled through RetrofitHttp before the dialog closes.
                RetrofitHttp.getInstance().cancelAll();
                updateDialog.dismiss();

            }
        });

        // The transparent window background lets the layout's own background show.
        updateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        updateDialog.show();
        //获取window管理器
        WindowManager windowManager = LoginActivity.this.getWindowManager();
        // The attributes are read after show(); the size is then set to 75% of the screen each
        // way, e.g. 1080x1920 pixels gives 810x1440.
        WindowManager.LayoutParams layoutParams = updateDialog.getWindow().getAttributes();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        //调整dialog背景大小
        layoutParams.width = (int) (width * 0.75);
        layoutParams.height = (int) (height * 0.75);
        updateDialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * 是否需要加载下载逻辑.
     */
    public final void prepareDownload() {
        // The file name is the part of the URL after the last slash, e.g. .../files/erp.apk is
        // saved as downlaod/erp.apk under appStorageDir.
        apkFile = new File(ErpConstants.appStorageDir + "/downlaod/" + apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
        int progress = 0;
        long downloaded = 0L;
        // length() is also 0 when the file does not exist, so a first download takes this path
        // too.
        if (apkFile.length() == 0) {
            // An empty partial file holds nothing to resume from: it is downloaded again from the start
            apkFile.delete();
        }
        if (apkFile.exists()) {

            // The saved offset is stored under the URL itself; 0 means nothing was recorded.
            long savedOffset = SPDownloadUtil.getInstance().getLong(apkUrl, 0);
            // Percent done against the current file size, e.g. an offset of 3,000,000 in a
            // 6,000,000-byte file gives 50.
            int savedProgress = (int) (savedOffset * 100 / apkFile.length());
            // An offset equal to the file size means the whole file was written.
            if (savedOffset == apkFile.length()) {
                // When the "update" value is 100, the complete file is deleted and the flag reset,
                // so the APK downloads again from zero; otherwise the finished file is installed
                // at once with no new download.
                if (SPDownloadUtil.getInstance().getLong("update", 0) == 100) {
                    apkFile.delete();
                    SPDownloadUtil.getInstance().saveLong("update", 0);
                } else {
                    installApk();
                    return;
                }

            } else {
                // A partial file resumes from the saved offset.
                progress = savedProgress;
                downloaded = savedOffset;
            }

        }
        // The thread below reads downloadedLength as its start offset.
        downloadedLength = downloaded;
        progressBar.setProgress(progress);
        downloadThread = new Thread() {
            @Override
            public void run() {
                // The file name passed here is the same last URL segment used for apkFile.
                RetrofitHttp.getInstance().download(downloadedLength, apkUrl, apkUrl.substring(apkUrl.lastIndexOf('/') + 1), new DownloadCallBack() {
                    @Override
                    public void onCompleted() {
                        Log.d("LoginActivity", "下载完成");
                        // Posted to the main thread because installApk touches the dialog and
                        // starts activities.
                        runOnUiThread(LoginActivity.this::installApk);
                    }

                    @Override
                    public void onError(String error) {
                        Log.d("LoginActivity", "下载发生错误--" + error);
                        // The dialog comes back with its download button, so the download can be tried again
                        runOnUiThread(() -> {
                            showLongToast("下载失败，请重试");
                            updateDialog.dismiss();
                            showUpdateDialog();
                        });
                    }

                    @Override
                    public void onProgress(int progress) {
                        // Progress goes through progressHandler so the bar is updated on the main
                        // thread.
                        Message message = new Message();
                        message.what = 10;
                        message.arg1 = progress;
                        progressHandler.sendMessage(message);
                    }
                });

            }
        };
        downloadThread.start();
    }


    @Override
    public void initData() {
        // Restores the last username, and the password saved for that exact name only when the
        // remember flag was checked.
        String userName = spUtils.getString("sp_key_erp_login_user_name", "");
        usernameEdit.setText(userName);
        boolean isRemember = spUtils.getBoolean("sp_key_erp_is_remember_pwd_checked", false);
        rememberPwdCheckBox.setChecked(isRemember);
        if (isRemember) {
            String pwd = spUtils.getString("sp_key_erp_login_pwd_" + userName, "");
            passwordEdit.setText(pwd);
        }

        // Loads a first captcha so guid is set before any login attempt.
        refreshCaptcha();

    }

    @Override
    public void initView() {
        // Runs before the views are looked up, since it uses only the intent and a dialog.
        handleKickOut();


        settingsView = findViewById(R.id.iv_open_setting);
        loginButton = findViewById(R.id.btn_login);
        clearButton = findViewById(R.id.ib_clear_account);
        showPasswordCheckBox = findViewById(R.id.cb_show_pwd);
        captchaImage = findViewById(R.id.iv_captcha);
        rememberPwdCheckBox = findViewById(R.id.cb_remember_pwd);
        forgetPwdView = findViewById(R.id.tv_forget_pwd);
        usernameEdit = findViewById(R.id.et_account);
        passwordEdit = findViewById(R.id.et_password);
        captchaEdit = findViewById(R.id.et_captcha);
        agreementView = findViewById(R.id.tv_agreement);

        // The first update check happens here; onResume adds the later ones.
        checkUpdate();

    }

    @Override
    public void onBackPressed() {
        exitOnBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips while initialized is true, while the app is in the background, or while the update
        // dialog is showing; the flag is reset afterwards, so every later resume checks again.
        if (!initialized && isAppForeground() && (updateDialog == null || !updateDialog.isShowing())) {
            checkUpdate();
        }
        initialized = false;
    }

    @Override
    public void initListeners() {
        settingsView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        captchaImage.setOnClickListener(this);
        rememberPwdCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> spUtils.put("sp_key_erp_is_remember_pwd_checked", isChecked));
        // 显示输入密码属性监听
        showPasswordCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // HideReturns shows the password as plain text, Password masks it.
            passwordEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
            // The caret is put back at the end of the text after the switch.
            passwordEdit.setSelection(passwordEdit.length());
        });

        agreementView.setOnClickListener(this);


    }

    @Override
    public void onViewClicked(View view, int viewId) {
        // Settings, forgot-password and agreement only show a toast; login, clear and captcha
        // refresh do real work.
        switch (viewId) {
            case R.id.iv_open_setting:
                showShortToast("设置");
                break;
            case R.id.ib_clear_account:
                // 点击清空用户名
                usernameEdit.getText().clear();
                break;
            case R.id.iv_captcha:
                // 刷新验证码
                refreshCaptcha();
                break;
            case R.id.tv_forget_pwd:
                showShortToast("忘记密码");
                break;
            case R.id.tv_agreement:
                showShortToast("用户协议");
                break;
            case R.id.btn_login:
                //登录操作
                login();
                break;
            default:
                // Any other id is a view sent to this handler but not matched here; it is only
                // logged.
                AbsNimLog.e("LoginActivity", "onClick: error click event,viewId == " + viewId);
                break;
        }

    }
}
