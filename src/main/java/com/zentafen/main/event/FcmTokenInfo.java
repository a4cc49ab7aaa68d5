package com.zentafen.main.event;

/**
 * Event carrying a new FCM push token; MainActivity uploads it.
 */
public class FcmTokenInfo {
    private String token;

    public FcmTokenInfo(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
