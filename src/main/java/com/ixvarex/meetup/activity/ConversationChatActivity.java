package com.ixvarex.meetup.activity;

import com.zentafen.library.entity.PlayEventNameIndex;
import com.ixvarex.meetup.data.PMDataID;

/**
 * 私聊界面：opened by the deep link rong://<package>/conversation/private?targetId=...
 * (UIHelper.startChatActivity).
 */
public class ConversationChatActivity extends com.zentafen.message.activity.ConversationChatActivity {

    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

    /**
     * Upgrade page shown from the chat (voice messages, become VIP, the portrait of a user).
     */
    @Override
    protected PlayEventNameIndex getPlayEventNameIndex() {
        return new PlayEventNameIndex(1, "Message_upgrade_success");
    }
}
