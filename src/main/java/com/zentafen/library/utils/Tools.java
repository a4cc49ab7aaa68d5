/*
 * Static helpers shared across the app: time-zone shifting and date formatting, a process-wide
 * SharedPreferences store, content-Uri to file conversion, HTML link handling, age, zodiac and
 * distance math, resource lookup by name, event reporting, and a few IM and user-state chores.
 * Most helpers read the application context held in App.mContext, so that field must be set before
 * any call. The preference helpers all go through getDataSp. The per-user counters and day-scoped
 * caches build their keys with getCacheKey or getFlashKey on top of it. The gender helpers derive
 * a base name through getGenderAvatarName and turn it into an id through the
 * getResource...IDByName lookups, and the class holds no state of its own.
 */
package com.zentafen.library.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.R;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.FlashRuleInfo;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MediaInfo;
import com.zentafen.library.entity.SimpleUserInfo;
import com.zentafen.library.entity.WebInfo;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.FirebaseStatisticsManager;
import com.zentafen.library.manager.TenjinStatisticsManager;
import com.zentafen.library.service.DeclineCallService;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 工具类
 */

public class Tools {

    /**
     * 时间字符串转换成日期
     */
    public static Date getDate(String value, String formatStr) {
        //空字符串返回null
        if (TextUtils.isEmpty(value)) return null;
        // A new SimpleDateFormat is built per call because the class is not thread-safe. It uses
        // the default locale and zone, so the parsed instant is the string read as device-local
        // wall time.
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        //格式化日期
        try {
            // parse reads from the start of the string and may ignore trailing text. A string that
            // does not fit the pattern lands in the catch, and the method returns null.
            return sdf.parse(value);
        } catch (ParseException ignored) {
        }
        return null;
    }

    /**
     * 转换时区
     */
    public static String transformTime(String value, String formatStr) {
        // Parses the value as a wall time, treats it as Los Angeles time and re-expresses it in
        // the device zone.
        TimeZone local = TimeZone.getDefault();//获取当前常用时区
        Date date = getDate(value, formatStr);
        TimeZone st = TimeZone.getTimeZone("America/Los_Angeles");//获取需要修改的时区
        if (date != null) {
            // Offsets are taken at the parsed instant, so daylight saving applies. Example: with
            // the device at UTC+8 and Los Angeles at UTC-7, difTime is -15h, so subtracting it
            // adds 15 hours and a parsed 10:00 comes back as 01:00 on the following day.
            int difTime = st.getOffset(date.getTime()) - local.getOffset(date.getTime());//获取时区之间的时间差
            Date it = new Date(date.getTime() - difTime);//用现有的时间减去时区差就是要转换的时区时间了;
            return getDateStr(it, formatStr);
        }
        // Null when the value is empty or does not parse.
        return null;
    }


    /**
     * Same shift as transformTime(String, String), but it returns epoch milliseconds of the
     * shifted instant, or 0 when the value is empty or unparseable.
     */
    public static long transformLongTime(String value, String formatStr) {
        TimeZone local = TimeZone.getDefault();//获取当前常用时区
        Date date = getDate(value, formatStr);
        TimeZone st = TimeZone.getTimeZone("America/Los_Angeles");//获取需要修改的时区
        if (date != null) {
            int difTime = st.getOffset(date.getTime()) - local.getOffset(date.getTime());//获取时区之间的时间差
            Date it = new Date(date.getTime() - difTime);//用现有的时间减去时区差就是要转换的时区时间了;
            return it.getTime();
        }
        return 0;
    }

    /**
     * 获取美国时区时间
     */
    public static String getDateZoneStr(String formatStr) {
        // Runs the shift in the opposite direction to transformTime(String, String): difTime is
        // the local offset minus the Los Angeles offset. The current instant is moved so that
        // formatting it in the device zone prints the present Los Angeles wall time.
        TimeZone st = TimeZone.getTimeZone("America/Los_Angeles");//获取需要修改的时区
        TimeZone local = TimeZone.getDefault();//获取当前常用时区
        Date date = new Date();//获取本地当前时间
        // Example: with the device at UTC+8 and Los Angeles at UTC-7, difTime is +15h. A local
        // 10:00 minus 15 hours formats as 19:00 of the previous day, the time in Los Angeles.
        int difTime = local.getOffset(date.getTime()) - st.getOffset(date.getTime());//获取时区之间的时间差
        Date it = new Date(date.getTime() - difTime);//用现有的时间减去时区差就是要转换的时区时间了;
        return getDateStr(it, formatStr);
    }

    /**
     * Same pattern as getDateZoneStr with Asia/Shanghai as the target, returning milliseconds. On
     * a device whose offset equals Shanghai's, difTime is 0 and the result equals the current
     * time.
     */
    public static long dateTransformBetweenTimeZone() {
        TimeZone st = TimeZone.getTimeZone("Asia/Shanghai");//获取需要修改的时区
        TimeZone local = TimeZone.getDefault();//获取当前常用时区
        Date date = new Date();
        int difTime = local.getOffset(date.getTime()) - st.getOffset(date.getTime());//获取时区之间的时间差
        Date it = new Date(date.getTime() - difTime);//用现有的时间减去时区差就是要转换的时区时间了;
        return it.getTime();
    }

