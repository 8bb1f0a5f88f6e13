/*
 * Builds and posts notifications that open a given Activity when tapped, choosing a notification
 * channel from the ring and vibrate switches. activateNotification is the entry point. To show, it
 * calls buildCallingNotification, which wraps an Intent for the Activity in a PendingIntent and
 * stores the result of makeNotification in the notification field; it then posts that notification
 * and records the id. To hide, it cancels the id and forgets it. notifiedIds holds the ids posted
 * through this object, so a second show for the same id is skipped until that id is cancelled.
 */
package com.cydalio.cucc.httprequestlib.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

import java.util.Stack;

public class NotificationHelper {

    public static final String TAG = "NotificationHelper";

    /**
     * Written by buildCallingNotification and read right after in activateNotification, so it only
     * ever holds the most recently built notification.
     */
    public Notification notification;
    /**
     * Ids posted and not yet cancelled, kept as decimal strings. Only contains, add and remove are
     * used on it, so the stack order plays no role.
     */
    public Stack<String> notifiedIds;
    public Context context;
    /**
     * Rewritten by every makeNotification call: the package name plus a suffix for the
     * ring/vibrate mode.
     */
    public String channelId;
    public NotificationManagerCompat notificationManagerCompat;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManagerCompat = NotificationManagerCompat.from(context);
        notifiedIds = new Stack<>();
    }

    /**
     * The notification id doubles as the PendingIntent request code, so each id gets its own
     * PendingIntent, and a rebuild for the same id reuses it under FLAG_UPDATE_CURRENT.
     */
    private void buildCallingNotification(int id, String title, String content,
                                          int notificationIcon, boolean ring, boolean vibrate,
                                          Class<? extends Activity> clazz) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        // 设置该标志位后，假如Activity的实例已经存在于当前任务中，那么就不会重新创建该Activity，而是调用onNewIntent()方法
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // content is passed twice, as the body text and as the ticker.
        notification = makeNotification(pendingIntent, title, content, content,
                notificationIcon, ring, vibrate);
    }


    /**
     * 构造notification通知，使用NotificationCompat兼容8.0+的新型通知
     *
     * @param pendingIntent
     * @param contentTitle
     * @param contentMessage
     * @param ticker
     * @param notificationIcon
     * @param ring
     * @param vibrate
     * @return Notification
     */
    private Notification makeNotification(PendingIntent pendingIntent, String contentTitle,
                                          String contentMessage, String ticker, int notificationIcon,
                                          boolean ring, boolean vibrate) {
        // Each of the four ring/vibrate combinations gets its own channel id, because on Android
        // 8.0+ a channel's sound and vibration are fixed once it is created. For example, package
        // com.x with ring false and vibrate true gives com.xOnlyVibrate, while both true leaves
        // the bare package name.
        channelId = context.getPackageName();
        String description = "MsgRingAndVibrate";
        if (ring && !vibrate) {
            // 仅响铃
            channelId += "OnlyRing";
            description = "MsgOnlyRing";
        }
        if (!ring && vibrate) {
            // 仅振动
            channelId += "OnlyVibrate";
            description = "MsgOnlyVibrate";
        }
        if (!ring && !vibrate) {
            // 静默
            channelId += "Silent";
            description = "MsgSilent";
        }

        AbsNimLog.i(TAG, "makeNotification: ring--> " + ring);
        AbsNimLog.i(TAG, "makeNotification: vibrate--> " + vibrate);
        // The sound is the raw resource named msg in this app's package; it is applied only when
        // ring is true.
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() +
                "/" + "raw" + "/" + "msg");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        builder.setContentTitle(contentTitle)
                .setContentText(contentMessage)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setTicker(ticker)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notificationIcon))
                .setSmallIcon(notificationIcon);
        if (ring) {
            builder.setSound(uri);
        }
        // Before Android 8.0, vibration comes from these defaults flags; lights are on in both
        // cases.
        builder.setDefaults(vibrate ? Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE :
                Notification.DEFAULT_LIGHTS);

        // From Android 8.0 the channel's own settings apply, so the channel is fetched or created
        // with the same switches as the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建 Channel
            NotificationChannel channel = notificationManagerCompat
                    .getNotificationChannel(channelId);
            if (channel == null) {
                // A new channel also uses its id as its user-visible name.
                channel = new NotificationChannel(channelId, channelId,
                        NotificationManagerCompat.IMPORTANCE_DEFAULT);
            }
            channel.setDescription(description);
            channel.setSound(ring ? uri : null, ring ? Notification.AUDIO_ATTRIBUTES_DEFAULT : null);
            channel.enableVibration(vibrate);
            // Creating a channel that already exists is allowed, but the platform keeps the sound
            // and vibration it was first created with; only its name and description change.
            notificationManagerCompat.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }
        return builder.build();
    }

    /**
     * 激活通知
     *
     * @param activate 显示或取消通知
     * @param id       通知id
     * @param title    标题
     * @param content  内容
     */
    public void activateNotification(boolean activate, int id, String title, String content,
                                     int icon, boolean ring, boolean vibrate,
                                     Class<? extends Activity> clazz) {
        if (notificationManagerCompat != null) {
            // The id is stored as a string, so 7 is kept as "7".
            String sId = id + "";
            if (activate) {
                // An id that is already posted is skipped, so repeated calls don't alert again; a
                // new title or content for that id is ignored until it is cancelled.
                if (!notifiedIds.contains(sId)) {
                    buildCallingNotification(id, title, content, icon, ring, vibrate, clazz);
                    notificationManagerCompat.notify(id, notification);
                    notifiedIds.add(sId);
                }
            } else {
                notificationManagerCompat.cancel(id);
                // Forgetting the id lets the next activation post it again.
                notifiedIds.remove(sId);
            }
        }
    }


    /**
     * 取消通知
     *
     * @param id
     */
    public void cancelNotification(int id) {
        // Same effect as activateNotification with activate set to false.
        if (notificationManagerCompat != null) {
            notificationManagerCompat.cancel(id);
            String sId = id + "";
            notifiedIds.remove(sId);
        }
    }
}
