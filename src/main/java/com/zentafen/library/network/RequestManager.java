package com.zentafen.library.network;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.BuildConfig;
import com.zentafen.library.entity.Result;
import com.zentafen.library.utils.AesEncryptUtils;
import com.zentafen.library.view.LoadingDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One asynchronous request for a screen. The result carries the request tag and always reaches
 * the callback on the UI thread, failures too (success=false with a message).
 */
public class RequestManager {
    private final String tag;
    private final FragmentActivity activity;
    private final ResultCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadingDialog loadingDialog;

    public interface ResultCallback {
        void findDataCallBack(Result result);
    }

    public RequestManager(String tag, FragmentActivity activity, ResultCallback callback) {
        this.tag = tag;
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * A loading dialog the user cannot cancel, until the response arrives.
     */
    public void showDialog() {
        showDialog(false);
    }

    /**
     * Call on the UI thread, before the request is sent.
     */
    public void showDialog(boolean cancelable) {
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(cancelable);
        activity.getSupportFragmentManager().beginTransaction()
                .add(loadingDialog, "loadingDialog").commitAllowingStateLoss();
    }

    /**
     * Posts to the app server: token header, body encrypted when encryption is on.
     */
    public void postAsync(String url, String jsonBody) {
        if (BuildConfig.ALLOW_ENCRYPTION) {
            jsonBody = AesEncryptUtils.aesEncrypt(jsonBody, OkHttpManager.AES_KEY);
        }
        enqueue(OkHttpManager.post(url, jsonBody, true), true);
    }

    /**
     * Third-party GET; data is the raw body.
     */
    public void getAsync(String url) {
        enqueue(new Request.Builder().url(url).build(), false);
    }

    /**
     * Third-party JSON post: no token, no encryption; data is the raw body.
     */
    public void postTopsAsync(String url, String jsonBody) {
        enqueue(OkHttpManager.post(url, jsonBody, false), false);
    }

    private void enqueue(Request request, final boolean envelope) {
        OkHttpManager.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(OkHttpManager.failure(tag));
            }

            @Override
            public void onResponse(Call call, Response response) {
                Result result;
                try {
                    result = envelope ? OkHttpManager.envelope(tag, response) : OkHttpManager.raw(tag, response);
                } catch (Exception e) {
                    result = OkHttpManager.failure(tag);
                }
                deliver(result);
            }
        });
    }

    private void deliver(final Result result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                    loadingDialog = null;
                }
                callback.findDataCallBack(result);
            }
        });
    }
}