    /**
     * Millisecond form of getDateZoneStr: the returned value, formatted in the device zone, shows
     * the current Los Angeles wall time. It equals the real current instant only when the two
     * zones share an offset.
     */
    public static long transformTime() {
        //创建当前日期
        Date date = new Date();
        //获得当前时区
        TimeZone local = TimeZone.getDefault();
        //获得美国System时区
        TimeZone st = TimeZone.getTimeZone("America/Los_Angeles");
        //获得两个时区的偏移量
        int difTime = local.getOffset(date.getTime()) - st.getOffset(date.getTime());
        //根据偏移量修改时间
        Date it = new Date(date.getTime() - difTime);
        return it.getTime();
    }

    /**
     * 转换时区
     */
    public static String transformTime(String value) {
        // The default pattern is month-day-year with 24-hour time, the same month-day-year
        // ordering getAgeByBirth parses.
        return transformTime(value, "MM-dd-yyyy HH:mm:ss");
    }


    /**
     * 日期转换字符串
     */
    public static String getDateStr(Date date, String formatStr) {
        // Formats in the device's default zone and locale, with a fresh formatter per call as in
        // getDate.
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        //格式化日期
        return sdf.format(date);
    }

    /**
     * 日期转换字符串
     */
    public static String getDateStr(String formatStr) {
        // Formats the current time. getFlashKey uses it with yyyy-MM-dd to make day-scoped keys.
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        //格式化日期
        return sdf.format(new Date());
    }


    public static int dip2px(float dpValue) {
        // Converts density-independent pixels with the screen density. Adding 0.5 before the int
        // cast rounds to nearest for positive values, e.g. 10dp at density 2.75 gives 27.5 + 0.5 =
        // 28.
        final float scale = App.mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getCurProcessName() {
        // Scans the running processes for the one whose pid matches this process and returns its
        // name; null if none matches.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) App.mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : mActivityManager.getRunningAppProcesses()) {
            if (runningAppProcessInfo.pid == pid) {
                return runningAppProcessInfo.processName;
            }
        }
        return null;
    }


    public static SharedPreferences getDataSp() {
        // Every preference helper below opens this same "stis" file, with the multi-process flag
        // combined with MODE_PRIVATE. The instance is fetched on each call rather than held in a
        // field.
        return App.mContext.getSharedPreferences("stis", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }


    public static boolean updateDataSp(String key, String value) {
        // commit writes synchronously and returns whether the write reached storage, so the
        // boolean reflects the disk write and not only the in-memory update.
        return getDataSp().edit().putString(key, value).commit();
    }

    /**
     * 更新本地key-value对
     */
    public static boolean updateDataSp(HashMap<String, String> params) {
        // All pairs go into one editor and one commit, so the batch is applied together or commit
        // returns false. A null value in the map is passed to putString, which removes that key.
        SharedPreferences sp = getDataSp();
        SharedPreferences.Editor editor = sp.edit();
        for (String key : params.keySet()) {
            editor.putString(key, params.get(key));
        }
        return editor.commit();
    }


    public static Map<String, ?> getDataParams() {
        // Returns every entry in the store; all setters in this class write strings.
        return getDataSp().getAll();
    }


    public static String getDataParam(String param) {
        // Null when the key is absent.
        return getDataSp().getString(param, null);
    }


    public static String getDataParam(String param, String defaultValue) {
        return getDataSp().getString(param, defaultValue);
    }


    public static boolean clearDataSp() {
        // Removes every key in the file, including per-user counters and cached flash rules.
        return getDataSp().edit().clear().commit();
    }

    /**
     * 移除单个key
     */
    public static boolean removeDataSp(String key) {
        SharedPreferences sp = getDataSp();
        // Removing a missing key changes nothing; the result only reports whether commit
        // succeeded.
        return sp.edit().remove(key).commit();
    }


    public static long getLongData(String key) {
        // Values are stored as strings, and a missing or empty entry reads as 0.
        String time = getDataParam(key);
        if (StringUtils.isEmpty(time)) {
            return 0L;
        }
        // Long.parseLong throws NumberFormatException for stored text that is not a plain decimal
        // long. addDeclineNumber stores -1 here as a marker.
        return Long.parseLong(time);
    }


    public static boolean getBooleanData(String key) {
        // An absent key defaults to "false". parseBoolean yields true only for "true" in any
        // letter case.
        return Boolean.parseBoolean(getDataParam(key, "false"));
    }

    /**
     * 原始参数加密
     */
    public static String md5(String src) {
        if (src != null) {
            try {
                //返回的值
                String ret;

                // MD5 is computed over the string's bytes in the platform default charset.
                // BigInteger with signum 1 treats the 16-byte digest as unsigned, so toString(16)
                // never shows a minus sign.
                MessageDigest algorithm = MessageDigest.getInstance("MD5");
                algorithm.update(src.getBytes());
                BigInteger i = new BigInteger(1, algorithm.digest());
                // toString(16) drops leading zero nibbles. A digest beginning with zero nibbles
                // prints fewer than 32 characters, and "0" is prepended until it has 32.
                ret = i.toString(16);
                while (ret.length() < 32) {
                    ret = "0" + ret;
                }

                return ret;
            } catch (NoSuchAlgorithmException e) {
                return null;
            }
        }
        // Null input returns null.
        return null;
    }

    /**
     * 处理Android 7.0获取文件路径
     */
    private static String getFPUriToPath(Uri uri) {
        // Works on the encoded path so escaped characters survive until after the split. It drops
        // the first path segment and treats the decoded rest as an absolute path:
        // "/files/a%20b.jpg" gives "/a b.jpg".
        String uriPath = uri.getEncodedPath();
        int index = uriPath.indexOf('/', 1);
        String normalPath = Uri.decode(uriPath.substring(index + 1));
        File file = new File(File.separator, normalPath);
        return file.getAbsolutePath();
    }

    /**
     * 处理通过Uri获取文件路径问题
     */
    public static String getPathForUri(Uri uri) {
        String filePath;
        String packName = App.mContext.getPackageName();
        //API24以上处理
        if ((packName + ".FileProvider").equals(uri.getAuthority())) {
            filePath = getFPUriToPath(uri);
        } else {
            //API24以下处理
            filePath = getPath(App.mContext.getContentResolver(), uri);
            //这里解决微信传过来的文件URI解析有误的问题
            if (TextUtils.isEmpty(filePath)) {
                // When the _data lookup gives nothing, FileUtils.getFilePath is tried. filePath
                // keeps its empty or null value if that also finds nothing.
                MediaInfo mediaInfo = FileUtils.getFilePath(App.mContext, uri);
                if (mediaInfo != null) filePath = mediaInfo.getFilePath();
            }
        }
        return filePath;
    }

    /**
     * 使用内容提供者获取路径
     */
    public static String getPath(final ContentResolver resolver, final Uri uri) {
        if (null == uri) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor c = null;
            try {
                // The query asks only for the _data column. A null cursor, or one with no first
                // row, yields null.
                c = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (null == c || !c.moveToFirst()) {
                    return null;
                }
                return c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
            } finally {
                // The finally block closes the cursor on every path, including the early return
                // and any exception from getString.
                if (null != c) {
                    c.close();
                }
            }
        } else {
            // Non-content schemes, such as file Uris, return the Uri's decoded path directly.
            return uri.getPath();
        }
    }

