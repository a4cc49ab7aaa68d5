/*
 * Stores and looks up message tasks in the MsgTask table, keyed by myId, objId and type.
 * insertMsgTask writes a row stamped with the current time. queryMsgTask returns only the newest
 * row for the same three values, taken as the one with the highest id, so a caller can read back
 * when a task was last recorded.
 */
package com.zentafen.library.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentafen.library.entity.MsgTaskInfo;
import com.zentafen.library.manager.AppDataManager;

import java.util.ArrayList;
import java.util.List;

public class MsgTaskHelper {

    /**
     * 查询消息任务
     */
    public MsgTaskInfo queryMsgTask(String myId, String objId, int type) {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        List<MsgTaskInfo> list = new ArrayList<>();
        MsgTaskInfo msgTaskInfo;
        if (db != null) {
            // Ordering by id descending with limit 1 picks the most recently inserted matching
            // row; type is bound as its decimal string, so type 2 becomes "2".
            Cursor cursor = db.rawQuery("select id,type,time,myId,objId from MsgTask where myId = ? and objId = ? and type = ? order by id desc limit 1",
                    new String[]{myId, objId, String.valueOf(type)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    int taskType = cursor.getInt(1);
                    long time = cursor.getLong(2);
                    String myIdNew = cursor.getString(3);
                    String objIdNew = cursor.getString(4);
                    msgTaskInfo = new MsgTaskInfo(id, taskType, time, myIdNew, objIdNew);
                    list.add(msgTaskInfo);
                }
                cursor.close();
            }
            db.close();
        }
        // Yields null when the database is missing or no row matches, so callers must check for
        // null before use.
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * 向任务添加消息记录
     */
    public long insertMsgTask(MsgTaskInfo bean) {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        long result;
        try {
            ContentValues values = new ContentValues();
            values.put("type", bean.getType());
            // The time column is set from the clock at insert and ignores any time in the bean;
            // the result is the new row id from insert.
            values.put("time", System.currentTimeMillis());
            values.put("myId", bean.getMyId());
            values.put("objId", bean.getObjId());
            result = db.insert("MsgTask", null, values);
        } finally {
            db.close();
        }
        return result;
    }


}
