package com.zentafen.library.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.zentafen.library.BuildConfig;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.LikeChooseInfo;
import com.zentafen.library.network.OkHttpManager;
import com.zentafen.library.utils.AesEncryptUtils;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

import java.util.Locale;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 上报喜欢选择结果
 */
public class MatchService extends IntentService {

    public static final String CHANNEL_ID = "MatchService";
    public static final String CHANNEL_NAME = "MatchChannel";

    public MatchService() {
        super("MatchService");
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
        final LikeChooseInfo likeChooseInfo = intent.getParcelableExtra("likeChooseInfo");
        //发送请求
        String url = Tools.getCompleteUrl(Constants.USER_LIKE_CHOOSE_URL);
        String jsonParams = new Gson().toJson(likeChooseInfo);
        final OkHttpManager okHttpManager = new OkHttpManager();
        //开启了加密在再次加密
        if(BuildConfig.ALLOW_ENCRYPTION){
            jsonParams = AesEncryptUtils.aesEncrypt(jsonParams,"YOUR_AES_KEY");
        }
        if(StringUtils.isEmpty(jsonParams)){
            return;
        }
        okHttpManager.postSync(url, jsonParams, new OkHttpManager.ResultCallback() {
            @Override
            public void onError(Exception e) {
                UIHelper.log("User like choose error.");
            }

            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()) {
                    try {
                        String resultData = response.body().string();
                        JSONObject jsonObject = new JSONObject(resultData);
                        int code = jsonObject.optInt("code");
                        String resultJson = jsonObject.optString("data");
                        boolean success = jsonObject.optBoolean("success");
                        if (success && code== 200) {
                            if (BuildConfig.ALLOW_ENCRYPTION) {
                                resultJson = AesEncryptUtils.aesDecrypt(resultJson, "YOUR_AES_KEY");
                            }
                            UIHelper.log("User like choose success:" + resultJson+":"+likeChooseInfo.toString());
                            //判断返回参数如果是双方点亮需要处理
                            if("2".equals(resultJson)){
                                Uri uri = Uri.parse("stis://" + App.mContext.getApplicationInfo().processName).buildUpon()
                                        .appendPath("LikeEachOther")
                                        .appendPath("params".toLowerCase(Locale.US))
                                        .appendQueryParameter("userId", likeChooseInfo.getUserId())
                                        .appendQueryParameter("nickName", likeChooseInfo.getNickName())
                                        .appendQueryParameter("isVipFlag", String.valueOf(likeChooseInfo.isVipFlag()))
                                        .appendQueryParameter("gender", String.valueOf(likeChooseInfo.getGender()))
                                        .appendQueryParameter("avatarUrl", likeChooseInfo.getAvatarUrl())
                                        .build();
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.mContext.startActivity(intent);
                            }
                        } else {
                            if (code == 9001) {
                                ARouter.getInstance().build("/app/UploadAvatarActivity").navigation();
                            } else {
                                onError(null);
                            }
                        }
                    } catch (Exception e) {
                        onError(e);
                    }
                } else {
                    onError(null);
                }
            }
        });
    }
}
