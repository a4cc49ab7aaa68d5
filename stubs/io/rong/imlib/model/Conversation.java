// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imlib.model;

import java.util.Locale;

/**
 * One conversation of the connected user, as listed from the message store.
 */
public class Conversation {
    private final ConversationType conversationType;
    private final String targetId;
    private final int unreadMessageCount;
    private final Message latestMessage;

    public Conversation(ConversationType conversationType, String targetId, int unreadMessageCount, Message latestMessage) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.unreadMessageCount = unreadMessageCount;
        this.latestMessage = latestMessage;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public MessageContent getLatestMessage() {
        return latestMessage.getContent();
    }

    public long getSentTime() {
        return latestMessage.getSentTime();
    }

    public enum ConversationType {
        PRIVATE, SYSTEM, PUBLIC_SERVICE, APP_PUBLIC_SERVICE;

        /**
         * Lower-case name, as used in conversation URIs ("private").
         */
        public String getName() {
            return name().toLowerCase(Locale.US);
        }
    }
}
