/*
 * An IntentService that stores each sent message as a local record and then may trigger two
 * follow-ups for the sender and receiver pair. One is posting an InvitationGiftEvent. The other,
 * only when objAnchorFlag is true, is asking the server for a fake call. Each follow-up needs the
 * configured message count in a time window, and fires only if no task of its type is stored or
 * the stored one is older than the configured period. The gift task is stored at once, while the
 * fake-call task is stored by ResultCallback only after the server answers "true".
 */
package com.zentafen.message.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.zentafen.library.BuildConfig;
import com.zentafen.library.data.MsgRecordHelper;
import com.zentafen.library.data.MsgTaskHelper;
import com.zentafen.library.entity.AppConfigInfo;
import com.zentafen.library.entity.MsgConfigInfo;
import com.zentafen.library.entity.MsgRecordInfo;
import com.zentafen.library.entity.MsgTaskInfo;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.network.OkHttpManager;
import com.zentafen.library.utils.AesEncryptUtils;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.message.event.InvitationGiftEvent;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 消息任务核心
 */
public class MsgCoreService extends IntentService {

    public static final String CHANNEL_ID = "MsgCoreService";
    public static final String CHANNEL_NAME = "MsgCoreChannel";

    /**
     * The ids tag stored task types. Gift invitations use MsgTask (2), and fake calls use
     * MsgRecord (1) in both queryMsgTask and the MsgTaskInfo constructor.
     */
    enum MsgCore {
        MsgRecord(1), MsgTask(2);
        private int id;

