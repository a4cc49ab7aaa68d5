// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Connection and message store, shared by every user in this process: each user has a box of the
 * messages they sent or received, kept in arrival order.
 */
public class RongIMClient {

    private static final RongIMClient INSTANCE = new RongIMClient();
    /**
     * Token to user id, filled by the server stand-in when it issues a token.
     */
    private static final Map<String, String> TOKENS = new HashMap<>();
    private static final Map<String, List<Message>> BOXES = new HashMap<>();
    private static final Map<String, Class<? extends MessageContent>> TYPES = new HashMap<>();
    private static String currentUserId;
    private static OnReceiveMessageWrapperListener receiveListener;
    private static final List<Runnable> WATCHERS = new java.util.concurrent.CopyOnWriteArrayList<>();

    static {
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /**
     * Makes token connect as userId.
     */
    public static void registerToken(String token, String userId) {
        TOKENS.put(token, userId);
    }

    /**
     * Empties every user's box: the server stand-in starts each run with no messages.
     */
    public static void clearStore() {
        synchronized (INSTANCE) {
            BOXES.clear();
        }
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        TYPES.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        receiveListener = listener;
    }

    /**
     * The kit's screens that show the store are run after each change to it (and to the user cache).
     */
    public static void addStoreWatcher(Runnable watcher) {
        WATCHERS.add(watcher);
    }

    public static void removeStoreWatcher(Runnable watcher) {
        WATCHERS.remove(watcher);
    }

    /**
     * A new start of the kit: no screen watches the store yet.
     */
    public static void clearStoreWatchers() {
        WATCHERS.clear();
    }

    public static void storeChanged() {
        for (Runnable watcher : WATCHERS) {
            watcher.run();
        }
    }

    /**
     * Calls back at once: onSuccess(userId) for a registered token, otherwise a token error.
     */
    public static void connect(String token, ConnectCallback callback) {
        String userId = TOKENS.get(token);
        if (userId == null) {
            callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            return;
        }
        currentUserId = userId;
        callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
        callback.onSuccess(userId);
    }

    public void logout() {
        currentUserId = null;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return currentUserId == null ? ConnectionStatusListener.ConnectionStatus.UNCONNECTED
                : ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    /**
     * The stand-in sends no push, so there is nothing to show or hide.
     */
    public void setPushContentShowStatus(boolean show, OperationCallback callback) {
        callback.onSuccess();
    }

    /**
     * Longest video, in seconds, the picker offers.
     */
    public int getVideoLimitTime() {
        return 120;
    }

    /**
     * Stores the message in the sender's box and a decoded copy in the target's box (status
     * messages are not stored), then hands the copy to the receive listener when the target is the
     * connected user. The sender is the connected user unless the message already names one (the
     * server stand-in sends that way, connected or not). Safe to call from any thread.
     */
    public synchronized void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        if (currentUserId == null && message.getSenderUserId() == null) {
            callback.onError(message, ErrorCode.NOT_CONNECTED);
            return;
        }
        if (message.getSenderUserId() == null) {
            message.setSenderUserId(currentUserId);
        }
        String senderId = message.getSenderUserId();
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(Message.SentStatus.SENT);
        callback.onAttached(message);
        MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
        MessageContent copy;
        try {
            copy = TYPES.get(tag.value()).getConstructor(byte[].class).newInstance(message.getContent().encode());
        } catch (Exception e) {
            callback.onError(message, ErrorCode.UNKNOWN);
            return;
        }
        Message received = Message.obtain(senderId, message.getConversationType(), copy);
        received.setSenderUserId(senderId);
        received.setSentTime(message.getSentTime());
        received.setMessageDirection(Message.MessageDirection.RECEIVE);
        received.setReceivedStatus(new Message.ReceivedStatus(0));
        if ((tag.flag() & 1) != 0) {
            box(senderId).add(message);
            box(message.getTargetId()).add(received);
        }
        callback.onSuccess(message);
        if (message.getTargetId().equals(currentUserId) && receiveListener != null) {
            receiveListener.onReceived(received, 0, false, false);
        }
        storeChanged();
    }

    /**
     * Stores a message from senderId in the connected user's box only; nothing is sent.
     */
    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderId, Message.ReceivedStatus receivedStatus,
                                      MessageContent content, long sentTime, ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(senderId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setReceivedStatus(receivedStatus);
        insert(message, sentTime, callback);
    }

    /**
     * Stores a message as sent by the connected user in their box only; nothing is sent.
     */
    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime, ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(currentUserId);
        message.setSentStatus(sentStatus);
        insert(message, sentTime, callback);
    }

