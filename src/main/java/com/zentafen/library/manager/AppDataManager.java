/*
 * Maintains a SQLite file, app.sqlite in the downloads directory, that is copied from the raw
 * resource R.raw.app, and reads dictionary rows from it. getReadableDatabase copies the file when
 * it is missing. It then stamps a fresh copy with user version 11, or re-copies and stamps a file
 * whose stored version is lower. getSQLiteDatabase copies only when the file is missing, then
 * opens it read-write. findDataById opens, queries and closes the database on each call. Copying
 * runs in cacheNativeSqLite under the class monitor.
 */
package com.zentafen.library.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;

import com.zentafen.library.BuildConfig;
import com.zentafen.library.R;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.utils.SDCard;
import com.zentafen.library.utils.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 应用数据管理
 */
public class AppDataManager {

    public final static String DB_FILE_NAME = "app.sqlite";

    private volatile static AppDataManager instance;

    public static AppDataManager Instance() {

        if (instance == null) {
            synchronized (AppDataManager.class) {
                instance = new AppDataManager();
            }
        }
        return instance;
    }

    /**
     * 获取可以读的sqlite.
     */
    public void getReadableDatabase() {

        File myFile = getRegionFile();
        // Marks a copy made during this call, so it is stamped without a version comparison.
        boolean isUpdated = false;
        if (myFile.exists() == false) {
            cacheNativeSqLite(false);
            isUpdated = true;
        }
        // The existence check is repeated because a failed copy deletes the partly written file.
        if (myFile.exists()) {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(myFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            if (isUpdated && database != null) {
                // setVersion writes the SQLite user_version in the file itself, so later calls
                // read back this stamp and compare it with 11.
                database.setVersion(11);
                database.close();
            } else if (database != null && database.getVersion() < 11) {
                // The connection is closed before the file is overwritten, then reopened only to
                // write the new stamp.
                database.close();
                cacheNativeSqLite(true);
                database = SQLiteDatabase.openDatabase(myFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                if (database != null) {
                    database.setVersion(11);
                    database.close();
                }
            }
        }
    }

    /**
     * 获取sqlite文件
     */
    public File getRegionFile() {

        // The location depends on SDCard.getFilePath for the downloads directory.
        String downloadPath = SDCard.getFilePath(Environment.DIRECTORY_DOWNLOADS);
        String dbPath = downloadPath + "/" + DB_FILE_NAME;
        return new File(dbPath);
    }

    //是否更新到本地了
    public void cacheNativeSqLite(boolean isUpdate) {

        // Uses the same class monitor as Instance(), so concurrent copies cannot interleave writes
        // to one file.
        synchronized (AppDataManager.class) {
            InputStream data = null;
            FileOutputStream output = null;
            try {
                File dbFile = getRegionFile();
                // With isUpdate true an existing file is overwritten, which is how
                // getReadableDatabase replaces an older version.
                if (dbFile.exists() == false || isUpdate) {//不存在,或者强制更新
                    data = App.mContext.getResources().openRawResource(R.raw.app);
                    // The resource is streamed through a 1 MiB buffer until read reports no more
                    // bytes.
                    byte[] buffer = new byte[1024 * 1024];
                    int length = 0;
                    output = new FileOutputStream(dbFile);
                    while ((length = data.read(buffer)) > 0) {
                        output.write(buffer, 0, length);
                    }
                }
            } catch (Exception ex) {
                UIHelper.log("复制数据库失败了." + ex.getMessage());
                // The target is deleted only once the output stream was opened. A failure before
                // that, such as an unreadable resource, leaves any existing file untouched.
                if (output != null) {
                    getRegionFile().delete();
                }
            } finally {
                // Each stream is closed in its own try, so a failure closing one still lets the
                // other close.
                if (data != null) {
                    try {
                        data.close();
                    } catch (IOException ex) {
                        UIHelper.log("关闭读取流失败了." + ex.getMessage());
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException ex) {
                        UIHelper.log("关闭写入流失败了." + ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 返回默认的数据库对象
     */
    public SQLiteDatabase getSQLiteDatabase() {

        File myFile = getRegionFile();
        // Unlike getReadableDatabase, this path checks no version. If the copy fails the file
        // stays missing and openDatabase throws.
        if (myFile.exists() == false) {
            cacheNativeSqLite(true);
        }
        return SQLiteDatabase.openDatabase(myFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * 根据ID查询名字
     */
    public KeyValue findDataById(int... params) {

        String tableName = "DictionaryTable";
        boolean isAllowGlobal = BuildConfig.ALLOW_GLOBAL;
        // The Japanese table is used only when the ALLOW_GLOBAL build flag is set and the country
        // is "JP" in any letter case. On API 24 and above the first entry of the user's locale
        // list is used.
        if (isAllowGlobal) {
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? LocaleList.getDefault().get(0) : Locale.getDefault();
            if (locale.getCountry().equalsIgnoreCase("jp")) {
                tableName = "DictionaryTable_JP";
            }
        }
        String tableQuery = "select * from " + tableName + " where keyid = ?";
        String[] queryValues = new String[]{String.valueOf(params[0])};
        // Callers must pass at least one value. One value matches keyid, for example (5) gives
        // keyid = '5'. Exactly two match code and type, for example (3, 1) gives code = '3' and
        // type = '1'. Three or more fall back to a keyid match on the first value.
        if (params.length == 2) {
            tableQuery = "select * from " + tableName + " where code = ? and type = ?";
            queryValues = new String[]{String.valueOf(params[0]), String.valueOf(params[1])};
        }
        SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
        List<KeyValue> keyValues = new ArrayList<>();
        if (sqLiteDatabase != null) {
            Cursor cursor = sqLiteDatabase.rawQuery(tableQuery, queryValues);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    KeyValue keyValue = new KeyValue();
                    // Reads columns by position, so the table must keep keyid, key and value as
                    // its first three columns.
                    int keyId = cursor.getInt(0);
                    String key = cursor.getString(1);
                    String value = cursor.getString(2);
                    keyValue.setKey(key);
                    keyValue.setValue(value);
                    keyValue.setKeyId(keyId);
                    keyValues.add(keyValue);
                }
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        // Only the first matching row is returned, and null when nothing matches.
        return keyValues.size() > 0 ? keyValues.get(0) : null;
    }
}
