/*
 * Immutable event value with the departed user's uid and the reason code, both fixed when it is
 * built.
 */
package com.zentafen.interact.event;

/**
 * The other user left the call channel.
 */
public class UserOfflineEvent {

    private final int uid;
    private final int reason;

    public UserOfflineEvent(int uid, int reason) {
        this.uid = uid;
        this.reason = reason;
    }

    public int getUid() {
        return uid;
    }

    public int getReason() {
        return reason;
    }
}
