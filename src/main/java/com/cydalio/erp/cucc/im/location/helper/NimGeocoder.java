/*
 * Turns a latitude and longitude into a readable address. Each queryAddress call starts its own
 * thread that asks the platform Geocoder, wraps the coordinates and the result in a NimLocation,
 * and posts it to a main-looper handler, where the listener is called. The address is null when no
 * geocoder is present, the lookup throws or nothing comes back; otherwise format builds it from
 * the first result.
 */
package com.cydalio.erp.cucc.im.location.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

import java.util.List;
import java.util.Locale;

/**
 * 逆地理编码：在后台线程通过系统 Geocoder 查询坐标对应的地址，结果在主线程交给监听器
 */
public class NimGeocoder {
    private static final String TAG = "NimGeocoder";

    public interface NimGeocoderListener {
        void onGeoCoderResult(NimLocation location);
    }

    /**
     * 查询的坐标及其地址（查不到时地址为空）
     */
    public static class NimLocation {
        private final double latitude;
        private final double longitude;
        private final String address;

        public NimLocation(double latitude, double longitude, String address) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.address = address;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getAddress() {
            return address;
        }

        public boolean hasAddress() {
            return !TextUtils.isEmpty(address);
        }
    }

    private final Context context;
    private final NimGeocoderListener listener;
    /**
     * Bound to the main looper, so listener calls run on the UI thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NimGeocoder(Context context, NimGeocoderListener listener) {
        // The application context is kept so a worker thread that outlives an activity does not
        // hold on to that activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void queryAddress(double latitude, double longitude) {
        // One thread per call, so results of several calls may arrive in any order.
        new Thread(() -> {
            NimLocation location = new NimLocation(latitude, longitude, lookUp(latitude, longitude));
            handler.post(() -> {
                if (listener != null) {
                    listener.onGeoCoderResult(location);
                }
            });
        }, TAG).start();
    }

    private String lookUp(double latitude, double longitude) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            // getFromLocation blocks on I/O, which is why it runs off the main thread; a limit of
            // 1 asks only for the best match.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return format(addresses.get(0));
            }
        } catch (Exception e) {
            AbsNimLog.e(TAG, "queryAddress: ", e);
        }
        return null;
    }

    private static String format(Address address) {
        if (address.getMaxAddressLineIndex() >= 0 && !TextUtils.isEmpty(address.getAddressLine(0))) {
            return address.getAddressLine(0);
        }
        // Otherwise the non-empty parts are joined with no separator, from the broadest area to
        // the narrowest; if all are empty the result is "" and hasAddress is false.
        StringBuilder sb = new StringBuilder();
        String[] parts = {address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                address.getThoroughfare(), address.getFeatureName()};
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
