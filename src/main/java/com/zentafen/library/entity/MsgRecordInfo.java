package com.zentafen.library.entity;

import java.io.Serializable;

/**
 * One sent message between two users, handed to MsgCoreService as a Serializable extra.
 */
public class MsgRecordInfo implements Serializable {
    private String sendUserId;
    private String receiveUserId;

    public MsgRecordInfo(String sendUserId, String receiveUserId) {
        this.sendUserId = sendUserId;
        this.receiveUserId = receiveUserId;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public String getReceiveUserId() {
        return receiveUserId;
    }
}