        MsgCore(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public MsgCoreService() {
        super("MsgCoreService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager) super.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and above the service creates a low-importance channel and enters the
        // foreground with id 1 before any intent is handled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID).build();
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null)
            return;
        MsgRecordInfo record = (MsgRecordInfo) intent.getSerializableExtra("recordInfo");
        boolean objAnchorFlag = intent.getBooleanExtra("objAnchorFlag", false);
        MsgRecordHelper recordHelper = new MsgRecordHelper();
        /*
         * 插入一条消息发送记录
         * 当插入表示成功时，查询是否符合条件进行插入任务
         */
        long insertId = recordHelper.insertMsgRecord(record);
        UIHelper.log("插入消息记录返回：" + insertId);
        // A result of -1 or lower ends handling, so no follow-up is evaluated for a record that
        // was not stored.
        if (insertId <= -1L)
            return;
        AppUserManager manager = AppUserManager.Instance();
        AppConfigInfo configInfo = (AppConfigInfo) manager.getConfigurationInfo();
        if (configInfo == null)
            return;
        MsgConfigInfo configInfo1 = configInfo.getMessageGiftInvitation();
        if (configInfo1 != null) {
            String sendUserId = record.getSendUserId();
            String receiveUserId = record.getReceiveUserId();
            /*
             * 符合至少m分钟内发给用户n条消息
             */
            int queryCount = recordHelper.queryMsgRecordNumber(configInfo1.getLimitMessageMin(), sendUserId, receiveUserId);
            // For example, with getLimitMessageNum() of 3, a count of 3 or more continues to the
            // throttle check and a count of 2 stops here.
            if (queryCount >= configInfo1.getLimitMessageNum()) {
                /*
                 * 预准备任务类
                 */
                MsgTaskHelper helper1 = new MsgTaskHelper();
                MsgTaskInfo msgTaskInfo = helper1.queryMsgTask(sendUserId, receiveUserId, MsgCore.MsgTask.getId());
                // With no earlier task the invitation fires at once. Otherwise it fires only when
                // limitPeriodMinFlag finds the stored time past the period.
                if (msgTaskInfo == null || limitPeriodMinFlag(msgTaskInfo.getTime(), configInfo1.getLimitPeriodMin())) {
                    InvitationGiftEvent offerGiftEvent = new InvitationGiftEvent(sendUserId, receiveUserId);
                    MsgTaskInfo msgTaskInfo1 = new MsgTaskInfo(MsgCore.MsgTask.getId(), sendUserId, receiveUserId);
                    UIHelper.log("插入发送礼物邀请小灰条：" + helper1.insertMsgTask(msgTaskInfo1));
                    EventBusManager.Instance().post(offerGiftEvent);
                }
            }
        }
        /*
         * 满足虚拟电话条件后执行
         */
        if (!objAnchorFlag)
            return;
        // Reached only when objAnchorFlag is true. The gift check above runs whenever
        // configuration exists.
        MsgConfigInfo configInfo2 = configInfo.getMessageFakeCall();
        if (configInfo2 != null) {
            String sendUserId = record.getSendUserId();
            String receiveUserId = record.getReceiveUserId();
            /*
             * 符合至少m分钟内发给用户n条消息
             */
            int queryCount2 = recordHelper.queryMsgRecordNumber(configInfo2.getLimitMessageMin(), sendUserId, receiveUserId);
            if (queryCount2 >= configInfo2.getLimitMessageNum()) {
                /*
                 * 预准备任务类
                 */
                MsgTaskHelper helper2 = new MsgTaskHelper();
                MsgTaskInfo msgTaskInfo2 = helper2.queryMsgTask(sendUserId, receiveUserId, MsgCore.MsgRecord.getId());
                if (msgTaskInfo2 == null || limitPeriodMinFlag(msgTaskInfo2.getTime(), configInfo2.getLimitPeriodMin())) {
                    String url = Tools.getCompleteUrl(Constants.FAKE_CALL_URL);
                    Map<String, String> bodyMap = new HashMap<>();
                    bodyMap.put("param", receiveUserId);
                    String jsonBody = new Gson().toJson(bodyMap);
                    OkHttpManager manager2 = new OkHttpManager();
                    if (BuildConfig.ALLOW_ENCRYPTION) {
                        jsonBody = AesEncryptUtils.aesEncrypt(jsonBody, "YOUR_AES_KEY");
                    }
                    // If encryption yields an empty body, nothing is posted and no task is
                    // recorded.
                    if (StringUtils.isEmpty(jsonBody)) {
                        return;
                    }
                    // The task is inserted only by the callback on a "true" reply, so a failed or
                    // refused request stores nothing and a later qualifying message can try again.
                    MsgTaskInfo msgTaskInfo3 = new MsgTaskInfo(MsgCore.MsgRecord.getId(), sendUserId, receiveUserId);
                    manager2.postAsync(url, jsonBody, new ResultCallback(msgTaskInfo3));
                }
            }
        }
    }

    /**
     * 将限制时间转换为毫秒值
     *
     * @return 当前时间超过限制时间 true
     * 不超过则 false
     */
    private boolean limitPeriodMinFlag(long oldTime, int limitMin) {
        // For example, oldTime T and limitMin 30 add 1,800,000 ms, so the result is true only once
        // the current time is later than T plus 30 minutes.
        return (oldTime + limitMin * 60 * 1000) < System.currentTimeMillis();
    }

    /**
     * A static nested class, so it keeps only the pending task and holds no reference to the
     * service.
     */
    static class ResultCallback implements OkHttpManager.ResultCallback {
        private MsgTaskInfo myTask;

        public ResultCallback(MsgTaskInfo myTask) {
            this.myTask = myTask;
        }

        @Override
        public void onError(Exception e) {
            UIHelper.log("network request error:(MsgFakeCall)" + (e == null ? StringUtils.emptyFormat() : e.toString()));
        }

        @Override
        public void onResponse(Response response) {
            UIHelper.log("network request response:(MsgFakeCall)" + response.message());
            if (response.isSuccessful()) {
                try {
                    String result = response.body().string();
                    UIHelper.log("network request result:(MsgFakeCall)" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing "data" gives an empty string from optString. When encryption is
                    // on, the value is decrypted first, mirroring the request.
                    String data = jsonObject.optString("data");
                    if (BuildConfig.ALLOW_ENCRYPTION) {
                        data = AesEncryptUtils.aesDecrypt(data, "YOUR_AES_KEY");
                    }
                    // The comparison ignores case and starts from the literal, so "TRUE" counts
                    // and a null value simply means false.
                    boolean mtFlag = "true".equalsIgnoreCase(data);
                    if (mtFlag) {
                        MsgTaskHelper helper = new MsgTaskHelper();
                        helper.insertMsgTask(myTask);
                    }
                } catch (Exception e) {
                    // Any failure while reading, parsing or decrypting is logged through onError,
                    // and the task is not stored.
                    onError(e);
                }
            } else
                onError(null);
        }
    }
}
