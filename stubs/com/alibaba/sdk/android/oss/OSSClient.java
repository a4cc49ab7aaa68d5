// Stand-in for the Alibaba OSS SDK (uploads to the cloud): stores the uploaded files in a local folder.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Each upload asks the provider for keys, then copies the file to STORE/bucket/key, on a thread
 * of its own; the callback is called on that thread.
 */
public class OSSClient implements OSS {
    /** Where uploads are kept; the server stand-in serves them from here. */
    public static final File STORE = new File(System.getProperty("java.io.tmpdir"), "oss-store");
    private final OSSFederationCredentialProvider provider;

    public OSSClient(Context context, String endpoint, OSSFederationCredentialProvider provider, ClientConfiguration conf) {
        this.provider = provider;
    }

    @Override
    public void asyncPutObject(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        new Thread(() -> {
            try {
                if (provider.getFederationToken() == null) {
                    throw new ClientException("No upload keys");
                }
                File target = new File(new File(STORE, request.getBucketName()), request.getObjectKey());
                target.getParentFile().mkdirs();
                Files.copy(new File(request.getUploadFilePath()).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (ClientException e) {
                callback.onFailure(request, e, null);
                return;
            } catch (IOException e) {
                callback.onFailure(request, new ClientException(e), null);
                return;
            }
            callback.onSuccess(request, new PutObjectResult());
        }).start();
    }
}
