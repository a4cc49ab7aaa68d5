/*
 * Downloads one user's cover video to local storage unless it is already there. onCreate creates a
 * low-importance notification channel and puts the service in the foreground on Android O and
 * later. onHandleIntent reads an AnchorCoverVideoInfo extra and names the file by the md5 of user
 * id plus URI, with the URI's extension added. It skips the download if that file exists;
 * otherwise it streams the HTTP body into the file and deletes the file if an exception occurs.
 */
package com.zentafen.main.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.Nullable;

import com.zentafen.library.utils.SDCard;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.entity.AnchorCoverVideoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 缓存主播视频
 */

public class CacheAnchorVideoService extends IntentService {
    /**
     * CHANNEL_ID is also given to Notification.Builder, so the foreground notification belongs to
     * the channel created in onCreate.
     */
    public static final String CHANNEL_ID = "CacheAnchorVideoService";
    public static final String CHANNEL_NAME = "CacheAnchorVideoChannel";

    public CacheAnchorVideoService() {
        super("CacheAnchorVideoService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Below O no channel is created and startForeground is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            startForeground(1, new Notification.Builder(getApplicationContext(), CHANNEL_ID).build());
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        AnchorCoverVideoInfo info = intent.getParcelableExtra("coverVideoInfo");
        if(StringUtils.isEmpty(info.getCoverVideoUri())){
            return;
        }
        // Both the user id and the URI go into the key, so the same URI cached for two users gives
        // two separate files.
        String md5 = Tools.md5(info.getUserId() + info.getCoverVideoUri());
        if(StringUtils.isEmpty(md5)){
            return;
        }

        File dest = getVideoFile(md5, info.getCoverVideoUri());
        // Any existing file with this name counts as cached, so no connection is opened.
        if(dest.exists()){
            UIHelper.log("主播封面视频已缓存!" + info.toString());
            return;
        }

        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) (new URL(info.getCoverVideoUri())).openConnection();
            int resCode = conn.getResponseCode();
            // A non-200 status returns before the FileOutputStream exists, so no file is created;
            // finally still disconnects.
            if (resCode != HttpURLConnection.HTTP_OK) {
                UIHelper.log("缓存主播封面视频失败!" + info.toString());
                return;
            }

            in = conn.getInputStream();
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }

            UIHelper.log("缓存主播封面视频成功!" + info.toString());
        } catch (Exception e) {
            // Removing the partial file stops the exists check above from treating it as cached on
            // the next run.
            dest.delete();
            UIHelper.log("缓存主播封面视频失败!" + e.getMessage());
        }finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                UIHelper.log("缓存主播封面视频关闭流失败!" + e.getMessage());
            }
        }
    }

    private File getVideoFile(String md5, String uri) {
        int index = uri.lastIndexOf(".");
        // The extension is kept only when the last dot comes after the last slash: "/v/clip.mp4"
        // gives ".mp4", while "/v.d/clip" has its dot at 2 and its slash at 4, so it gives "".
        String name = index > uri.lastIndexOf("/") ? uri.substring(index) : "";

        // The directory is created under the path SDCard returns for DIRECTORY_DOWNLOADS and is
        // reused by every later download.
        File appDir = new File(SDCard.getFilePath(Environment.DIRECTORY_DOWNLOADS), "/stis/video/");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        return new File(appDir, md5 + name);
    }
}
