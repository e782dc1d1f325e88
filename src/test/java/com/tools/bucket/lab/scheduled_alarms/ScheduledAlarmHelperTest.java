/*
 * Tests ScheduledAlarmHelper against Robolectric's AlarmManager shadow and the AlarmInfo rows kept
 * in DatabaseRepository. RecordingFactory is registered by class as a ScheduledAlarmsFactory and
 * records each alarm id it is handed. setUp waits until that factory's row is stored and until the
 * stored alarms match the scheduled ones. It then keeps that count in alarmsBefore, so each test
 * counts on top of the alarms the app schedules itself.
 */
package com.tools.bucket.lab.scheduled_alarms;

import static com.tools.bucket.lab.RxAwait.await;
import static com.tools.bucket.lab.RxAwait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tools.bucket.lab.database_repository.DatabaseRepository;
import com.tools.bucket.lab.scheduled_alarms.broadcast_receivers.AlarmSchedulerBootBroadcastReceiver;
import com.tools.bucket.lab.scheduled_alarms.model.AlarmInfo;
import com.tools.bucket.lab.scheduled_alarms.model.AlarmInfoFactory;
import com.tools.bucket.lab.scheduled_alarms.utils.ScheduledAlarmHelper;
import com.tools.bucket.lab.scheduled_alarms.utils.ScheduledAlarmsFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduledAlarmHelperTest {

    public static class RecordingFactory extends ScheduledAlarmsFactory {
        /**
         * Static because only the class is handed to the helper and the test never holds the
         * instance; setUp clears it, since the list outlives each test.
         */
        static final List<Integer> received = new ArrayList<>();

        @Override
        public void onAlarmReceived(Context context, int id) {
            received.add(id);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarmManager;

    @Before
    public void setUp() {
        RecordingFactory.received.clear();
        alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The app's start has run ScheduledAlarmHelper.init; a factory added now waits for it.
        ScheduledAlarmHelper.addScheduledAlarmsFactory(RecordingFactory.class);
        // until runs the query again on each turn, so this waits for the asynchronous write of the
        // factory's row.
        until(() -> await(DatabaseRepository.getAll(AlarmInfoFactory.class)).stream()
                .anyMatch(factory -> factory.getClassName().equals(RecordingFactory.class.getName())));
        // The app's start schedules its own alarms too; the tests count on top of them.
        until(() -> storedAlarms() == alarmManager.getScheduledAlarms().size());
        // Taken only after the two counts agree, e.g. 3 stored and 3 scheduled gives a baseline of
        // 3.
        alarmsBefore = storedAlarms();
    }

    /**
     * Declared after setUp but assigned there, before any test runs.
     */
    private int alarmsBefore;

    private static int storedAlarms() {
        return await(DatabaseRepository.getAll(AlarmInfo.class)).size();
    }

    /**
     * Builds a bare AlarmInfo; DO_NOT_REPEAT as the interval makes it one-shot.
     */
    private static AlarmInfo alarm(int id, long triggerAtMillis, long intervalMillis) {
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.alarmId = id;
        alarmInfo.triggerAtMillis = triggerAtMillis;
        alarmInfo.intervalMillis = intervalMillis;
        return alarmInfo;
    }

    @Test
    public void scheduledAlarmIsDeliveredToTheFactory() {
        // 60 s ahead; the unique trigger time picks this alarm out from the app's own.
        long trigger = System.currentTimeMillis() + 60_000;
        ScheduledAlarmHelper.scheduleAlarm(app, alarm(15, trigger, AlarmInfo.DO_NOT_REPEAT));

        ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager.getScheduledAlarms().stream()
                .filter(alarm -> alarm.getTriggerAtMs() == trigger).findFirst().get();
        alarmManager.fireAlarm(scheduled);

        // Delivery to the factory is asynchronous, hence the wait for id 15.
        until(() -> RecordingFactory.received.contains(15));
    }

    @Test
    public void sameIdReplacesAndCancelRemovesAlarmAndRow() {
        long now = System.currentTimeMillis();
        ScheduledAlarmHelper.scheduleAlarm(app, alarm(13, now + 1000, AlarmInfo.DO_NOT_REPEAT));
        // Same id 13 again with a 5000 ms interval: only one alarm may be added over the baseline,
        // and it must be the repeating one, so the second call replaces the first.
        ScheduledAlarmHelper.scheduleAlarm(app, alarm(13, now + 2000, 5000));

        assertEquals(alarmsBefore + 1, alarmManager.getScheduledAlarms().size());
        assertTrue(alarmManager.getScheduledAlarms().stream().anyMatch(alarm -> alarm.getIntervalMs() == 5000));
        until(() -> storedAlarms() == alarmsBefore + 1);

        ScheduledAlarmHelper.cancelAlarm(app, 13);

        // The alarm is expected to be gone at once, while the row's removal is waited for.
        assertEquals(alarmsBefore, alarmManager.getScheduledAlarms().size());
        until(() -> storedAlarms() == alarmsBefore);
    }

    @Test
    public void bootSetsTheStoredAlarmsAgain() {
        long now = System.currentTimeMillis();
        ScheduledAlarmHelper.scheduleAlarm(app, alarm(11, now + 1000, 5000));
        ScheduledAlarmHelper.scheduleAlarm(app, alarm(12, now + 1000, 5000));
        until(() -> storedAlarms() == alarmsBefore + 2);
        // Cancels every scheduled alarm, the app's own included, leaving only the stored rows, as
        // after a reboot.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarmManager.getScheduledAlarms()) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(scheduled.operation);
        }
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());

        // The boot receiver is expected to set every stored alarm again: the baseline plus ids 11
        // and 12.
        new AlarmSchedulerBootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        until(() -> alarmManager.getScheduledAlarms().size() == alarmsBefore + 2);
    }
}
