package com.zentafen.library.event;

/**
 * Asks for the IM user info of userId; the subscriber looks it up and refreshes the IM cache.
 */
public class RongUserKey {
    private String userId;

    public RongUserKey(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
