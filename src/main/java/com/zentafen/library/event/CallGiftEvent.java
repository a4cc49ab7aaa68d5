/*
 * Immutable event that pairs a GiftInfo with the id of the user who sent it. Both are set once in
 * the constructor.
 */
package com.zentafen.library.event;

import com.zentafen.library.entity.GiftInfo;

public class CallGiftEvent {
    private GiftInfo giftInfo;
    private String sendUserId;

    public CallGiftEvent(GiftInfo giftInfo, String sendUserId) {
        this.giftInfo = giftInfo;
        this.sendUserId = sendUserId;
    }

    public GiftInfo getGiftInfo() {
        return giftInfo;
    }

    public String getSendUserId() {
        return sendUserId;
    }
}
