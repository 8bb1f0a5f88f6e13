/*
 * Runs two AMap location clients from one shared singleton. The one-shot client reports a single
 * fix to an OnGetLocationListener. The continuous client reports every fix to an
 * UploadCarLocationListener at a set interval. Both result handlers ask NimGeocoder for an address
 * when a fix has none, then record the fix with setLocation for getLastLocation. Each start stores
 * the activity, whose context is later used for geocoding and for the background-location
 * notification.
 */
package com.cydalio.erp.cucc.erp.util.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.heytap.mcssdk.utils.Utils;
import com.cydalio.erp.cucc.erp.util.SPUtils;
import com.cydalio.erp.cucc.im.location.helper.NimGeocoder;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MapUtil {

  public static interface OnGetLocationListener {
    /**
     * Receives the single fix, or null when locating failed.
     */
    void onGetLocation(AMapLocation aMapLocation);
  }

  public static interface UploadCarLocationListener {
    /**
     * Called with the coordinates of each continuous fix, before any address lookup.
     */
    void onUploadCarLocation(double longitude, double latitude);
  }

  public static final MapUtil INSTANCE = new MapUtil();

  public static MapUtil getInstance() {
    return INSTANCE;
  }

  /**
   * Interval in milliseconds between continuous fixes, saved under "sp_key_erp_location_interval".
   */
  public long interval;
  public OnGetLocationListener onGetLocationListener;
  public UploadCarLocationListener uploadCarLocationListener;
  public SPUtils spUtils;

  public MapUtil() {
    spUtils = SPUtils.getDefault();
    // Defaults to 600000 ms, ten minutes, when no interval has been saved.
    interval = spUtils.getLong("sp_key_erp_location_interval", 600000);
  }

  /**
   * 赋值给通知栏的变量
   */
  public NotificationManager notificationManager = null;
  /**
   * Set after the channel is first created, so buildNotification creates it at most once per
   * instance.
   */
  public boolean channelCreated = false;
  /**
   * Activity变量
   */
  public Activity activity;
  /**
   * AmapWrapper
   */
  public AMapLocationClient onceLocationClient;
  /**
   * Together with the client and the option below, built lazily by startOnceLocation and set to
   * null by stopOnceLocation.
   */
  public AMapLocationListener onceLocationListener;
  public AMapLocationClientOption onceLocationOption;

  /**
   * Built lazily by startContinueLocation, or by updateInterval when an option exists; set to null
   * by stopContinueLocation.
   */
  public AMapLocationClient continueLocationClient;
  /**
   * The latest fix from either client, stored by setLocation.
   */
  public AMapLocation lastLocation = null;
  public AMapLocationListener continueLocationListener;
  public AMapLocationClientOption continueLocationOption;
  /**
   * NimLocationGeocoderWrapper
   */
  public NimGeocoder geocoder;

  /**
   * double值
   */
  public double onceLongitude;
  /**
   * These hold the latest coordinates. The geocoder callbacks compare against them to drop replies
   * that belong to an older fix.
   */
  public double onceLatitude;
  public double continueLatitude;
  public double continueLongitude;

  /**
   * Changes only the field; nothing is saved and a running client is not updated.
   */
  public void setInterval(long interval) {
    this.interval = interval;
  }

  public void updateInterval(long newInterval) {
    AbsNimLog.i("MapUtil", "setNewInterval: oldInterval--> " + this.interval);
    AbsNimLog.i("MapUtil", "setNewInterval: newInterval--> " + newInterval);
    // Values below 1000 ms, or equal to the current one, are ignored. For example, 30000 while the
    // current value is 600000 is saved and applied, while 500 changes nothing.
    if (newInterval >= 1000 && newInterval != this.interval) {
      this.interval = newInterval;
      spUtils.putLong("sp_key_erp_location_interval", newInterval);
      // The restart only happens once startContinueLocation has built an option; otherwise the new
      // value is just saved and used at the next start.
      if (continueLocationOption != null) {
        if (continueLocationClient != null) {
          if (continueLocationClient.isStarted()) {
            continueLocationClient.stopLocation();
          }
        }
        if (continueLocationClient == null) {
          // A client rebuilt here uses the stored activity's application context, so an activity
          // must have been set before.
          continueLocationClient = new AMapLocationClient(activity.getApplicationContext());
        }
        continueLocationOption.setInterval(newInterval);
        continueLocationClient.setLocationOption(continueLocationOption);
        continueLocationClient.startLocation();
        AbsNimLog.i("MapUtil", "updateInterval: 已成功设置新的时间间隔--> " + newInterval);
      }

    }
  }

  public AMapLocation getLastLocation() {
    return lastLocation;
  }

  /**
   * A null fix is only logged; the upload listener is not called and lastLocation is kept.
   */
  public final void onContinueLocationResult(AMapLocation aMapLocation) {
    AbsNimLog.d("MapUtil", "onAMapContinueLocationResult: ");
    if (aMapLocation == null) {
      AbsNimLog.e("MapUtil", "onAMapContinueLocationResult: aMapLocation == null");
      return;
    }
    continueLongitude = aMapLocation.getLongitude();
    continueLatitude = aMapLocation.getLatitude();
    // The upload happens before any address lookup, so it gets the coordinates even if the lookup
    // is slow or fails.
    if (uploadCarLocationListener != null) {
      uploadCarLocationListener.onUploadCarLocation(continueLongitude, continueLatitude);
    }
    String aMapLocationAddress = aMapLocation.getAddress();
    AbsNimLog.d("MapUtil", "onAMapContinueLocationResult: aMapLocationAddress--> " + aMapLocationAddress);
    if (!TextUtils.isEmpty(aMapLocationAddress)) {
      MapUtil.getInstance().setLocation(aMapLocation);
    } else {
      geocoder = new NimGeocoder(activity, nimLocation -> {
        // A reply for an older fix that arrives after a newer one fails this check and is dropped.
        // A matching reply without an address still records the fix, just without one.
        if (continueLatitude == nimLocation.getLatitude() && continueLongitude == nimLocation.getLongitude()) {
          AbsNimLog.d("MapUtil", "onAMapContinueLocationResult: NimGeocoderLocationAddress--> " + nimLocation.getAddress());
          if (nimLocation.hasAddress()) {
            aMapLocation.setAddress(nimLocation.getAddress());
          }
          MapUtil.getInstance().setLocation(aMapLocation);
        }
      });
      geocoder.queryAddress(continueLatitude, continueLongitude);
    }
  }

  public void enableBackgroundLocation() {
    // Works only on Android O and later, and only while the continuous client is started; 2001 is
    // the notification id passed to the client.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (continueLocationClient != null) {
        if (continueLocationClient.isStarted()) {
          continueLocationClient.enableBackgroundLocation(2001, buildNotification());
        }
      }
    }
  }

  /**
   * 停止连续定位功能
   */
  public void stopContinueLocation() {
    // Teardown runs only while the client is started; a client that exists but is stopped is left
    // as it is.
    if (continueLocationClient != null) {
      if (continueLocationClient.isStarted()) {
        disableBackgroundLocation();
        uploadCarLocationListener = null;
        continueLocationClient.stopLocation();// 停止定位
        continueLocationClient.onDestroy();
        continueLocationClient = null;
        continueLocationListener = null;
        continueLocationOption = null;
      }
    }
  }

  /**
   * Clears the activity as well, so the next start has to supply one.
   */
  public void stopAllLocation() {
    stopOnceLocation();
    stopContinueLocation();
    activity = null;
  }

  /**
   * 停止单次定位功能
   */
  public void stopOnceLocation() {
    // Teardown runs only while the client is started; the listener is cleared first, so no late
    // result reaches the caller.
    if (onceLocationClient != null) {
      if (onceLocationClient.isStarted()) {
        onGetLocationListener = null;
        onceLocationClient.stopLocation();// 停止定位
        onceLocationClient.onDestroy();
        onceLocationClient = null;
        onceLocationListener = null;
        onceLocationOption = null;
      }
    }
  }

  /**
   * 连续定位功能
   */
  public void startContinueLocation(Activity activity, UploadCarLocationListener uploadCarLocationListener) {
    // A finishing, destroyed or null activity is ignored without logging or any callback.
    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
      return;
    }
    this.activity = activity;
    this.uploadCarLocationListener = uploadCarLocationListener;
    // The first block builds the client, listener and option together. The two checks after it
    // rebuild only the listener or the option when one of them is missing on an existing client.
    if (continueLocationClient == null) {
      continueLocationClient = new AMapLocationClient(activity.getApplicationContext());// 初始化定位
      // Only error code 0 is passed on as a fix. Any other code, or a null fix, is passed as null,
      // which onContinueLocationResult only logs.
      continueLocationListener = aMapLocation -> {
        if (null != aMapLocation) {
          if (aMapLocation.getErrorCode() == 0) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 定位时间
            String date = df.format(new Date(aMapLocation.getTime()));
            onContinueLocationResult(aMapLocation);
            AbsNimLog.i("MapUtil", "startContinueLocation: interval--> " + continueLocationOption.getInterval() + "\n" + date);
          } else {
            //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
            onContinueLocationResult(null);
            AbsNimLog.e("MapUtil", "startContinueLocation: AmapError location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
          }
        } else {
          onContinueLocationResult(null);
        }
      };
      continueLocationClient.setLocationListener(continueLocationListener);// 设置定位监听
      continueLocationOption = new AMapLocationClientOption();
      // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
      continueLocationOption.setNeedAddress(true);
      continueLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
      // Waits 5000 ms for the network; the interval comes from the saved or updated field.
      continueLocationOption.setHttpTimeOut(5000);
      AbsNimLog.i("MapUtil", "startContinueLocation: Interval--> " + interval);
      continueLocationOption.setInterval(interval);
      continueLocationClient.setLocationOption(continueLocationOption);
    }
    if (continueLocationListener == null) {
      continueLocationListener = aMapLocation -> {
        if (null != aMapLocation) {
          if (aMapLocation.getErrorCode() == 0) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 定位时间
            String date = df.format(new Date(aMapLocation.getTime()));
            onContinueLocationResult(aMapLocation);
            AbsNimLog.i("MapUtil", "startContinueLocation: interval--> " + continueLocationOption.getInterval() + "\n" + date);
          } else {
            //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
            onContinueLocationResult(null);
            AbsNimLog.e("MapUtil", "startContinueLocation: AmapError location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
          }
        } else {
          onContinueLocationResult(null);
        }
      };
      continueLocationClient.setLocationListener(continueLocationListener);// 设置定位监听
    }
    if (continueLocationOption == null) {
      continueLocationOption = new AMapLocationClientOption();
      // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
      continueLocationOption.setNeedAddress(true);
      continueLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
      continueLocationOption.setHttpTimeOut(5000);
      AbsNimLog.i("MapUtil", "startContinueLocation: Interval--> " + interval);
      continueLocationOption.setInterval(interval);
      continueLocationClient.setLocationOption(continueLocationOption);
    }
    // Called on every start, including when the client is already running.
    continueLocationClient.startLocation();
  }

  /**
   * 单次定位功能
   */
  public void startOnceLocation(Activity activity, OnGetLocationListener onGetLocationListener) {
    // On a dead activity it only logs; the listener is not called.
    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
      AbsNimLog.e("MapUtil", "startOnceLocation: a dead activity can not get location.");
      return;
    }
    this.activity = activity;
    this.onGetLocationListener = onGetLocationListener;
    // The client, listener and option are reused across calls until stopOnceLocation clears them.
    if (onceLocationClient == null) {
      onceLocationClient = new AMapLocationClient(activity.getApplicationContext());// 初始化定位
    }
    if (onceLocationListener == null) {
      onceLocationListener = aMapLocation -> {
        if (null != aMapLocation) {
          if (aMapLocation.getErrorCode() == 0) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 定位时间
            String date = df.format(new Date(aMapLocation.getTime()));
            onSingleLocationResult(aMapLocation);
            AbsNimLog.i("MapUtil", "startOnceLocation: 定位时间" + "\n" + date);
          } else {
            //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
            onSingleLocationResult(null);
            AbsNimLog.e("MapUtil", "startOnceLocation: AmapError location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
          }
        } else {
          onSingleLocationResult(null);
        }
      };
      onceLocationClient.setLocationListener(onceLocationListener);// 设置定位监听
    }
    if (onceLocationOption == null) {
      onceLocationOption = new AMapLocationClientOption();
      // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
      onceLocationOption.setNeedAddress(true);
      onceLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
      // 设置是否只定位一次,默认为false
      onceLocationOption.setOnceLocation(true);
      // 关闭缓存机制
      onceLocationOption.setLocationCacheEnable(false);
      // 给定位客户端对象设置定位参数
      onceLocationClient.setLocationOption(onceLocationOption);
    }
    // 启动定位
    onceLocationClient.startLocation();
  }

  /**
   * A null fix still reaches the listener as null, so the caller is not left waiting. A fix with
   * an address goes straight to the listener and to setLocation; one without waits for the
   * geocoder.
   */
  public final void onSingleLocationResult(AMapLocation aMapLocation) {
    AbsNimLog.d("MapUtil", "onAMapSingleLocationResult: ");
    if (aMapLocation == null) {
      AbsNimLog.e("MapUtil", "onAMapSingleLocationResult: aMapLocation == null");
      if (onGetLocationListener != null) {
        onGetLocationListener.onGetLocation(null);
      }
      return;
    }
    onceLongitude = aMapLocation.getLongitude();
    onceLatitude = aMapLocation.getLatitude();
    String aMapLocationAddress = aMapLocation.getAddress();
    AbsNimLog.d("MapUtil", "onAMapSingleLocationResult: aMapLocationAddress--> " + aMapLocationAddress);
    if (!TextUtils.isEmpty(aMapLocationAddress)) {
      if (onGetLocationListener != null) {
        onGetLocationListener.onGetLocation(aMapLocation);
      }
      MapUtil.getInstance().setLocation(aMapLocation);
    } else {
      geocoder = new NimGeocoder(activity, nimLocation -> {
        // A reply for an earlier one-shot fix fails this check and is dropped, so the listener
        // gets only the latest fix.
        if (onceLatitude == nimLocation.getLatitude() && onceLongitude == nimLocation.getLongitude()) {
          AbsNimLog.d("MapUtil", "onAMapLocationResult: NimGeocoderLocationAddress--> " + nimLocation.getAddress());
          if (nimLocation.hasAddress()) {
            aMapLocation.setAddress(nimLocation.getAddress());
          }
          if (onGetLocationListener != null) {
            onGetLocationListener.onGetLocation(aMapLocation);
          }
          MapUtil.getInstance().setLocation(aMapLocation);
        }
      });
      geocoder.queryAddress(onceLatitude, onceLongitude);
    }
  }

  /**
   * Stores whatever is passed, including null; the null check only guards the logging.
   */
  public void setLocation(AMapLocation aMapLocation) {
    Log.d("MapUtil", "setLocation: aMapLocation-> " + aMapLocation);
    if (aMapLocation != null) {
      Log.d("MapUtil", "setLocation: address-> " + aMapLocation.getAddress());
      Log.d("MapUtil", "setLocation: longitude-> " + aMapLocation.getLongitude());
      Log.d("MapUtil", "setLocation: latitude-> " + aMapLocation.getLatitude());
    }
    this.lastLocation = aMapLocation;
  }

  /**
   * True only when the continuous client is started and an upload listener is attached.
   */
  public boolean isContinueLocating() {
    if (continueLocationClient != null) {
      if (continueLocationClient.isStarted()) {
        return uploadCarLocationListener != null;
      }
    }
    return false;
  }

  /**
   * 关闭后台定位
   */
  public void disableBackgroundLocation() {
    if (continueLocationClient != null) {
      // Called by stopContinueLocation before the client stops; it does nothing when no client
      // exists.
      continueLocationClient.disableBackgroundLocation(true);
    }
  }

  /**
   * 判断用户设置是否开启GPS定位功能
   *
   * @param context 上下文
   *
   * @return true表示开启，false表示关闭
   */
  public boolean isGpsEnabled(final Context context) {
    // Returns false for a null context or a missing LocationManager instead of throwing.
    if (context == null) {
      return false;
    }
    final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (manager == null) {
      return false;
    }
    return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  /**
   * 创建通知栏
   */
  @SuppressLint("NewApi")
  public final Notification buildNotification() {

    // Relies on activity being set, as it is after a start; the channel id is the package name.
    Notification.Builder builder = null;
    Notification notification = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      //Android O上对Notification进行了修改，如果设置的targetSDKVersion>=26建议使用此种方式创建通知栏
      if (null == notificationManager) {
        notificationManager = (NotificationManager) activity
            .getSystemService(Context.NOTIFICATION_SERVICE);
      }
      String channelId = activity.getPackageName();
      if (!channelCreated) {
        // 创建一个NotificationChannel
        NotificationChannel notificationChannel = new NotificationChannel(channelId,
            "BackgroundLocation", NotificationManager.IMPORTANCE_DEFAULT);
        // The channel shows lights and a badge, with no vibration and no sound.
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setShowBadge(true);
        notificationChannel.enableVibration(false);
        notificationChannel.setSound(null, null);
        notificationManager.createNotificationChannel(notificationChannel);

        channelCreated = true;
      }
      builder = new Notification.Builder(activity.getApplicationContext(), channelId);
    } else {
      builder = new Notification.Builder(activity.getApplicationContext());
    }

    // The text shows that the app is running in the background, and the timestamp is the moment
    // the notification is built.
    builder.setSmallIcon(2131623950)
        .setContentTitle(Utils.a(activity))
        .setContentText("正在后台运行")
        .setDefaults(Notification.DEFAULT_LIGHTS)
        .setWhen(System.currentTimeMillis());

    // build() exists from API 16; older releases fall back to getNotification().
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      notification = builder.build();
    } else {
      notification = builder.getNotification();
    }
    return notification;
  }

}
