/*
 * Holds temporary credentials for uploads to OSS: a key id, a secret, a security token and an
 * expiry kept as the string received. The class has only getters, so nothing in it sets these
 * fields.
 */
package com.zentafen.library.entity;

/**
 * Temporary OSS upload credentials from FIND_OSS_BUCKET_URL.
 */
public class AliAuthRes {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getExpiration() {
        return expiration;
    }
}
