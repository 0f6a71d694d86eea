/*
 * An SQLite helper holding three tables: system_tbl and setting_tbl are key-value stores by sid,
 * and alarm_tbl is keyed by the pair (table_id, table_key). A single static instance is set by
 * createInstance and returned by getInstance, which gives null until createInstance has been
 * called. Each method opens the database, runs one statement, then closes the cursor and the
 * database. The system and setting update and select methods and isExistSetting are synchronized,
 * but the inserts and all alarm methods are not.
 */
package com.fenvelin.library.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvelin.library.entity.AlarmTbl;
import com.fenvelin.library.util.PRLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * システム用のデータベース
 */
public class PRSystemDatabase extends SQLiteOpenHelper {
    private static PRSystemDatabase instance = null;

    public static PRSystemDatabase createInstance(Context context) {
        // Each call replaces the shared instance, so getInstance afterwards returns the newest
        // helper.
        instance = new PRSystemDatabase(context);
        return instance;
    }

    public static PRSystemDatabase getInstance() {
        return instance;
    }

    // ----------
    public PRSystemDatabase(Context context) {
        // At schema version 1 with an empty onUpgrade, raising the version would run no migration
        // and leave existing tables unchanged.
        super(context, "library2.db", null, 1);
    }

    /**
     * Runs only when the database file is first created. The CREATE_* fields are initialised
     * during construction, before any open can call this.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // ※数字に意味を持たせテーブルは作らない

        // システム値(sid:固定のID,value:値)
        db.execSQL(CREATE_SYSTEM);

        // 設定用(sid:固定のID,value:値)
        db.execSQL(CREATE_SETTING);

        // アラーム(table_id:関連テーブル,table_key:関連テーブルのプライマリーキー,alarm_date:アラーム(年 月 日),alarm_time:アラーム(時 分),
        //           class_name:起動するクラス名,notification_icon:通知アイコンR.drawable,nofitication_title:タイトル,notification_text:内容)
        db.execSQL(CREATE_ALARM);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private final String CREATE_SYSTEM = "CREATE TABLE system_tbl (" +
            "sid INTEGER PRIMARY KEY, " +
            "value TEXT)";
    /**
     * Inserting an sid that already exists fails on the primary key, while UPDATE on a missing sid
     * changes no rows; the same holds for the setting statements.
     */
    private final String INSERT_SYSTEM = "INSERT INTO system_tbl VALUES (?, ?)";
    private final String UPDATE_SYSTEM = "UPDATE system_tbl SET value=? WHERE sid=?";
    private final String SELECT_SYSTEM = "SELECT value FROM system_tbl WHERE sid=?";
    public void insertSystem(long sid, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(INSERT_SYSTEM, new Object[]{sid, value});
        db.close();
    }
    public synchronized void updateSystem(long sid, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(UPDATE_SYSTEM, new Object[]{value, sid});
        db.close();
    }
    public synchronized String selectSystem(long sid) {
        // Returns "" when no row matches, but null when the row exists with a NULL value.
        String text = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(SELECT_SYSTEM, new String[]{ String.valueOf(sid) });
        if (cursor.moveToNext()) {
            text = cursor.getString(0);
        }
        cursor.close();
        db.close();

        return text;
    }

