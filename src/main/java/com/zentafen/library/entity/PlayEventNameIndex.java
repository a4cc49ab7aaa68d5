package com.zentafen.library.entity;

/**
 * Which upgrade banner page to open (index) and the statistics event logged on success.
 */
public class PlayEventNameIndex {
    private int index;
    private String eventName;

    public PlayEventNameIndex(int index, String eventName) {
        this.index = index;
        this.eventName = eventName;
    }

    public int getIndex() {
        return index;
    }

    public String getEventName() {
        return eventName;
    }
}
