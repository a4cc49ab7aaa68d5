/*
 * Posts one call-status record to the server off the main thread. The first argument is serialized
 * to JSON with Gson and AES-encrypted when the build flag allows. It is then sent by a synchronous
 * POST on the task's worker thread, and nothing is returned.
 */
package com.zentafen.interact.utils;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zentafen.interact.entity.CallStatusInfo;
import com.zentafen.library.BuildConfig;
import com.zentafen.library.network.OkHttpManager;
import com.zentafen.library.utils.AesEncryptUtils;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;

public class AsyncCallReport extends AsyncTask<CallStatusInfo,String,Void> {

    @Override
    protected Void doInBackground(CallStatusInfo... args) {

        // Only the first argument is used; any further ones are ignored.
        CallStatusInfo callStatusInfo = args[0];
        String url = Tools.getCompleteUrl(Constants.CALL_STATUS_REPORT_URL) ;
        Gson gson = new Gson();
        String postData = gson.toJson(callStatusInfo);
        OkHttpManager okHttpManager = new OkHttpManager();

        if (BuildConfig.ALLOW_ENCRYPTION) {
            postData = AesEncryptUtils.aesEncrypt(postData,"YOUR_AES_KEY");
        }
        // An empty payload skips the request entirely.
        if (!StringUtils.isEmpty(postData)) {
            okHttpManager.postSync(url, postData, null);
        }
        return null;
    }
}