    private final String CREATE_SETTING = "CREATE TABLE setting_tbl (" +
            "sid INTEGER PRIMARY KEY, " +
            "value TEXT)";
    private final String INSERT_SETTING = "INSERT INTO setting_tbl VALUES (?, ?)";
    private final String UPDATE_SETTING = "UPDATE setting_tbl SET value=? WHERE sid=?";
    private final String SELECT_SETTING = "SELECT value FROM setting_tbl WHERE sid=?";
    /**
     * Counts rows for one sid, so the result is 0 or 1 because sid is the primary key.
     */
    private final String SELECT_SETTING_CNT = "SELECT count(sid) FROM setting_tbl WHERE sid=?";
    /**
     * Callers can check isExistSetting first to choose between this and updateSetting.
     */
    public void insertSetting(long sid, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(INSERT_SETTING, new Object[]{sid, value});
        db.close();
    }
    public synchronized void updateSetting(long sid, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(UPDATE_SETTING, new Object[]{value, sid});
        db.close();
    }
    public synchronized String selectSetting(long sid) {
        String text = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        cursor = db.rawQuery(SELECT_SETTING, new String[]{String.valueOf(sid)});

        if (cursor.moveToNext()) {
            text = cursor.getString(0);
        }

        cursor.close();
        db.close();

        return text;
    }
    public synchronized boolean isExistSetting(long sid) {
        int cnt = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(SELECT_SETTING_CNT, new String[]{String.valueOf(sid)});
        if (cursor.moveToNext()) {
            cnt = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        // True for any non-zero count, i.e. when the sid row exists.
        return (cnt == 0) ? false : true;
    }

    /**
     * At most one alarm per (table_id, table_key); a second insert for the same pair fails.
     */
    private final String CREATE_ALARM = "CREATE TABLE alarm_tbl (" +
            "table_id INTEGER, " +
            "table_key INTEGER, " +
            "alarm_date INTEGER, " +
            "alarm_time INTEGER, " +
            "class_name TEXT, " +
            "notification_icon INTEGER, " +
            "notification_title TEXT, " +
            "notification_text TEXT, " +
            "PRIMARY KEY(table_id, table_key))";
    /**
     * Positional values must follow the column order of CREATE_ALARM, which insertAlarm's argument
     * array matches.
     */
    private final String INSERT_ALARM = "INSERT INTO alarm_tbl VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    private final String DELETE_ALARM = "DELETE FROM alarm_tbl WHERE table_id=? AND table_key=?";
    /**
     * Matches alarm_date exactly, so the caller must pass the same number that was stored.
     */
    private final String SELECT_ALARM = "SELECT * FROM alarm_tbl WHERE alarm_date=?";
    private final String SELECT_ALARM_BY_ID = "SELECT * FROM alarm_tbl WHERE table_id=? AND table_key=?";

    /**
     * アラーム登録
     * @param entity
     */
    public void insertAlarm(AlarmTbl entity) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(INSERT_ALARM, new Object[]{entity.getTableId(), entity.getTableKey(), entity.getAlarmDate(), entity.getAlarmTime(), entity.getClassName(),
                entity.getNotificationIcon(), entity.getNotificationTitle(), entity.getNotificationText()});
        db.close();
    }

    /**
     * アラーム削除
     * @param tableId
     * @param tableKey
     */
    public void deleteAlarm(int tableId, long tableKey) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(DELETE_ALARM, new Object[]{tableId, tableKey});
        db.close();
    }

    /**
     * アラームセレクト
     *
     * @param alarmDate
     * @return
     */
    public List<AlarmTbl> selectAlarm(long alarmDate) {
        ArrayList<AlarmTbl> list = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(SELECT_ALARM, new String[] { String.valueOf(alarmDate) });
        while(cursor.moveToNext()) {
            // With SELECT *, column indices 0 to 7 follow the CREATE_ALARM column order.
            list.add(new AlarmTbl(cursor.getInt(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3),
                    cursor.getString(4), cursor.getInt(5), cursor.getString(6), cursor.getString(7)));
        }

        cursor.close();
        db.close();

        return list;
    }

    /**
     * 主キーによるアラームセレクト
     *
     * @param tableId
     * @param tableKey
     * @return
     */
    public AlarmTbl selectAlarmById(int tableId, long tableKey) {
        AlarmTbl tbl = null;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(SELECT_ALARM_BY_ID, new String[] { String.valueOf(tableId), String.valueOf(tableKey) });
        // The primary key allows at most one row; null is returned when none matches.
        while(cursor.moveToNext()) {
            tbl = new AlarmTbl(cursor.getInt(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3),
                    cursor.getString(4), cursor.getInt(5), cursor.getString(6), cursor.getString(7));
        }

        cursor.close();
        db.close();

        return tbl;
    }

    /**
     * Logs every setting row and every alarm row, but not system_tbl. For alarms, columns 1 to 3
     * are printed as date-times by treating them as epoch milliseconds.
     */
    public void dump() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM setting_tbl", null);

        PRLog.d("boze", "----- SettingTbl -----");
        while(cursor.moveToNext()) {
            PRLog.d("boze", String.format("%d, %s", cursor.getLong(0), cursor.getString(1)));
        }
        cursor.close();

        cursor = db.rawQuery("SELECT * FROM alarm_tbl", null);
        PRLog.d("boze", "----- AlarmTbl -----");
        while(cursor.moveToNext()) {
            // A new SimpleDateFormat is built for each value; the pattern keeps milliseconds in
            // the output.
            PRLog.d("boze", String.format("%d, %s, %s, %s, %s, %d, %s, %s", cursor.getInt(0),
                    new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(cursor.getLong(1))),
                    new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(cursor.getLong(2))),
                    new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(cursor.getLong(3))),
                    cursor.getString(4), cursor.getInt(5), cursor.getString(6), cursor.getString(7)));
        }

        cursor.close();
        db.close();
    }
}
