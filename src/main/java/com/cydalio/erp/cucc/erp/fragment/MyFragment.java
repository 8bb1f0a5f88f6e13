/*
 * Runs the profile screen. It shows the signed-in user's name, role and a gender-based avatar from
 * the cached token payload, and sends each row tap to password change, organization switching,
 * message settings, the about page, cache clearing or logout. initData writes to nameText,
 * roleText and avatarImage, which only setListeners assigns, so views must be bound before the
 * header is filled. Cache clearing first measures the IM SDK directory cache plus the Glide disk
 * cache, then asks for confirmation before clearing both. When the arguments ask for a back key,
 * the fragment acts as a stacked page: it shows a back button, hides the organization and message
 * rows, and removes itself on back.
 */
package com.cydalio.erp.cucc.erp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.activity.ChangePasswordActivity;
import com.cydalio.erp.cucc.erp.activity.LoginActivity;
import com.cydalio.erp.cucc.erp.activity.MsgSettingsActivity;
import com.cydalio.erp.cucc.erp.activity.SwitchOrganizationActivity;
import com.cydalio.erp.cucc.erp.constants.ErpConstants;
import com.cydalio.erp.cucc.erp.glide.ErpAppGlideModule;
import com.cydalio.erp.cucc.erp.glide.GlideApp;
import com.cydalio.erp.cucc.erp.glide.GlideCacheUtil;
import com.cydalio.erp.cucc.erp.util.ActivityStackUtil;
import com.cydalio.erp.cucc.erp.util.SPUtils;
import com.cydalio.erp.cucc.erp.widget.dialog.ErpCommonDialog;
import com.cydalio.erp.cucc.im.config.preference.Preferences;
import com.cydalio.erp.cucc.im.login.LogoutHelper;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.misc.DirCacheFileType;
import com.netease.nimlib.sdk.misc.MiscService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的
 */
public class MyFragment extends BaseFragment {

    public LinearLayout debugLayout;

    public LinearLayout clearCacheLayout,msgSettingsLayout,switchOrgLayout;
    public FrameLayout backLayout;
    public ImageView backIcon;
    public View  cacheDivider,switchOrgDivider,logoutDivider;
    public TextView nameText, roleText;
    public CircleImageView avatarImage;

    /**
     * Read from the arguments in setListeners. It decides both whether the back button is shown
     * and whether onBackPressed consumes the back press.
     */
    public boolean showBackKey = false;

    /**
     * Takes the shared user-info singleton and the private "CydaLioErpSP" preferences. initData
     * reads the token payload from userInfo, and logout writes through both.
     */
    public MyFragment() {
        super();
        userInfo = ErpUserInfoTemp.getInstance();
        spUtils = SPUtils.getInstance("CydaLioErpSP", Context.MODE_PRIVATE);
    }

    /**
     * Stores the Bundle that setListeners later reads for the "SHOW_BACK_KEY_ON_TOP_BAR" flag.
     */
    public MyFragment(Bundle arguments) {
        super();
        setArguments(arguments);
    }

    @Override
    public String getFragmentName() {
        return MyFragment.class.getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.erp_fragment_my;
    }

    @Override
    public int getStatusBarViewId() {
        return R.id.statusBarView;
    }

    @Override
    public void initData() {
        // With no token payload the header is left exactly as it was.
        TokenPayload payload = userInfo.getTokenPayload();
        if (payload != null) {
            // Clearing both texts first matters when refreshUserInfo repaints. An empty name or
            // role would otherwise leave the previous user's text showing.
            nameText.setText("");
            roleText.setText("");
            String name = payload.getName();
            if (!TextUtils.isEmpty(name)){
                nameText.setText(name);
            }
            String roleName = payload.getRoleNames();
            if( !TextUtils.isEmpty(roleName)){
                roleText.setText(roleName);
            }
            String gender = payload.getUser_Gender();
            // Starts from a preset resource id. Only gender "0" or "1" replaces it; an empty value
            // or any other value keeps the preset.
            int avatarId = 2131231037;
            if (!TextUtils.isEmpty(gender)){
                if ("0".equals(gender)){
                    avatarId = R.drawable.erp_avatar_male;
                }
                if ("1".equals(gender)){
                    avatarId = R.drawable.erp_avatar_female;
                }
            }
            avatarImage.setImageResource(avatarId);
        }
    }

