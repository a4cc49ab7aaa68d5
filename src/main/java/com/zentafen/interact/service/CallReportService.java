/*
 * Reports a call's status to the server from a background IntentService, one Intent at a time.
 * onCreate puts the service in the foreground on Android O and later. onHandleIntent then reads
 * the CallStatusInfo extra, turns it into JSON, optionally AES-encrypts it and posts it
 * synchronously. A reply counts as a success only when the HTTP status is successful and the
 * body's success flag is true with code 200; in that case a FindCoinsMinutes event is posted, and
 * every other outcome is logged through onError.
 */
package com.zentafen.interact.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.zentafen.interact.entity.CallStatusInfo;
import com.zentafen.library.BuildConfig;
import com.zentafen.library.event.FindCoinsMinutes;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.network.OkHttpManager;
import com.zentafen.library.utils.AesEncryptUtils;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

import okhttp3.Response;

import org.json.JSONObject;

public class CallReportService extends IntentService {

    /**
     * Used both as the worker thread name passed to IntentService and as the notification channel
     * id.
     */
    public static final String CHANNEL_ID = "CallReportService";
    public static final String CHANNEL_NAME = "CallReportChannel";

    public CallReportService() {
        super(CHANNEL_ID);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Below O no channel or foreground notification is created, and the service runs as an
        // ordinary background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID);
            // The foreground notification has id 1 and carries no content, only the low-importance
            // channel.
            startForeground(1, builder.build());
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        CallStatusInfo callStatusInfo = intent.getParcelableExtra("callStatusInfo");
        String url = Tools.getCompleteUrl(Constants.CALL_STATUS_REPORT_URL);
        Gson gson = new Gson();
        String json = gson.toJson(callStatusInfo);
        OkHttpManager okHttpManager = new OkHttpManager();
        if (BuildConfig.ALLOW_ENCRYPTION) {
            json = AesEncryptUtils.aesEncrypt(json, "YOUR_AES_KEY");
        }
        // Skips the report when the JSON, or its encrypted form, is empty, so no request is sent
        // with an empty body.
        if (StringUtils.isEmpty(json)) {
            return;
        }
        // postSync blocks, which fits here because onHandleIntent already runs on the
        // IntentService worker thread; the next queued Intent waits until this report completes.
        okHttpManager.postSync(url, json, new OkHttpManager.ResultCallback() {
            @Override
            public void onError(Exception e) {
                UIHelper.log("network request error:(call)" + (e == null ? StringUtils.emptyFormat() : e.toString()) + "--" + callStatusInfo.getEvent() + "--" + callStatusInfo.getChannelId());
            }

            @Override
            public void onResponse(Response response) {
                UIHelper.log("network request response:(call)" + response.message());
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        // optInt and optBoolean fall back to 0 and false, so a body missing code
                        // or success is treated as a failure. For example, {"code":200} alone
                        // still goes to onError(null).
                        int code = jsonObject.optInt("code");
                        String data = jsonObject.optString("data");
                        boolean success = jsonObject.optBoolean("success");
                        if (success && code == 200) {
                            // data is decrypted only for this log line, under the same switch and
                            // key as the request body; a decryption exception lands in the catch
                            // below.
                            UIHelper.log("network request result:(call)" + (BuildConfig.ALLOW_ENCRYPTION ? AesEncryptUtils.aesDecrypt(data, "YOUR_AES_KEY") : data) + "--" + callStatusInfo.getEvent() + "--" + callStatusInfo.getChannelId());
                            EventBusManager.Instance().post(new FindCoinsMinutes());
                        } else {
                            // Passing null makes onError log the StringUtils.emptyFormat()
                            // placeholder in place of an exception message.
                            onError(null);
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
