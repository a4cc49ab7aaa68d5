/*
 * Uploads local files to an object-storage bucket and reports each result to the abstract
 * uploadCallback with the item's list index. Each upload method first builds a fresh client from
 * getOss, whose credential provider fetches temporary credentials from the server with a
 * synchronous POST. It then starts one asynchronous put per item. Every getPutObjectRequest
 * overload ends in the File variant, which names the object under a date folder using a hashed
 * random UUID and the original extension. Callbacks may arrive out of list order, so subclasses
 * must match results by index; a failed upload reports null.
 */
package com.zentafen.library.utils;

import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.AliAuthRes;
import com.zentafen.library.entity.Result;
import com.zentafen.library.network.OkHttpManager;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class OssUploadUtils {

    private final String END_POINT = "https://oss-us-west-1.aliyuncs.com";

    /**
     * Prefix joined with the uploaded object key to form the URL handed back to uploadCallback.
     */
    private final String BASE_URL = "https://media-bucket.example/";

    private OSS getOss() {
        // The client calls this provider when it needs credentials. The provider posts an empty
        // JSON object "{}" and builds a token from the returned key id, secret, security token and
        // expiration. It returns null when the call fails, the code is not 200 or the data is
        // empty.
        OSSFederationCredentialProvider provider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() throws ClientException {
                String url = Tools.getCompleteUrl(Constants.FIND_OSS_BUCKET_URL);
                OkHttpManager httpManager = new OkHttpManager();
                Map<String, String> map = new HashMap<>();
                Result result = httpManager.postSync(url, new Gson().toJson(map));
                UIHelper.log("tag：findOssBucket--code：" + result.getCode());
                OSSFederationToken federationToken = null;
                if (result.isSuccess() && result.getCode() == 200
                        && !StringUtils.isEmpty(result.getData())) {
                    AliAuthRes aliAuth = new Gson().fromJson(result.getData(), AliAuthRes.class);
                    String AccessKeyId = aliAuth.getAccessKeyId();
                    String Expiration = aliAuth.getExpiration();
                    String AccessKeySecret = aliAuth.getAccessKeySecret();
                    String SecurityToken = aliAuth.getSecurityToken();
                    federationToken = new OSSFederationToken(AccessKeyId,
                            AccessKeySecret, SecurityToken, Expiration);
                }
                return federationToken;
            }
        };
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(20 * 1000); // 连接超时
        conf.setSocketTimeout(20 * 1000); // socket超时
        conf.setMaxConcurrentRequest(9); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        //获取OSS客户端
        return new OSSClient(App.mContext, END_POINT, provider, conf);
    }

    /**
     * 上传图片到OSS，返回图片路径,index同图片的index
     */
    public void uploadImgPath(List<String> multipartPath) {
        OSS oss = getOss();
        for (int i = 0; i < multipartPath.size(); i++) {
            String file = multipartPath.get(i);
            // Entries starting with "http" count as already uploaded and are passed back unchanged
            // at once, inside this loop. Their callbacks can therefore fire before earlier
            // asynchronous uploads finish.
            if (file.startsWith("http")) {
                uploadCallback(file, i);
            } else {
                final int index = i;
                oss.asyncPutObject(getPutObjectRequest(file),
                        new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                            @Override
                            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                // The resulting URL is the base prefix plus the object key, for
                                // example prefix + "stis/<yyyyMMdd>/Android/<hash>.jpg".
                                String url = BASE_URL + request.getObjectKey();
                                UIHelper.log("上传OSS成功:" + url);
                                uploadCallback(url, index);
                            }

                            @Override
                            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                                UIHelper.log("上传OSS失败:" + (clientException != null ? clientException.getMessage() : serviceException));
                                uploadCallback(null, index);
                            }
                        });
            }
        }
    }

    /**
     * 上传图片到OSS，返回图片路径,index同图片的index
     */
    public void uploadImgUri(List<Uri> multipartUri) {
        // Unlike uploadImgPath there is no "http" shortcut here; every Uri is converted to a local
        // path and uploaded.
        OSS oss = getOss();
        for (int i = 0; i < multipartUri.size(); i++) {
            final int index = i;
            Uri file = multipartUri.get(i);
            oss.asyncPutObject(getPutObjectRequest(file),
                    new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            String url = BASE_URL + request.getObjectKey();
                            UIHelper.log("上传OSS成功:" + url);
                            uploadCallback(url, index);
                        }

                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                            UIHelper.log("上传OSS失败:" + (clientException != null ? clientException.getMessage() : serviceException));
                            uploadCallback(null, index);
                        }
                    });
        }
    }

    /**
     * 上传图片到OSS，返回图片路径,index同图片的index
     */
    public void uploadImgFile(List<File> multipartFile) {
        // Same flow as uploadImgUri, but the File is used directly without any path lookup.
        OSS oss = getOss();
        for (int i = 0; i < multipartFile.size(); i++) {
            final int index = i;
            File file = multipartFile.get(i);
            oss.asyncPutObject(getPutObjectRequest(file),
                    new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            String url = BASE_URL + request.getObjectKey();
                            UIHelper.log("上传OSS成功:" + url);
                            uploadCallback(url, index);
                        }

                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                            UIHelper.log("上传OSS失败:" + (clientException != null ? clientException.getMessage() : serviceException));
                            uploadCallback(null, index);
                        }
                    });
        }
    }

    /**
     * 构造上传到阿里云的请求
     *
     * @return PutObjectRequest
     */
    public PutObjectRequest getPutObjectRequest(String url) {
        return getPutObjectRequest(new File(url));
    }

    /**
     * 构造上传到阿里云的请求
     *
     * @return PutObjectRequest
     */
    public PutObjectRequest getPutObjectRequest(Uri uri) {
        // The Uri is turned into a local file path so it can share the File-based request
        // building.
        String url = Tools.getPathForUri(uri);
        return getPutObjectRequest(new File(url));
    }

    /**
     * 构造上传到阿里云的请求
     *
     * @return PutObjectRequest
     */
    public PutObjectRequest getPutObjectRequest(File file) {
        String localFile = file.getAbsolutePath();
        String folder = getFolderDate();
        String uuid = UUID.randomUUID().toString();
        String name = file.getName();
        // The suffix keeps its dot, so "photo.jpg" gives ".jpg", and a name without a dot gives an
        // empty suffix.
        String suffix = name.lastIndexOf(".") >= 0 ? name.substring(name.lastIndexOf(".")) : "";
        // The random UUID is hashed, so object names do not depend on the local file name; two
        // uploads of the same file get different keys.
        uuid = Tools.md5(uuid); /*文件名使用uuid，防止文件名重复*/
        // Builds the key as "stis/" + date folder + "/Android/" + hash + suffix, uploaded to the
        // "media-bucket" bucket from the file's absolute path.
        String objectName = "stis/" + folder + "/" + "Android" + "/" + uuid + suffix;
        // 构造上传请求
        return new PutObjectRequest("media-bucket", objectName, localFile);
    }

    /**
     * Produces a zero-padded yyyyMMdd string from the device's current local time. Calendar.MONTH
     * is zero-based, hence the +1, so March 7 appends "03" and "07" after the year.
     */
    private String getFolderDate() {
        Calendar instance = Calendar.getInstance();
        StringBuffer buffer = new StringBuffer();
        int month = instance.get(Calendar.MONTH)+1;
        int day = instance.get(Calendar.DATE);
        return buffer.append(instance.get(Calendar.YEAR))
                .append(month>=10?month:"0"+month)
                .append(day>=10?day:"0"+day).toString();
    }

    /**
     * str is the uploaded URL, the original "http" string passed through, or null on failure.
     * index is the item's position in the input list.
     */
    public abstract void uploadCallback(String str, int index);
}
