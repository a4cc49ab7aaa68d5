// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.push.platform.google;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.rong.push.notification.PushMessageReceiver;

/**
 * Hands a message push to the app's PushMessageReceiver as an ACTION_ARRIVED broadcast, with the
 * push's title and text (the "message" data when it has no notification).
 */
public class RongFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Intent intent = new Intent(PushMessageReceiver.ACTION_ARRIVED).setPackage(getPackageName())
                .putExtra("title", notification == null ? null : notification.getTitle())
                .putExtra("content", notification == null ? remoteMessage.getData().get("message") : notification.getBody());
        sendBroadcast(intent);
    }

    /**
     * The stand-in sends no push, so the token is not registered anywhere.
     */
    @Override
    public void onNewToken(String token) {
    }
}
