/*
 * Hosts the main screen: it picks the pages a user may see from the user type in the token
 * payload, swaps fragments into one container driven by the bottom tab bar, and relays events from
 * those fragments such as notification clicks, organization switches and logout. It also runs an
 * in-app update flow. checkUpdate compares the server version with the installed one,
 * showUpdateDialog builds the dialog, downloadApk resumes or restarts the download on a worker
 * thread, and installApk hands the file to the installer. For user type "2" it starts continuous
 * location, and each fix reaches onUploadCarLocation, whose server reply sets the next interval or
 * stops uploading. onActivityResult routes returns from settings, scanning and organization pages
 * to the top web view page or to the location flow, and onResume and onStop switch location
 * between foreground and background modes.
 */
package com.cydalio.erp.cucc.erp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;
import com.cydalio.cucc.httprequestlib.entity.UploadCarCoordinate;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.cucc.httprequestlib.util.NotificationHelper;
import com.cydalio.erp.cucc.erp.ERPCommonUtil;
import com.cydalio.erp.cucc.erp.activity.myinterface.OnErpMessageFragmentEventListener;
import com.cydalio.erp.cucc.erp.constants.ErpConstants;
import com.cydalio.erp.cucc.erp.fragment.AddressBookFragment;
import com.cydalio.erp.cucc.erp.fragment.ApplicationFragment;
import com.cydalio.erp.cucc.erp.fragment.BaseFragment;
import com.cydalio.erp.cucc.erp.fragment.BaseWebViewFragment;
import com.cydalio.erp.cucc.erp.fragment.ERPMessagesFragment;
import com.cydalio.erp.cucc.erp.fragment.FindFragment;
import com.cydalio.erp.cucc.erp.fragment.MessageFragment;
import com.cydalio.erp.cucc.erp.fragment.MyFragment;
import com.cydalio.erp.cucc.erp.fragment.RemindMessageFragment;
import com.cydalio.erp.cucc.erp.fragment.WebViewFragment;
import com.cydalio.erp.cucc.erp.permission.RuntimeRationale;
import com.cydalio.erp.cucc.erp.util.ActivityStackUtil;
import com.cydalio.erp.cucc.erp.util.SPUtils;
import com.cydalio.erp.cucc.erp.util.location.MapUtil;
import com.cydalio.erp.cucc.erp.util.update.AppVersionUtil;
import com.cydalio.erp.cucc.erp.util.update.DownloadCallBack;
import com.cydalio.erp.cucc.erp.util.update.RetrofitHttp;
import com.cydalio.erp.cucc.erp.util.update.SPDownloadUtil;
import com.cydalio.erp.cucc.erp.util.update.TextProgressBar;
import com.cydalio.erp.cucc.erp.widget.dialog.ErpCommonDialog;
import com.cydalio.erp.cucc.im.CUCCApplication;
import com.cydalio.erp.cucc.im.config.preference.UserPreferences;
import com.cydalio.erp.cucc.im.login.LogoutHelper;
import com.cydalio.erp.cucc.im.session.SessionHelper;
import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.netease.nim.avchatkit.constant.AVChatExtras;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.smtt.sdk.WebView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * The three interfaces make this activity the listener for the ERP message pages, the IM message
 * page and the location helper, so those pages and the helper call back into it.
 */
