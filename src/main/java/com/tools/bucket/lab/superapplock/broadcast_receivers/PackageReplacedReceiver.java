/*
 * Schedules three alarms for any broadcast it receives and ignores the intent. The alarms come
 * from ReloadAppSettingsInfoAlarmFactory, RestartAppLockerServiceAlarmFactory and
 * SaveStatsAlarmFactory, in that order. Each factory is given only the context.
 */
package com.tools.bucket.lab.superapplock.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tools.bucket.lab.superapplock.scheduled_alarms_factories.ReloadAppSettingsInfoAlarmFactory;
import com.tools.bucket.lab.superapplock.scheduled_alarms_factories.RestartAppLockerServiceAlarmFactory;
import com.tools.bucket.lab.superapplock.scheduled_alarms_factories.SaveStatsAlarmFactory;

public class PackageReplacedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ReloadAppSettingsInfoAlarmFactory.scheduleAlarm(context);
        RestartAppLockerServiceAlarmFactory.scheduleAlarm(context);
        SaveStatsAlarmFactory.scheduleAlarm(context);
    }
}
