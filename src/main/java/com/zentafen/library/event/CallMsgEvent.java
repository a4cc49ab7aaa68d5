/*
 * Immutable event carrying a message's content, an extra string and the sender's user id. All
 * three are fixed by the constructor with no null checks.
 */
package com.zentafen.library.event;

public class CallMsgEvent {
    private String extra;
    private String content;
    private String sendUserId;

    public CallMsgEvent(String extra, String content, String sendUserId) {
        this.extra = extra;
        this.content = content;
        this.sendUserId = sendUserId;
    }

    public String getExtra() {
        return extra;
    }

    public String getContent() {
        return content;
    }

    public String getSendUserId() {
        return sendUserId;
    }
}
