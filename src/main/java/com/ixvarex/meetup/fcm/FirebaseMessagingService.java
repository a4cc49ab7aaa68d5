/*
 * Receives Firebase push messages and turns their data payload into a screen launch or a system
 * notification. An appPush value is first recorded as a statistics event, then the first present
 * key of a fixed list decides the handling, and its value is treated as a link. For fakeCall,
 * likeEachOther and flashChatUser the link opens directly with ACTION_VIEW when the app is in the
 * foreground; otherwise, and for the other link keys, notificationOperate shows a notification
 * whose tap intent comes from getIntentNotification. The message key goes to the parent push
 * service, and new tokens are posted on the event bus.
 */
package com.ixvarex.meetup.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.zentafen.interact.manager.AgoraEngineManager;
import com.zentafen.library.application.App;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.NotificationUtils;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.event.FcmTokenInfo;
import com.ixvarex.meetup.R;

import io.rong.push.platform.google.RongFirebaseMessagingService;

import java.util.Map;

public class FirebaseMessagingService extends RongFirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            try {
                Map<String, String> data = remoteMessage.getData();
                // Recorded independently of the chain below, so a payload can both be counted and
                // open a link; an empty appPush is not recorded.
                if (data.get("appPush") != null) {
                    final String appPush = data.get("appPush");
                    if (StringUtils.isEmpty(appPush) == false) {
                        Tools.statisticsEvent(appPush);
                    }
                }

                // The first key present wins, in this order, so a payload with both beingLike and
                // web is handled only as beingLike; a payload with none of these keys is dropped.
                if (data.get("fakeCall") != null) {
                    final String fakeCall = data.get("fakeCall");
                    // Opened at once only in the foreground while AgoraEngineManager.isCalling()
                    // is false; during a call it becomes a notification instead.
                    if (Tools.isAppOnForeground(App.mContext) && !AgoraEngineManager.Instance().isCalling()) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fakeCall));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.mContext.startActivity(intent);
                    } else {
                        RemoteMessage.Notification n = remoteMessage.getNotification();
                        notificationOperate(fakeCall, n.getTicker(), n.getTitle(), n.getBody(), 10017);
                    }
                } else if (data.get("beingLike") != null) {
                    final String beingLike = data.get("beingLike");
                    RemoteMessage.Notification n = remoteMessage.getNotification();
                    notificationOperate(beingLike, n.getTicker(), n.getTitle(), n.getBody(), 10014);
                } else if (data.get("myLike") != null) {
                    final String myLike = data.get("myLike");
                    RemoteMessage.Notification n = remoteMessage.getNotification();
                    notificationOperate(myLike, n.getTicker(), n.getTitle(), n.getBody(), 10015);
                } else if (data.get("beingVisitors") != null) {
                    final String beingVisitors = data.get("beingVisitors");
                    RemoteMessage.Notification n = remoteMessage.getNotification();
                    notificationOperate(beingVisitors, n.getTicker(), n.getTitle(), n.getBody(), 10016);
                } else if (data.get("likeEachOther") != null) {
                    final String likeEachOther = data.get("likeEachOther");
                    // Unlike fakeCall, no call check is made before opening the link in the
                    // foreground.
                    if (Tools.isAppOnForeground(App.mContext)) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(likeEachOther));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.mContext.startActivity(intent);
                    } else {
                        RemoteMessage.Notification n = remoteMessage.getNotification();
                        // Request code 10017 is shared with the fakeCall and flashChatUser
                        // branches.
                        notificationOperate(likeEachOther, n.getTicker(), n.getTitle(), n.getBody(), 10017);
                    }
                } else if (data.get("beingCall") != null) {
                    final String beingCall = data.get("beingCall");
                    RemoteMessage.Notification n = remoteMessage.getNotification();
                    notificationOperate(beingCall, n.getTicker(), n.getTitle(), n.getBody(), 10018);
                } else if (data.get("beingSendGift") != null) {
                    final String beingSendGift = data.get("beingSendGift");
                    RemoteMessage.Notification n = remoteMessage.getNotification();
                    notificationOperate(beingSendGift, n.getTicker(), n.getTitle(), n.getBody(), 10019);
                } else if (data.get("web") != null) {
                    final String web = data.get("web");
                    RemoteMessage.Notification n = remoteMessage.getNotification();
                    notificationOperate(web, n.getTicker(), n.getTitle(), n.getBody(), 10012);
                } else if (data.get("flashChatUser") != null) {
                    final String flashChatUser = data.get("flashChatUser");
                    if (Tools.isAppOnForeground(App.mContext)) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(flashChatUser));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.mContext.startActivity(intent);
                    } else {
                        RemoteMessage.Notification n = remoteMessage.getNotification();
                        notificationOperate(flashChatUser, n.getTicker(), n.getTitle(), n.getBody(), 10017);
                    }
                } else if (data.get("message") != null) {
                    // Only this key reaches the parent service's own handling.
                    super.onMessageReceived(remoteMessage);
                }
            } catch (Exception e) {
                // Any exception, such as a missing notification block making getNotification
                // return null or a link no activity can open, is logged here so one bad message
                // does not stop the service.
                UIHelper.log("推送通知事件失败了:" + e.getMessage());
            }
        }
    }

    /**
     * Shows a notification whose tap opens downLink, using the default notification sound, an
     * ongoing flag, default priority and the given ticker; requestCode, title, content and the
     * small icon go to sendNotification.
     */
    private void notificationOperate(String downLink, String ticker, String title, String content, int requestCode) {
        Uri notification = Settings.System.DEFAULT_NOTIFICATION_URI;
        final PendingIntent mPendingIntent = getIntentNotification(downLink);
        NotificationUtils builder = new NotificationUtils(App.mContext, "NotificationService", "NotificationChannel", notification);
        builder.setOngoing(true).setContentIntent(mPendingIntent).setPriority(Notification.PRIORITY_DEFAULT)
                .setVibrate(new long[]{0, 500, 1000, 1500}).setTicker(ticker).sendNotification(requestCode, title, content, R.mipmap.icon_notification_small);
    }

    private PendingIntent getIntentNotification(String downLink) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downLink));
        // Every call uses request code 10012; with FLAG_UPDATE_CURRENT a PendingIntent for the
        // same link is updated in place, while different link URIs give separate PendingIntents.
        return PendingIntent.getActivity(App.mContext, 10012, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onNewToken(String token) {
        // Event bus listeners get the new token before the parent service handles it.
        EventBusManager.Instance().post(new FcmTokenInfo(token));
        super.onNewToken(token);
    }
}