    @Override
    public void setListeners() {
        findView(2131296994).setOnClickListener(this);
        findView(R.id.iv_avatar).setOnClickListener(this);
        findView(R.id.ll_change_password).setOnClickListener(this);
        findView(2131296993).setOnClickListener(this);
        findView(R.id.ll_clear_cache).setOnClickListener(this);
        findView(R.id.ll_about).setOnClickListener(this);
        // These rows and dividers are kept as fields because showBackButton later hides them.
        switchOrgLayout = findView(R.id.ll_switch_organization);
        switchOrgLayout.setOnClickListener(this);
        clearCacheLayout = findView(2131296993);
        msgSettingsLayout = findView(R.id.ll_msg_settings);
        msgSettingsLayout.setOnClickListener(this);
        findView(R.id.tv_logout_erp).setOnClickListener(this);
        avatarImage = findView(R.id.iv_avatar);
        nameText = findView(R.id.tv_name_erp);
        roleText = findView(R.id.tv_role_erp);

        backLayout = findView(R.id.fl_back);
        backIcon = findView(R.id.iv_back_arrow);
        backLayout.setOnClickListener(this);
        backIcon.setOnClickListener(this);

        cacheDivider = findView(R.id.divider_above_clear_cache);
        switchOrgDivider = findView(R.id.divider_below_switch_organization);
        logoutDivider = findView(R.id.divider_below_logout);


        // The debug row is shown and clickable only in debug mode. Otherwise debugLayout stays
        // null.
        if (ErpConstants.debugMode){
            debugLayout =  findView(R.id.ll_debug_webview);
            debugLayout.setVisibility(View.VISIBLE);
            debugLayout.setOnClickListener(this);
        }

        // The clear-cache row and the divider above it are hidden in every mode, whatever the
        // flags.
        clearCacheLayout.setVisibility(View.GONE);
        cacheDivider.setVisibility(View.GONE);

        // With no Bundle, or with the key absent, showBackKey keeps its false default.
        Bundle bundle = getArguments();
        if (bundle != null) {
            showBackKey = bundle.getBoolean("SHOW_BACK_KEY_ON_TOP_BAR",false);
        }

        // Must come after the findView calls above, because showBackButton changes views that were
        // only bound here.
        if(showBackKey){
            showBackButton();
        }
    }

    @Override
    public void initView() {
        View view = findView(R.id.scrollView);
        // Adds the status bar height to the scroll view's existing top padding so content starts
        // below the status bar. Each call adds it again.
        view.setPadding(view.getPaddingLeft(),view.getPaddingTop()+ScreenUtil.getStatusBarHeight(activity),view.getPaddingRight(),view.getPaddingBottom());
    }

    /**
     * Shows the back area and hides the organization-switch row, the message-settings row and two
     * dividers. It needs the views bound in setListeners; called earlier, these fields are still
     * null.
     */
    public final void showBackButton(){
        backLayout.setVisibility(View.VISIBLE);

        switchOrgLayout.setVisibility(View.GONE);
        msgSettingsLayout.setVisibility(View.GONE);
        switchOrgDivider.setVisibility(View.GONE);
        logoutDivider.setVisibility(View.GONE);
    }


