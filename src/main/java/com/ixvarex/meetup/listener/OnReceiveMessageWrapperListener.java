/*
 * Takes an incoming call payload, a JSON string, and acts on it only when no video call is already
 * in progress. It reports a status event for the call's channel, then either opens the
 * "/app/RemoteCallActivity" route with the payload or posts a notification. The notification is
 * used only on Android Q and above while the app is in the background. Its custom view is filled
 * from the parsed VideoCallInfo, and tapping it starts the activity behind the "/app/MainActivity"
 * route with the same payload. Each helper parses dataJson on its own with Gson, so the only
 * shared inputs are the payload string and App.mContext.
 */
package com.ixvarex.meetup.listener;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.zentafen.interact.entity.CallStatusInfo;
import com.zentafen.interact.entity.ChannelInfo;
import com.zentafen.interact.entity.VideoCallInfo;
import com.zentafen.interact.manager.AgoraEngineManager;
import com.zentafen.interact.utils.AsyncCallReport;
import com.zentafen.library.application.App;
import com.zentafen.library.utils.NotificationUtils;
import com.zentafen.library.utils.Tools;
import com.ixvarex.meetup.R;

public class OnReceiveMessageWrapperListener extends com.zentafen.library.listener.OnReceiveMessageWrapperListener {

    /**
     * When a call is already active the request is dropped with no report sent. On every other
     * path the status report is sent before the screen is opened or the notification is shown.
     */
    @Override
    protected void callRequest(String dataJson) {
        //判断是否在视频通话，通话中则不处理
        if(!AgoraEngineManager.Instance().isCalling()){
            // Below Q the app's foreground state is not checked, so the activity is always opened
            // directly.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                //判断是否在前台
                if(Tools.isAppOnForeground(App.mContext)){
                    callStatusReport(dataJson,20);
                    //打开通话activity
                    ARouter.getInstance().build("/app/RemoteCallActivity").withString("dataJson",dataJson).navigation();
                }else {
                    //在后台显示通知，发送报告
                    callStatusReport(dataJson,21);
                    // The same package name builds the RemoteViews and the sound URI, so both
                    // refer to this app's own resources.
                    String packageName=App.mContext.getPackageName();
                    //通知显示内容
                    RemoteViews remoteViews=getRemoteViews(dataJson,packageName);
                    //打开视频通话
                    PendingIntent pendingIntent=getIntentNotification(dataJson);
                    Uri soundUri = Uri.parse("android.resource://" + packageName + "/" + R.raw.incoming_call);
                    // The channel identifiers, the sound, the custom view and the tap intent all
                    // go to the library helper. The id 10013 and the small icon go to
                    // sendNotification.
                    new NotificationUtils(App.mContext,"VideoCallService","VideoCallChannel",soundUri)
                            .setOngoing(true)
                            .setContentIntent(pendingIntent)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContent(remoteViews)
                            .sendNotification(10013,null,null,R.mipmap.icon_notification_small);
                }
            }else {
                callStatusReport(dataJson,20);
                //打开通话activity
                ARouter.getInstance().build("/app/RemoteCallActivity").withString("dataJson",dataJson).navigation();
            }
        }
    }

    /**
     * 显示通知内容
     * */
    private RemoteViews getRemoteViews(String dataJson,String packageName){
        // The payload must contain both an item and a user object, because getItem() and getUser()
        // are dereferenced without null checks.
        Gson gson=new Gson();
        VideoCallInfo videoCallInfo=gson.fromJson(dataJson,VideoCallInfo.class);
        boolean isFreeFlag = videoCallInfo.getItem().isAnswerFreeFlag();
        int layout = R.layout.video_call_notification;
        // Both layouts must define the avatar and nickname view ids, since those ids are set
        // whichever layout is chosen.
        if(isFreeFlag){
            layout = R.layout.video_call_notification_free;
        }
        //获得显示头像资源
        int resId= super.avatarDefaultResId(videoCallInfo.getUser().getGender());
        RemoteViews remoteViews=new RemoteViews(packageName,layout);
        remoteViews.setImageViewResource(R.id.video_call_notification_avatar_iv,resId);
        remoteViews.setTextViewText(R.id.video_call_notification_nick_tv,videoCallInfo.getUser().getNickName());
        return remoteViews;

    }

    /**
     * 点击通知远程加载接听
     * */
    private PendingIntent getIntentNotification(String dataJson){
        Postcard postcard=ARouter.getInstance().build("/app/MainActivity");
        // completion looks up the route's target class, which lets a plain Intent be built without
        // ARouter navigation. ARouter must already be initialised for getDestination to be filled.
        LogisticsCenter.completion(postcard);
        Class destination=postcard.getDestination();
        Intent intent=new Intent(App.mContext,destination);
        intent.putExtra("notifyTime",System.currentTimeMillis());
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dataJson",dataJson);

        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites
        // its extras. A second call therefore replaces the first one's dataJson and notifyTime.
        return PendingIntent.getActivity(App.mContext,10012,intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 通知状态
     * event
     * 20：前台显示activity
     * 21：应用在后台：进行系统通知
     * */
    private void callStatusReport(String dataJson, int event){
        Gson gson=new Gson();
        VideoCallInfo videoCallInfo =gson.fromJson(dataJson,VideoCallInfo.class);
        ChannelInfo channelInfo =videoCallInfo.getItem();
        int defaultAppCode= Tools.getAppCode("stis");
        // When the payload gives no user app code, the code for "stis" from Tools is used. For
        // example, a null userAppCode sends that default instead.
        int userAppCode=channelInfo.getUserAppCode()!=null?channelInfo.getUserAppCode():defaultAppCode;
        CallStatusInfo callStatusInfo=new CallStatusInfo();
        callStatusInfo.setChannelId(channelInfo.getChannelId());
        callStatusInfo.setAppCode(userAppCode);
        callStatusInfo.setEvent(event);
        // The report is sent through AsyncCallReport and its result is not awaited here.
        new AsyncCallReport().execute(callStatusInfo);
    }

}
