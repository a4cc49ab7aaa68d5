// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imkit.model;

import android.net.Uri;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * A row of the conversation list: the conversation and the target's cached user info (name and
 * portrait).
 */
public class UIConversation {
    private final Conversation conversation;
    private final UserInfo userInfo;

    public UIConversation(Conversation conversation) {
        this.conversation = conversation;
        this.userInfo = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    /**
     * The target's name, or its id while no user info is known.
     */
    public String getUIConversationTitle() {
        return userInfo != null && userInfo.getName() != null ? userInfo.getName() : conversation.getTargetId();
    }

    public Uri getIconUrl() {
        return userInfo == null ? null : userInfo.getPortraitUri();
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }

    public MessageContent getMessageContent() {
        return conversation.getLatestMessage();
    }

    public long getUIConversationTime() {
        return conversation.getSentTime();
    }
}
