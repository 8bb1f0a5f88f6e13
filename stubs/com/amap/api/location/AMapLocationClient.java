package com.amap.api.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AMap location client: hands on to Android's LocationManager (GPS provider).
 * Once-only: the first fix (or the last known one when the cache is allowed) is delivered and the
 * client stops; no fix within the option's timeout gives a failure. Continuous: the first fix is
 * delivered when it comes, then the newest fix at every interval until stopLocation; an interval
 * without any fix gives a failure. Results arrive on the main thread.
 */
public class AMapLocationClient {

    /** AMap's codes: 12 location permission missing, 13 no fix from the device. */
    private static final int ERROR_NO_PERMISSION = 12;
    private static final int ERROR_NO_FIX = 13;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private boolean delivered;
    private Location latest;
    private int notificationId = -1;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latest = location;
            if (option.isOnceLocation()) {
                stopLocation();
                deliver(location);
            } else if (!delivered) {
                deliver(location);
                handler.removeCallbacks(tick);
                handler.postDelayed(tick, option.getInterval());
            }
        }
    };

    /** Continuous mode: the newest fix at each interval. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            deliver(latest);
            handler.postDelayed(this, option.getInterval());
        }
    };

    /** Once-only mode: no fix in time. */
    private final Runnable timeout = () -> {
        stopLocation();
        deliver(null);
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    /** A new start replaces a running one. */
    public void startLocation() {
        stopLocation();
        started = true;
        delivered = false;
        latest = null;
        if (option.isLocationCacheEnable()) {
            latest = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (option.isOnceLocation() && latest != null) {
            started = false;
            deliver(latest);
            return;
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            if (option.isOnceLocation()) {
                started = false;
            }
            deliverError(ERROR_NO_PERMISSION, "location permission missing: " + e.getMessage());
            if (option.isOnceLocation()) {
                return;
            }
        }
        if (option.isOnceLocation()) {
            handler.postDelayed(timeout, option.getHttpTimeOut());
        } else {
            handler.postDelayed(tick, latest != null ? 0 : option.getInterval());
        }
    }

    public void stopLocation() {
        handler.removeCallbacks(tick);
        handler.removeCallbacks(timeout);
        locationManager.removeUpdates(gpsListener);
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        disableBackgroundLocation(true);
        listener = null;
    }

    /** Posts the given notification for as long as location runs in the background. */
    public void enableBackgroundLocation(int notificationId, Notification notification) {
        this.notificationId = notificationId;
        notificationManager().notify(notificationId, notification);
    }

    public void disableBackgroundLocation(boolean removeNotification) {
        if (removeNotification && notificationId != -1) {
            notificationManager().cancel(notificationId);
        }
        notificationId = -1;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void deliver(Location location) {
        if (location == null) {
            boolean gpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            deliverError(ERROR_NO_FIX, gpsOn ? "no GPS fix yet" : "GPS is switched off");
            return;
        }
        delivered = true;
        AMapLocation aMapLocation = new AMapLocation(location);
        if (listener != null) {
            listener.onLocationChanged(aMapLocation);
        }
    }

    private void deliverError(int code, String info) {
        delivered = true;
        if (listener != null) {
            listener.onLocationChanged(AMapLocation.error(code, info));
        }
    }
}
