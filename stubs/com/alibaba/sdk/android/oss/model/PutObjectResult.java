// Stand-in for the Alibaba OSS SDK (uploads to the cloud): a stored upload.
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
}
