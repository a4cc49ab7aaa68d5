/*
 * Immutable event value carrying the channel name, the uid and the elapsed value given when the
 * local user joined; all three are fixed at construction.
 */
package com.zentafen.interact.event;

/**
 * This user joined a call channel.
 */
public class JoinChannelEvent {

    private final String channel;
    private final int uid;
    private final int elapsed;

    public JoinChannelEvent(String channel, int uid, int elapsed) {
        this.channel = channel;
        this.uid = uid;
        this.elapsed = elapsed;
    }

    public String getChannel() {
        return channel;
    }

    public int getUid() {
        return uid;
    }

    public int getElapsed() {
        return elapsed;
    }
}