    private static double rad(double d) {
        // Converts degrees to radians for getDistance, e.g. 180 becomes π.
        return d * Math.PI / 180.0;
    }

    /**
     * 获取URL中的可点击SpannableString
     */
    public static CharSequence getClickableHtml(String string, boolean isClick) {
        // Returns null for empty input; otherwise it returns a builder holding the parsed HTML
        // text.
        if (StringUtils.isEmpty(string)) return null;
        // Html.fromHtml turns markup into styled text, where each anchor becomes a URLSpan over
        // its link text.
        Spanned spannedHtml = Html.fromHtml(string);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        int end = spannedHtml.length();
        // end starts at the full text length only to collect every URLSpan. Inside the loop it is
        // reused as each span's own end.
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, end, URLSpan.class);
        for (final URLSpan urlSpan : urls) {
            //获取界面标签内容长度
            int start = clickableHtmlBuilder.getSpanStart(urlSpan);
            end = clickableHtmlBuilder.getSpanEnd(urlSpan);
            int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // FLAG_ACTIVITY_NEW_TASK is set because the launch goes through the
                    // application context, which has no task of its own to start into.
                    WebInfo webInfo = new WebInfo(UIHelper.getString(R.string.lab_detail), urlSpan.getURL());
                    //构建Uri
                    Uri uri = Uri.parse("stis" + "://" + App.mContext.getApplicationInfo().processName)
                            .buildUpon()
                            .appendPath("NetWeb")
                            .appendPath("params".toLowerCase(Locale.US))
                            .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo))
                            .build();
                    //生成Intent
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    //设置标记
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //启动对应Activity
                    App.mContext.startActivity(intent);
                }
            };
            // The new span covers the same range with the same flags as the URLSpan, which is
            // removed when isClick is true.
            if (isClick) clickableHtmlBuilder.removeSpan(urlSpan);
            clickableHtmlBuilder.setSpan(isClick ? clickableSpan : null, start, end, flags);
        }
        return clickableHtmlBuilder;
    }

    /**
     * 判断是否是gif图
     */
    public static boolean isGif(String url) {
        // Only the text after the last dot is examined, by its lowercase start. So "a.GIF?x=1" is
        // true, while "a.gif.png" and a name with no dot are false.
        if (!StringUtils.isEmpty(url)) {
            int index = url.lastIndexOf(".");
            if (index != -1) {
                String postfix = url.substring(index + 1);
                return postfix.toLowerCase().startsWith("gif");
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 根据出生日期计算年龄
     */
    public static int getAgeByBirth(String birth) {
        // On API 26 and later, java.time counts whole years between the birth date and today. A
        // parse failure there is logged, and the Calendar path below runs instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Example: a birth on the 15th of a month, checked on the 14th of that month 24
                // years later, gives 23, because the birthday has not arrived yet.
                return Period.between(LocalDate.from(DateTimeFormatter.ofPattern("MM-dd-yyyy").parse(birth)), LocalDate.now()).getYears();
            } catch (Exception e) {
                UIHelper.log("日期生日转换失败:" + e.getMessage());
            }
        }
        // The fallback parses the same month-day-year pattern. Any parse failure, including a null
        // birth, ends in the catch and returns 0.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
        try {
            Date birthday = simpleDateFormat.parse(birth);
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTime(new Date());
            Calendar birthdayCal = Calendar.getInstance();
            birthdayCal.setTime(birthday);
            // A birth date after now returns 0 rather than a negative age.
            if (birthdayCal.after(currentCal)) {
                return 0;
            } else {
                // Starts from the difference in years and takes one off when this year's birthday
                // is still ahead, compared first by month and then by day within the same month.
                int actualAge = currentCal.get(Calendar.YEAR) - birthdayCal.get(Calendar.YEAR);
                if (currentCal.get(Calendar.MONTH) < birthdayCal.get(Calendar.MONTH)) {
                    return actualAge - 1;
                } else {
                    // if birthday month and current month is same, then compare day of month,
                    // same logic
                    if (currentCal.get(Calendar.MONTH) == birthdayCal.get(Calendar.MONTH)) {
                        if (currentCal.get(Calendar.DAY_OF_MONTH) < birthdayCal.get(Calendar.DAY_OF_MONTH)) {
                            return actualAge - 1;
                        } else {
                            return actualAge;
                        }
                    }
                    return actualAge;
                }
            }
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * 根据秒格式化为时间字符串
     */
    public static String formatDateTime(long seconds) {
        // Splits the total into days, hours within the day, minutes within the hour and seconds
        // within the minute. Each part is zero-padded to two digits by prefixing "0" when below
        // 10.
        long day = seconds / 24 / 60 / 60;
        long hours = (seconds % (24 * 60 * 60)) / (60 * 60);
        long minutes = (seconds % (60 * 60)) / 60;
        long second = seconds % 60;
        // Leading parts are dropped once they are zero: 90061 gives "25:01:01" because days fold
        // into hours, 3725 gives "01:02:05", 65 gives "01:05" and 5 gives "00:05". The hour field
        // is not capped at 24.
        if (day > 0) {
            long totalHour = day * 24 + hours;
            return (totalHour < 10 ? 0 + "" + totalHour : totalHour) + ":" +
                    (minutes < 10 ? 0 + "" + minutes : minutes) + ":" +
                    (second < 10 ? 0 + "" + second : second);
        } else {
            if (hours > 0) {
                return (hours < 10 ? 0 + "" + hours : hours) + ":" +
                        (minutes < 10 ? 0 + "" + minutes : minutes) + ":" +
                        (second < 10 ? 0 + "" + second : second);
            } else {
                if (minutes > 0) {
                    return (minutes < 10 ? 0 + "" + minutes : minutes) + ":" +
                            (second < 10 ? 0 + "" + second : second);
                } else {
                    return "00:" + (second < 10 ? 0 + "" + second : second);
                }
            }
        }
    }

    /**
     * 根据秒格式化为时间字符串
     */
    public static String formatDateTimeWhole(long seconds) {
        // Same split as formatDateTime, but the output always has hours, minutes and seconds. So
        // 65 gives "00:01:05" and 5 gives "00:00:05", while spans of an hour or more match
        // formatDateTime.
        long day = seconds / 24 / 60 / 60;
        long hours = (seconds % (24 * 60 * 60)) / (60 * 60);
        long minutes = (seconds % (60 * 60)) / 60;
        long second = seconds % 60;
        if (day > 0) {
            long totalHour = day * 24 + hours;
            return (totalHour < 10 ? 0 + "" + totalHour : totalHour) + ":" +
                    (minutes < 10 ? 0 + "" + minutes : minutes) + ":" +
                    (second < 10 ? 0 + "" + second : second);
        } else {
            if (hours > 0) {
                return (hours < 10 ? 0 + "" + hours : hours) + ":" +
                        (minutes < 10 ? 0 + "" + minutes : minutes) + ":" +
                        (second < 10 ? 0 + "" + second : second);
            } else {
                if (minutes > 0) {
                    return "00:" +
                            (minutes < 10 ? 0 + "" + minutes : minutes) + ":" +
                            (second < 10 ? 0 + "" + second : second);
                } else {
                    return "00:00:" + (second < 10 ? 0 + "" + second : second);
                }
            }
        }
    }

    /**
     * 根据当前用户获取缓存标志位
     */
    public static String getCacheKey(String value) {
        // Scopes a key to the signed-in user by appending "_" and the user id, e.g.
        // "declineNumber" becomes "declineNumber_42". With no user the bare key is used, so values
        // saved while signed out share one entry.
        BaseUserInfo userInfo = AppUserManager.Instance().getBaseUserInfo();
        return userInfo == null ? value : value + "_" + userInfo.getUserId();
    }

    /**
     * 埋点统计
     */
    public static void statisticsEvent(String eventName, Bundle params) {
        // A null bundle is replaced so the Firebase manager always receives a non-null one. The
        // other statistics manager gets only the event name.
        if (params == null) params = new Bundle();
        //同时向两个统计平台埋点
        TenjinStatisticsManager.Instance().statisticsEvent(eventName);
        FirebaseStatisticsManager.Instance().statisticsEvent(eventName, params);
    }

    /**
     * 简单的事件统计
     */
    public static void statisticsEvent(String eventName) {
        // Shortcut that sends an empty parameter bundle.
        Bundle bundle = new Bundle();
        //同时向两个统计平台埋点
        TenjinStatisticsManager.Instance().statisticsEvent(eventName);
        FirebaseStatisticsManager.Instance().statisticsEvent(eventName, bundle);
    }

    /**
     * 通过图片名得到ID
     */
    public static int getResourceMipmapIDByName(String mipmapName) {
        // getIdentifier returns 0 when no mipmap has this name, and exceptions also fall back to
        // 0, so callers treat 0 as not found.
        int id = 0;
        try {
            String packName = App.mContext.getPackageName();
            //根据图片名称的字符串得到ID
            id = App.mContext.getResources().getIdentifier(mipmapName, "mipmap", packName);
        } catch (Exception ignored) {
        }
        //返回ID
        return id;
    }

    /**
     * 通过控件名得到ID
     */
    public static int getResourceIdIDByName(String idName) {
        // Same lookup for view ids; 0 means not found.
        String packName = App.mContext.getPackageName();
        int id;
        try {
            //根据控件名称的字符串得到ID
            id = App.mContext.getResources().getIdentifier(idName, "id", packName);
        } catch (Exception e) {
            id = 0;
        }
        //返回ID
        return id;
    }

    /**
     * 通过图片名得到ID
     */
    public static int getResourceDrawableIDByName(String drawableName) {
        // Unlike the mipmap lookup, no exception is caught here; a missing drawable name still
        // gives 0.
        String packName = App.mContext.getPackageName();
        //根据图片名称的字符串得到ID
        return App.mContext.getResources().getIdentifier(drawableName, "drawable", packName);
    }

    /**
     * 通过资源名得到ID
     */
    public static int getResourceColorIDByName(String colorName) {
        // Returns 0 when no color resource has this name.
        String packName = App.mContext.getPackageName();
        //根据颜色名称的字符串得到ID
        return App.mContext.getResources().getIdentifier(colorName, "color", packName);
    }

    /**
     * 获取性别描述
     */
    public static String getGenderName(int gender, int[] gendersVal) {
        // Gender values of 0 or below skip the lookup and fall through to the default label.
        if (gender > 0) {
            // The stored value is JSON holding [name, value] pairs, e.g. [["A","1"],["B","2"]].
            // With that value, gender 2 matches the second pair and returns "B".
            KeyValue keyValue = AppDataManager.Instance().findDataById(gendersVal);
            Type genderListType = new TypeToken<List<List<String>>>() {
            }.getType();
            List<List<String>> genders = new Gson().fromJson(keyValue.getValue(), genderListType);
            for (int i = 0; i < genders.size(); i++) {
                List<String> valAndName = genders.get(i);
                String value = valAndName.get(1);
                String name = valAndName.get(0);
                // The comparison uses the string form of gender, so a stored value only matches as
                // a plain decimal with no padding.
                if (String.valueOf(gender).equals(value)) return name;
            }
        }
        // No match, or a non-positive gender, returns the lab_man string.
        return UIHelper.getString(R.string.lab_man);
    }

    /**
     * 获取性别大头像
     */
    public static int getUserGenderAvatarBigImg(int gender, int[] gendersVal) {
        // Builds "<base>_avatar" from getGenderAvatarName, e.g. gender 1 gives the mipmap
        // "woman_avatar". A name with no resource resolves to id 0.
        String avatarName = getGenderAvatarName(gender, gendersVal) + "_avatar";
        return Tools.getResourceMipmapIDByName(avatarName);
    }

    /**
     * 获取性别SvgCircle图标
     */
    public static int getUserGenderAvatarSvgCircleImg(int gender, int[] gendersVal) {
        // e.g. gender 3 gives the drawable "svg_couple_avatar_nor".
        String avatarName = "svg_" + getGenderAvatarName(gender, gendersVal) + "_avatar_nor";
        return Tools.getResourceDrawableIDByName(avatarName);
    }

    /**
     * 获取性别SvgCircle透明背景图标
     */
    public static int getUserGenderAvatarSvgTransparentCircleImg(int gender, int[] gendersVal) {
        // e.g. gender 1 gives the drawable "svg_woman_transparent_avatar_nor".
        String avatarName = "svg_" + getGenderAvatarName(gender, gendersVal) + "_transparent_avatar_nor";
        return Tools.getResourceDrawableIDByName(avatarName);
    }

    /**
     * 获取性别选中状态
     */
    public static int getUserGenderAvatarSvgCircleSelectStyle(int gender, int[] gendersVal) {
        // e.g. any gender other than 1 or 3 gives "select_man_avatar_style".
        String avatarStyleName =
                "select_" + getGenderAvatarName(gender, gendersVal) + "_avatar_style";
        return Tools.getResourceDrawableIDByName(avatarStyleName);
    }

    /**
     * 获取性别名称图标ID
     */
    public static int getUserGenderIcon(int gender, int[] gendersVal) {
        // e.g. gender 1 gives the mipmap "icon_woman".
        String genderName = getGenderAvatarName(gender, gendersVal);
        return getResourceMipmapIDByName("icon_" + genderName);
    }

    /**
     * 获取性别对应背景
     */
    public static int getUserGenderIconBg(int gender, int[] gendersVal) {
        // e.g. gender 3 gives the drawable "couple_bg_style".
        String avatarStyleName = getGenderAvatarName(gender, gendersVal) + "_bg_style";
        return Tools.getResourceDrawableIDByName(avatarStyleName);
    }

    /**
     * 获取登录地址：如 美国 田纳西州 克莱斯维尔
     */
    public static String getVestSerialAddress() {
        // Passes the signed-in user's country, state and city to UIHelper in that order. With no
        // user, the result comes from StringUtils.stringFormat(null).
        BaseUserInfo userInfo = AppUserManager.Instance().getBaseUserInfo();
        return userInfo != null ?
                UIHelper.getLocationSerialStr(
                        userInfo.getCountryName(),
                        userInfo.getStateName(),
                        userInfo.getCityName()) :
                StringUtils.stringFormat(null);
    }

    /**
     * 获取登录地址：如 克莱斯维尔 田纳西州 美国
     */
    public static String getVestAntiSerialAddress() {
        // Same fields, formatted by UIHelper's anti-serial helper, city first as in the example
        // above.
        BaseUserInfo userInfo = AppUserManager.Instance().getBaseUserInfo();
        return userInfo != null ?
                UIHelper.getLocationAntiSerialStr(
                        userInfo.getCountryName(),
                        userInfo.getStateName(),
                        userInfo.getCityName()) :
                StringUtils.stringFormat(null);
    }

    /**
     * 获取登录地址：如  美国  田纳西州  克莱斯维尔
     */
    public static String getVestParallelAddress() {
        // Same fields, country first, formatted by UIHelper's parallel helper.
        BaseUserInfo userInfo = AppUserManager.Instance().getBaseUserInfo();
        return userInfo != null ? UIHelper.getLocationParallelStr(
                userInfo.getCountryName(),
                userInfo.getStateName(),
                userInfo.getCityName()) :
                StringUtils.stringFormat(null);
    }

    /**
     * 基于现有域名地址，新增路由地址
     */
    public static String getCompleteUrl(String routerUrl) {
        // The stored domainName is joined to the route with no separator, so it has to end with
        // "/" for "user/info" to become "<domain>/user/info". An empty or missing value falls back
        // to the fixed default base.
        String domainName = getDataParam("domainName");
        if (StringUtils.isEmpty(domainName))
            return "https://www.service.example/stis/" + routerUrl;
        return domainName + routerUrl;
    }

    public static String getFlashKey(String key) {
        // Appends today's local date as yyyy-MM-dd, so a value stored under this key is found
        // again only on the same calendar day.
        return key + "_" + getDateStr("yyyy-MM-dd");
    }

    public static FlashRuleInfo findCacheFlashRuleInfo(String keyName) {
        keyName = getFlashKey(keyName);
        // A missing entry reads as "{}", which Gson turns into a FlashRuleInfo with default field
        // values rather than null.
        String json = getDataParam(keyName, "{}");
        return new Gson().fromJson(json, FlashRuleInfo.class);
    }

    /**
     * 根据生日计算星座
     */
    public static String getConstellation(Date birthday) {
        // The name table is rebuilt from string resources on each call. Index 0 holds
        // lab_aquarius, and the others follow in order up to index 11, lab_capricorn.
        SparseArray<String> sparseArray = fillConstellationList();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthday);
        // Calendar months are zero-based, hence the +1 so the cases read 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String constellation = null;
        // Each month splits at its cutoff day. In month 3, day 20 gives index 1 (lab_pisces) and
        // day 21 gives index 2 (lab_aries), and January up to day 20 wraps back to index 11.
        switch (month) {
            case 1:
                constellation = day <= 20 ? sparseArray.get(11) : sparseArray.get(0);
                break;
            case 2:
                constellation = day <= 19 ? sparseArray.get(0) : sparseArray.get(1);
                break;
            case 3:
                constellation = day <= 20 ? sparseArray.get(1) : sparseArray.get(2);
                break;
            case 4:
                constellation = day <= 20 ? sparseArray.get(2) : sparseArray.get(3);
                break;
            case 5:
                constellation = day <= 21 ? sparseArray.get(3) : sparseArray.get(4);
                break;
            case 6:
                constellation = day <= 21 ? sparseArray.get(4) : sparseArray.get(5);
                break;
            case 7:
                constellation = day <= 22 ? sparseArray.get(5) : sparseArray.get(6);
                break;
            case 8:
                constellation = day <= 23 ? sparseArray.get(6) : sparseArray.get(7);
                break;
            case 9:
                constellation = day <= 23 ? sparseArray.get(7) : sparseArray.get(8);
                break;
            case 10:
                constellation = day <= 23 ? sparseArray.get(8) : sparseArray.get(9);
                break;
            case 11:
                constellation = day <= 22 ? sparseArray.get(9) : sparseArray.get(10);
                break;
            case 12:
                constellation = day <= 21 ? sparseArray.get(10) : sparseArray.get(11);
                break;
            // A Calendar month never lands here, so constellation is only left null by this
            // branch.
            default:
                break;
        }
        return constellation;
    }

    /**
     * 填充列表信息
     */
    private static SparseArray<String> fillConstellationList() {
        SparseArray<String> sparseArray = new SparseArray<>();
        sparseArray.put(0, UIHelper.getString(R.string.lab_aquarius));
        sparseArray.put(1, UIHelper.getString(R.string.lab_pisces));
        sparseArray.put(2, UIHelper.getString(R.string.lab_aries));
        sparseArray.put(3, UIHelper.getString(R.string.lab_bai_taurus));
        sparseArray.put(4, UIHelper.getString(R.string.lab_bai_gemini));
        sparseArray.put(5, UIHelper.getString(R.string.lab_cancer));
        sparseArray.put(6, UIHelper.getString(R.string.lab_leo));
        sparseArray.put(7, UIHelper.getString(R.string.lab_virgo));
        sparseArray.put(8, UIHelper.getString(R.string.lab_libra));
        sparseArray.put(9, UIHelper.getString(R.string.lab_scorpio));
        sparseArray.put(10, UIHelper.getString(R.string.lab_sagittarius));
        sparseArray.put(11, UIHelper.getString(R.string.lab_capricorn));
        return sparseArray;
    }

    /**
     * 根据经纬度计算两个地点间的直线距离，单位为米
     */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        // Haversine great-circle distance, with longitude first in each coordinate pair. The
        // radius is in kilometres, hence the final ×1000 for metres.
        double EARTH_RADIUS = 6371.393;
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        // Example: two points at the same longitude, one degree of latitude apart, give b = 0 and
        // s = a ≈ 0.017453 rad. Times 6371.393 that is about 111.2 km, returned as roughly 111,200
        // m.
        double s = 2 * Math.asin(Math.sqrt(
                Math.pow(Math.sin(a / 2), 2) +
                        Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2))
        );
        s = s * EARTH_RADIUS;
        return s * 1000;
    }

    /**
     * 读取Uri
     */
    public static File getCacheFile(Uri uri, String fileName) {
        if (uri == null) return null;
        try {
            ContentResolver contentResolver = App.mContext.getContentResolver();
            // Opens the Uri read-only. try-with-resources closes the descriptor and both streams
            // even when the copy throws.
            try (ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r", null)) {
                if (descriptor != null) {
                    // Writes to fileName in the app cache dir, replacing any file of that name, so
                    // two calls with the same name share one file.
                    File file = new File(App.mContext.getCacheDir(), fileName);
                    try (FileInputStream inputStream = new FileInputStream(descriptor.getFileDescriptor());
                         FileOutputStream outputStream = new FileOutputStream(file)) {
                        copy(inputStream, outputStream);
                    }
                    return file;
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable Uri or a write error, is logged and null is
            // returned. A null descriptor also ends in null.
            UIHelper.log("URI转换FILE失败:" + e.getMessage());
        }
        return null;
    }

    private static long copy(InputStream from, OutputStream to) throws IOException {
        // Copies in 4096-byte chunks until read returns -1, and returns the byte count. Neither
        // stream is closed here; the caller owns both.
        byte[] buf = new byte[0x1000]; // 4K
        long total = 0;
        while (true) {
            int r = from.read(buf);
            if (r == -1) break;
            to.write(buf, 0, r);
            total += r;
        }
        return total;
    }

    /**
     * 判断应用是否在前台
     */
    public static boolean isAppOnForeground(Context context) {
        if (context == null)
            return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process named exactly the package name counts, so a secondary ":name" process
            // is ignored, and it must be at IMPORTANCE_FOREGROUND.
            if (TextUtils.equals(packageName, appProcess.processName)
                    && ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == appProcess.importance) {
                return true;
            }
        }
        return false;
    }

    /**
     * 验证是否包含敏感词汇
     */
    public static boolean verifyValueFormat(String content) {
        // Returns true when the text contains any flagged pattern, and also for empty input.
        if (StringUtils.isEmpty(content)) return true;
        String starsStr = "*&^filter&^%";
        // The first alternative matches 4 to 11 digits, each optionally followed by one character,
        // so "1 2 3 4" and "12345" both hit. From the first (?i) on, case is ignored, and words
        // match inside longer words, so "context" hits on "text".
        String regEx = "(\\d.?){4,11}" +
                "|(?i)gmail|(?i)hotmail" +
                "|(?i)whatsapp" +
                "|(?i)number|(?i)yahoo" +
                "|(?i)phone|(?i)hangout" +
                "|(?i)cell|(?i)text";
        // Every match is replaced by a marker string, and the result is tested for that marker.
        // Input that already contains the marker text also returns true.
        content = content.replaceAll(regEx, starsStr);
        return content.contains(starsStr);
    }

    /**
     * 检查某个进程是否在运行
     */
    public static boolean isAppRunning(@NonNull final Context context, String activityName) {
        // Despite the parameter name, the value is compared against process names, exactly and
        // case-sensitively.
        if (StringUtils.isEmpty(activityName)) return false;
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return false;
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        // A missing ActivityManager or a null process list yields false.
        if (procInfos == null) return false;
        for (final ActivityManager.RunningAppProcessInfo info : procInfos) {
            if (info.processName.equals(activityName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取AppCode
     */
    public static int getAppCode(String app) {
        // Maps fixed app names to codes 1 through 7. Any other name, including null, returns 0.
        if ("senior".equals(app)) {
            return 3;
        } else if ("mining".equals(app)) {
            return 5;
        } else if ("pluser".equals(app)) {
            return 1;
        } else if ("stis".equals(app)) {
            return 2;
        } else if ("yohoo".equals(app)) {
            return 4;
        } else if ("vcall".equals(app)) {
            return 6;
        } else if ("working".equals(app)) {
            return 7;
        }
        return 0;
    }

    /**
     * 删除会话列表
     */
    public static void removeConversation(String id) {
        // The removal runs asynchronously in the RongIM client. Both callbacks only log, so
        // callers get no result back.
        RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE,
                id, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        UIHelper.log("删除会话列表操作." + aBoolean.toString());
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        UIHelper.log("删除会话列表失败." + errorCode);
                    }
                });
    }

    /**
     * 信息缓存，方便后续使用
     */
    public static UserInfo getCacheRongUser(BaseUserInfo baseUserInfo) {
        Uri uri = null;
        // The 80-size crop URL becomes the portrait Uri; an empty URL leaves the portrait null.
        String cropUrl = baseUserInfo.getCropUrl(80);
        if (!StringUtils.isEmpty(cropUrl)) {
            uri = Uri.parse(cropUrl);
        }
        // Selected profile fields are copied into a SimpleUserInfo and carried as the Gson JSON
        // extra of the IM UserInfo, alongside id, nickname and portrait.
        SimpleUserInfo simpleUserInfo = new SimpleUserInfo();
        simpleUserInfo.setBirthday(baseUserInfo.getBirthday());
        simpleUserInfo.setCardId(baseUserInfo.getCardId());
        simpleUserInfo.setGender(baseUserInfo.getGender());
        simpleUserInfo.setState(baseUserInfo.getState());
        simpleUserInfo.setVipFlag(baseUserInfo.isVipFlag());
        simpleUserInfo.setCityName(baseUserInfo.getCityName());
        simpleUserInfo.setStateName(baseUserInfo.getStateName());
        simpleUserInfo.setCountryName(baseUserInfo.getCountryName());
        simpleUserInfo.setCoverVideoUri(baseUserInfo.getCoverVideoUri());
        simpleUserInfo.setAvatarFrameUrl(baseUserInfo.getAvatarFrameUrl());
        String json = new Gson().toJson(simpleUserInfo);
        // baseUserInfo must be non-null, since every field read above dereferences it.
        UserInfo userInfo = new UserInfo(baseUserInfo.getUserId(), baseUserInfo.getNickName(), uri);
        userInfo.setExtra(json);
        return userInfo;
    }

    /**
     * 新增拒绝接听电话的数量
     */
    public static void addDeclineNumber() {
        // Users whose state is 4 are not counted.
        BaseUserInfo baseUserInfo = AppUserManager.Instance().getBaseUserInfo();
        if (baseUserInfo != null
                && baseUserInfo.getState() == 4) return;
        String key = "declineNumber";
        String user = getCacheKey(key);
        // The counter is kept per user through getCacheKey. A stored -1 means the threshold was
        // already reached and the service started, so further declines are ignored until
        // clearDeclineNumber removes the key.
        long number = getLongData(user);
        if (number == -1) return;
        number = number + 1;
        //如果拒绝的次数过多，标记状态并启动拒接服务
        if (number >= 3) {
            Intent service = new Intent(App.mContext, DeclineCallService.class);
            updateDataSp(user, String.valueOf(-1));
            UIHelper.startService(service);
        } else {
            updateDataSp(user, String.valueOf(number));
        }
    }

    /**
     * 清空拒绝接听电话的数量
     */
    public static void clearDeclineNumber() {
        // Removing the per-user key makes getLongData read 0 again, which restarts the count and
        // clears the -1 marker.
        removeDataSp(getCacheKey("declineNumber"));
    }

    /**
     * 获取用户名称和年龄
     */
    public static String getNameAge(String nickName, int age) {
        // A non-positive age shows only the name, and an empty name shows only the age. Otherwise
        // the two are joined with a full-width comma, e.g. "nick，25".
        if (age <= 0) {
            return nickName;
        }
        if (StringUtils.isEmpty(nickName)) {
            return String.valueOf(age);
        }
        return nickName + "，" + age;
    }

    /**
     * 过滤附近用户种类
     */
    public static boolean filterLocationUser(int loveType) {
        // True only for loveType 0.
        return loveType == 0;
    }

    /**
     * 根据性别获取名称
     */
    public static String getGenderAvatarName(int gender, int[] gendersVal) {
        // Gender 1 gives "woman", 3 gives "couple", and every other value, including 0 and 2,
        // gives "man".
        String avatarName = "man";
        if (gender == 1) {
            avatarName = "woman";
        } else if (gender == 3) {
            avatarName = "couple";
        }
        return avatarName;
    }

    /**
     * 该用户已经被屏蔽
     */
    public static boolean isNotFindUserDetail(int state) {
        // True only when state is 2.
        return state == 2;
    }
}