public class MainActivity extends BaseActivity
        implements OnErpMessageFragmentEventListener, MessageFragment.OnMessageFragmentEventListener, MapUtil.UploadCarLocationListener {

    private static final String TAG = "MainActivity";

    /**
     * Request codes for the settings pages opened while starting location upload; onActivityResult
     * answers both by calling startUploadCarLocation again.
     */
    public static final int LOCATION_PERMISSION_UPLOAD_LOCATION_REQUEST_CODE = 383;
    public static final int GPS_UPLOAD_LOCATION_REQUEST_CODE = 989;

    public RadioGroup bottomTabBar;

    /**
     * Each page field holds the instance last shown through showFragmentByClass or showFragment,
     * and null means that page has not been shown. onFragmentSwitched nulls myFragment and
     * erpMessagesFragment when they are left, so they can be opened again.
     */
    public MessageFragment messageFragment;
    public FindFragment findFragment;
    public ApplicationFragment applicationFragment;
    public AddressBookFragment addressBookFragment;
    public MyFragment myFragment;

    public ERPMessagesFragment erpMessagesFragment;
    public NotificationHelper notificationHelper;

    public LinearLayout loadingCover;
    public ProgressBar loadingProgress;
    public TextView loadingText;

    /**
     * Read by onStop: when false, going to the background shows no toast. Only
     * showRunOnBackgroundTip changes it.
     */
    public boolean showBackgroundTip = true;

    @Override
    public int getLayoutId() {
        return 2131492900;
    }

    @Override
    public void initView() {

        // Without a stored user name the screen cannot be built, so it goes to the splash screen
        // and finishes; the return keeps the view lookups and the update check from running.
        if (TextUtils.isEmpty(userInfo.getUserName())) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }

        // 设置窗口为半透明格式
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        notificationHelper = new NotificationHelper(getApplicationContext());

        // The tab bar and loading cover views are looked up once here and are then used by the
        // show and hide helpers further down.
        bottomTabBar = findViewById(R.id.bottom_tab_bar);

        loadingCover = findViewById(R.id.loading_cover_view);
        loadingText = findViewById(R.id.loading_text_view);
        loadingProgress = findViewById(R.id.loading_progress_bar);

        //这里检测更新
        checkUpdate();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        CUCCApplication application = ((CUCCApplication) getApplication());

        // The X5 web core is set up by the application object and may still be loading here; only
        // in that state is a listener registered, and the other two states are just logged.
        int x5WebViewInitStatus = application.getX5WebViewInitStatus();
        if (x5WebViewInitStatus == CUCCApplication.X5WEBVIEW_INITIALIZING) {
            application.setOnX5WebViewInitFinishListener(new CUCCApplication.OnX5WebViewInitListener() {
                @Override
                public void onX5CoreDownloadFinish() {
                    AbsNimLog.d(TAG, "X5WebView onX5CoreDownloadFinish: ");
                }

                @Override
                public void onX5CoreDownloadProgress(int progress) {
                    AbsNimLog.d(TAG, "X5WebView onX5CoreDownloadProgress: progress--> " + progress);
                }

                @Override
                public void onX5CoreInitFinished() {
                    AbsNimLog.d(TAG, "onX5CoreInitFinished: ");
                }

                @Override
                public void onX5CoreInstallFinish() {
                    AbsNimLog.d(TAG, "X5WebView onX5CoreInstallFinish: ");
                }

                @Override
                public void onX5ViewInitFailed() {
                    AbsNimLog.e(TAG, "X5WebView onX5ViewInitFailed: ");
                    runOnUiThread(() -> {
                    });
                }

                @Override
                public void onX5ViewInitSuccess() {
                    AbsNimLog.d(TAG, "X5WebView onX5ViewInitSuccess: ");

                    // Debugging is switched on from the UI thread once the core is ready, and only
                    // in debug mode on API 19 or newer.
                    runOnUiThread(() -> {
                        if (ErpConstants.debugMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            WebView.setWebContentsDebuggingEnabled(true);
                            AbsNimLog.d(TAG, "onViewInitFinished: 已开启WebView调试");
                        }
                    });
                }
            });
        } else if (x5WebViewInitStatus == CUCCApplication.X5WEBVIEW_INIT_FAILED) {
            AbsNimLog.e(TAG, "initEvent: init X5WebView failed.");
        } else {
            AbsNimLog.d(TAG, "initEvent: init X5WebView success");
        }

        initHomeFragment();
    }

    /**
     * Decides the home layout from the token user type. Type "2" starts car location upload and
     * every other type stops it. Any type other than "1" gets only the application page with the
     * tab bar hidden, and the early return skips both intent parsing and the tab listener. A
     * missing payload falls through to the full layout with tabs.
     */
    public final void initHomeFragment() {
        TokenPayload tokenPayload = userInfo.getTokenPayload();
        if (tokenPayload != null) {
            String userType = tokenPayload.getUser_Type();

            if ("2".equals(userType)) {
                startUploadCarLocation();
            } else {
                MapUtil.getInstance().stopContinueLocation();
            }

            if(!"1".equals(userType)) {
                applicationFragment = showFragmentByClass(ApplicationFragment.class);
                hideBottomTabBar();
                return;// 外部用户不能显示其他页面
            }
        }

        parseIntent();

        initBottomTabBar();
    }

    @SuppressLint("HandlerLeak")
    public Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                int current = msg.arg1;
                progressBar.incrementProgressBy(1);
                progressBar.setProgress(current);
            }
        }
    };

    /**
     * Makes sure the application page exists, so a page is showing before any tab is checked, then
     * maps each tab id to its page. Checking a tab shows that page and stores the instance in the
     * matching field; any other id changes nothing.
     */
    public final void initBottomTabBar() {
        if (applicationFragment == null) {
            applicationFragment = showFragmentByClass(ApplicationFragment.class);
        }
        // The tabs get their listener also when the application page was already shown, as for
        // an outer user who switched to an organization where they are internal
        bottomTabBar.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.tab_message:
                    messageFragment = showFragmentByClass(MessageFragment.class);
                    break;
                case R.id.tab_address_book:
                    addressBookFragment = showFragmentByClass(AddressBookFragment.class);
                    break;
                case R.id.tab_find:
                    findFragment = showFragmentByClass(FindFragment.class);
                    break;
                case R.id.tab_application:
                    applicationFragment = showFragmentByClass(ApplicationFragment.class);
                    break;
                case R.id.tab_my:
                    myFragment = showFragmentByClass(MyFragment.class);
                    break;
            }

            AbsNimLog.i(TAG, "initWithBottomBar: mTopFragment--> " + getTopFragment());
        });
    }

    /**
     * 检查更新
     */
    public final void checkUpdate() {
        // The request carries the installed version name, and the subscription is added to
        // disposables with the other requests.
        Disposable disposable = requestManager.getJsonRequest().getUpCode(AppVersionUtil.getInstance().getVersionName(this))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(message -> {
                    if (message == null) return;
                    Log.i("TAG", message.toString());
                    String version = message.getVersion();
                    // The server version becomes a number by dropping its dots and is compared
                    // with the installed version code: "2.1.0" gives 210, which against a version
                    // code of 209 opens the dialog, while a code of 210 or more does nothing.
                    String v = version.replace(".", "");
                    Log.i("TAG", "" + version);
                    if (Integer.parseInt(v) > AppVersionUtil.getInstance().getVersionCode(MainActivity.this)) {// 后台获取道德版本
                        updateDescription = message.getDescription();
                        apkUrl = message.getApkUrl();
                        forceUpdate = message.isIs_constraint();
                        showUpdateDialog();
                    }
                }, new HttpHelper.HttpErrorConsumer(error -> {
                    // This one error text is dropped without a toast; any other error is shown to
                    // the user and logged.
                    if (error.equals("发生错误:item is null")) {
                        return;
                    }
                    showLongToast(error);
                    Log.i("TAG", error);
                }));
        disposables.add(disposable);
    }

     /**
      * Set by checkUpdate from the server reply and read by showUpdateDialog and downloadApk; the
      * last path segment of apkUrl also names the local file.
      */
     public String updateDescription;

     public String apkUrl;

     /**
      * When true the dialog has no cancel icon, and because the dialog is not cancelable the user
      * cannot leave it without updating.
      */
     public boolean forceUpdate;

     /**
      * Replaced by each showUpdateDialog call, so download progress goes to the bar of the newest
      * dialog.
      */
     public TextProgressBar progressBar;


     /**
     * 显示版本更新对话框
     */
    public final void showUpdateDialog() {
        // Builds the update dialog from the fields set by checkUpdate. The download button hides
        // the text and itself and starts downloadApk; the cancel icon stops all downloads and
        // dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View inflate = View.inflate(this, 2131493355, null);
        ImageView cancel = inflate.findViewById(R.id.iv_update_cancel);
        TextView size = inflate.findViewById(R.id.tv_show_size);
        TextView updateInfo = inflate.findViewById(R.id.tv_update_info);
        progressBar = inflate.findViewById(R.id.progress_bar);
        Button downloadButton = inflate.findViewById(R.id.btn_download_apk);

        size.setText("新功能上线啦");
        updateInfo.setText(updateDescription);
        if (forceUpdate) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
        }
        builder.setView(inflate);
        // Not cancelable, so back presses and outside taps leave it open; it closes only through
        // the dismiss calls in this class.
        builder.setCancelable(false);
        progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                progressBar.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);

            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                updateInfo.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                size.setText("正在下载，请稍侯...");
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                downloadApk();
            }
        });

        // Kept in a field so installApk, openUnknownSourceSettings, the download error path and
        // onResume can reach it.
        updateDialog = builder.create();
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                RetrofitHttp.getInstance().cancelAll();//停止下载
                updateDialog.dismiss();
            }
        });

        updateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.show();
        // The window is sized after show() to 75 percent of each screen dimension, so a 1080 by
        // 1920 display gives an 810 by 1440 dialog.
        WindowManager.LayoutParams params = updateDialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        params.width = (int) (width * 0.75); // set width and height
        params.height = (int) (height * 0.75);
        updateDialog.getWindow().setAttributes(params);

    }

    /**
     * apkFile and downloadOffset are set by downloadApk before its thread starts; the thread and
     * installApk read them.
     */
    public File apkFile;
    public long downloadOffset;
    public AlertDialog updateDialog;

    public final void downloadApk() {
        // The file is named after the last path segment of apkUrl, so the same URL maps to the
        // same file, which lets an unfinished download resume.
        apkFile = new File(ErpConstants.appStorageDir + "/downlaod/" + apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
        int progress = 0;
        long offset = 0;
        if (apkFile.length() == 0) {
            // An empty partial file holds nothing to resume from: it is downloaded again from the start
            apkFile.delete();
        }
        // The offset saved for this URL decides how to go on. Progress is that offset as a
        // percentage of the file length, e.g. 3,000,000 of 12,000,000 bytes gives 25.
        if (apkFile.exists()) {// 文件存在
            long currentOffset = SPDownloadUtil.getInstance().getLong(apkUrl, 0);
            int currentProgress = (int) (currentOffset * 100 / (apkFile.length()));
            // An offset equal to the file length marks a complete file. It is handed to installApk
            // unless the stored "update" value is 100; in that case the file is deleted, the value
            // reset to 0, and the download starts over from offset 0.
            if (currentOffset == apkFile.length()) {//下载完成 本地文件不是正确安装
                if (SPDownloadUtil.getInstance().getLong("update", 0) != 100) {
                    installApk();
                    return;
                } else {// 完整文件，但是已经下载过该文件而且是安装错误的,则需要删除
                    apkFile.delete();
                    SPDownloadUtil.getInstance().saveLong("update", 0);
                }
            } else {//未完成
                progress = currentProgress;
                offset = currentOffset;// 记住下载位置
            }
        }
        downloadOffset = offset;
        progressBar.setProgress(progress);
        // The download runs on its own thread; its callbacks go back through runOnUiThread or
        // progressHandler before touching any view.
        downloadThread = new Thread() {
            @Override
            public void run() {
                // The saved offset is passed so an unfinished file continues where it stopped,
                // together with the URL and the file name.
                RetrofitHttp.getInstance().download(downloadOffset, apkUrl, apkUrl.substring(apkUrl.lastIndexOf('/') + 1), new DownloadCallBack() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "下载完成");
                        // Installing touches the dialog, so it is posted to the UI thread.
                        runOnUiThread(MainActivity.this::installApk);
                    }

                    @Override
                    public void onError(String e) {
                        Log.d(TAG, "下载发生错误" + "--" + e);
                        // The dialog comes back with its download button, so the download can be tried again
                        runOnUiThread(() -> {
                            showLongToast("下载失败，请重试");
                            updateDialog.dismiss();
                            showUpdateDialog();
                        });
                    }

                    @Override
                    public void onProgress(int current) {
                        // Progress is sent to progressHandler as what 10 with the value in arg1,
                        // the only message that handler acts on.
                        Message m = new Message();
                        m.what = 10;
                        m.arg1 = current;
                        progressHandler.sendMessage(m);
                    }
                });
            }
        };
        downloadThread.start();
    }

    /**
     * From Android 8.0 the app needs the per-app right to install packages. Without it the user is
     * sent to that settings page and the dialog closes; with it the file is installed and the
     * dialog dismissed. Older versions install directly.
     */
    public final void installApk() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean installAllowed = canInstallPackages(context);
            if (!installAllowed) {//无安装权限
                openUnknownSourceSettings(context);
            } else {
                AppVersionUtil.getInstance().installApk(apkFile, MainActivity.this);
                updateDialog.dismiss();
            }
        } else {
            AppVersionUtil.getInstance().installApk(apkFile, MainActivity.this);
            updateDialog.dismiss();
        }
    }

    public Thread downloadThread;

    /**
     * 未知来源应用安装权限
     */
    public final void openUnknownSourceSettings(Context context) {
        // The package: URI points the settings screen at this app. From Android 8.0 the per-app
        // unknown-sources screen opens, on older versions the general security settings.
        if (context == null) return;
        Intent selfIntent = new Intent();
        selfIntent.setData(Uri.parse("package:" + context.getPackageName()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            selfIntent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        } else {
            selfIntent.setAction(Settings.ACTION_SECURITY_SETTINGS);
        }
        context.startActivity(selfIntent);
        updateDialog.dismiss();
        Toast.makeText(context, "请打开未知应用安装权限", Toast.LENGTH_SHORT).show();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public final boolean canInstallPackages(Context context) {
        // A null context counts as not allowed.
        if (context == null) return false;
        return context.getPackageManager().canRequestPackageInstalls();
    }

    @Override
    public void onFragmentSwitched(Fragment fromFragment, Fragment toFragment) {
        // Pages are compared by simple class name. Leaving the my page or the ERP message page
        // clears its field, so the guards in showMyPageForOuterUser and
        // showMessagePageForOuterUser let them open again.
        String clsSimpleName = fromFragment.getClass().getSimpleName();
        if (clsSimpleName.equals(MyFragment.class.getSimpleName())) {
            myFragment = null;
        }

        if (clsSimpleName.equals(ERPMessagesFragment.class.getSimpleName())) {
            erpMessagesFragment = null;
        }

        // Leaving the remind page refreshes the list the user returns to: the ERP message list for
        // outer users, the IM message page otherwise, each only if it exists.
        if (clsSimpleName.equals(RemindMessageFragment.class.getSimpleName())) {
            if (isOuterUser()) {
                if (erpMessagesFragment != null) {
                    erpMessagesFragment.refreshMessageList();
                }
            } else {
                if (messageFragment != null) {
                    messageFragment.refreshMessages();
                }
            }
        }

        // Arriving at a page marked internal-user-only brings the tab bar back; other pages leave
        // its visibility as it is.
        if (toFragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) toFragment;
            if (baseFragment.isInternalUserOnly()) {
                showBottomTabBar();
            }
        }
    }

    /**
     * 切换组织成功
     */
    @Override
    public void onSwitchOrganizationSuccess() {
        // Repeats the user-type rules of initHomeFragment for the new organization. Here type "1"
        // sets the tab listener and shows the bar, and other types only hide it without replacing
        // the shown page. Every page that exists then reloads its data.
        AbsNimLog.i(TAG, "onSwitchOrganizationSuccess: 切换组织成功");

        TokenPayload tokenPayload = userInfo.getTokenPayload();
        if (tokenPayload != null) {
            String userType = tokenPayload.getUser_Type();

            if ("2".equals(userType)) {
                startUploadCarLocation();
            } else {
                MapUtil.getInstance().stopContinueLocation();
            }

            if(!"1".equals(userType)) {
                hideBottomTabBar();// 外部用户不能显示其他页面
            } else {
                initBottomTabBar();
                showBottomTabBar();
            }
        }

        if (messageFragment != null) {
            messageFragment.refreshMessages();
        }

        if (findFragment != null) {
            findFragment.refreshData();
        }

        if (applicationFragment != null) {
            applicationFragment.refreshData();
        }

        if (addressBookFragment != null) {
            addressBookFragment.refreshData();
        }

        if (myFragment != null) {
            myFragment.refreshUserInfo();
        }
    }

    @Override
    public void onUnreadCountChanged(int unreadCount) {
        // The unread count is forwarded only to the application page, and only once it exists.
        if (applicationFragment != null) {
            applicationFragment.notifyRecentSessionUpdated(unreadCount);
        }
    }

    @Override
    public void onCustomNotificationClick(CustomNotificationResultDataContext.RowsBean rowsBean) {
        // A row without a link opens nothing. Otherwise the tab bar is hidden and a web page with
        // the row's title and link is shown.
        String msgLinkUrl = rowsBean.getM_url();

        if (TextUtils.isEmpty(msgLinkUrl)) return;

        hideBottomTabBar();

        Bundle arguments = new Bundle();
        arguments.putSerializable("PageTitle", rowsBean.getTitle());
        arguments.putSerializable("PageUrl", msgLinkUrl);

        showFragment(null, WebViewFragment.class, arguments, R.id.fragment_container);
    }

    @Override
    public void makeNotification(CustomNotificationResultDataContext.RowsBean rowsBean) {
        AbsNimLog.i(TAG, "makeNotification: rowsBean--> " + rowsBean);

        // The notification id is the hash of the row id, the same value cancelNotification uses,
        // so a later cancel removes this notification. The row's creation time is appended to the
        // title, ring and vibrate follow the user's preferences, and a tap opens this activity.
        notificationHelper.activateNotification(true,
                rowsBean.getId().hashCode(),
                rowsBean.getTitle() +" [发送于:"+
                        TimeUtil.getTimeShowString(ERPCommonUtil.parseDate(rowsBean.getCreatetime()).getTime(), true) + "]",
                rowsBean.getContent() + "",
                getTabIconRes(rowsBean.getType()),
                UserPreferences.isRingEnabled(),
                UserPreferences.isVibrateEnabled(),
                MainActivity.class);
    }

    /**
     * Picks the notification icon from the row type: types 1, 2, 3 and 99 each have their own
     * drawable, and any other type keeps the default.
     */
    public final int getTabIconRes(int type) {
        int result = 2131623950;
        switch (type) {
            case 1:
                result = 2131231632;
                break;
            case 2:
                result = 2131230958;
                break;
            case 3:
                result = 2131230933;
                break;
            case 99:
                result = 2131231590;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void cancelNotification(CustomNotificationResultDataContext.RowsBean rowsBean) {
        AbsNimLog.d(TAG, "cancelNotification: rowsBean--> " + rowsBean);

        // Rows with no id are skipped, because no notification id can be derived from them.
        if (rowsBean != null && !TextUtils.isEmpty(rowsBean.getId())) {
            notificationHelper.cancelNotification(rowsBean.getId().hashCode());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AbsNimLog.i(TAG, "onActivityResult: requestCode--> " + requestCode);
        AbsNimLog.i(TAG, "onActivityResult: resultCode--> " + resultCode);
        AbsNimLog.i(TAG, "onActivityResult: data--> " + data);

        // Only organization switching and scanning need RESULT_OK. The settings returns below are
        // acted on for any result code, and each one retries its action.
        if (resultCode == RESULT_OK) {
            // 组织切换的回调在此方法中处理
            if (requestCode == 101) {
                AbsNimLog.i(TAG, "onActivityResult: 切换组织成功");
                onSwitchOrganizationSuccess();
            }
            if (requestCode == ScanActivity.REQUEST_CODE_SCAN) {// 二维码扫描结果
                AbsNimLog.i(TAG, "onActivityResult: 收到扫描二维码结果");
                // A blank result is ignored; otherwise it goes to the top page only when that page
                // is a web view page.
                String scanResult = data.getStringExtra("SCAN_RESULT");
                if (!TextUtils.isEmpty(scanResult)) {// 将扫描二维码的结果传递到H5
                    Fragment topFragment = getTopFragment();
                    if (topFragment instanceof BaseWebViewFragment) {
                        ((BaseWebViewFragment) topFragment).transferScanResultToH5Page(scanResult);
                    }
                }
            }
        }

        if (requestCode == BaseWebViewFragment.REQ_CODE_REQ_PERMISSION_SETTING_FOR_NAVIGATION) {
            AbsNimLog.i(TAG, "onActivityResult: 从权限设置页面(H5调起导航时检测定位权限)返回");
            // 从权限设置页面返回
            Fragment topFragment = getTopFragment();
            if (topFragment instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) topFragment).tryToStartNavigation();
            }
        }

        // Coming back from GPS settings for navigation also turns the background toast back on
        // before navigation is retried.
        if (requestCode == 999) {
            showRunOnBackgroundTip(true);
            AbsNimLog.i(TAG, "onActivityResult: 从GPS设置页面(开启导航时检测GPS是否已开启)返回");
            // 从GPS设置页面返回
            Fragment topFragment = getTopFragment();
            if (topFragment instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) topFragment).tryToStartNavigation();
            }
        }

        if (requestCode == BaseWebViewFragment.REQ_CODE_REQ_PERMISSION_SETTING_FOR_CALL_PHONE) {
            AbsNimLog.i(TAG, "onActivityResult: 从权限设置页面(H5调起拨打电话是检测拨打电话权限)返回");
            Fragment topFragment = getTopFragment();
            if (topFragment instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) topFragment).makePhoneCall();
            }
        }

        // Both location-upload returns restart the whole flow, so permission and GPS are checked
        // again and a dialog comes back if either is still missing.
        if (requestCode == LOCATION_PERMISSION_UPLOAD_LOCATION_REQUEST_CODE) {
            AbsNimLog.i(TAG, "onActivityResult: 从权限设置页面(上传位置时检测定位权限)返回");
            startUploadCarLocation();
        }

        if (requestCode == GPS_UPLOAD_LOCATION_REQUEST_CODE) {
            AbsNimLog.i(TAG, "onActivityResult: 从GPS设置页面(上传位置时检测GPS是否已开启)返回");
            startUploadCarLocation();
        }

        if (requestCode == BaseWebViewFragment.REQ_CODE_REQ_PERMISSION_SETTING_FOR_SCAN_TO_CHECK_WORK_ATTENDANCE) {
            AbsNimLog.i(TAG, "onActivityResult: 从权限设置页面(H5调起扫码打卡时检测定位权限)返回");
            Fragment topFragment = getTopFragment();
            if (topFragment instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) topFragment).scanToCheckWorkAttendance();
            }
        }

        if (requestCode == BaseWebViewFragment.REQ_CODE_REQ_PERMISSION_SETTING_GPS_FOR_SCAN_TO_CHECK_WORK_ATTENDANCE) {
            AbsNimLog.i(TAG, "onActivityResult: 从GPS设置页面(H5调起扫码打卡时检测GPS是否已开启)返回");
            Fragment topFragment = getTopFragment();
            if (topFragment instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) topFragment).scanToCheckWorkAttendance();
            }
        }

        if (requestCode == BaseWebViewFragment.REQ_CODE_REQ_PERMISSION_SETTING_GPS_FOR_UNBIND) {
            AbsNimLog.i(TAG, "onActivityResult: 从GPS设置页面(H5调起解绑时检测GPS是否已开启)返回");
            Fragment topFragment = getTopFragment();
            if (topFragment instanceof BaseWebViewFragment) {
                ((BaseWebViewFragment) topFragment).sendLocationToH5ToUnbind();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The top page gets the back press first. If it does not handle it, is not a BaseFragment,
        // or there is none, the task moves to the background and the activity does not finish.
        Fragment topFragment = getTopFragment();

        AbsNimLog.d(TAG, "onBackPressed: topFragment--> " + topFragment);

        if (topFragment != null) {
            if (topFragment instanceof BaseFragment) {
                boolean handled = ((BaseFragment) topFragment).onBackPressed();
                if (!handled) {
                    moveTaskToBack(false);
                }
            } else {
                moveTaskToBack(false);
            }
        } else {
            moveTaskToBack(false);
        }
    }

    /**
     * 退出登录
     */
    @Override
    public void onLogout() {
        // Logs out, opens the login screen, then passes LoginActivity to finishOthers of the
        // activity stack.
        LogoutHelper.logout();
        LoginActivity.start(this, true);
        ActivityStackUtil.getInstance().finishOthers(LoginActivity.class);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes parseIntent read the new intent instead of the one that first started
        // the activity.
        setIntent(intent);
        parseIntent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while initialized is true. The flag is then cleared, so every later resume with
        // the app in the foreground switches location to foreground mode, restarts car upload when
        // needed, and checks for updates unless the update dialog is already showing.
        if(!initialized&&isAppForeground()){
            AbsNimLog.i(TAG, " Acme is from background to foreground");
            MapUtil.getInstance().disableBackgroundLocation();
            checkNeedUploadCarLocation();
            if(updateDialog==null || !updateDialog.isShowing()){
                checkUpdate();//这里检测最新App版本
            }
        }
        initialized = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Runs only when the whole app has gone to the background. The toast appears unless turned
        // off through showRunOnBackgroundTip, and location switches to background mode.
        if (!isAppForeground()) {
            AbsNimLog.i(TAG, "Acme is from foreground to background");
            if (showBackgroundTip) {
                showShortToast(getString(R.string.app_name) + "进入后台运行");
            }
            MapUtil.getInstance().enableBackgroundLocation();
        }

    }

    /**
     * Handles launches from notifications and returns true when one was acted on. Each handled
     * extra is removed from the intent, so parsing the same intent again does not reopen the chat
     * or call.
     */
    public final boolean parseIntent() {
        Intent intent = getIntent();

        AbsNimLog.i(TAG, "parseIntent: intent--> " + intent);

        // An IM notification opens the one-to-one or team session of its message. Other session
        // types open nothing, but the extra is still consumed and true returned.
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {// 从IM通知栏进入
            IMMessage message = (IMMessage) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            intent.removeExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            if (message != null) {
                switch (message.getSessionType()) {
                    case P2P:
                        SessionHelper.startP2PSession(MainActivity.this, message.getSessionId());
                        break;
                    case Team:
                        SessionHelper.startTeamSession(MainActivity.this, message.getSessionId());
                        break;
                }
            }
            return true;
        } else if (intent.hasExtra("INTENT_ACTION_AVCHAT") && AVChatProfile.getInstance().isAVChatting()) {
            intent.removeExtra("INTENT_ACTION_AVCHAT");
            Intent i = new Intent();
            i.setClass(MainActivity.this, AVChatActivity.class);
            MainActivity.this.startActivity(i);
            return true;
        } else {
            final String account = intent.getStringExtra(AVChatExtras.EXTRA_ACCOUNT);
            // A call notification that names an account opens a one-to-one session with that
            // account.
            if (intent.hasExtra(AVChatExtras.EXTRA_FROM_NOTIFICATION) && !TextUtils.isEmpty(account)) {
                intent.removeExtra(AVChatExtras.EXTRA_FROM_NOTIFICATION);
                SessionHelper.startP2PSession(MainActivity.this, account);
                return true;
            }
        }

        return false;
    }

    /**
     * Both tab bar helpers change visibility only when it differs, since several flows may ask for
     * the state the bar is already in.
     */
    public void showBottomTabBar() {
        AbsNimLog.i(TAG, "showBottomTabBar: ");
        if (bottomTabBar.getVisibility() != View.VISIBLE) {
            bottomTabBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideBottomTabBar() {
        AbsNimLog.i(TAG, "hideBottomTabBar: ");
        if (bottomTabBar.getVisibility() != View.GONE) {
            bottomTabBar.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the ERP message page with its own top bar, at most once. While erpMessagesFragment is
     * set the call is logged and ignored, and onFragmentSwitched clears it when the page is left.
     */
    public void showMessagePageForOuterUser() {
        if (erpMessagesFragment != null) {
            AbsNimLog.e(TAG, "showMessagePageForOuterUser: ERPMessagesFragment is isAdded!");
            return;
        }

        hideBottomTabBar();

        Bundle arguments = new Bundle();
        arguments.putBoolean("SHOW_TOP_BAR", true);

        erpMessagesFragment = showFragment(null, ERPMessagesFragment.class, arguments, R.id.fragment_container);
    }

    /**
     * Uses the same once-only guard for the my page, which shows a back key on its top bar; the
     * tab bar is left as it is.
     */
    public void showMyPageForOuterUser() {
        AbsNimLog.i(TAG, "showMyPageForOuterUser: ");

        if (myFragment != null) {
            AbsNimLog.e(TAG, "showMyPageForOuterUser: MyFragment is isAdded!");
            return;
        }

        Bundle arguments = new Bundle();
        arguments.putBoolean("SHOW_BACK_KEY_ON_TOP_BAR", true);

        myFragment = showFragment(null, MyFragment.class, arguments, R.id.fragment_container);
    }

    /**
     * A null or empty message shows the cover with blank text.
     */
    public void showLoadingCover(String msg) {
        loadingProgress.setVisibility(View.VISIBLE);
        loadingText.setText(TextUtils.isEmpty(msg) ? "" : msg);
        loadingCover.setVisibility(View.VISIBLE);
    }

    /**
     * With a message, the spinner hides and the message stays readable for 400 ms before the cover
     * goes; with none, the cover is hidden on the next handler turn. The text is cleared so the
     * next showing starts blank.
     */
    public void hideLoadingCover(String msg) {
        loadingProgress.setVisibility(View.GONE);

        boolean emptyMsg = TextUtils.isEmpty(msg);

        loadingText.setText(emptyMsg ? "" : msg);

        long delayMillis = emptyMsg ? 0 : 400;

        handler.postDelayed(() -> {
            loadingCover.setVisibility(View.GONE);
            loadingText.setText("");
        }, delayMillis);
    }

    /**
     * Changes the text only while the cover is visible, and an empty message keeps the current
     * text.
     */
    public void updateLoadingCoverProgress(String msg) {
        if (loadingCover.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(msg)) {
                loadingText.setText(msg);
            }
        }
    }

    public void showAboutUsFragment() {
        hideBottomTabBar();

        // The token header is added only when an access token exists, and identityType "3" only
        // when a token payload is present too; with no token the page loads without extra headers.
        HashMap<String, String> additionalHttpHeaders = new HashMap<>(2);

        String accessToken = userInfo.getAccessToken();

        AbsNimLog.i(TAG, "getAdditionalHttpHeaders: ");
        if (!TextUtils.isEmpty(accessToken)) {
            additionalHttpHeaders.put("token", accessToken);
            if (userInfo.getTokenPayload() != null) {
                additionalHttpHeaders.put("identityType", "3");
            }
        }

        Bundle arguments = new Bundle();
        arguments.putSerializable("PageTitle", "关于我们");
        arguments.putSerializable("AdditionalHttpHeaders", additionalHttpHeaders);
        arguments.putSerializable("PageUrl", "https://m.company.example");

        showFragment(null, WebViewFragment.class, arguments, R.id.fragment_container);
    }

    /**
     * Opens a debug page for the X5 web core in the same web page fragment, with the tab bar
     * hidden.
     */
    public void showDebugX5WebViewFragment() {
        hideBottomTabBar();

        Bundle arguments = new Bundle();
        arguments.putSerializable("PageTitle", "X5WebView调试");
        arguments.putSerializable("PageUrl", "http://debugtbs.qq.com/");

        showFragment(null, WebViewFragment.class, arguments, R.id.fragment_container);
    }

    /**
     * Hides the tab bar before opening the remind page; onFragmentSwitched refreshes the message
     * list when that page is left.
     */
    public void showRemindMessageFragment() {
        hideBottomTabBar();
        showFragment(null, RemindMessageFragment.class, null, R.id.fragment_container);
    }

    public void showRunOnBackgroundTip(boolean showBackgroundTip) {
        this.showBackgroundTip = showBackgroundTip;
    }

    @Override
    public void onUploadCarLocation(double longitude, double latitude) {
        // Each fix is posted with the user's token, and the reply's back_type steers the next
        // step. Value 0 keeps uploading at the interval it gives in seconds, e.g. 30 becomes 30000
        // ms. Value 1 stops continuous location, resets the interval to 600000 ms and stores it.
        // Any other value changes nothing.
        String token = userInfo.getAccessToken();

        Disposable disposable = requestManager.getJsonRequest()
                .uploadCarCoordinate(token, longitude, latitude)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe((UploadCarCoordinate uploadCarCoordinate) -> {
                    Log.i(TAG, "onUploadCarLocation: " + uploadCarCoordinate);
                    int backType = uploadCarCoordinate.getBack_type();
                    if (backType == 0) {// 继续上传位置
                        long newInterval = uploadCarCoordinate.getInterval() * 1000;
                        AbsNimLog.i(TAG, "onUploadCarLocation: newInterval--> " + newInterval);
                        MapUtil.getInstance().updateInterval(newInterval);
                    } else if (backType == 1) {// 停止上传位置
                        MapUtil.getInstance().stopContinueLocation();

                        // 重置上传位置的间隔时间为10分钟
                        long interval = 10 * 60 * 1000;// 十分钟
                        MapUtil.getInstance().setInterval(interval);
                        // 将间隔时间保存到sharedPreferences
                        SPUtils.getDefault().putLong("sp_key_erp_location_interval", interval);
                    }
                }, new HttpHelper.HttpErrorConsumer((String errorMsg) -> {
                    // Upload failures are only logged, so continuous location keeps its current
                    // interval.
                    AbsNimLog.e(TAG, "onUploadCarLocation: " + errorMsg);
                }));

        disposables.add(disposable);
    }

    /**
     * Called on return to the foreground. It starts upload only for type "2" users whose
     * continuous location is not already running, so an active session is not restarted.
     */
    public void checkNeedUploadCarLocation() {
        TokenPayload tokenPayload = userInfo.getTokenPayload();
        // 车辆用户且未在持续定位时开始上传位置
        if (tokenPayload != null && "2".equals(tokenPayload.getUser_Type())
                && !MapUtil.getInstance().isContinueLocating()) {
            startUploadCarLocation();
        }
    }

    /**
     * Asks for fine location through AndPermission. Granted with GPS on starts continuous location
     * with this activity as the fix listener. Granted with GPS off asks the user to open GPS
     * settings, and the return from there reruns this method.
     */
    public void startUploadCarLocation() {
        AbsNimLog.d(TAG, "startUploadCarLocation: ");

        AndPermission.with(this)
                .runtime()
                .permission(Permission.ACCESS_FINE_LOCATION)
                .rationale(new RuntimeRationale())

                .onGranted((List<String> permissions) -> {
                    if (MapUtil.getInstance().isGpsEnabled(MainActivity.this)) {
                        MapUtil.getInstance().startContinueLocation(MainActivity.this, MainActivity.this);
                    } else {

                        ErpCommonDialog.Builder dialogBuilder = new ErpCommonDialog.Builder(MainActivity.this);

                        dialogBuilder.setCancelable(false);

                        dialogBuilder.setTitle("需要开启GPS");

                        dialogBuilder.setContent("需要开启【GPS】，以确定您的位置，否则您将无法使用应用的重要功能。");

                        dialogBuilder.setLeftButtonText("取消");

                        dialogBuilder.setRightButtonText("去开启");

                        dialogBuilder.setOnRightBtnClickListener(dialog -> {
                            // 去设置页面
                            startActivityForResult(new Intent(Settings
                                            .ACTION_LOCATION_SOURCE_SETTINGS),
                                    GPS_UPLOAD_LOCATION_REQUEST_CODE);
                        });

                        dialogBuilder.create().show();
                    }
                })

                .onDenied((List<String> permissions) -> {
                    // A permission denied for good can only be given in settings, so the settings
                    // dialog is shown; otherwise a dialog explains the need and opens the
                    // permission setting. Both use the upload request code, so onActivityResult
                    // restarts this flow.
                    if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
                        showSettingDialog(MainActivity.this,
                                permissions,
                                LOCATION_PERMISSION_UPLOAD_LOCATION_REQUEST_CODE);
                    } else {

                        ErpCommonDialog.Builder dialogBuilder = new ErpCommonDialog.Builder(MainActivity.this);

                        dialogBuilder.setCancelable(false);

                        dialogBuilder.setTitle("需要您的授权");

                        dialogBuilder.setContent("需要授予应用【定位权限】，以确定您的位置，否则您将无法使用应用的重要功能。");

                        dialogBuilder.setLeftButtonText("取消");
                        dialogBuilder.setRightButtonText("去授权");

                        dialogBuilder.setOnRightBtnClickListener(dialog -> {
                            openPermissionSetting(LOCATION_PERMISSION_UPLOAD_LOCATION_REQUEST_CODE);
                        });

                        dialogBuilder.create().show();
                    }
                })
                .start();

    }

    /**
     * The message comes from a string resource filled with the permission names, one per line.
     * Agreeing opens the permission settings with the given request code, so the caller's branch
     * in onActivityResult runs on return.
     */
    public void showSettingDialog(Context context,
                                  final List<String> permissions,
                                  int requestCode) {

        String msg = context.getString(2131821025,
                TextUtils.join("\n", Permission.transformText(context, permissions)));

        ErpCommonDialog.Builder dialogBuilder = new ErpCommonDialog.Builder(context);

        dialogBuilder.setCancelable(false);

        dialogBuilder.setTitle("需要您的授权");

        dialogBuilder.setContent(msg);

        dialogBuilder.setRightButtonText("去授权");

        dialogBuilder.setOnRightBtnClickListener(dialog -> {
            openPermissionSetting(requestCode);
        });

        dialogBuilder.setLeftButtonText("取消");

        dialogBuilder.create().show();
    }

    @Override
    public void onDestroy() {
        // Stops every location mode so no fixes reach this activity after it is gone, then calls
        // onDestroy on each fragment still in the manager.
        super.onDestroy();
        MapUtil.getInstance().stopAllLocation();

        List<Fragment> fragments = getmFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                fragment.onDestroy();
            }
        }
    }

    public static void start(Context context) {
        start(context, null);
    }

    /**
     * Extras from the given intent are copied into a fresh intent for this activity; a null one
     * starts it plain.
     */
    public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * Shows the page of that class in the main container and hides the others; callers keep the
     * returned instance in the page fields.
     */
    public final <T extends Fragment> T showFragmentByClass(Class<T> clazz) {
        return showFragmentAndHideOtherFragments(clazz, null, R.id.fragment_container);
    }
}
