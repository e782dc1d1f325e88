/*
 * Receives each alarm broadcast and reads the alarm id extra, which is -1 when it is missing. It
 * loads every stored AlarmInfoFactory record from the database, instantiates each recorded class
 * by name and calls its onAlarmReceived with the application context and that id. Every factory
 * receives every alarm's id, so telling its own alarms apart is left to onAlarmReceived.
 */
package com.tools.bucket.lab.scheduled_alarms.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tools.bucket.lab.database_repository.DatabaseRepository;
import com.tools.bucket.lab.scheduled_alarms.model.AlarmInfoFactory;
import com.tools.bucket.lab.scheduled_alarms.utils.ScheduledAlarmHelper;
import com.tools.bucket.lab.scheduled_alarms.utils.ScheduledAlarmsFactory;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Target of every scheduled alarm: hands the id of the alarm that fired to each stored factory.
 */
public class AlarmSchedulerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        final int alarmId = intent.getIntExtra(ScheduledAlarmHelper.ALARM_ID_KEY, -1);
        final Context applicationContext = context.getApplicationContext();
        // The factories are read from the database, so the broadcast stays open until they ran.
        final PendingResult pendingResult = goAsync();
        DatabaseRepository.getAll(AlarmInfoFactory.class).subscribe(new SingleObserver<List<AlarmInfoFactory>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<AlarmInfoFactory> alarmInfoFactories) {
                for (AlarmInfoFactory alarmInfoFactory : alarmInfoFactories) {
                    try {
                        // The class needs a public no-argument constructor and must implement
                        // ScheduledAlarmsFactory. Otherwise the exception is printed below and
                        // only this factory is skipped.
                        ScheduledAlarmsFactory factory = (ScheduledAlarmsFactory) Class.forName(alarmInfoFactory.getClassName()).newInstance();
                        factory.onAlarmReceived(applicationContext, alarmId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // finish is called on both success and error, which ends the broadcast that
                // goAsync kept open.
                pendingResult.finish();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                pendingResult.finish();
            }
        });
    }
}
