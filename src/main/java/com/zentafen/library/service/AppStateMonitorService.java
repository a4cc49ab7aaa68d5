package com.zentafen.library.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.zentafen.library.BuildConfig;
import com.zentafen.library.network.OkHttpManager;
import com.zentafen.library.utils.AesEncryptUtils;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class AppStateMonitorService extends IntentService {

    public static final String CHANNEL_ID = "AppStateMonitorService";
    public static final String CHANNEL_NAME = "AppStateMonitorChannel";

    public AppStateMonitorService() {
        super("AppStateMonitorService");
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
        if (intent == null) {
            return;
        }
        boolean foregroundFlag = intent.getBooleanExtra("foregroundFlag",false);
        //发送请求
        String url = Tools.getCompleteUrl(Constants.USER_UPLOAD_APP_STATE_URL);
        Map<String,Object> params = new HashMap<>();
        params.put("param",foregroundFlag);
        String jsonParams = new Gson().toJson(params);
        final OkHttpManager okHttpManager = new OkHttpManager();
        //开启了加密在再次加密
        if(BuildConfig.ALLOW_ENCRYPTION){
            jsonParams = AesEncryptUtils.aesEncrypt(jsonParams,"YOUR_AES_KEY");
        }
        if(StringUtils.isEmpty(jsonParams)){
            return;
        }
        okHttpManager.postAsync(url, jsonParams, null);
    }
}
