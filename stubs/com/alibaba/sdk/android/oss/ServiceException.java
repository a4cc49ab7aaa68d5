// Stand-in for the Alibaba OSS SDK (uploads to the cloud): an upload the store refused; the local store never does.
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
}
