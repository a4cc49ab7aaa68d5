/*
 * Counts and stores chat records in the MsgRecord table, so that callers can tell how many records
 * one user sent to another within a recent window. insertMsgRecord stamps each row with the
 * current time, and queryMsgRecordNumber counts the rows whose sendMsgTime falls within the last
 * given minutes. Both methods use the same millisecond clock.
 */
package com.zentafen.library.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentafen.library.entity.MsgRecordInfo;
import com.zentafen.library.manager.AppDataManager;

public class MsgRecordHelper {

    /**
     * 查询聊天记录总数
     */
    public int queryMsgRecordNumber(int minute, String sendUserId, String receiveUserId) {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        int number = 0;
        long time = System.currentTimeMillis();
        if (db != null) {
            // The window starts at now minus minute * 60 * 1000 ms; for minute = 5 the cutoff is
            // 300000 ms before now, passed as a decimal string.
            Cursor cursor = db.rawQuery("select COUNT(id) from MsgRecord where sendUserId = ? and receiveUserId = ? and sendMsgTime >= ?",
                    new String[]{sendUserId, receiveUserId, String.valueOf(time - minute * 60 * 1000)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    number = cursor.getInt(0);
                }
                cursor.close();
            }
            db.close();
        }
        return number;
    }


    /**
     * 插入聊天记录
     */
    public long insertMsgRecord(MsgRecordInfo bean) {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        // Returns -1 without touching the table, the same value SQLiteDatabase.insert returns when
        // an insert fails.
        if (db == null) {
            return -1;
        }
        long result;
        try {
            ContentValues values = new ContentValues();
            values.put("sendUserId", bean.getSendUserId());
            // The time is taken from the clock at insert, not from the bean, so each row records
            // the moment it was written.
            values.put("sendMsgTime", System.currentTimeMillis());
            values.put("receiveUserId", bean.getReceiveUserId());
            result = db.insert("MsgRecord", null, values);
        } finally {
            db.close();
        }
        return result;
    }
}
