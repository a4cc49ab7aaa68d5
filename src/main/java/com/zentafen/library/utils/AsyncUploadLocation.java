/*
 * Turns a device Location into country, province and city names with the platform Geocoder and
 * uploads them with the coordinates as JSON. In builds with ALLOW_ENCRYPTION set, the JSON is
 * AES-encrypted first. AppUserManager's copy of the location is refreshed only when the server
 * reply reports success with code 200. The task always returns null, and every outcome is shown
 * only through log lines.
 */
package com.zentafen.library.utils;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zentafen.library.BuildConfig;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.LocationInfo;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.network.OkHttpManager;

import java.util.List;
import java.util.Locale;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 上传用户地理位置
 */
public class AsyncUploadLocation extends AsyncTask<Location, String, String> {

    @Override
    protected String doInBackground(Location... location) {
        // A null first argument makes the task do nothing.
        if (location[0] != null) {
            try {
                UIHelper.log("开始解析位置数据.");
                Geocoder geoCoder = new Geocoder(App.mContext, Locale.getDefault());
                // Asks for up to 10 address matches but uses only the first one.
                List<Address> list = geoCoder.getFromLocation(location[0].getLatitude(),
                        location[0].getLongitude(), 10);
                if (list != null && list.size() > 0) {
                    Address address = list.get(0);
                    String countryName = address.getCountryName();//国家
                    String adminArea = address.getAdminArea();//省份
                    String locality = address.getLocality();//市
                    // The names come first and then longitude before latitude, in the order the
                    // LocationInfo constructor takes them.
                    LocationInfo locationInfo = new LocationInfo(adminArea, locality, countryName,
                            location[0].getLongitude(), location[0].getLatitude());
                    UIHelper.log("位置数据解析成功." + locationInfo.toString());
                    uploadLocation(locationInfo);
                } else {
                    UIHelper.log("没有解析出位置信息.");
                }
            } catch (Exception e) {
                UIHelper.log("位置数据解析失败." + e.getMessage());
            }
        }
        return null;
    }

    private void uploadLocation(final LocationInfo locationInfo) {
        UIHelper.log("开始上传位置信息到服务器.");
        Gson gson = new Gson();
        String locationJson = gson.toJson(locationInfo);
        OkHttpManager okHttpManager = new OkHttpManager();
        String uploadLocationUrl = Tools.getCompleteUrl(Constants.UPDATE_USER_LOCATION_URL);
        // Encryption replaces the plain JSON, so in those builds the server receives only
        // ciphertext.
        if (BuildConfig.ALLOW_ENCRYPTION) {
            locationJson = AesEncryptUtils.aesEncrypt(locationJson, "YOUR_AES_KEY");
        }
        // Skips the request when the body is empty, which also covers encryption returning an
        // empty string.
        if (StringUtils.isEmpty(locationJson)) return;
        okHttpManager.postSync(uploadLocationUrl, locationJson, new OkHttpManager.ResultCallback() {
            @Override
            public void onError(Exception e) {
                UIHelper.log("上传位置信息到服务器失败.");
            }

            @Override
            public void onResponse(Response response) {
                // Needs a successful HTTP status and a JSON body with success true and code 200;
                // every other case goes to onError, sometimes with a null exception, which this
                // onError does not read.
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        boolean success = jsonObject.optBoolean("success");
                        if (success && code == 200) {
                            // Stores the location that was actually uploaded, not a value echoed
                            // back by the server.
                            AppUserManager.Instance().refreshLocationInfo(locationInfo);
                            UIHelper.log("上传位置信息到服务器成功.");
                        } else {
                            onError(null);
                        }
                    } catch (Exception e) {
                        onError(e);
                    }
                } else {
                    onError(null);
                }
            }
        });
    }
}
