/*
 * Event holding a target id fixed at construction and a PlayEventNameIndex set later, which stays
 * null until setPlayEventNameIndex is called.
 */
package com.zentafen.library.event;

import com.zentafen.library.entity.PlayEventNameIndex;

public class BeginnersStartEvent {
    private String targetId;
    private PlayEventNameIndex playEventNameIndex;

    public BeginnersStartEvent(String targetId) {
        this.targetId = targetId;
    }

    public void setPlayEventNameIndex(PlayEventNameIndex playEventNameIndex) {
        this.playEventNameIndex = playEventNameIndex;
    }

    public String getTargetId() {
        return targetId;
    }

    public PlayEventNameIndex getPlayEventNameIndex() {
        return playEventNameIndex;
    }
}
