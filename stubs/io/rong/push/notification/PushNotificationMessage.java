// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.push.notification;

/**
 * The title and text of a message push.
 */
public class PushNotificationMessage {
    private final String pushTitle;
    private final String pushContent;

    public PushNotificationMessage(String pushTitle, String pushContent) {
        this.pushTitle = pushTitle;
        this.pushContent = pushContent;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public String getPushContent() {
        return pushContent;
    }
}
