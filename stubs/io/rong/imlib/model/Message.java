// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message as one user sees it: targetId is the other side of the conversation.
 */
public class Message implements Parcelable {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String senderUserId;
    private MessageContent content;
    private MessageDirection messageDirection = MessageDirection.SEND;
    private SentStatus sentStatus;
    private ReceivedStatus receivedStatus;
    private long sentTime;
    private String extra;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.content = content;
        return message;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    /**
     * Null on messages this user sent.
     */
    public ReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public void setReceivedStatus(ReceivedStatus receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    /**
     * Local-only tag of this message; not sent to the target.
     */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The content travels as its class name and encoded bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // In this stub only the conversation type, target, sender, direction, sent time and
        // content go into the parcel, so a Message rebuilt through CREATOR has null sentStatus,
        // receivedStatus and extra, whereas the SDK's Message also parcels those fields.
        dest.writeString(conversationType.name());
        dest.writeString(targetId);
        dest.writeString(senderUserId);
        dest.writeString(messageDirection.name());
        dest.writeLong(sentTime);
        dest.writeString(content.getClass().getName());
        dest.writeByteArray(content.encode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            Message message = new Message();
            message.conversationType = Conversation.ConversationType.valueOf(in.readString());
            message.targetId = in.readString();
            message.senderUserId = in.readString();
            message.messageDirection = MessageDirection.valueOf(in.readString());
            message.sentTime = in.readLong();
            try {
                message.content = Class.forName(in.readString()).asSubclass(MessageContent.class)
                        .getConstructor(byte[].class).newInstance((Object) in.createByteArray());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return message;
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public enum MessageDirection {
        SEND, RECEIVE
    }

    public enum SentStatus {
        SENT, READ
    }

    public static class ReceivedStatus {
        private final int flag;

        /**
         * flag bit 1: read.
         */
        public ReceivedStatus(int flag) {
            this.flag = flag;
        }

        public boolean isRead() {
            return (flag & 1) != 0;
        }
    }
}
