/*
 * Callback type receiving the context and id of a fired alarm.
 */
package com.tools.bucket.lab.scheduled_alarms.utils;

import android.content.Context;

public abstract class ScheduledAlarmsFactory {
    public abstract void onAlarmReceived(Context context, int id);
}
