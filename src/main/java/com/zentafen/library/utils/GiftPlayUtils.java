/*
 * Reacts to a gift animation file that is ready to play. When the gift has a sender and the app is
 * not in the foreground, it posts a notification; tapping it opens a deep-link Uri carrying the
 * sender's details. Otherwise it routes straight to the gift playback screen with the file's base
 * name. notificationOperate and getIntentNotification build that notification and its
 * PendingIntent.
 */
package com.zentafen.library.utils;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.library.R;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.GiftInfo;

import java.io.File;
import java.util.Locale;

public class GiftPlayUtils {

    public static void giftPlay(File svgaFile, GiftInfo info) {
        // Without the file on disk nothing happens, neither a notification nor a playback screen.
        if (svgaFile == null || !svgaFile.exists()) {
            return;
        }
        //new  notification
        BaseUserInfo userInfo = info.getSendUser();
        if (userInfo != null && !Tools.isAppOnForeground(App.mContext)) {
            // The deep link uses scheme "stis" with the app's process name as host and path
            // UserDetail/params, followed by the nickname, animation URL and user id as query
            // parameters.
            Uri uri = Uri.parse("stis://" + App.mContext.getApplicationInfo().processName)
                    .buildUpon()
                    .appendPath("UserDetail")
                    .appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("nickName", userInfo.getNickName())
                    .appendQueryParameter("svgaUrl", info.getSvgaUrl())
                    .appendQueryParameter("userId", userInfo.getUserId())
                    .build();
            notificationOperate(uri, null,
                    UIHelper.getString(R.string.lab_new_gifts_title),
                    UIHelper.getString(R.string.lab_new_gifts_content),
                    10019);
        } else {
            String svgaName = svgaFile.getName();
            // Strips the extension, so "rose.svga" is passed on as "rose".
            svgaName = svgaName.substring(0, svgaName.lastIndexOf("."));
            ARouter.getInstance()
                    .build("/interact/GiftPlayActivity")
                    .withString("svgaName", svgaName)
                    .navigation();
        }

    }

    private static void notificationOperate(
            Uri uri, String ticker, String title, String content, int id) {
        Uri soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        // Android vibration patterns alternate off and on durations in milliseconds: start at
        // once, vibrate 500, pause 1000, vibrate 1500.
        long[] vibrate = new long[]{0, 500, 1000, 1500};
        PendingIntent intentNotification = getIntentNotification(uri);
        NotificationUtils notificationUtils = new NotificationUtils(App.mContext,
                "NotificationService", "NotificationChannel", soundUri);
        notificationUtils.setOngoing(true)
                .setContentIntent(intentNotification)
                .setPriority(0)
                .setVibrate(vibrate)
                .setTicker(ticker)
                .sendNotification(id, title, content, R.mipmap.icon_notification_small);
    }

    /**
     * 获取Intent
     */
    private static PendingIntent getIntentNotification(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // On API 23 and above the PendingIntent is immutable; below that, FLAG_UPDATE_CURRENT
        // replaces the extras of an existing intent with request code 10012.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getActivity(App.mContext, 10012, intent,
                flag);
    }
}
