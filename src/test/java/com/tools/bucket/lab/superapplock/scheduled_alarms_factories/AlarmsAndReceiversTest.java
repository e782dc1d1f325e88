/*
 * Checks the app's scheduled alarms and its system broadcast receivers under Robolectric. The
 * tests fire alarms and send boot and package-replaced broadcasts, then poll the shadow
 * AlarmManager, the started services and the database. setUp waits for the three alarms that the
 * app's start stored. forgetAlarms() cancels every scheduled alarm, so a later count of three can
 * only come from the broadcast under test.
 */
package com.tools.bucket.lab.superapplock.scheduled_alarms_factories;

import static com.tools.bucket.lab.RxAwait.await;
import static com.tools.bucket.lab.RxAwait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.tools.bucket.lab.database_repository.DatabaseRepository;
import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.scheduled_alarms.model.AlarmInfo;
import com.tools.bucket.lab.superapplock.AppTestSupport;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.services.AppLockerService;
import com.tools.bucket.lab.superapplock.utils.AppLockerUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** The app's scheduled alarms and the system broadcasts it answers, as the system sends them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsAndReceiversTest {
    private static final String MAIL = "com.example.mail";
    private static final String MAIL_INBOX = "com.example.mail.Inbox";

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf(alarmManager);

    @Before
    public void setUp() {
        // The app's start has scheduled its three alarms and stored them.
        until(() -> await(DatabaseRepository.getAll(AlarmInfo.class)).size() == 3);
        AppTestSupport.grantLockerPermissions();
        AppTestSupport.installApp(MAIL, MAIL_INBOX, "Mail", Color.BLUE);
    }

    private void forgetAlarms() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Cancelling each alarm by its PendingIntent removes it from the shadow's list, which
            // the assertion confirms.
            alarmManager.cancel(alarm.operation);
        }
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    private String storedTitle() {
        List<AppSettingsItem> items = await(DatabaseRepository.get(AppSettingsItem.class, "packageName = ?", MAIL));
        // Returns null while Mail has no stored row, so until keeps polling.
        return items.isEmpty() ? null : items.get(0).getTitle();
    }

    @Test
    public void firedAlarmsReloadTheAppsAndRestartTheService() {
        AppLockerUtils.saveAppSettingsItem(app, new AppSettingsItem(MAIL, MAIL_INBOX, true), null);
        until(() -> "Mail".equals(storedTitle()));
        // The app is reinstalled under a new label, and the stored title stays "Mail" until the
        // reload alarm fires.
        AppTestSupport.installApp(MAIL, MAIL_INBOX, "Mail Pro", Color.BLUE);

        AppTestSupport.fireAlarm(ReloadAppSettingsInfoAlarmFactory.ID_RELOAD_APP_SETTINGS_INFO);
        until(() -> "Mail Pro".equals(storedTitle()));

        // Clearing the started services first means the service found next can only have been
        // started after this alarm.
        shadowOf(app).clearStartedServices();
        AppTestSupport.fireAlarm(1);
        until(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(AppLockerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootAndUpdateSetTheAlarmsAgainAndBootStartsTheService() {
        forgetAlarms();
        shadowOf(app).clearStartedServices();
        // The boot broadcast is expected both to reschedule all three alarms and to start
        // AppLockerService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        until(() -> alarms.getScheduledAlarms().size() == 3);
        assertEquals(AppLockerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        forgetAlarms();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        until(() -> alarms.getScheduledAlarms().size() == 3);
        // After a package update the save-stats alarm is also recorded as scheduled in prefs.
        assertTrue((boolean) PrefsRepository.getValue(PrefsProvider.KEY_SAVE_STATS_ALARM_SCHEDULED));
    }
}
