package com.zentafen.main.entity;

/**
 * Baidu OAuth token reply; only the access token is read.
 */
public class BaiDuAuthInfo {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
