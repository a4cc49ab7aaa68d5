package com.zentafen.library.network;

import com.google.gson.Gson;
import com.zentafen.library.BuildConfig;
import com.zentafen.library.R;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.AesEncryptUtils;
import com.zentafen.library.utils.UIHelper;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp for background threads and services. Posts JSON to the app server with the user's token
 * in the "token" header. Only postSync(url, json) encrypts the body and reads the envelope; the
 * callback forms send the body as given and hand over the raw response.
 */
public class OkHttpManager {
    static final String AES_KEY = "YOUR_AES_KEY";
    static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * onError gets null when the caller reports a failure of its own.
     */
    public interface ResultCallback {
        void onError(Exception e);

        void onResponse(Response response);
    }

    /**
     * Blocking post that returns the server envelope; a failed call gives success=false.
     */
    public Result postSync(String url, String json) {
        if (BuildConfig.ALLOW_ENCRYPTION) {
            json = AesEncryptUtils.aesEncrypt(json, AES_KEY);
        }
        try {
            return envelope(null, CLIENT.newCall(post(url, json, true)).execute());
        } catch (Exception e) {
            return failure(null);
        }
    }

    /**
     * Blocking post; the raw response goes to cb (which may be null).
     */
    public void postSync(String url, String json, ResultCallback cb) {
        try (Response response = CLIENT.newCall(post(url, json, true)).execute()) {
            if (cb != null) cb.onResponse(response);
        } catch (IOException e) {
            if (cb != null) cb.onError(e);
        }
    }

    /**
     * Queued post; the raw response goes to cb (which may be null) on OkHttp's thread.
     */
    public void postAsync(String url, String json, final ResultCallback cb) {
        CLIENT.newCall(post(url, json, true)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (cb != null) cb.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (cb != null) cb.onResponse(r);
                }
            }
        });
    }

    static Request post(String url, String json, boolean withToken) {
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON, json));
        if (withToken) {
            // OkHttp refuses a null header value, so a signed-out user sends no header.
            String token = AppUserManager.Instance().getToken();
            if (token != null) builder.header("token", token);
        }
        return builder.build();
    }

    /**
     * Reads {code, success, data, message}; data is decrypted when encryption is on.
     */
    static Result envelope(String tag, Response response) throws IOException {
        try (Response r = response) {
            Result result = new Gson().fromJson(r.body().string(), Result.class);
            if (BuildConfig.ALLOW_ENCRYPTION) {
                result.setData(AesEncryptUtils.aesDecrypt(result.getData(), AES_KEY));
            }
            result.setTag(tag);
            return result;
        }
    }

    /**
     * A third-party reply: the HTTP status stands in for the envelope, data is the body.
     */
    static Result raw(String tag, Response response) throws IOException {
        try (Response r = response) {
            Result result = new Result();
            result.setTag(tag);
            result.setSuccess(r.isSuccessful());
            result.setCode(r.code());
            result.setData(r.body().string());
            return result;
        }
    }

    static Result failure(String tag) {
        Result result = new Result();
        result.setTag(tag);
        result.setSuccess(false);
        result.setMessage(UIHelper.getString(R.string.network_request_failed));
        return result;
    }
}