    /**
     * Asks the IM SDK to clear five directory cache types. The callback ignores the result code
     * and the throwable, so the Glide image cache is cleared and the success toast shown however
     * that request ends.
     */
    public final void clearCache() {
        List<DirCacheFileType> fileTypes = new ArrayList<>();
        fileTypes.add(DirCacheFileType.AUDIO);
        fileTypes.add(DirCacheFileType.THUMB);
        fileTypes.add(DirCacheFileType.IMAGE);
        fileTypes.add(DirCacheFileType.VIDEO);
        fileTypes.add(DirCacheFileType.OTHER);

        MiscService miscService = NIMClient.getService(MiscService.class);
        miscService.clearDirCache(fileTypes, 0L, 0L).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int i, Void aVoid, Throwable throwable) {
                GlideCacheUtil.getInstance().clearImageCache(activity);
                showShortToastMessage("所有缓存已清除");
            }
        });
    }


    /**
     * Sums the IM SDK directory cache size for the same five types as clearCache with the Glide
     * disk cache size. The confirm dialog appears only when the total is large enough to be worth
     * clearing.
     */
    public final void showCacheSizeDialog() {
        List<DirCacheFileType> fileTypes = new ArrayList<>();
        fileTypes.add(DirCacheFileType.AUDIO);
        fileTypes.add(DirCacheFileType.THUMB);
        fileTypes.add(DirCacheFileType.IMAGE);
        fileTypes.add(DirCacheFileType.VIDEO);
        fileTypes.add(DirCacheFileType.OTHER);

        MiscService miscService = NIMClient.getService(MiscService.class);
        miscService.getSizeOfDirCache(fileTypes, 0L, 0L).setCallback(new RequestCallbackWrapper<Long>() {
            @Override
            public void onResult(int i, Long aLong, Throwable throwable) {
                // A missing Glide cache folder, or an error while measuring either cache, counts as 0 bytes.
                File file  = GlideApp.getPhotoCacheDir(activity, ErpAppGlideModule.DISK_CACHE_NAME);
                long glideDiskCache = 0;
                if (file != null &&file.exists()){
                    try{
                        glideDiskCache = GlideCacheUtil.getInstance().getFolderSize(file);
                    }catch (Exception e){
                        AbsNimLog.e("MyFragment", "onResult: ", e);
                    }
                }

                AbsNimLog.i("MyFragment", "onResult: glideDiskCache--> "+glideDiskCache);
                // A null size from the SDK counts as 0, so a failed SDK query still reports the
                // Glide part alone.
                long totalCacheSize = (aLong == null ? 0 : aLong) +glideDiskCache;
                AbsNimLog.i("MyFragment", "onResult: totalCacheSize--> "+totalCacheSize);

                // The threshold is 1024*1024*0.01 = 10485.76 bytes, or 0.01 MB. For example, 20000
                // bytes gives 20000/1048576 ≈ 0.019 and shows "(0.02 M)", while 10000 bytes falls
                // below and shows the toast instead.
                if (totalCacheSize >= 1024*1024*0.01d){
                    String cacheSizeString = String.format("%.2f M", ((float) totalCacheSize  / (1024 * 1024)));

                    ErpCommonDialog.Builder builder = new ErpCommonDialog.Builder(MyFragment.this.getActivity());
                    builder.setContent("(" + cacheSizeString + ")" + "确认清除吗?");
                    builder.setLeftButtonText("取消");
                    builder.setRightButtonText("确认");
                    // Only the confirm button is wired; the cancel button has no listener set
                    // here.
                    builder.setOnRightBtnClickListener(dialog -> {
                        clearCache();
                    });
                    ErpCommonDialog dialog = builder.create();
                    dialog.show();
                }else{
                    showShortToastMessage("很干净无需清理(*^▽^*)");
                }
            }
        });
    }

    public final void openMsgSettings() {
        Intent intent = new Intent(activity, MsgSettingsActivity.class);
        startActivity(intent);
    }

    /**
     * When showBackKey is false, the fragment returns false and does nothing, leaving the back
     * press to the caller. When true, it removes itself and reports the press as handled.
     */
    @Override
    public boolean onBackPressed() {
        if(showBackKey){
            activity.removeFragment(this);
        }
        return showBackKey;
    }

    /**
     * Clears the persisted user info by writing an empty string, blanks both tokens in memory and
     * the IM token, and logs out of IM. It then starts LoginActivity before finishOthers, which
     * spares only LoginActivity.
     */
    public final void logout() {
        //清除 SP
        spUtils.put("sp_key_erp_user_info_temp", "");

        userInfo.setAccessToken("");
        userInfo.setRefreshToken("");

        //退出登陆企业IM
        Preferences.saveUserToken("");
        LogoutHelper.logout();

        //跳转到 LoginActivity 页面，且关闭所有页面除了 LoginActivity
        LoginActivity.start(activity);
        ActivityStackUtil.getInstance().finishOthers(LoginActivity.class);
    }

    /**
     * Repaints the name, role and avatar from the current token payload, with the clearing and
     * gender rules of initData.
     */
    public void refreshUserInfo() {
        initData();
    }

    public final void openSwitchOrganization() {
        Intent intent = new Intent(activity, SwitchOrganizationActivity.class);
        // Started on the host activity with request code 101, so the result is delivered to the
        // activity's onActivityResult, not to this fragment.
        activity.startActivityForResult(intent, 101);
    }

    @Override
    public void handleClick(View v, int id) {
        switch (id) {
            // The back area and the arrow icon share one path. The boolean from onBackPressed is
            // dropped here.
            case R.id.fl_back:
            case R.id.iv_back_arrow:
                onBackPressed();
                break;
            case R.id.ll_switch_organization:
                openSwitchOrganization();
                break;
            case R.id.ll_msg_settings:
                openMsgSettings();
                break;
            case R.id.ll_clear_cache:
                showCacheSizeDialog();
                break;
            case R.id.ll_about:
                getMainActivity().showAboutUsFragment();
                break;
            case R.id.ll_change_password:
                Intent changePasswordIntent = new Intent(activity, ChangePasswordActivity.class);
                startActivity(changePasswordIntent);
                break;
            case R.id.tv_logout_erp:
                // Logout runs only from the dialog's confirm button, never directly from the tap.
                ErpCommonDialog.Builder builder = new ErpCommonDialog.Builder(activity);
                builder.setRightButtonText("确定");
                builder.setContent("确定要退出登录吗？");
                builder.setOnRightBtnClickListener(dialog -> logout());
                builder.setLeftButtonText("取消");
                ErpCommonDialog dialog = builder.create();
                dialog.show();

                break;
            // Reachable only in debug mode, since only then is this row given a click listener.
            case R.id.ll_debug_webview:
                getMainActivity().showDebugX5WebViewFragment();
                break;
            default:
                break;

        }
    }

    @Override
    public boolean isInternalUserOnly() {
        // True when the host activity reports that the user is not an outer user.
        return !activity.isOuterUser();
    }
}
