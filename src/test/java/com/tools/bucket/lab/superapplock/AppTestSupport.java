package com.tools.bucket.lab.superapplock;

import static com.tools.bucket.lab.RxAwait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tools.bucket.lab.foreground_app_checker.ForegroundAppChecker;
import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.scheduled_alarms.utils.ScheduledAlarmHelper;
import com.tools.bucket.lab.superapplock.activities.MainActivity;
import com.tools.bucket.lab.superapplock.dialogs.LockerDialog;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.models.LockerType;
import com.tools.bucket.lab.superapplock.services.AppLockerService;
import com.tools.bucket.lab.superapplock.utils.AppLockerUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;
import com.tools.bucket.lab.superapplock.utils.ThreadController;
import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** What the app's tests share: the device state that the jobs need. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Usage access and drawing over other apps, the two that the locker service needs. */
    public static void grantLockerPermissions() {
        Context context = context();
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, context.getApplicationInfo().uid,
                context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Installs a launchable app with a label and a one-colour icon. */
    public static void installApp(String packageName, String activityName, String label, int iconColor) {
        Context context = context();
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.name = label;
        applicationInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        shadowOf(packageManager).installPackage(packageInfo);

        ComponentName component = new ComponentName(packageName, activityName);
        ActivityInfo activityInfo = shadowOf(packageManager).addActivityIfNotPresent(component);
        activityInfo.applicationInfo = applicationInfo;
        activityInfo.nonLocalizedLabel = label;
        shadowOf(packageManager).addOrUpdateActivity(activityInfo);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(component, filter);

        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(iconColor);
        shadowOf(packageManager).setApplicationIcon(packageName, new BitmapDrawable(context.getResources(), icon));
    }

    /** The checker is a process-wide singleton; each test starts it as a new process would. */
    public static void resetForegroundAppChecker() {
        try {
            ForegroundAppChecker.stop();
            for (String name : new String[]{"provider", "lastForegroundApp"}) {
                Field field = ForegroundAppChecker.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            Field listeners = ForegroundAppChecker.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The lock that the locker service asks for, as the setup screens store it. */
    public static void setLock(LockerType type, String solution) {
        PrefsRepository.setValue(PrefsProvider.KEY_APP_LOCK_TYPE, type.toString());
        PrefsRepository.setValue(PrefsProvider.KEY_APP_LOCK_SOLUTION, solution);
    }

    /**
     * Ends a test that may have started the locker service: the service, the foreground app
     * checker and the app's background work.
     */
    public static void endLockerServiceTest(ServiceController<AppLockerService> service) {
        if (service != null) {
            service.destroy();
        }
        resetForegroundAppChecker();
        settle();
    }

    /**
     * A finger down and up on the middle of the view, sent through its window as the screen sends
     * it, so only a view that is shown and hit there gets it. The main looper then runs 10 ms.
     */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        touch(view.getRootView(), MotionEvent.ACTION_DOWN, x, y);
        touch(view.getRootView(), MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** One touch event at window coordinates, given to the window's root view. */
    public static void touch(View root, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Fires the scheduled alarm of this id, as AlarmManager would when its time comes. */
    public static void fireAlarm(int alarmId) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.getScheduledAlarms().stream()
                .filter(alarm -> shadowOf(alarm.operation).getSavedIntent().getIntExtra(ScheduledAlarmHelper.ALARM_ID_KEY, -1) == alarmId)
                .findFirst().get());
    }

    /**
     * Once the app's first start has stored it among the locked apps, the boot receiver starts the
     * locker service; it runs as Android would run it, and the system reports it as running. Destroy
     * it after the test: the support LocalBroadcastManager, with its receivers, outlives the test.
     */
    public static ServiceController<AppLockerService> startLockerServiceAtBoot() {
        Context context = context();
        until(() -> (boolean) PrefsRepository.getValue(PrefsProvider.KEY_ADDED_THIS_APP_TO_LOCKED_APPS_DATABASE));
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return runStartedLockerService();
    }

    /**
     * Runs the locker service that the app asked Android to start, and lists it among the running
     * services as Android does, which is how the app tells that it runs.
     */
    public static ServiceController<AppLockerService> runStartedLockerService() {
        Intent intent = shadowOf((Application) context()).getNextStartedService();
        assertEquals(AppLockerService.class.getName(), intent.getComponent().getClassName());
        ServiceController<AppLockerService> service = Robolectric.buildService(AppLockerService.class, intent).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = intent.getComponent();
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        return service;
    }

    /**
     * Saves the app as the app list saves it, then waits until the running locker service has it,
     * asking through the service's stats broadcast, which carries its list of apps.
     */
    public static AppSettingsItem saveApp(String packageName, String activityName, boolean locked) {
        AppSettingsItem[] saved = new AppSettingsItem[1];
        AppLockerUtils.saveAppSettingsItem(context(), new AppSettingsItem(packageName, activityName, locked), item -> saved[0] = item);
        until(() -> saved[0] != null);
        until(() -> {
            Object[][] list = new Object[1][];
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    list[0] = (Object[]) intent.getSerializableExtra(AppLockerService.KEY_APP_SETTINGS_ITEM_LIST);
                }
            };
            LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context());
            broadcasts.registerReceiver(receiver, new IntentFilter(AppLockerService.ACTION_RECEIVE_STATS_BROADCAST));
            broadcasts.sendBroadcast(new Intent(AppLockerService.ACTION_REQUEST_STATS_BROADCAST));
            shadowOf(Looper.getMainLooper()).idle();
            broadcasts.unregisterReceiver(receiver);
            return list[0] != null && Arrays.asList(list[0]).contains(saved[0]);
        });
        return saved[0];
    }

    /**
     * Taps the main screen's tab at that position and returns its fragment once the pager has
     * scrolled to it. Robolectric draws no frames and the pager's smooth scroll moves only as it is
     * drawn, so the window is drawn once a frame meanwhile.
     */
    public static <T extends Fragment> T openTab(MainActivity main, int position, Class<T> type) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(position));
        ViewPager pager = main.findViewById(R.id.tabs_view_pager);
        View window = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
            return pager.getScrollX() == position * pager.getWidth();
        });
        return fragment(main, type);
    }

    /** The activity's fragment of that type. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Builds the activity that the app asked to start last, from the app's own intent. */
    public static <T extends Activity> ActivityController<T> startedActivity(Class<T> type) {
        Intent intent = shadowOf((Application) context()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible();
    }

    /** The usage event of an activity coming to the front; the checker polls every 50 ms. */
    public static void moveToForeground(String packageName, String className) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usageStatsManager).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(packageName).setClass(className)
                .setTimeStamp(System.currentTimeMillis() - 1)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The row of the list, scrolled into view, one of whose texts starts with the given one. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = at(list, i);
            if (row != null && hasText(row, text)) {
                return row;
            }
        }
        return null;
    }

    /** The row at that position of the list, scrolled into view, or null if it is not laid out. */
    public static View at(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder != null ? holder.itemView : null;
    }

    /** Whether the view or one inside it is a text view whose text starts with the given one. */
    public static boolean hasText(View view, String text) {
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

    /** Whether the service's lock screen is showing. */
    public static boolean lockShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof LockerDialog && dialog.isShowing();
    }

    public static Dialog shownLock() {
        assertTrue(lockShown());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the digits on the lock screen's PIN pad. */
    public static void enterPin(Dialog lock, int... digits) {
        for (int digit : digits) {
            tap(lock.findViewById(lock.getContext().getResources().getIdentifier(
                    "pin_locker_button_" + digit, "id", lock.getContext().getPackageName())));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Lets a test's background work end within the test: the worker pool's queued tasks, then
     * what they and the io threads hand to the main looper. A result that landed after the test
     * would draw the old screen while Robolectric sets up the next test. The clock moves on while
     * it waits, so that frames run even where a test paused the Choreographer: a pending layout
     * holds the main looper's other messages back until its frame.
     */
    public static void settle() {
        boolean[] done = {false};
        ThreadController.mainPool.addTask(marker(done));
        long deadline = System.nanoTime() + 10_000_000_000L;
        for (int quietRounds = 0; quietRounds < 10; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (done[0]) {
                quietRounds++;
            } else if (System.nanoTime() > deadline) {
                throw new AssertionError("the worker pool did not finish");
            }
        }
    }

    /** Waits until the app's worker pool has run every task queued so far. */
    public static void awaitWorkerPool() {
        boolean[] done = {false};
        ThreadController.mainPool.addTask(marker(done));
        until(() -> done[0]);
    }

    /** A task that only marks, once it has finished, that the tasks queued before it have. */
    private static WorkerThread.Task marker(final boolean[] done) {
        return new WorkerThread.Task() {
            @Override
            public void execute() {
            }

            @Override
            public void onFinished() {
                done[0] = true;
            }
        };
    }
}
