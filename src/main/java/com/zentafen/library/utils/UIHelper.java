/*
 * Static helpers that run against the shared application context App.mContext: toasts limited to
 * one per two seconds, resource lookups, permission and location checks, location labels built
 * from up to three place names, soft-keyboard control, file-to-Base64 conversion, service starts
 * and screen navigation. Most screens open through an ACTION_VIEW intent on a custom-scheme URI
 * that carries query parameters; a few go through ARouter routes instead. startPlayActivity reads
 * the app configuration and a per-day counter in the data store, through getNowShowCount, to
 * decide whether the trial page replaces the subscription page. Both toast overloads share
 * lastToastTime, so one overload's toast also holds back the other's. Most methods read
 * App.mContext, so it must be set before they run.
 */
package com.zentafen.library.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.AppConfigInfo;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.service.AppStateMonitorService;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class UIHelper {
    /**
     * 上次显示Toast的时间
     */
    private static long lastToastTime;

    /**
     * 日志打印（空实现）
     * @param logInfo 日志信息
     * @param result 结果
     */
    public static void log(String logInfo, Result result) {
    }

    /**
     * Uses the server message from result when it is non-empty; otherwise it shows defaultMessage.
     * A null result counts as an empty message. The toast still goes through the two-second limit.
     */
    public static void showToast(Result result, String defaultMessage) {
        String message = "";
        if (result != null) {
            message = result.getMessage();
        }
        if (StringUtils.isEmpty(message)) {
            message = defaultMessage;
        }
        showToast(message);
    }

    /**
     * Same fallback as the String overload, but it falls back to a string resource. Each branch
     * calls a different showToast overload.
     */
    public static void showToast(Result result, int resId) {
        String message = "";
        if (result != null) {
            message = result.getMessage();
        }
        if (!StringUtils.isEmpty(message)) {
            showToast(message);
        } else {
            showToast(resId);
        }
    }

    public static void log(String info) {
    }

    /**
     * 显示Toast提示，2秒内只显示一次
     * @param message 提示文字
     */
    public static void showToast(String message) {
        // A toast is shown only if more than 2000 ms have passed since the last one. For example,
        // last shown at t=1000, a call at t=2500 (1500 ms) is dropped and a call at t=3001 is
        // shown. A dropped call does not move lastToastTime.
        if (System.currentTimeMillis() - lastToastTime > 2000) {
            Toast.makeText(App.mContext, message, Toast.LENGTH_SHORT).show();
            lastToastTime = System.currentTimeMillis();
        }
    }

    /**
     * 显示Toast提示，2秒内只显示一次
     * @param resId 提示文字
     */
    public static void showToast(int resId) {
        // Same two-second rule as the String overload, and it reads and updates the same
        // timestamp.
        if (System.currentTimeMillis() - lastToastTime > 2000) {
            Toast.makeText(App.mContext, resId, Toast.LENGTH_SHORT).show();
            lastToastTime = System.currentTimeMillis();
        }
    }

    /**
     * Resolves the resource to its text through getString, then hands it to log(String).
     */
    public static void log(int resId) {
        log(UIHelper.getString(resId));
    }


    public static void playSystemNotification() {
    }

    /**
     * 判断用户是否已经开启应用的相关权限
     * @param perms 权限列表
     * @return true：权限已开启   false：权限未开启
     */
    public static boolean isHasPermission(Context mContext, String... perms) {
        // EasyPermissions reports true only when every listed permission is granted. The
        // application context is used so the check does not hold on to an activity.
        return EasyPermissions.hasPermissions(mContext.getApplicationContext(), perms);
    }

    /**当前用户的地理位置是否开启
     */
    public static boolean isLocationEnabled(Context mContext) {
        Context appContext = mContext.getApplicationContext();
        // API 19 and later expose a single location mode; older releases only have the
        // comma-separated list of allowed providers.
        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode = 0;
            try {
                // Any mode other than LOCATION_MODE_OFF counts as enabled, whatever the accuracy
                // level.
                locationMode = Settings.Secure.getInt(appContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                // A missing setting is treated as location being off.
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // On old releases a non-empty providers string means at least one location provider is
            // allowed.
            String locationProviders = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !StringUtils.isEmpty(locationProviders);
        }
    }

    /**
     * 拼接地理位置字符串（所有非空部分，从小到大）
     * @param strArea
     * @param strCountry
     * @param strCity
     */
    public static String getLocationParallelStr(String strArea, String strCountry, String strCity) {
        // Appends every non-empty part, smallest first (city, then country, then area), and puts
        // ", " before all but the first. For example ("Area", "", "City") gives "City, Area", and
        // all-empty input gives "".
        StringBuffer positions = new StringBuffer();
        if (!StringUtils.isEmpty(strCity)) {
            positions.append(StringUtils.isEmpty(positions.toString()) ? strCity : ", " + strCity);
        }
        if (!StringUtils.isEmpty(strCountry)) {
            positions.append(StringUtils.isEmpty(positions.toString()) ? strCountry : ", " + strCountry);
        }
        if (!StringUtils.isEmpty(strArea)) {
            //中国-广东省-深圳市-南山区
            positions.append(StringUtils.isEmpty(positions.toString()) ? strArea : ", " + strArea);
        }
        return positions.toString();
    }

    /**
     * 获取地理位置字符串(从小到大取第一个非空部分)
     * @param strArea
     * @param strCountry
     * @param strCity
     */
    public static String getLocationSerialStr(String strArea, String strCountry, String strCity) {
        // Keeps only the first non-empty part in the order city, country, area. The buffer is
        // always empty at that point, so no separator is ever added. For example ("Area",
        // "Country", "") gives "Country".
        StringBuffer positions = new StringBuffer();
        if (!StringUtils.isEmpty(strCity)) {
            positions.append(StringUtils.isEmpty(positions.toString()) ? strCity : ", " + strCity);
        } else if (!StringUtils.isEmpty(strCountry)) {
            positions.append(StringUtils.isEmpty(positions.toString()) ? strCountry : ", " + strCountry);
        } else if (!StringUtils.isEmpty(strArea)) {
            //中国-广东省-深圳市-南山区
            positions.append(StringUtils.isEmpty(positions.toString()) ? strArea : ", " + strArea);
        }
        return positions.toString();
    }

    /**
     * 获取地理位置字符串(从大到小取第一个非空部分)
     * @param strArea
     * @param strCountry
     * @param strCity
     */
    public static String getLocationAntiSerialStr(String strArea, String strCountry, String strCity) {
        // Keeps only the first non-empty part, largest first: area, then country, then city. For
        // example ("", "Country", "City") gives "Country".
        StringBuffer positions = new StringBuffer();
        if (!StringUtils.isEmpty(strArea)) {
            //中国-广东省-深圳市-南山区
            positions.append(StringUtils.isEmpty(positions.toString()) ? strArea : ", " + strArea);
        } else if (!StringUtils.isEmpty(strCountry)) {
            positions.append(StringUtils.isEmpty(positions.toString()) ? strCountry : ", " + strCountry);
        } else if (!StringUtils.isEmpty(strCity)) {
            positions.append(StringUtils.isEmpty(positions.toString()) ? strCity : ", " + strCity);
        }
        return positions.toString();
    }

    /**
     * 获取地理位置字符串(从大到小取第一个非空部分)
     * @param strArea
     * @param strCountry
     * @param strCity
     */
    public static String getLocationOrderStr(String strArea, String strCountry, String strCity) {
        // Picks its part the same way as getLocationAntiSerialStr: the first non-empty of area,
        // country, city.
        StringBuffer positions = new StringBuffer();
        if (!StringUtils.isEmpty(strArea)) {
            //中国-广东省-深圳市-南山区
            positions.append(StringUtils.isEmpty(positions.toString()) ? strArea : ", " + strArea);
        } else if (!StringUtils.isEmpty(strCountry)) {
            positions.append(StringUtils.isEmpty(positions.toString()) ? strCountry : ", " + strCountry);
        } else if (!StringUtils.isEmpty(strCity)) {
            positions.append(StringUtils.isEmpty(positions.toString()) ? strCity : ", " + strCity);
        }
        return positions.toString();
    }

    /**
     * 弹出软键盘
     * @param view 需要获取焦点的View
     */
    public static void showKeyBoard(final View view) {
        // Focus is requested right away, and the keyboard is shown only after the delay below.
        view.requestFocus();
        // A Handler built without a Looper binds to the calling thread's Looper, so this must be
        // called from a thread that has one, normally the main thread.
        Handler mHandler = new Handler();
        // Waits 300 ms, then posts onto the view's own queue so the input method is asked once the
        // view can take input.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // The input method service comes from the application context rather than
                        // from the view's context.
                        InputMethodManager inputManager = (InputMethodManager) App.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(view, 0);
                    }
                });
            }
        }, 300); //这里一定要加上延迟
    }

    /**
     * 隐藏软键盘
     * @param view 软键盘绑定的编辑框
     */
    public static void hideKeyBoard(final View view) {
        // Follows the same 300 ms delay and view.post path as showKeyBoard, so a hide and a show
        // called together keep their order.
        view.requestFocus();
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) App.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Uses the window token at run time; if the view has been detached by
                        // then, the token may be null and the call does nothing.
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                });
            }
        }, 300);
    }

    /***
     * 将文件转换成Base64编码的字符串
     */
    public static String fileToBase64(String path) {
        String base64 = null;
        InputStream in = null;
        try {
            in = new FileInputStream(new File(path));
            // The buffer is sized from available(), and the byte count actually read is passed to
            // the encoder so that only those bytes are encoded.
            int size = in.available();

            byte[] bytes = new byte[size];
            int r = in.read(bytes);
            // DEFAULT flags break lines in the output, so the result can contain line breaks.
            base64 = Base64.encodeToString(bytes, 0, r, Base64.DEFAULT);

        } catch (Exception e) {
            // On any failure (missing file, read error) the method returns null rather than
            // throwing.
            log("File to base64 error:" + e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                log("Close input stream error:" + e.getMessage());
            }
        }
        // Null means the conversion failed; callers must check for it.
        return base64;
    }

    /**
     * 获取格式化后的字符串信息
     * @param resId
     * @param formatArgs
     * @return
     */
    public static String getString(@StringRes int resId, @Nullable Object... formatArgs) {
        // Formats the resource string with formatArgs, in the same way as String.format.
        return App.mContext.getString(resId, formatArgs);
    }

    /**
     * 通过id获取颜色资源
     * @param colorResId
     * @return
     */
    public static int getColor(@ColorRes int colorResId) {
        Context applicationContext = App.mContext;
        // ContextCompat resolves the color on all API levels, including themed colors on newer
        // releases.
        return ContextCompat.getColor(applicationContext, colorResId);
    }

    /**
     * 通过id获取字符串信息
     * @param resId
     * @return
     */
    public static String getString(@StringRes int resId) {
        return App.mContext.getString(resId);
    }

    /**
     * 获取数字
     * @param resId
     * @return
     */
    public static int getInteger(@IntegerRes int resId) {
        return App.mContext.getResources().getInteger(resId);
    }


    /**
     * 获取字符串类型的数组
     * @param resId
     * @return
     */
    public static String[] getStringArray(@ArrayRes int resId) {
        return App.mContext.getResources().getStringArray(resId);
    }

    /** 启动服务
     */
    public static void startService(Intent intent  ) {
        // When the app is in the background on Android 8.0 (API 26) and later, a plain
        // startService is refused, so the service is started as a foreground service. That service
        // must then call startForeground within the platform's time limit.
        if (!Tools.isAppOnForeground(App.mContext) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            App.mContext.startForegroundService(intent);
        } else {
            App.mContext.startService(intent);
        }
    }

    /**
     * 根据Push推送的跳转类型,选择跳转页面
     * @param data 跳转数据
     */
    public static void notifyClick(Intent data) {
        // A null intent does nothing. Everything inside is guarded, so a bad push payload can
        // never crash the caller.
        if (data != null) {
            // 统计分析
            try {
                // The appPush extra, when present and non-empty, is sent as an analytics event
                // before any navigation.
                if (data.hasExtra("appPush")) {
                    String appPush = data.getStringExtra("appPush");
                    if (!StringUtils.isEmpty(appPush)) {
                        Tools.statisticsEvent(appPush);
                    }
                }
                // 按推送携带的跳转地址打开对应页面
                if (data.hasExtra("fakeCall")){
                    // The extras are checked in this fixed order, and only the first one found is
                    // acted on. Its string value is parsed as a URI and opened with ACTION_VIEW. A
                    // missing value or a URI that no activity handles throws, and the catch below
                    // logs it.
                    data = new Intent("android.intent.action.VIEW", Uri.parse(data.getStringExtra( "fakeCall")));
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an activity.
                    data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(data);
                } else if (data.hasExtra("beingLike")){
                    data = new Intent("android.intent.action.VIEW", Uri.parse(data.getStringExtra("beingLike")));
                    data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(data);
                } else if (data.hasExtra("myLike")){
                    data = new Intent("android.intent.action.VIEW", Uri.parse(data.getStringExtra("myLike")));
                    data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(data);
                } else if (data.hasExtra("beingVisitors")){
                    data = new Intent("android.intent.action.VIEW", Uri.parse(data.getStringExtra("beingVisitors")));
                    data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(data);
                } else if (data.hasExtra("likeEachOther")){
                    data = new Intent("android.intent.action.VIEW", Uri.parse(data.getStringExtra("likeEachOther")));
                    data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(data);
                } else if (data.hasExtra("beingCall")){
                    data = new Intent("android.intent.action.VIEW", Uri.parse(data.getStringExtra("beingCall")));
                    data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(data);
                } else if (data.hasExtra("beingSendGift")){
                    data = new Intent("android.intent.action.VIEW", Uri.parse(data.getStringExtra("beingSendGift")));
                    data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(data);
                } else if (data.hasExtra("web")){
                    data = new Intent("android.intent.action.VIEW", Uri.parse(data.getStringExtra("web")));
                    data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(data);
                } else if (data.hasExtra("flashChatUser")){
                    data = new Intent("android.intent.action.VIEW", Uri.parse(data.getStringExtra("flashChatUser")));
                    data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(data);
                }
            } catch (Exception ex) {
                // Covers both analytics and navigation failures, so an error in either one ends
                // the whole method.
                log("推送通知事件失败了:" + ex.getMessage());
            }
        }
    }

    /**
     * 获取VIP试用页在指定日期已展示的次数
     * @param key 日期
     * @param cacheKey 缓存键名
     */
    private static int getNowShowCount(String key, String cacheKey)
    {
        // A missing cache entry defaults to "{}", which parses to an empty map.
        String cacheValue = Tools.getDataParam(cacheKey, "{}");
        Type entityType = new TypeToken<HashMap<String, Integer>>(){}.getType();
        // The stored JSON maps a date string to the number of times the page was shown on that
        // date.
        HashMap<String, Integer> entity = new Gson().fromJson(cacheValue, entityType);
        // A date with no entry counts as zero, so the first call of a new day starts at 0.
        Integer result = entity.get(key);
        if (result == null){
            return 0;
        } else {
            return result;
        }
    }

    /**
     * 订阅页打开
     * @param strEventName 事件名称
     * @param sourceType 模块入口
     */
    public static void startPlayActivity(String strEventName, int sourceType) {
        startPlayActivity(strEventName, sourceType, new HashMap<>());
    }

    /**
     * 订阅页打开，当天前3次优先打开VIP试用页
     * @param strEventName 事件名称
     * @param sourceType 模块入口
     * @param paramsMap 其他参数 除sourceIndex与eventName参数外）
     */
    public static void startPlayActivity(String strEventName, int sourceType, HashMap<String, String> paramsMap) {
        // 统计分析
        if (!StringUtils.isEmpty(strEventName)) {
            // The analytics name is derived by replacing "success" with "source", so "vip_success"
            // is reported as "vip_source".
            Tools.statisticsEvent(strEventName.replace("success","source"));
        }
        // The trial check only runs when a configuration is loaded and its trial flag is set;
        // otherwise the normal subscription page opens.
        AppConfigInfo configurationInfo = (AppConfigInfo) AppUserManager.Instance().getConfigurationInfo();
        if (configurationInfo != null && configurationInfo.isTrialVipFlag()) {
            String keyValue = Tools.getDateStr("yyyy-MM-dd");
            String keyName = Tools.getCacheKey("vipTrialClickTime");
            // Today's count is keyed by the date in yyyy-MM-dd form, so the counter starts over
            // each calendar day.
            int shownCount = getNowShowCount(keyValue, keyName);
            // The trial page takes over for the first three calls of the day: counts 0, 1 and 2
            // open it and store 1, 2 and 3. A fourth call reads 3 and falls through to the
            // subscription page.
            if (3 > shownCount) {
                // 放入本地存储
                HashMap<String, Object> maxShowMaps = new HashMap<>();
                // A fresh map holding only today's entry is written back, so counts from earlier
                // days are dropped from storage.
                maxShowMaps.put(keyValue, shownCount + 1);
                // The count is saved before navigating, so a failed navigation still uses up one
                // of the day's three views.
                Tools.updateDataSp(keyName, new Gson().toJson(maxShowMaps));
                // The entry point travels as the sourceIndex extra, and the early return skips the
                // subscription URI entirely.
                ARouter.getInstance().build("/pay/ThreeTryOutVipActivity").withInt("sourceIndex", sourceType).navigation();
                return;
            }
        }
        // 构建Uri对象
        Uri.Builder uriBuilder = Uri.parse("stis" + "://" + App.mContext.getApplicationInfo().processName).buildUpon().appendPath("GooglePlay").appendPath("params".toLowerCase(Locale.US));
        uriBuilder.appendQueryParameter("sourceIndex", String.valueOf(sourceType));
        uriBuilder.appendQueryParameter("eventName", strEventName);
        // appendQueryParameter appends rather than replaces, so a paramsMap key named sourceIndex
        // or eventName adds a second value after the built-in one.
        if (paramsMap != null && paramsMap.size() > 0) {
            // 加入页面参数
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // The query values are encoded by Uri.Builder, and the screen is opened with NEW_TASK
        // because App.mContext is not an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, uriBuilder.build());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    /**
     * 自定义订阅页打开
     * @param strEventName 事件名称
     * @param sourceType 模块入口
     * @param paramsMap 其他参数 除sourceIndex与eventName参数外）
     */
    public static void startCustomSubscriptionActivity(String strEventName, int sourceType, HashMap<String, String> paramsMap) {
        // 统计分析
        if (!StringUtils.isEmpty(strEventName)) {
            // Reports the same analytics name as startPlayActivity, with "success" replaced by
            // "source".
            Tools.statisticsEvent(strEventName.replace("success","source"));
        }
        // 构建Uri对象
        Uri.Builder uriBuilder = Uri.parse("stis" + "://" + App.mContext.getApplicationInfo().processName).buildUpon().appendPath("CustomSubscription").appendPath("params".toLowerCase(Locale.US));
        uriBuilder.appendQueryParameter("sourceIndex", String.valueOf(sourceType));
        uriBuilder.appendQueryParameter("eventName", strEventName);
        if (paramsMap != null && paramsMap.size() > 0) {
            // 加入页面参数
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uriBuilder.build());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    /**
     * 视频通话界面
     * @param userInfo 对方用户信息
     */
    public static void startVideoCallActivity(BaseUserInfo userInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("objUserInfo", userInfo);
        // The peer user is passed as a Parcelable in the route's bundle, so BaseUserInfo must be
        // Parcelable for putParcelable to accept it.
        ARouter.getInstance().build("/app/LocalCallActivity").with(bundle).navigation();
    }

    /**
     * 跳转购买金币页面
     */
    public static void startBuyCoinsActivity() {
        // 构建Uri对象
        Uri.Builder uriBuilder = Uri.parse("stis" + "://" + App.mContext.getApplicationInfo().processName).buildUpon().appendPath("CoinsPlay").appendPath("params".toLowerCase(Locale.US));
        // The coins screen takes no query parameters, only the scheme, host and path.
        Intent intent = new Intent(Intent.ACTION_VIEW, uriBuilder.build());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    /**
     * 启动推送拨打页面
     * @param userInfo 对方用户信息
     */
    public static void startPushCallActivity(BaseUserInfo userInfo) {
        // 构建Uri对象
        Uri.Builder uriBuilder = Uri.parse("stis" + "://" + App.mContext.getApplicationInfo().processName).buildUpon().appendPath("PushCall").appendPath("params".toLowerCase(Locale.US));
        // The whole user object travels as one JSON string in the objUserJson query parameter;
        // Uri.Builder encodes the JSON characters.
        uriBuilder.appendQueryParameter("objUserJson", new Gson().toJson(userInfo));
        Intent intent = new Intent(Intent.ACTION_VIEW, uriBuilder.build());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    /**
     * 聊天模块，进入私聊
     * @param userInfo 私聊用户
     */
    public static void startChatActivity(UserInfo userInfo)
    {
        // RongIM's user info cache is updated with this user before the private conversation
        // opens, and the user's name becomes the page title.
        RongIM.getInstance().refreshUserInfoCache(userInfo);
        startChatActivity(Conversation.ConversationType.PRIVATE,userInfo.getName(),userInfo.getUserId(),new HashMap<>());
    }

    /**
     * 启动会话页面
     * @param conversationType  会话类型
     * @param title 会话页面标题
     * @param targetId 会话 id
     * @param paramsMap 其他参数 除ConversationType、targetId、title参数外）
     */
    public static void startChatActivity(Conversation.ConversationType conversationType, String title, String targetId, HashMap<String, String> paramsMap) {
        // 构建Uri对象
        Uri.Builder uriBuilder = Uri.parse("rong" + "://" + App.mContext.getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendPath(conversationType.getName().toLowerCase(Locale.US));
        uriBuilder.appendQueryParameter("title", title);
        uriBuilder.appendQueryParameter("targetId", targetId);
        // Extra parameters go after title and targetId, and a duplicate key adds a second value
        // instead of replacing the first.
        if (paramsMap != null && paramsMap.size() > 0) {
            // 加入页面参数
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uriBuilder.build());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    /**
     * 上传应用前后台状态监听信息
     * @param isForegroundVisible true：表示应用在前台   false：表示应用在后台
     */
    public static void uploadAppStateMonitor(boolean isForegroundVisible) {
        // The service reads the app's foreground state from the foregroundFlag extra.
        Intent intent = new Intent(App.mContext, AppStateMonitorService.class);
        intent.putExtra("foregroundFlag", isForegroundVisible);
        // FLAG_ACTIVITY_NEW_TASK is set on this service intent as well, in the same way as on the
        // activity intents.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 应用在后台且系统为Android 8.0及以上时，以前台服务方式启动
        if (!Tools.isAppOnForeground(App.mContext) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the same start rule as startService: a foreground-service start in the
            // background on API 26 and later, a plain start otherwise.
            App.mContext.startForegroundService(intent);
        } else {
            App.mContext.startService(intent);
        }
    }
}
