/*
 * Decides at launch whether to open the login screen or the main screen, after permissions have
 * been granted. A runnable re-posts itself every 100 ms until the UIKit cache is ready, then
 * checks the stored account and token again. On the auto-login path, onIntent reads the launch
 * intent's notification, FCM or AV-chat extras into pendingIntent, which getMainIntent returns,
 * and then calls goToMainActivity. onCreate and onDestroy switch DemoCache's splash-active flag on
 * and off.
 */
package com.cydalio.erp.cucc.erp.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.cydalio.cucc.httprequestlib.temp.NeteaseAccountTemp;
import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.util.LoginUtil;
import com.cydalio.erp.cucc.im.DemoCache;
import com.cydalio.erp.cucc.im.config.preference.Preferences;
import com.netease.nim.avchatkit.constant.AVChatExtras;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class SplashActivity extends BaseLoginActivity {
	// 扩展数据
	public Intent pendingIntent = null;

	@Override
	public int getLayoutId() {
		return R.layout.activity_splash;
	}

	@Override
	public void onAccountInfoFailed() {
		startLoginActivity();
	}

	@Override
	public void initData() {

	}

	@Override
	public void initListeners() {
	}

	@Override
	public void initView() {
		// 发起权限申请
		requestPermissionWithRationale(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION});
	}

	@Override
	public void onPermissionGranted() {
		// canAutoLogin is evaluated again when the runnable finally runs, so the choice uses the
		// credentials stored at that moment rather than at posting time.
		Runnable launchRunnable = new Runnable() {
			@Override
			public void run() {
				// 等待 UIKit 缓存初始化完成
				if (!NimUIKit.isInitComplete()) {
					AbsNimLog.i("SplashActivity", "wait for uikit cache!");
					// Here this is the anonymous Runnable, so it retries itself every 100 ms with
					// no retry limit until the cache reports complete.
					new Handler().postDelayed(this, 100);
					return;
				}

				if (canAutoLogin()) {
					onIntent();
				} else {
					startLoginActivity();
				}
			}
		};

		// The auto-login path posts at once; the login path is delayed by 800 ms before the same
		// runnable runs.
		if (canAutoLogin()) {
			AbsNimLog.i("SplashActivity", "afterPermissionsGranted: canAutoLogin");
			new Handler().post(launchRunnable);
		} else {
			AbsNimLog.i("SplashActivity", "afterPermissionsGranted: canNotAutoLogin");
			new Handler().postDelayed(launchRunnable, 800);
		}
	}

	/**
	 * 是否可以自动登录
	 */
	public final boolean canAutoLogin() {
		// The account and token are copied into the NeteaseAccountTemp static fields on every
		// call, even when the result is false. True requires both to be non-empty and LoginUtil
		// not to demand a user login.
		String account = Preferences.getUserAccount();
		String token = Preferences.getUserToken();

		NeteaseAccountTemp.neteaseid = account;
		NeteaseAccountTemp.neteasetoken = token;

		AbsNimLog.i("SplashActivity", "get local sdk token =" + token);

		return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(token) && !LoginUtil.getInstance().needUserLogin();
	}

	@Override
	public Intent getMainIntent() {
		return pendingIntent;
	}

	/**
	 * finish() removes the splash, so Back from the login screen does not land here.
	 */
	public final void startLoginActivity() {
		LoginActivity.start(context);
		finish();
	}

	public final void onIntent() {
		AbsNimLog.i("SplashActivity", "onIntent...");

		//判断是否需要重新获取网易账号信息
		if (TextUtils.isEmpty(DemoCache.getAccount())) {
			if (LoginUtil.getInstance().needUserLogin()) {	// 需要登录的话就跳转到登录页面
				LoginActivity.start(SplashActivity.this);
				finish();
			} else {	// 否则去获取网易账号信息
				requestNeteaseAccountInfo();
			}
		} else {
			Intent intent = getIntent();

			if (intent != null) {
				// The checks run in order and the first match wins. goToMainActivity runs whether
				// or not any branch matched, including when the intent is null.
				if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
					// 离线消息通知栏消息
					handleNotifyContent(intent);
				} else if (NIMClient.getService(MixPushService.class).isFCMIntent(intent)) {
					// google fcm
					String payload = NIMClient.getService(MixPushService.class).parseFCMPayload(intent);
					dispatchFcmPayload(payload);
				} else if (intent.hasExtra(AVChatExtras.EXTRA_FROM_NOTIFICATION) ||
						intent.hasExtra("INTENT_ACTION_AVCHAT")) {
					// 通知栏回调过来的intent
					forwardIntent(intent);
				}
			}

			goToMainActivity();
		}
	}

	@Override
	public void onLoginFailed() {
		startLoginActivity();
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 and 0 disables the exit animation on every finish, including the login
		// redirects.
		overridePendingTransition(0, 0);
	}

	/**
	 * 处理收到的消息
	 */
	public final void handleNotifyContent(Intent intent) {
		ArrayList<?> messages = (ArrayList<?>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
		// Only exactly one message yields a pending intent. A null list, an empty one, or one of
		// two messages clears it.
		if (messages == null || messages.isEmpty() || messages.size() > 1) {
			setPendingIntent(null);
		} else {
			Serializable message = (Serializable) messages.get(0);
			setPendingIntent(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", message));
		}
	}

	public final void dispatchFcmPayload(String payload) {
		// Both sessionID and sessionType must be present. The type string is parsed as an int and
		// mapped with SessionTypeEnum.typeOfValue. The empty message (time 0) goes under the same
		// NOTIFY_CONTENT key that handleNotifyContent uses.
		Map<String, String> payloadMap = JSON.parseObject(payload, Map.class);
		String sessionId = payloadMap.get("sessionID");
		String sessionType = payloadMap.get("sessionType");

		if (sessionId != null && sessionType != null) {
			IMMessage message = MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.typeOfValue(Integer.valueOf(sessionType)), 0);
			setPendingIntent(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", message));
		} else {
			setPendingIntent(null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Clearing after super drops everything saved, including the view state super stored.
		outState.clear();
	}

	/**
	 * **************************** 扩展 推送 ****************************
	 */

	public final void setPendingIntent(Intent pendingIntent) {
		this.pendingIntent = pendingIntent;
	}

	/**
	 * The whole launch intent is passed through unchanged as the pending intent.
	 */
	public final void forwardIntent(Intent intent) {
		setPendingIntent(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DemoCache.setSplashActive(false);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoCache.setSplashActive(true);
		if (savedInstanceState != null) {
			// Replacing the intent with an empty one makes every extra check in onIntent miss
			// after a restore.
			setIntent(new Intent()); // 从堆栈恢复，不再重复解析之前的intent
		}
	}
}
