package com.tools.bucket.lab.superapplock;

import static com.tools.bucket.lab.RxAwait.await;
import static com.tools.bucket.lab.RxAwait.until;
import static com.tools.bucket.lab.superapplock.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tools.bucket.lab.database_repository.DatabaseRepository;
import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.activities.LockAppActivity;
import com.tools.bucket.lab.superapplock.activities.MainActivity;
import com.tools.bucket.lab.superapplock.activities.config_activities.AppLockConfigActivity;
import com.tools.bucket.lab.superapplock.fragments.LockConfigTabFragment;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.services.AppLockerService;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Choosing the locked apps on the app lock screen, and the lock's settings there and on the Lock
 * config tab. The screen is tall enough to show every row without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AppLockConfigTest {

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
        PrefsRepository.setValue(PrefsProvider.KEY_APP_LOCK_TYPE, "PIN");
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void userLocksTwoAppsAndUnlocksOneFromTheLauncher() {
        AppTestSupport.grantLockerPermissions();
        // The app's start locks the app itself; the count starts once that save is done.
        until(() -> (boolean) PrefsRepository.getValue(PrefsProvider.KEY_ADDED_THIS_APP_TO_LOCKED_APPS_DATABASE));
        int[] listUpdates = {0};
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listUpdates[0]++;
            }
        }, new IntentFilter(AppLockerService.ACTION_UPDATE_APP_SETTINGS_ITEM_LIST));

        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup().visible();
        RecyclerView tabList = fragment(main.get(), LockConfigTabFragment.class).getView().findViewById(R.id.recycler_view);
        until(() -> row(tabList, string(R.string.app_lock_type)) != null);
        tap(row(tabList, string(R.string.app_lock_type)).findViewById(R.id.general_button_ripple_view));
        main.pause();
        ActivityController<AppLockConfigActivity> config = start(AppLockConfigActivity.class);
        service = runLockerService();
        RecyclerView list = config.get().findViewById(R.id.recycler_view);
        until(() -> row(list, "Alpha") != null && row(list, "Bravo") != null);

        lock(config, "Alpha");
        lock(config, "Bravo");
        tap(row(list, "Alpha"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(hasText(config.get().findViewById(R.id.main_layout), "Alpha is no longer locked"));

        until(() -> listUpdates[0] == 3);
        Map<String, AppSettingsItem> stored = new HashMap<>();
        for (AppSettingsItem item : await(DatabaseRepository.getAll(AppSettingsItem.class))) {
            stored.put(item.getPackageName(), item);
        }
        assertFalse(stored.get("com.example.alpha").isLocked());
        assertTrue(stored.get("com.example.bravo").isLocked());
        assertEquals("Bravo", stored.get("com.example.bravo").getTitle());
        int background = stored.get("com.example.bravo").getBackgroundColor();
        assertTrue(Color.blue(background) > 200 && Color.red(background) == 0 && Color.green(background) == 0);
        assertEquals(Color.WHITE, stored.get("com.example.bravo").getTextColor());

        // Back on the screen and on the tab, as the user returns to them.
        config.pause().resume();
        until(() -> checked(list, "Bravo"));
        assertFalse(checked(list, "Alpha"));
        config.pause();
        main.resume();
        String lockedApps = string(R.string.app_lock_locked_apps) + "\n- Bravo";
        until(() -> description(tabList).endsWith(lockedApps));
    }

    /** Ticks the app's row and plays the locking screen that it opens to its end. */
    private void lock(ActivityController<AppLockConfigActivity> config, String app) {
        RecyclerView list = config.get().findViewById(R.id.recycler_view);
        tap(row(list, app));
        config.pause();
        ActivityController<LockAppActivity> locking = start(LockAppActivity.class);
        assertEquals(app, ((TextView) locking.get().findViewById(R.id.lock_app_title)).getText().toString());
        until(() -> {
            idle(Duration.ofMillis(100));
            return locking.get().isFinishing();
        });
        locking.pause().stop().destroy();
        config.resume();
        until(() -> checked(list, app));
    }

    /**
     * Runs the locker service that the app asked Android to start, and lists it among the running
     * services as Android does, which is how the app tells that it runs.
     */
    private static ServiceController<AppLockerService> runLockerService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppLockerService.class.getName(), intent.getComponent().getClassName());
        ServiceController<AppLockerService> controller = Robolectric.buildService(AppLockerService.class, intent).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = intent.getComponent();
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        return controller;
    }

    private static boolean checked(RecyclerView list, String app) {
        View row = row(list, app);
        return row != null && ((CheckBox) row.findViewById(R.id.item_selectable_app_checkbox)).isChecked();
    }

    private static String description(RecyclerView tabList) {
        View card = row(tabList, string(R.string.app_lock_type));
        return card == null ? "" : ((TextView) card.findViewById(R.id.item_general_description)).getText().toString();
    }

    private static Context context() {
        return AppTestSupport.context();
    }

    private static String string(int id) {
        return context().getString(id);
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible();
    }

    private static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list row whose text views hold a text starting with the given one. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (hasText(child, text)) {
                return child;
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().startsWith(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
