/*
 * Re-arms every stored alarm whenever any broadcast reaches this receiver, since AlarmManager
 * drops its alarms at reboot; the intent's action is not checked.
 */
package com.tools.bucket.lab.scheduled_alarms.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tools.bucket.lab.scheduled_alarms.utils.ScheduledAlarmHelper;

public class AlarmSchedulerBootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ScheduledAlarmHelper.rescheduleAllAlarms(context);
    }
}
