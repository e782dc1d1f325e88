/*
 * Drives the lock configuration screens end to end under Robolectric. Tests install fake apps
 * through AppTestSupport, build MainActivity or AppLockConfigActivity, and tap rows that they find
 * by their text. RxAwait.until idles the main looper until list loads, database writes and
 * broadcasts have landed. setUp resets the state that outlives a test in this JVM and tearDown
 * destroys any locker service a test started. The private helpers at the end find rows, read their
 * texts and play out permission grants, the locking screen and info dialogs.
 */
package com.tools.bucket.lab.superapplock;

import static com.tools.bucket.lab.RxAwait.await;
import static com.tools.bucket.lab.RxAwait.until;
import static com.tools.bucket.lab.superapplock.AppTestSupport.fragment;
import static com.tools.bucket.lab.superapplock.AppTestSupport.hasText;
import static com.tools.bucket.lab.superapplock.AppTestSupport.startedActivity;
import static com.tools.bucket.lab.superapplock.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tools.bucket.lab.database_repository.DatabaseRepository;
import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.activities.LockAppActivity;
import com.tools.bucket.lab.superapplock.activities.MainActivity;
import com.tools.bucket.lab.superapplock.activities.config_activities.AppLockConfigActivity;
import com.tools.bucket.lab.superapplock.broadcast_receivers.DeviceAdminReceiver;
import com.tools.bucket.lab.superapplock.fragments.LockConfigTabFragment;
import com.tools.bucket.lab.superapplock.fragments.StatsTabFragment;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.services.AppLockerService;
import com.tools.bucket.lab.superapplock.utils.AppUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Choosing the locked apps on the app lock screen, and the lock's settings there and on the Lock
 * config tab. The screen is tall enough to show every row without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AppLockConfigTest {

    /**
     * JUnit makes a new instance per test, so this stays null unless the test starts the locker
     * service, and tearDown then skips destroy.
     */
    private ServiceController<AppLockerService> service;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // The app's LocalBroadcastManager outlives a test in this JVM; receivers that earlier
        // tests left registered (a service, a screen) would answer this test's broadcasts.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppTestSupport.resetForegroundAppChecker();
        AppTestSupport.installApp("com.example.alpha", "com.example.alpha.Main", "Alpha", Color.RED);
        AppTestSupport.installApp("com.example.bravo", "com.example.bravo.Main", "Bravo", Color.BLUE);
        // Every test starts with a lock type chosen.
        PrefsRepository.setValue(PrefsProvider.KEY_APP_LOCK_TYPE, "PIN");
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        AppTestSupport.settle();
    }

    @Test
    public void userLocksTwoAppsAndUnlocksOneFromTheLauncher() {
        AppTestSupport.grantLockerPermissions();
        // The app's start locks the app itself; the count starts once that save is done.
        until(() -> (boolean) PrefsRepository.getValue(PrefsProvider.KEY_ADDED_THIS_APP_TO_LOCKED_APPS_DATABASE));
        // A one-element array, because the anonymous receiver may only capture an effectively
        // final local but still has to count.
        int[] listUpdates = {0};
        // Counts list-update broadcasts; the wait below expects 3, one for each change: lock
        // Alpha, lock Bravo, unlock Alpha.
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listUpdates[0]++;
            }
        }, new IntentFilter(AppLockerService.ACTION_UPDATE_APP_SETTINGS_ITEM_LIST));

        // Started with the launcher intent, as a user opening the app would.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup().visible();
        RecyclerView tabList = fragment(main.get(), LockConfigTabFragment.class).getView().findViewById(R.id.recycler_view);
        until(() -> row(tabList, string(R.string.app_lock_type)) != null);
        // The lock type card's button is expected to open AppLockConfigActivity, which
        // startedActivity takes from what was started.
        tap(row(tabList, string(R.string.app_lock_type)).findViewById(R.id.general_button_ripple_view));
        // Main is paused first, as it would be under a new screen, and the service starts only
        // after the config screen exists.
        main.pause();
        ActivityController<AppLockConfigActivity> config = startedActivity(AppLockConfigActivity.class);
        service = AppTestSupport.runStartedLockerService();
        RecyclerView list = config.get().findViewById(R.id.recycler_view);
        until(() -> row(list, "Alpha") != null && row(list, "Bravo") != null);

        lock(config, "Alpha");
        lock(config, "Bravo");
        // Unticking a locked row unlocks it directly: no activity is started, and the screen shows
        // the unlocked message naming Alpha.
        tap(row(list, "Alpha"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(hasText(config.get().findViewById(R.id.main_layout), String.format(string(R.string.app_locker_app_unlocked), "Alpha")));

        until(() -> listUpdates[0] == 3);
        Map<String, AppSettingsItem> stored = new HashMap<>();
        for (AppSettingsItem item : await(DatabaseRepository.getAll(AppSettingsItem.class))) {
            stored.put(item.getPackageName(), item);
        }
        assertFalse(stored.get("com.example.alpha").isLocked());
        assertTrue(stored.get("com.example.bravo").isLocked());
        assertEquals("Bravo", stored.get("com.example.bravo").getTitle());
        int background = stored.get("com.example.bravo").getBackgroundColor();
        // Bravo's stored colours derive from its blue icon: the background is strongly blue with
        // no red or green, and the text is white.
        assertTrue(Color.blue(background) > 200 && Color.red(background) == 0 && Color.green(background) == 0);
        assertEquals(Color.WHITE, stored.get("com.example.bravo").getTextColor());

        // Back on the screen and on the tab, as the user returns to them.
        config.pause().resume();
        // After pause and resume the ticks must match the stored rows: Bravo ticked and Alpha not.
        until(() -> checked(list, "Bravo"));
        assertFalse(checked(list, "Alpha"));
        config.pause();
        main.resume();
        // The tab lists the locked apps under their heading, one "- " line each, so only Bravo
        // remains.
        String lockedApps = string(R.string.app_lock_locked_apps) + "\n- Bravo";
        until(() -> description(tabList).endsWith(lockedApps));
    }

    @Test
    public void anAppWhoseIconIsEmptyIsLockedToo() {
        // A fully transparent icon gives no colour to derive from; locking must still store the
        // app as locked.
        AppTestSupport.installApp("com.example.blank", "com.example.blank.Main", "Blank", Color.TRANSPARENT);
        AppTestSupport.grantLockerPermissions();
        ActivityController<AppLockConfigActivity> config = Robolectric.buildActivity(AppLockConfigActivity.class).setup().visible();
        service = AppTestSupport.runStartedLockerService();
        until(() -> row(config.get().findViewById(R.id.recycler_view), "Blank") != null);
        lock(config, "Blank");
        until(() -> await(DatabaseRepository.getAll(AppSettingsItem.class)).stream()
                .anyMatch(item -> item.getPackageName().equals("com.example.blank") && item.isLocked()));
    }

    /** Two tabs away the pager destroys the tab's view but keeps the tab and its adapter. */
    @Test
    public void lockConfigTabShowsTheSettingsChangedWhileItsViewWasGone() {
        AppTestSupport.grantLockerPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView shown = fragment(main, LockConfigTabFragment.class).getView().findViewById(R.id.recycler_view);
        // The default auto lock is shown as 10 seconds; the trailing space keeps "10" from
        // matching a longer number.
        until(() -> description(shown).contains(string(R.string.app_lock_auto_lock) + " 10 "));
        // Tab 3 is far enough away to destroy tab 0's view; the setting then changes while that
        // view is gone.
        AppTestSupport.openTab(main, 3, StatsTabFragment.class);
        PrefsRepository.setValue(PrefsProvider.KEY_APP_LOCK_AUTO_LOCK, 60L);
        // A new RecyclerView must be fetched, since the old one was destroyed; 60 seconds must now
        // read as 1 minute.
        RecyclerView again = AppTestSupport.openTab(main, 0, LockConfigTabFragment.class).getView().findViewById(R.id.recycler_view);
        String oneMinute = string(R.string.app_lock_auto_lock) + " 1 " + string(R.string.app_lock_auto_lock_minute);
        until(() -> description(again).contains(oneMinute));
    }

    @Test
    public void autoLockChoiceIsStoredOnlyWithOk() {
        AppTestSupport.grantLockerPermissions();
        ActivityController<AppLockConfigActivity> config = Robolectric.buildActivity(AppLockConfigActivity.class).setup().visible();
        RecyclerView list = config.get().findViewById(R.id.recycler_view);
        String autoLock = string(R.string.auto_lock_title);
        until(() -> row(list, autoLock) != null);

        View dialog = openAutoLockDialog(list);
        // The dialog opens on the stored choice, 10 seconds by default.
        assertTrue(option(dialog, "10 " + string(R.string.app_lock_auto_lock_seconds)).isChecked());
        tap(optionRow(dialog, "1 " + string(R.string.app_lock_auto_lock_minute)));
        tap(dialog.findViewById(R.id.select_dialog_positive_button));
        // OK stores the choice in seconds, 1 minute as 60L; the Object cast makes assertEquals
        // compare it with the stored Long.
        assertEquals((Object) 60L, PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_AUTO_LOCK));
        // The row's extra info shows the number and its unit on two lines.
        until(() -> hasText(row(list, autoLock).findViewById(R.id.item_general_extra_info), "1\n" + string(R.string.auto_lock_extra_minute)));

        dialog = openAutoLockDialog(list);
        assertTrue(option(dialog, "1 " + string(R.string.app_lock_auto_lock_minute)).isChecked());
        tap(optionRow(dialog, string(R.string.app_lock_auto_lock_after_screen_lock)));
        tap(dialog.findViewById(R.id.select_dialog_negative_button));
        // Cancel drops the pick of locking after screen lock, and 60L stays stored.
        assertEquals((Object) 60L, PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_AUTO_LOCK));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        RecyclerView tabList = fragment(main.get(), LockConfigTabFragment.class).getView().findViewById(R.id.recycler_view);
        String shown = string(R.string.app_lock_auto_lock) + " 1 " + string(R.string.app_lock_auto_lock_minute);
        // A fresh MainActivity must show the same stored choice on its tab.
        until(() -> description(tabList).contains(shown));
    }

    @Test
    public void missingPermissionsComeFirstAndEachButtonOpensItsSettings() {
        // Usage access is set to default, so it counts as missing; the test expects the overlay
        // permission to be missing too.
        setAppOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_DEFAULT);
        ActivityController<AppLockConfigActivity> config = Robolectric.buildActivity(AppLockConfigActivity.class).setup().visible();
        RecyclerView list = config.get().findViewById(R.id.recycler_view);
        String overlay = string(R.string.permission_inner_title);
        String usage = string(R.string.permission_usage_stats_inner_title);
        until(() -> row(list, "Alpha") != null);
        // Missing permissions are expected first: overlay at index 0, usage at index 1, ahead of
        // the app rows.
        assertTrue(hasText(list.getChildAt(0), overlay));
        assertTrue(hasText(list.getChildAt(1), usage));
        tap(row(list, "Alpha"));
        // While permissions are missing, tapping an app neither ticks it nor opens the locking
        // screen.
        assertFalse(checked(list, "Alpha"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        tap(row(list, overlay).findViewById(R.id.general_button_ripple_view));
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // The overlay button opens the system overlay screen for this package only, via a package:
        // URI.
        assertEquals("package:" + context().getPackageName(), asked.getDataString());
        config.pause();
        ShadowSettings.setCanDrawOverlays(true);
        // The overlay counts as granted both through Settings and through its app op, and the
        // watched op brings the screen back.
        grantAndComeBack(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, config);
        until(() -> row(list, overlay) == null && row(list, usage) != null);
        // With usage access still missing, app rows stay dimmed to 0.4 alpha.
        assertEquals(0.4f, row(list, "Alpha").getAlpha(), 0f);

        tap(row(list, usage).findViewById(R.id.general_button_ripple_view));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        config.pause();
        grantAndComeBack(AppOpsManager.OPSTR_GET_USAGE_STATS, config);
        // Once both permissions are granted the permission rows go and the apps return to full
        // opacity.
        until(() -> row(list, usage) == null && row(list, "Alpha") != null && row(list, "Alpha").getAlpha() == 1f);
        // The locker service is expected to be started once nothing is missing.
        assertEquals(AppLockerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void screenFlashAsksForWriteSettingsThenSwitchesOn() {
        AppTestSupport.grantLockerPermissions();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Write settings is set to default, so switching the flash on has to ask for it.
        setAppOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_DEFAULT);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        RecyclerView tabList = fragment(main.get(), LockConfigTabFragment.class).getView().findViewById(R.id.recycler_view);
        String flash = string(R.string.intruders_camera_flash_title);
        until(() -> row(tabList, flash) != null);
        tap(row(tabList, flash).findViewById(R.id.general_button_ripple_view));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        // This matches the intent that WriteSettingsUtils.askForWriteSettingsPermission starts:
        // ACTION_MANAGE_WRITE_SETTINGS for this package.
        assertEquals("package:" + context().getPackageName(), asked.getDataString());
        // The flash stays off until the permission is actually granted.
        assertFalse((boolean) PrefsRepository.getValue(PrefsProvider.KEY_INTRUDERS_CAMERA_FLASH_ENABLED));

        main.pause();
        // WriteSettingsUtils watches OPSTR_WRITE_SETTINGS and, once it is allowed, starts the
        // activity's own class with REORDER_TO_FRONT, which grantAndComeBack checks.
        grantAndComeBack(AppOpsManager.OPSTR_WRITE_SETTINGS, main);
        // On return the flash is switched on and the enabled dialog is shown.
        assertTrue((boolean) PrefsRepository.getValue(PrefsProvider.KEY_INTRUDERS_CAMERA_FLASH_ENABLED));
        assertEquals(string(R.string.intruders_camera_flash_dialog_enabled_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void uninstallLockLocksTheSettingsAppsOnceAdminIsGrantedAndSwitchesOff() {
        AppTestSupport.grantLockerPermissions();
        ComponentName settingsApp = new ComponentName("com.android.settings", "com.android.settings.Settings");
        AppTestSupport.installApp(settingsApp.getPackageName(), settingsApp.getClassName(), "Settings", Color.GRAY);
        IntentFilter settingsFilter = new IntentFilter(Settings.ACTION_SETTINGS);
        settingsFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter makes the fake app resolve for ACTION_SETTINGS in the default category, the
        // settings app the uninstall lock is expected to lock.
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(settingsApp, settingsFilter);
        ActivityController<AppLockConfigActivity> config = Robolectric.buildActivity(AppLockConfigActivity.class).setup().visible();
        service = AppTestSupport.runStartedLockerService();
        RecyclerView list = config.get().findViewById(R.id.recycler_view);
        until(() -> row(list, "Settings") != null);
        // The lock starts off, offering to enable.
        assertUninstallLock(list, R.string.uninstall_lock_status_disabled, R.string.uninstall_lock_enable_button);

        tap(row(list, string(R.string.uninstall_lock_inside_title)).findViewById(R.id.general_button_ripple_view));
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.getAction());
        ComponentName admin = asked.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        // The request must name this app's DeviceAdminReceiver as the admin.
        assertEquals(DeviceAdminReceiver.class.getName(), admin.getClassName());
        config.pause();
        // Admin is granted while the screen is paused, so resuming is what lets the app notice it.
        shadowOf((DevicePolicyManager) context().getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        config.resume();
        closeInfoDialog(R.string.uninstall_lock_dialog_enabled_title);
        // Once admin is active, the settings app is expected to be ticked as locked.
        until(() -> checked(list, "Settings"));
        assertUninstallLock(list, R.string.uninstall_lock_status_enabled, R.string.uninstall_lock_disable_button);

        // Back on the screen later the list is built anew, alike; unticking a settings app turns
        // the lock off, and pressing it then locks that app again.
        config.pause().resume();
        idle(Duration.ofMillis(100));
        // The tap below must reach the rebuilt list only after the looper and AppTestSupport's
        // worker pool have been waited on.
        AppTestSupport.awaitWorkerPool();
        // Unticking a settings app must turn the uninstall lock off.
        tap(row(list, "Settings"));
        assertUninstallLock(list, R.string.uninstall_lock_status_disabled, R.string.uninstall_lock_enable_button);
        // Admin is still active, so pressing the button now re-enables without asking and locks
        // Settings again.
        tap(row(list, string(R.string.uninstall_lock_inside_title)).findViewById(R.id.general_button_ripple_view));
        closeInfoDialog(R.string.uninstall_lock_dialog_enabled_title);
        until(() -> checked(list, "Settings"));
        assertUninstallLock(list, R.string.uninstall_lock_status_enabled, R.string.uninstall_lock_disable_button);

        // Switching off must remove the device admin, yet Settings stays ticked as a locked app.
        tap(row(list, string(R.string.uninstall_lock_inside_title)).findViewById(R.id.general_button_ripple_view));
        closeInfoDialog(R.string.uninstall_lock_dialog_disabled_title);
        assertFalse(AppUtils.isActiveDeviceAdmin(context(), context().getPackageName()));
        assertUninstallLock(list, R.string.uninstall_lock_status_disabled, R.string.uninstall_lock_enable_button);
        until(() -> checked(list, "Settings"));
    }

    @Test
    public void fingerprintSwitchesOnlyWithARegisteredFinger() {
        AppTestSupport.grantLockerPermissions();
        // The fingerprint shadow reports hardware present but no enrolled fingers at first.
        ShadowFingerprintManager fingerprints = Shadow.extract(context().getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        RecyclerView tabList = fragment(main.get(), LockConfigTabFragment.class).getView().findViewById(R.id.recycler_view);
        String card = string(R.string.fingerprint_title);
        String status = string(R.string.fingerprint_status) + " ";
        until(() -> cardText(tabList, card).endsWith(status + string(R.string.fingerprint_status_no_registered_fingers)));
        tap(row(tabList, card).findViewById(R.id.general_button_ripple_view));
        // Without registered fingers the button opens the security settings instead of switching.
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        fingerprints.setHasEnrolledFingerprints(true);
        shadowOf((KeyguardManager) context().getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        // With fingers enrolled and a secure keyguard, pause and resume must refresh the card to
        // disabled.
        main.pause().resume();
        until(() -> cardText(tabList, card).endsWith(status + string(R.string.fingerprint_status_disabled)));
        tap(row(tabList, card).findViewById(R.id.general_button_ripple_view));
        // Each press toggles the stored setting and shows the matching info dialog.
        closeInfoDialog(R.string.fingerprint_dialog_enabled_title);
        assertTrue((boolean) PrefsRepository.getValue(PrefsProvider.KEY_FINGERPRINT_ENABLED));
        until(() -> cardText(tabList, card).endsWith(status + string(R.string.fingerprint_status_enabled)));
        tap(row(tabList, card).findViewById(R.id.general_button_ripple_view));
        closeInfoDialog(R.string.fingerprint_dialog_disabled_title);
        assertFalse((boolean) PrefsRepository.getValue(PrefsProvider.KEY_FINGERPRINT_ENABLED));
    }

    /**
     * Checks the dialog title, so a tap that opened another dialog fails here.
     */
    private static View openAutoLockDialog(RecyclerView list) {
        tap(row(list, string(R.string.auto_lock_title)).findViewById(R.id.general_button_ripple_view));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(hasText(dialog, string(R.string.dialog_select_app_auto_lock_title)));
        return dialog;
    }

    private static View optionRow(View dialog, String text) {
        RecyclerView options = dialog.findViewById(R.id.select_dialog_recycler_view);
        View found = row(options, text);
        // The option text is the failure message, naming the option that is missing.
        assertNotNull(text, found);
        return found;
    }

    private static RadioButton option(View dialog, String text) {
        return optionRow(dialog, text).findViewById(R.id.radio_button);
    }

    /** Ticks the app's row and plays the locking screen that it opens to its end. */
    private void lock(ActivityController<AppLockConfigActivity> config, String app) {
        RecyclerView list = config.get().findViewById(R.id.recycler_view);
        tap(row(list, app));
        // The config screen is paused because the locking screen comes on top of it.
        config.pause();
        ActivityController<LockAppActivity> locking = startedActivity(LockAppActivity.class);
        assertEquals(app, ((TextView) locking.get().findViewById(R.id.lock_app_title)).getText().toString());
        // Each turn advances the looper 100 ms until the locking screen finishes itself.
        until(() -> {
            idle(Duration.ofMillis(100));
            return locking.get().isFinishing();
        });
        // finish only marks the activity, so the test drives it through to destroy before
        // returning to the config screen.
        locking.pause().stop().destroy();
        config.resume();
        until(() -> checked(list, app));
    }

    /**
     * Sets the mode for this app's uid and package; the tests rely on the change reaching watchers
     * such as WriteSettingsUtils's listener.
     */
    private static void setAppOp(String op, int mode) {
        shadowOf((AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                op, context().getApplicationInfo().uid, context().getPackageName(), mode);
    }

    /**
     * The user allows the app op on the system screen; the app, which watches it, asks Android to
     * bring the paused screen back to the front, and it resumes.
     */
    private static void grantAndComeBack(String op, ActivityController<? extends Activity> screen) {
        setAppOp(op, AppOpsManager.MODE_ALLOWED);
        // The watcher's intent must target the paused screen's own class and carry
        // REORDER_TO_FRONT.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.get().getClass().getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        screen.resume();
        idle(Duration.ofMillis(100));
    }

    /**
     * Waits for the info dialog with the given title and taps its button after the moment that a
     * user takes to read it, while the app's background work goes on.
     */
    private static void closeInfoDialog(int title) {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && hasText(ShadowDialog.getLatestDialog().findViewById(R.id.title), string(title)));
        // 300,000,000 ns is 0.3 s, during which until keeps idling the looper.
        long read = System.nanoTime() + 300_000_000L;
        until(() -> System.nanoTime() > read);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
    }

    private static void assertUninstallLock(RecyclerView list, int status, int button) {
        // Retried, because the card's status and button text update asynchronously.
        until(() -> {
            View card = row(list, string(R.string.uninstall_lock_inside_title));
            return hasText(card.findViewById(R.id.item_general_extra_info), string(status))
                    && hasText(card.findViewById(R.id.general_button_text), string(button));
        });
    }

    private static String cardText(RecyclerView list, String title) {
        View card = row(list, title);
        // Gives "" when the card is not shown, so endsWith checks fail and until tries again.
        return card == null ? "" : ((TextView) card.findViewById(R.id.item_general_description)).getText().toString();
    }

    private static boolean checked(RecyclerView list, String app) {
        View row = row(list, app);
        // false when the row is absent, so until keeps waiting.
        return row != null && ((CheckBox) row.findViewById(R.id.item_selectable_app_checkbox)).isChecked();
    }

    private static String description(RecyclerView tabList) {
        View card = row(tabList, string(R.string.app_lock_type));
        // Reads the lock type card, whose description also lists the auto lock and the locked
        // apps.
        return card == null ? "" : ((TextView) card.findViewById(R.id.item_general_description)).getText().toString();
    }

    private static Context context() {
        return AppTestSupport.context();
    }

    private static String string(int id) {
        return context().getString(id);
    }



    /** The list row whose text views hold a text starting with the given one. */
    private static View row(RecyclerView list, String text) {
        // Only attached children are searched, so a row outside the visible area gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (hasText(child, text)) {
                return child;
            }
        }
        return null;
    }

    private static void idle(Duration duration) {
        // Advances the main looper's clock by the duration, running the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
