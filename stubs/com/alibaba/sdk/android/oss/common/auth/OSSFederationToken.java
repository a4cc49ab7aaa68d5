// Stand-in for the Alibaba OSS SDK (uploads to the cloud): the temporary keys an upload needs.
package com.alibaba.sdk.android.oss.common.auth;

public class OSSFederationToken {
    public OSSFederationToken(String accessKeyId, String accessKeySecret, String securityToken, String expiration) {
    }
}
