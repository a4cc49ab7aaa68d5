/*
 * Wraps a context and one NotificationCompat.Builder. The constructor stores the channel id, name
 * and sound and starts the builder with that sound. Each setter writes into the builder and
 * returns this instance, so all setters have to run before sendNotification, which fills in the
 * remaining fields, builds and posts. Because the builder is kept, a second sendNotification call
 * reuses every earlier setting.
 */
package com.zentafen.library.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

/**
 * Builds and shows one notification on its own channel; the setters chain.
 */
public class NotificationUtils extends ContextWrapper {
    private final String channelId;
    private final String channelName;
    private final Uri sound;
    private final NotificationCompat.Builder builder;
    /**
     * Kept in a field as well as in the builder because the channel built in sendNotification
     * needs the pattern too; while it is null, enableVibration is never called on the channel.
     */
    private long[] vibrate;

    public NotificationUtils(Context context, String channelId, String channelName, Uri sound) {
        super(context);
        this.channelId = channelId;
        this.channelName = channelName;
        this.sound = sound;
        // The builder carries the channel id, which on Android O and later ties the posted
        // notification to the channel created in sendNotification; below O, the sound set here is
        // the one used.
        this.builder = new NotificationCompat.Builder(context, channelId).setSound(sound);
    }

    public NotificationUtils setOngoing(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    public NotificationUtils setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public NotificationUtils setPriority(int priority) {
        builder.setPriority(priority);
        return this;
    }

    public NotificationUtils setContent(RemoteViews views) {
        builder.setContent(views);
        return this;
    }

    /**
     * Must come before sendNotification for the pattern to reach the channel, since the channel
     * reads this field only there.
     */
    public NotificationUtils setVibrate(long[] pattern) {
        vibrate = pattern;
        builder.setVibrate(pattern);
        return this;
    }

    public NotificationUtils setTicker(String ticker) {
        builder.setTicker(ticker);
        return this;
    }

    /**
     * From Android O the channel is created first; its sound and vibration are fixed the first
     * time a channel id is created.
     */
    public void sendNotification(int id, String title, String content, int smallIcon) {
        // Resolved through the wrapped context passed to the constructor.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Built anew on every call with default importance; createNotificationChannel is still
            // called when a channel with this id already exists.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            if (vibrate != null) {
                channel.enableVibration(true);
                channel.setVibrationPattern(vibrate);
            }
            manager.createNotificationChannel(channel);
        }
        // Icon, title and text go onto the shared builder last, so each call overwrites the
        // previous values; notify with an id already showing replaces that notification.
        builder.setSmallIcon(smallIcon).setContentTitle(title).setContentText(content);
        manager.notify(id, builder.build());
    }
}
