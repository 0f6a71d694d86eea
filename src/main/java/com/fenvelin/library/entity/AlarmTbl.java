/*
 * Holds one row of the alarm table as eight values fixed in the constructor and only read
 * afterwards. PRSystemDatabase.insertAlarm takes such a row, and selectAlarm and selectAlarmById
 * give rows back with every field as stored.
 */
package com.fenvelin.library.entity;

/**
 * alarm_tbl の1行
 */
public class AlarmTbl {
    /**
     * tableId and tableKey together pick out one alarm: selectAlarmById and deleteAlarm both take
     * this pair.
     */
    private int tableId;
    private long tableKey;
    /**
     * selectAlarm looks rows up by this value.
     */
    private long alarmDate;
    private long alarmTime;
    private String className;
    private int notificationIcon;
    private String notificationTitle;
    private String notificationText;

    public AlarmTbl(int tableId, long tableKey, long alarmDate, long alarmTime, String className,
                    int notificationIcon, String notificationTitle, String notificationText) {
        this.tableId = tableId;
        this.tableKey = tableKey;
        this.alarmDate = alarmDate;
        this.alarmTime = alarmTime;
        this.className = className;
        this.notificationIcon = notificationIcon;
        this.notificationTitle = notificationTitle;
        this.notificationText = notificationText;
    }

    public int getTableId() {
        return tableId;
    }

    public long getTableKey() {
        return tableKey;
    }

    public long getAlarmDate() {
        return alarmDate;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public String getClassName() {
        return className;
    }

    public int getNotificationIcon() {
        return notificationIcon;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationText() {
        return notificationText;
    }
}
