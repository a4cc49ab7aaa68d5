// Stand-in for the Alibaba OSS SDK (uploads to the cloud): an upload that failed on this side.
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }

    public ClientException(Throwable cause) {
        super(cause);
    }
}
