/*
 * Schedules, cancels and restores AlarmManager broadcasts, saving each alarm through
 * DatabaseRepository so that it can be re-armed later. A single static instance holds the
 * AlarmManager and a queue of factory classes. init must run before the other public methods,
 * since they dereference that instance. One alarm id serves as the PendingIntent request code and
 * as the stored row key, so scheduling, cancelling and deleting all refer to it. Factory class
 * names are queued until init finishes deleting the old AlarmInfoFactory rows, and are written
 * after that.
 */
package com.tools.bucket.lab.scheduled_alarms.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tools.bucket.lab.database_repository.DatabaseRepository;
import com.tools.bucket.lab.scheduled_alarms.broadcast_receivers.AlarmSchedulerBroadcastReceiver;
import com.tools.bucket.lab.scheduled_alarms.model.AlarmInfo;
import com.tools.bucket.lab.scheduled_alarms.model.AlarmInfoFactory;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ScheduledAlarmHelper {
    public static final String ALARM_ID_KEY = "ALARM_ID_KEY";
    private static ScheduledAlarmHelper instance;
    private AlarmManager alarmManager;
    private List<Class<? extends ScheduledAlarmsFactory>> factoriesToBeRegistered = new ArrayList<>();
    /**
     * Set true only in init's deletion callback; while it is false, addScheduledAlarmsFactory
     * queues classes instead of writing them.
     */
    private boolean oldFactoriesRemoved = false;

    private ScheduledAlarmHelper() {
    }

    public static ScheduledAlarmHelper getInstance() {
        return instance;
    }

    public static void init(Context context) {
        final Context applicationContext = context.getApplicationContext();
        instance = new ScheduledAlarmHelper();
        List<Class> types = new ArrayList();
        types.add(AlarmInfo.class);
        types.add(AlarmInfoFactory.class);
        DatabaseRepository.registerTypes(types);
        DatabaseRepository.deleteAll(AlarmInfoFactory.class).subscribe(new SingleObserver<Long>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Long o) {
                // The flag is set before the loop so that each addScheduledAlarmsFactory call
                // writes to the database rather than appending to the list being iterated, which
                // would throw ConcurrentModificationException.
                instance.oldFactoriesRemoved = true;
                for (Class<? extends ScheduledAlarmsFactory> c : instance.factoriesToBeRegistered) {
                    addScheduledAlarmsFactory(c);
                }
                instance.factoriesToBeRegistered.clear();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
        rescheduleAllAlarms(applicationContext);
    }

    public static void addScheduledAlarmsFactory(Class<? extends ScheduledAlarmsFactory> clazz) {
        if (instance.oldFactoriesRemoved) {
            String className = clazz.getName();
            AlarmInfoFactory alarmInfoFactory = new AlarmInfoFactory();
            alarmInfoFactory.setClassName(className);
            DatabaseRepository.put(alarmInfoFactory).subscribe();
        } else {
            instance.factoriesToBeRegistered.add(clazz);
        }

    }

    /**
     * Fetched lazily once per instance, because alarmManager starts null; every schedule and
     * cancel path calls this first.
     */
    private void initAlarmManager(Context context) {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        }
    }

    public static void scheduleAlarm(
            Context context,
            AlarmInfo alarmInfo
    ) {
        Context applicationContext = context.getApplicationContext();
        instance.initAlarmManager(applicationContext);
        // The PendingIntent for this id is cancelled before it is set again, so the new trigger
        // time and interval take over from the old ones.
        PendingIntent alarmIntent = createPendingIntent(applicationContext, alarmInfo.alarmId);
        instance.cancelScheduledAlarmFromPendingIntent(alarmIntent);
        setScheduledAlarmFromPendingIntent(alarmIntent, alarmInfo.triggerAtMillis, alarmInfo.intervalMillis, alarmInfo.type);
        // The row key is set to the alarm id, the same key cancelAlarm builds when it deletes the
        // row.
        alarmInfo._id = (long) alarmInfo.alarmId;
        DatabaseRepository.put(alarmInfo).subscribe();
    }

    public static void cancelAlarm(Context context, int id) {
        Context applicationContext = context.getApplicationContext();
        instance.initAlarmManager(applicationContext);
        // An equal PendingIntent, with the same receiver and request code, is rebuilt so
        // AlarmManager can match it. The blank AlarmInfo below carries only the key for the
        // delete.
        PendingIntent alarmIntent = createPendingIntent(applicationContext, id);
        instance.cancelScheduledAlarmFromPendingIntent(alarmIntent);
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo._id = (long) id;
        DatabaseRepository.delete(alarmInfo).subscribe();
    }

    /**
     * Loads every stored alarm and cancels each one by id, which also deletes its row. Load
     * failures are only printed.
     */
    public static void cancelAllAlarms(Context context) {
        final Context applicationContext = context.getApplicationContext();
        instance.initAlarmManager(applicationContext);
        DatabaseRepository.getAll(AlarmInfo.class).subscribe(new SingleObserver<List<AlarmInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<AlarmInfo> alarmInfo) {
                for (AlarmInfo info : alarmInfo) {
                    cancelAlarm(applicationContext, info.alarmId);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Re-arms each stored alarm through scheduleAlarm, which also rewrites its row. It does
     * nothing when DatabaseRepository has no instance, and load errors are ignored.
     */
    public static void rescheduleAllAlarms(Context context) {
        final Context applicationContext = context.getApplicationContext();
        if (DatabaseRepository.getInstance() != null) {
            DatabaseRepository.getAll(AlarmInfo.class).subscribe(new SingleObserver<List<AlarmInfo>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(List<AlarmInfo> alarmInfo) {
                    for (AlarmInfo info : alarmInfo) {
                        scheduleAlarm(applicationContext, info);
                    }
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        }
    }

    /**
     * The id is the request code, which keeps PendingIntents for different ids distinct, since
     * extras are ignored in that match. It is also an extra under ALARM_ID_KEY for the broadcast.
     */
    private static PendingIntent createPendingIntent(Context context, int id) {
        context = context.getApplicationContext();
        Intent alarmIntent = new Intent(context, AlarmSchedulerBroadcastReceiver.class);
        alarmIntent.putExtra(ALARM_ID_KEY, id);
        return PendingIntent.getBroadcast(context, id, alarmIntent, 0);
    }

    /**
     * Example: intervalMillis of -1 (DO_NOT_REPEAT) gives a single set call, while 3600000 gives
     * setInexactRepeating, which lets the system shift each hourly delivery.
     */
    private static void setScheduledAlarmFromPendingIntent(PendingIntent alarmIntent, long triggerAtMillis, long intervalMillis, int type) {
        if (intervalMillis == AlarmInfo.DO_NOT_REPEAT) {
            instance.alarmManager.set(type, triggerAtMillis, alarmIntent);
        } else {
            instance.alarmManager.setInexactRepeating(type, triggerAtMillis, intervalMillis, alarmIntent);
        }
    }

    private void cancelScheduledAlarmFromPendingIntent(PendingIntent alarmIntent) {
        alarmManager.cancel(alarmIntent);
    }
}
