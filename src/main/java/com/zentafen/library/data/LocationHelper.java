/*
 * Reads the country, state and city tables from the SQLite database that AppDataManager hands out,
 * and turns each row into a KeyValue of id and name. The three queries form a chain: a country id
 * feeds queryStatesByCountryID, and a state id feeds queryCitesByStateID, each matched against the
 * parent column. Every method reads its cursor to the end, closes the cursor and then the
 * database, and returns an empty list when the database is null or no rows match.
 */
package com.zentafen.library.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.manager.AppDataManager;

import java.util.ArrayList;
import java.util.List;

public class LocationHelper {

    /**
     * 获取国家
     */
    public List<KeyValue> queryAllCountry() {
        // When getSQLiteDatabase returns null the query is skipped and an empty list is returned,
        // never null.
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        List<KeyValue> list = new ArrayList<>();
        KeyValue keyValue;
        if (db != null) {
            // Countries come back in whatever order SQLite yields them, unlike states and cities,
            // which are sorted by name.
            Cursor cursor = db.rawQuery("select id,name from country", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String name = cursor.getString(1);
                    keyValue = new KeyValue(id, name);
                    list.add(keyValue);
                }
                cursor.close();
            }
            // The handle is closed after each query, so the next call relies on getSQLiteDatabase
            // returning a usable handle again.
            db.close();
        }
        return list;
    }

    /**
     * 获取州
     */
    public List<KeyValue> queryStatesByCountryID(String countryID) {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        List<KeyValue> list = new ArrayList<>();
        KeyValue keyValue;
        if (db != null) {
            // countryID is bound through the ? placeholder and compared with state.parent, so only
            // states of that country are returned.
            Cursor cursor = db.rawQuery("select id,name from state where parent = ? order by name", new String[]{countryID});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String name = cursor.getString(1);
                    keyValue = new KeyValue(id, name);
                    list.add(keyValue);
                }
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    /**
     * 获取城市
     */
    public List<KeyValue> queryCitesByStateID(String stateID) {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        List<KeyValue> list = new ArrayList<>();
        KeyValue keyValue;
        if (db != null) {
            // stateID is bound and compared with city.parent; an id that matches no row yields an
            // empty list.
            Cursor cursor = db.rawQuery("select id,name from city where parent = ? order by name", new String[]{stateID});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String name = cursor.getString(1);
                    keyValue = new KeyValue(id, name);
                    list.add(keyValue);
                }
                cursor.close();
            }
            db.close();
        }
        return list;
    }


}
