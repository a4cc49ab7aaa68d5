// Stand-in for Firebase Messaging (needs Play services): a push message, made by a test.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    /**
     * Returns the passed map as is, even null; Firebase's getData builds it from the message and
     * never returns null.
     */
    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String ticker;

        public Notification(String title, String body, String ticker) {
            this.title = title;
            this.body = body;
            this.ticker = ticker;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getTicker() {
            return ticker;
        }
    }
}