    /**
     * Keeps the box in sent-time order.
     */
    private synchronized void insert(Message message, long sentTime, ResultCallback<Message> callback) {
        if (currentUserId == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        message.setSentTime(sentTime);
        List<Message> box = box(currentUserId);
        int index = box.size();
        while (index > 0 && box.get(index - 1).getSentTime() > sentTime) {
            index--;
        }
        box.add(index, message);
        callback.onSuccess(message);
        storeChanged();
    }

    /**
     * Marks the received messages of the connected user's conversation read.
     */
    public synchronized void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean changed = false;
        for (Message m : box(currentUserId)) {
            if (m.getConversationType() == type && m.getTargetId().equals(targetId)
                    && m.getReceivedStatus() != null && !m.getReceivedStatus().isRead()) {
                m.setReceivedStatus(new Message.ReceivedStatus(1));
                changed = true;
            }
        }
        callback.onSuccess(changed);
        if (changed) {
            storeChanged();
        }
    }

    /**
     * Up to count messages of the connected user's conversation, newest first.
     */
    public synchronized void getLatestMessages(Conversation.ConversationType type, String targetId, int count, ResultCallback<List<Message>> callback) {
        List<Message> list = new ArrayList<>();
        for (Message m : box(currentUserId)) {
            if (m.getConversationType() == type && m.getTargetId().equals(targetId)) {
                list.add(0, m);
            }
        }
        callback.onSuccess(list.subList(0, Math.min(count, list.size())));
    }

    /**
     * The connected user's conversations of the given types (all when none), latest activity
     * first, each with its count of unread counted messages.
     */
    public synchronized void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        Map<String, Conversation> map = new LinkedHashMap<>();
        for (Message m : box(currentUserId)) {
            if (types.length > 0 && !Arrays.asList(types).contains(m.getConversationType())) {
                continue;
            }
            String key = m.getConversationType() + "/" + m.getTargetId();
            Conversation old = map.remove(key);
            boolean unread = m.getReceivedStatus() != null && !m.getReceivedStatus().isRead()
                    && (m.getContent().getClass().getAnnotation(MessageTag.class).flag() & 2) != 0;
            int count = (old == null ? 0 : old.getUnreadMessageCount()) + (unread ? 1 : 0);
            map.put(key, new Conversation(m.getConversationType(), m.getTargetId(), count, m));
        }
        List<Conversation> list = new ArrayList<>(map.values());
        Collections.reverse(list);
        callback.onSuccess(list);
    }

    /**
     * Removes the conversation's messages from the connected user's box.
     */
    public synchronized void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        callback.onSuccess(box(currentUserId).removeIf(m -> m.getConversationType() == type && m.getTargetId().equals(targetId)));
        storeChanged();
    }

    private static List<Message> box(String userId) {
        List<Message> box = BOXES.get(userId);
        if (box == null) {
            box = new ArrayList<>();
            BOXES.put(userId, box);
        }
        return box;
    }

    public enum ErrorCode {
        NOT_CONNECTED, UNKNOWN
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT;

        public int getValue() {
            return ordinal();
        }
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS, DATABASE_OPEN_ERROR
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, CONNECTING, UNCONNECTED
        }
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus code);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }
}
