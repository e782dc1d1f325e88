/*
 * Cupboard-mapped row for one alarm: its id, its clock type (RTC by default), its first trigger
 * time and its repeat interval. DO_NOT_REPEAT, kept out of the columns, marks a one-shot alarm.
 */
package com.tools.bucket.lab.scheduled_alarms.model;

import android.app.AlarmManager;

import nl.qbusict.cupboard.annotation.Column;
import nl.qbusict.cupboard.annotation.Ignore;

public class AlarmInfo {
    @Ignore
    public final static long DO_NOT_REPEAT = -1;
    @Column("_id")
    public Long _id;
    @Column("alarmId")
    public int alarmId;
    @Column("type")
    public int type = AlarmManager.RTC;
    @Column("triggerAtMillis")
    public long triggerAtMillis;
    @Column("intervalMillis")
    public long intervalMillis;
}
