/*
 * Immutable value that pairs a sending user ID with a receiving user ID; the constructor takes the
 * sender first.
 */
package com.zentafen.message.event;

public class InvitationGiftEvent {
    private String receiveUserId;
    private String sendUserId;

    public InvitationGiftEvent(String send,String receive){
        this.sendUserId =send;
        this.receiveUserId = receive;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public String getReceiveUserId() {
        return receiveUserId;
    }
}
