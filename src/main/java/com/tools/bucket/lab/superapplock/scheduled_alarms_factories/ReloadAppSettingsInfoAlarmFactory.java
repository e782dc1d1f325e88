/*
 * Schedules a repeating alarm that refreshes every stored app settings entry every two days, and
 * handles that alarm when it fires. scheduleAlarm builds an AlarmInfo and passes it to
 * ScheduledAlarmHelper. onAlarmReceived reacts only to this factory's id, by calling
 * AppLockerUtils.reloadAppSettingsInfos.
 */
package com.tools.bucket.lab.superapplock.scheduled_alarms_factories;

import android.app.AlarmManager;
import android.content.Context;

import com.tools.bucket.lab.scheduled_alarms.model.AlarmInfo;
import com.tools.bucket.lab.scheduled_alarms.utils.ScheduledAlarmHelper;
import com.tools.bucket.lab.scheduled_alarms.utils.ScheduledAlarmsFactory;
import com.tools.bucket.lab.superapplock.utils.AppLockerUtils;

public class ReloadAppSettingsInfoAlarmFactory extends ScheduledAlarmsFactory {

    /**
     * 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, which is two days. The product stays below the int
     * limit, so it cannot overflow before it is widened to long.
     */
    private static final long ALARM_INTERVAL = 2 * 24 * 60 * 60 * 1000;

    public static final int ID_RELOAD_APP_SETTINGS_INFO = 0;

    @Override
    public void onAlarmReceived(Context context, int alarmId) {

        switch (alarmId) {

            case ID_RELOAD_APP_SETTINGS_INFO:
                AppLockerUtils.reloadAppSettingsInfos(context);
                break;

        }

    }

    public static void scheduleAlarm(Context context) {

        Context applicationContext = context.getApplicationContext();

        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.alarmId = ID_RELOAD_APP_SETTINGS_INFO;
        // The first run comes one full interval after scheduling, not at once.
        alarmInfo.triggerAtMillis = System.currentTimeMillis() + ALARM_INTERVAL;
        alarmInfo.intervalMillis = ALARM_INTERVAL;
        // RTC does not wake a sleeping device, so a due refresh waits until the device is next
        // awake.
        alarmInfo.type = AlarmManager.RTC;

        ScheduledAlarmHelper.scheduleAlarm(applicationContext, alarmInfo);

    }

}
