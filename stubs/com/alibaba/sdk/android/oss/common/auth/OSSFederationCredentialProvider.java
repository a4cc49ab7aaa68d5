// Stand-in for the Alibaba OSS SDK (uploads to the cloud): where an upload gets its keys.
package com.alibaba.sdk.android.oss.common.auth;

import com.alibaba.sdk.android.oss.ClientException;

public abstract class OSSFederationCredentialProvider {
    public abstract OSSFederationToken getFederationToken() throws ClientException;
}
