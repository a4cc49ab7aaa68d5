// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import io.rong.push.PushType;

/**
 * Receives the broadcasts RongFirebaseMessagingService sends for a message push (the app's
 * subclass is declared in the manifest for ACTION_ARRIVED and ACTION_CLICKED). An arrived push the
 * subclass does not handle is shown as a notification; tapping it comes back as ACTION_CLICKED.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationMessage message = new PushNotificationMessage(intent.getStringExtra("title"), intent.getStringExtra("content"));
        if (ACTION_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, PushType.GOOGLE_FCM, message);
        } else if (!onNotificationMessageArrived(context, PushType.GOOGLE_FCM, message)) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel("rong_push", "Messages", NotificationManager.IMPORTANCE_DEFAULT));
                builder.setChannelId("rong_push");
            }
            Intent click = new Intent(intent).setAction(ACTION_CLICKED);
            builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(message.getPushTitle())
                    .setContentText(message.getPushContent()).setAutoCancel(true)
                    .setContentIntent(PendingIntent.getBroadcast(context, 0, click, PendingIntent.FLAG_UPDATE_CURRENT));
            manager.notify(ACTION_ARRIVED.hashCode(), builder.build());
        }
    }

    /**
     * True when the subclass showed the push itself.
     */
    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message);
}
