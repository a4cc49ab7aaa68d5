package com.zentafen.library.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

import com.zentafen.library.application.App;
import com.zentafen.library.entity.DownLoadInfo;
import com.zentafen.library.utils.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 本地缓存文件
 */
public class CacheDataService extends IntentService {

    public static final String CHANNEL_ID = "CacheDataService";
    public static final String CHANNEL_NAME = "CacheChannel";

    public CacheDataService() {
        super("CacheDataService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //解决android 8.0前台服务问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID).build();
            super.startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if(intent==null){
            return;
        }
        DownLoadInfo downLoadInfo = intent.getParcelableExtra("downLoadInfo");
        File targetFile = getTargetFile(downLoadInfo.getTargetUrl(), downLoadInfo.getFileName(), downLoadInfo.getCacheName());
        if(targetFile.exists()){
            return;
        }
        HttpURLConnection urlConnection=null;
        InputStream inputStream=null;
        OutputStream outputStream=null;
        File tempFile = new File(targetFile.getPath() + ".tmp");
        try {
            URL url = new URL(downLoadInfo.getTargetUrl());
            urlConnection = (HttpURLConnection) url.openConnection();
            if(urlConnection.getResponseCode() == 200) {
                inputStream = urlConnection.getInputStream();
                outputStream = new FileOutputStream(tempFile);
                int cacheLength;
                byte[] cache = new byte[4096];
                while((cacheLength= inputStream.read(cache)) != -1) {
                    outputStream.write(cache,0,cacheLength);
                }
                outputStream.close();
                tempFile.renameTo(targetFile);
            }else {
                UIHelper.log("读取文件错误:" + downLoadInfo.getTargetName());
                return;
            }
        } catch (Exception e) {
            tempFile.delete();
            UIHelper.log("缓存文件异常:" + e.getMessage());
            return;
        } finally {
            try {
                if (inputStream !=null){
                    inputStream.close();
                }
                if (outputStream !=null) {
                    outputStream.close();
                }
                if (urlConnection !=null){
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                UIHelper.log("关闭数据流异常:" + e.getMessage());
                return;
            }
        }
        UIHelper.log("缓存文件成功:" + downLoadInfo.getTargetName());
    }

    private File getTargetFile(String targetUrl, String fileName, String cacheName) {
        String suffix = targetUrl.substring(targetUrl.lastIndexOf("."));//获取文件后缀名
        String cacheDirPath = App.mContext.getCacheDir().getAbsolutePath();//获取内部存储目录
        File dirFile = new File(cacheDirPath, "/" + fileName + "/");
        if (!dirFile.exists()) {
            dirFile.mkdirs();//创建文件夹
        }
        return new File(dirFile, cacheName + suffix);
    }
}
