package com.zentafen.library.event;

/**
 * A greeting was sent to userId; position is the list row it came from, or -1.
 */
public class SayHiInfo {
    private String userId;
    private int position;

    public SayHiInfo(String userId, int position) {
        this.userId = userId;
        this.position = position;
    }

    public String getUserId() {
        return userId;
    }

    public int getPosition() {
        return position;
    }
}
