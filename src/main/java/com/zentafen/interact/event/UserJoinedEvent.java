/*
 * Immutable event value with the joined user's uid and the elapsed value, both fixed when it is
 * built.
 */
package com.zentafen.interact.event;

/**
 * The other user joined the call channel.
 */
public class UserJoinedEvent {

    private final int uid;
    private final int elapsed;

    public UserJoinedEvent(int uid, int elapsed) {
        this.uid = uid;
        this.elapsed = elapsed;
    }

    public int getUid() {
        return uid;
    }

    public int getElapsed() {
        return elapsed;
    }
}
