package com.tools.bucket.lab.superapplock;

import android.app.Application;
import android.support.v4.content.ContextCompat;

import com.tools.bucket.lab.database_repository.DatabaseRepository;
import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.scheduled_alarms.utils.ScheduledAlarmHelper;
import com.tools.bucket.lab.superapplock.activities.MainActivity;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestsProfileItem;
import com.tools.bucket.lab.superapplock.scheduled_alarms_factories.ReloadAppSettingsInfoAlarmFactory;
import com.tools.bucket.lab.superapplock.scheduled_alarms_factories.RestartAppLockerServiceAlarmFactory;
import com.tools.bucket.lab.superapplock.scheduled_alarms_factories.SaveStatsAlarmFactory;
import com.tools.bucket.lab.superapplock.utils.AppLockerUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: the repositories and alarms every screen, receiver and the locker service
 * rely on are set up here, and the first start adds this app to the locked apps, schedules the
 * alarms and creates the initial guest profile.
 */
public class SuperAppLockApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PrefsRepository.init(this, new PrefsProvider());

        DatabaseRepository.init(this);
        List<Class> types = new ArrayList<>();
        types.add(AppSettingsItem.class);
        types.add(GuestsProfileItem.class);
        DatabaseRepository.registerTypes(types);

        ScheduledAlarmHelper.init(this);
        ScheduledAlarmHelper.addScheduledAlarmsFactory(ReloadAppSettingsInfoAlarmFactory.class);
        ScheduledAlarmHelper.addScheduledAlarmsFactory(RestartAppLockerServiceAlarmFactory.class);
        ScheduledAlarmHelper.addScheduledAlarmsFactory(SaveStatsAlarmFactory.class);
        scheduleAlarmsOnce();

        addThisAppToLockedAppsOnce();
        addInitialGuestProfileOnce();

        AppLockerUtils.startAppLockerServiceIfPossible(this);
    }

    private void scheduleAlarmsOnce() {
        if (!(boolean) PrefsRepository.getValue(PrefsProvider.KEY_RELOAD_APP_SETTINGS_INFO_ALARM_SCHEDULED)) {
            ReloadAppSettingsInfoAlarmFactory.scheduleAlarm(this);
            PrefsRepository.setValue(PrefsProvider.KEY_RELOAD_APP_SETTINGS_INFO_ALARM_SCHEDULED, true);
        }
        if (!(boolean) PrefsRepository.getValue(PrefsProvider.KEY_RESTART_APP_LOCKER_SERVICE_ALARM_SCHEDULED)) {
            RestartAppLockerServiceAlarmFactory.scheduleAlarm(this);
            PrefsRepository.setValue(PrefsProvider.KEY_RESTART_APP_LOCKER_SERVICE_ALARM_SCHEDULED, true);
        }
        if (!(boolean) PrefsRepository.getValue(PrefsProvider.KEY_SAVE_STATS_ALARM_SCHEDULED)) {
            SaveStatsAlarmFactory.scheduleAlarm(this);
            PrefsRepository.setValue(PrefsProvider.KEY_SAVE_STATS_ALARM_SCHEDULED, true);
        }
    }

    /**
     * The locker itself is locked, so nobody can switch the lock off without the PIN or pattern.
     * The flag is set only once the item is stored, so a failed save is tried at the next start.
     */
    private void addThisAppToLockedAppsOnce() {
        if (!(boolean) PrefsRepository.getValue(PrefsProvider.KEY_ADDED_THIS_APP_TO_LOCKED_APPS_DATABASE)) {
            AppSettingsItem appSettingsItem = new AppSettingsItem(getPackageName(), MainActivity.class.getName(), true);
            AppLockerUtils.saveAppSettingsItem(this, appSettingsItem, new AppLockerUtils.OnSaveAppSettingsItemCompletedListener() {
                @Override
                public void onSaveAppSettingsItemCompleted(AppSettingsItem appSettingsItem) {
                    if (appSettingsItem != null) {
                        PrefsRepository.setValue(PrefsProvider.KEY_ADDED_THIS_APP_TO_LOCKED_APPS_DATABASE, true);
                    }
                }
            });
        }
    }

    /**
     * A first profile, as EditGuestProfileActivity would create it, named like the unnamed
     * profiles that the guests tab counts.
     */
    private void addInitialGuestProfileOnce() {
        if (!(boolean) PrefsRepository.getValue(PrefsProvider.KEY_ADDED_INITIAL_GUEST_PROFILES_TO_DATABASE)) {
            GuestsProfileItem guestsProfileItem = new GuestsProfileItem(
                    getString(R.string.edit_guests_profile_menu_item_unnamed_profile) + " 1",
                    ContextCompat.getColor(this, R.color.colorDeluge),
                    new ArrayList<AppSettingsItem>(),
                    System.currentTimeMillis());
            AppLockerUtils.saveGuestsProfileItem(this, guestsProfileItem, null);
            PrefsRepository.setValue(PrefsProvider.KEY_ADDED_INITIAL_GUEST_PROFILES_TO_DATABASE, true);
        }
    }
}
