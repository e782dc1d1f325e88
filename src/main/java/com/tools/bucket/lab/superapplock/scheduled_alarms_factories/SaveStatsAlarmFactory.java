/*
 * Schedules an hourly alarm that does not wake the device. When it fires, it asks AppLockerService
 * to save its stats by sending ACTION_SAVE_STATS on the app-local broadcast bus. The stats are
 * saved only by whatever receives that broadcast.
 */
package com.tools.bucket.lab.superapplock.scheduled_alarms_factories;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tools.bucket.lab.scheduled_alarms.model.AlarmInfo;
import com.tools.bucket.lab.scheduled_alarms.utils.ScheduledAlarmHelper;
import com.tools.bucket.lab.scheduled_alarms.utils.ScheduledAlarmsFactory;
import com.tools.bucket.lab.superapplock.services.AppLockerService;

public class SaveStatsAlarmFactory extends ScheduledAlarmsFactory {

    /**
     * 3,600,000 ms, one hour, the same period as the service-restart alarm.
     */
    private static final long ALARM_INTERVAL = 1 * 60 * 60 * 1000;

    private static final int ID_SAVE_STATS = 2;

    @Override
    public void onAlarmReceived(Context context, int alarmId) {

        switch (alarmId) {

            case ID_SAVE_STATS:
                Intent intent = new Intent(AppLockerService.ACTION_SAVE_STATS);
                // A LocalBroadcastManager broadcast reaches only receivers registered in this
                // process. If the service is not running and nothing is registered, the alarm has
                // no effect.
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                break;

        }

    }

    public static void scheduleAlarm(Context context) {

        Context applicationContext = context.getApplicationContext();

        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.alarmId = ID_SAVE_STATS;
        alarmInfo.triggerAtMillis = System.currentTimeMillis() + ALARM_INTERVAL;
        alarmInfo.intervalMillis = ALARM_INTERVAL;
        alarmInfo.type = AlarmManager.RTC;

        ScheduledAlarmHelper.scheduleAlarm(applicationContext, alarmInfo);

    }

}
