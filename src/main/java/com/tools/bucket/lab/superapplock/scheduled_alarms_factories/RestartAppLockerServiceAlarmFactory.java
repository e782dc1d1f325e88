/*
 * Schedules an hourly alarm that wakes the device and starts AppLockerService if the locker
 * permissions are granted and the service is not already running. The check and the start are left
 * to AppLockerUtils.startAppLockerServiceIfPossible.
 */
package com.tools.bucket.lab.superapplock.scheduled_alarms_factories;

import android.app.AlarmManager;
import android.content.Context;

import com.tools.bucket.lab.scheduled_alarms.model.AlarmInfo;
import com.tools.bucket.lab.scheduled_alarms.utils.ScheduledAlarmHelper;
import com.tools.bucket.lab.scheduled_alarms.utils.ScheduledAlarmsFactory;
import com.tools.bucket.lab.superapplock.utils.AppLockerUtils;

public class RestartAppLockerServiceAlarmFactory extends ScheduledAlarmsFactory {

    /**
     * 1 × 60 × 60 × 1000 = 3,600,000 ms, which is one hour.
     */
    private static final long ALARM_INTERVAL = 1 * 60 * 60 * 1000;

    /**
     * Differs from the ids 0 and 2 used by the reload and save-stats factories; onAlarmReceived
     * matches on this value.
     */
    private static final int ID_RESTART_APP_LOCKER_SERVICE = 1;

    @Override
    public void onAlarmReceived(Context context, int alarmId) {

        switch (alarmId) {

            case ID_RESTART_APP_LOCKER_SERVICE:
                AppLockerUtils.startAppLockerServiceIfPossible(context);
                break;

        }

    }

    public static void scheduleAlarm(Context context) {

        Context applicationContext = context.getApplicationContext();

        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.alarmId = ID_RESTART_APP_LOCKER_SERVICE;
        alarmInfo.triggerAtMillis = System.currentTimeMillis() + ALARM_INTERVAL;
        alarmInfo.intervalMillis = ALARM_INTERVAL;
        // RTC_WAKEUP wakes the device when the alarm is due, so a service that was stopped is
        // restarted even while the screen is off.
        alarmInfo.type = AlarmManager.RTC_WAKEUP;

        ScheduledAlarmHelper.scheduleAlarm(applicationContext, alarmInfo);

    }

}
