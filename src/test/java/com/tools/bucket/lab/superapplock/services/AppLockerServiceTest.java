/*
 * Exercises AppLockerService the way the system runs it: started through the boot path and told
 * the foreground app by moveToForeground(), it shows a LockerDialog over locked apps. Each test
 * saves apps as locked or not with saveApp(), moves apps to front, and checks the lock with
 * shownLock() and lockShown(). PIN and pattern entry go through enterPin() and drawPattern(). The
 * auto-lock pref decides when an unlocked app locks again, and the tests cover both a timed delay
 * and screen off. Stats reach prefs only after the save-stats alarm, so saveStatsByAlarm() fires
 * it and waits for the service's reply before any count is read.
 */
package com.tools.bucket.lab.superapplock.services;

import static com.tools.bucket.lab.RxAwait.await;
import static com.tools.bucket.lab.RxAwait.until;
import static com.tools.bucket.lab.superapplock.AppTestSupport.moveToForeground;
import static com.tools.bucket.lab.superapplock.AppTestSupport.saveApp;
import static com.tools.bucket.lab.superapplock.AppTestSupport.shownLock;
import static com.tools.bucket.lab.superapplock.AppTestSupport.lockShown;
import static com.tools.bucket.lab.superapplock.AppTestSupport.enterPin;
import static com.tools.bucket.lab.superapplock.AppTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tools.bucket.lab.database_repository.DatabaseRepository;
import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.AppTestSupport;
import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.activities.MainActivity;
import com.tools.bucket.lab.superapplock.custom_views.locker.pattern_lock.PatternLockView;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.models.LockerType;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

/**
 * The locker service as the system runs it: started by the boot receiver, told the app in front
 * by the usage events, it shows the lock screen over a locked app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockerServiceTest {
    private static final String MAIL = "com.example.mail";
    private static final String MAIL_INBOX = "com.example.mail.Inbox";
    private static final String MAPS = "com.example.maps";
    private static final String MAPS_MAP = "com.example.maps.Map";
    /** The home screen has no launcher entry, so the service does not count it as an app. */
    private static final String HOME = "com.android.launcher3";
    private static final String HOME_LAUNCHER = "com.android.launcher3.Launcher";

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Set by each test that starts the service, nulled after an explicit destroy, and passed to
     * endLockerServiceTest in tearDown.
     */
    private ServiceController<AppLockerService> service;

    @Before
    public void setUp() {
        AppTestSupport.resetForegroundAppChecker();
        AppTestSupport.grantLockerPermissions();
        AppTestSupport.installApp(MAIL, MAIL_INBOX, "Mail", Color.BLUE);
        AppTestSupport.installApp(MAPS, MAPS_MAP, "Maps", Color.GREEN);
        // Every test enters this PIN as 1, 2, 3, 4, except the pattern test, which replaces it.
        AppTestSupport.setLock(LockerType.PIN, "1-2-3-4");
    }

    @After
    public void tearDown() {
        AppTestSupport.endLockerServiceTest(service);
    }

    @Test
    public void lockedAppIsLockedUntilTheRightPinIsEntered() throws PendingIntent.CanceledException {
        // The fifth unlock asks for a rating.
        PrefsRepository.setValue(PrefsProvider.KEY_UNLOCKS_FOR_CURRENT_NOTIFICATION, 4);
        service = AppTestSupport.startLockerServiceAtBoot();
        // The service is expected to run in the foreground with its notification posted.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        int mailColor = saveApp(MAIL, MAIL_INBOX, true).getBackgroundColor();
        // Mail was installed with a blue icon, so the saved background colour is expected to have
        // a blue channel within 8 of 255.
        assertEquals(0xFF, Color.blue(mailColor), 8);

        moveToForeground(MAIL, MAIL_INBOX);
        Dialog lock = shownLock();
        assertEquals("Mail", ((TextView) lock.findViewById(R.id.activity_title)).getText().toString());
        // The icon is set later than the title, hence the wait.
        until(() -> ((ImageView) lock.findViewById(R.id.activity_icon)).getDrawable() != null);
        // The lock's background uses the colour saved with the app.
        assertEquals(mailColor, ((ColorDrawable) lock.findViewById(R.id.content_view).getBackground()).getColor());

        enterPin(lock, 1, 2, 3, 5);
        // A wrong PIN leaves the lock up and counts as one failed unlock.
        assertTrue(lock.isShowing());
        enterPin(lock, 1, 2, 3, 4);
        assertFalse(lock.isShowing());
        // Unlocking starts no activity, so the app underneath stays in front.
        assertNull(shadowOf(context).getNextStartedActivity());

        // Its tap opens the store page from the service.
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification read back by its id is the rating request from the fifth unlock. Its
        // content intent is sent, and the main looper is idled so the started activity can be
        // read.
        shadowOf(notifications).getNotification(1111).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(context).getNextStartedActivity();
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
        // An activity started outside an activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        saveStatsByAlarm();
        assertEquals(1L, (long) PrefsRepository.getValue(PrefsProvider.KEY_SUCCESSFUL_UNLOCKS_COUNT));
        assertEquals(1L, (long) PrefsRepository.getValue(PrefsProvider.KEY_FAILED_UNLOCKS_COUNT));
        long fastest = PrefsRepository.getValue(PrefsProvider.KEY_FASTEST_UNLOCK_DURATION);
        assertTrue(fastest >= 0 && fastest < 60_000);
        // With a single successful unlock the average is that unlock's duration, the same as the
        // fastest.
        assertEquals(fastest, (long) PrefsRepository.getValue(PrefsProvider.KEY_AVERAGE_UNLOCK_DURATION));
        AppSettingsItem stored = await(DatabaseRepository.getAll(AppSettingsItem.class)).stream()
                .filter(item -> item.getPackageName().equals(MAIL)).findFirst().get();
        // The unlock also raised Mail's stored lock count to 1.
        assertEquals(1, stored.getLockCount());
    }

    @Test
    public void unlockedAppStaysOpenUntilTheAutoLockTimeHasPassed() throws InterruptedException {
        // Sets an auto-lock time of 1, which the 1100 ms sleep below outlasts.
        PrefsRepository.setValue(PrefsProvider.KEY_APP_LOCK_AUTO_LOCK, 1L);
        service = AppTestSupport.startLockerServiceAtBoot();
        saveApp(MAIL, MAIL_INBOX, true);

        // Going home from the lock closes it, without sending the user home a second time.
        moveToForeground(MAIL, MAIL_INBOX);
        Dialog lock = shownLock();
        moveToForeground(HOME, HOME_LAUNCHER);
        // Going home from the lock closes it.
        assertFalse(lock.isShowing());
        assertNull(shadowOf(context).getNextStartedActivity());
        // Back in Mail the lock shows again, because it was closed unanswered, and the right PIN
        // now opens it.
        moveToForeground(MAIL, MAIL_INBOX);
        enterPin(shownLock(), 1, 2, 3, 4);

        moveToForeground(HOME, HOME_LAUNCHER);
        moveToForeground(MAIL, MAIL_INBOX);
        // Within the auto-lock time, a return from home to Mail shows no lock.
        assertFalse(lockShown());
        moveToForeground(MAPS, MAPS_MAP);
        // Maps was never saved as locked.
        assertFalse(lockShown());

        // Sleeping past the auto-lock time makes the next return to Mail show the lock.
        Thread.sleep(1100);
        moveToForeground(HOME, HOME_LAUNCHER);
        moveToForeground(MAIL, MAIL_INBOX);
        shownLock();
    }

    @Test
    public void afterScreenLockTheAppIsLockedAgainOnceTheScreenWasOff() {
        // In screen-off mode an unlocked app stays open, with no time limit, until the screen goes
        // off.
        PrefsRepository.setValue(PrefsProvider.KEY_APP_LOCK_AUTO_LOCK, PrefsProvider.VALUE_APP_LOCK_AUTO_LOCK_SCREEN_OFF);
        service = AppTestSupport.startLockerServiceAtBoot();
        saveApp(MAIL, MAIL_INBOX, true);

        // Leaving the lock unanswered does not open the app.
        moveToForeground(MAIL, MAIL_INBOX);
        shownLock();
        moveToForeground(HOME, HOME_LAUNCHER);
        moveToForeground(MAIL, MAIL_INBOX);
        enterPin(shownLock(), 1, 2, 3, 4);
        moveToForeground(HOME, HOME_LAUNCHER);
        moveToForeground(MAIL, MAIL_INBOX);
        assertFalse(lockShown());

        // Screen off alone shows no lock; the 200 ms idle lets the receiver run.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(lockShown());
        // Turning the screen back on with Mail still in front shows the lock over it.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shownLock();
    }

    @Test
    public void onlyLockedAppsAreLocked() {
        service = AppTestSupport.startLockerServiceAtBoot();
        // Maps is saved with its locked flag set to false.
        saveApp(MAPS, MAPS_MAP, false);

        moveToForeground(MAPS, MAPS_MAP);
        assertFalse(lockShown());
        // The app locked itself at its first start.
        moveToForeground(context.getPackageName(), MainActivity.class.getName());
        shownLock();
    }

    @Test
    public void aStoppedServiceLocksNoMore() {
        service = AppTestSupport.startLockerServiceAtBoot();
        saveApp(MAIL, MAIL_INBOX, true);
        // Once destroyed, the service must not lock Mail when it comes to front. The field is
        // nulled so that tearDown is not given the destroyed controller.
        service.destroy();
        service = null;
        moveToForeground(MAIL, MAIL_INBOX);
        assertFalse(lockShown());
    }

    /** The window gains focus again, e.g. once the notification shade is closed over it. */
    @Test
    public void fingerprintRowTakesItsRoomOnceThoughTheLockGainsFocusAgain() {
        // Hardware, an enrolled finger, a secure device and the app's fingerprint pref are all set
        // before the lock opens.
        ShadowFingerprintManager fingerprints = Shadow.extract(context.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setHasEnrolledFingerprints(true);
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        PrefsRepository.setValue(PrefsProvider.KEY_FINGERPRINT_ENABLED, true);
        service = AppTestSupport.startLockerServiceAtBoot();
        saveApp(MAIL, MAIL_INBOX, true);
        moveToForeground(MAIL, MAIL_INBOX);
        Dialog lock = shownLock();
        View locker = lock.findViewById(R.id.locker_container);
        // The first focus change shows the fingerprint row and sets the locker's layout weight,
        // which is recorded here.
        lock.onWindowFocusChanged(true);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.fingerprint).getVisibility());
        float weight = ((LinearLayout.LayoutParams) locker.getLayoutParams()).weight;
        // A second focus change is expected to leave that weight unchanged.
        lock.onWindowFocusChanged(true);
        assertEquals(weight, ((LinearLayout.LayoutParams) locker.getLayoutParams()).weight, 0f);
    }

    /** On a phone-sized screen: the 280dp pattern does not fit Robolectric's default 320x470dp. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void patternLockOpensOnlyForTheRightPattern() {
        // Dots are numbered row by row, so 0-3-6-7-8 runs down the left column and along the
        // bottom row, while 0-1-2-5-8 is a wrong path.
        AppTestSupport.setLock(LockerType.PATTERN, "0-3-6-7-8");
        service = AppTestSupport.startLockerServiceAtBoot();
        saveApp(MAIL, MAIL_INBOX, true);

        moveToForeground(MAIL, MAIL_INBOX);
        Dialog lock = shownLock();
        drawPattern(lock, 0, 1, 2, 5, 8);
        assertTrue(lock.isShowing());
        drawPattern(lock, 0, 3, 6, 7, 8);
        assertFalse(lock.isShowing());

        saveStatsByAlarm();
        assertEquals(1L, (long) PrefsRepository.getValue(PrefsProvider.KEY_SUCCESSFUL_UNLOCKS_COUNT));
        // The wrong pattern counts as the one failed unlock, as a wrong PIN does.
        assertEquals(1L, (long) PrefsRepository.getValue(PrefsProvider.KEY_FAILED_UNLOCKS_COUNT));
    }

    /**
     * A finger drawn through the dots of the 3 x 3 grid, numbered row by row from 0. In the square
     * view the dots sit one selected-dot radius (13dp) in from the edges, half the rest apart.
     */
    private static void drawPattern(Dialog lock, int... dots) {
        // Touches go to the decor view in window coordinates, so the pattern view's position in
        // the window is added to each point.
        View root = lock.getWindow().getDecorView();
        View pattern = find(root, PatternLockView.class);
        int[] at = new int[2];
        pattern.getLocationInWindow(at);
        // With width W, step = (W - 2 * inset) / 2 spaces the three columns. For example, dot 5
        // has column 5 % 3 = 2 and row 5 / 3 = 1, so it is touched at inset + 2 * step across and
        // inset + step down.
        float inset = 13 * pattern.getResources().getDisplayMetrics().density;
        float step = (pattern.getWidth() - 2 * inset) / 2;
        // The loop runs once more than there are dots: DOWN at the first dot, MOVE through the
        // following ones, and a last UP at the final dot, where Math.min clamps the index. Five
        // dots give DOWN, four MOVEs, then UP.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < dots.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            touch(root, action, at[0] + inset + step * (dot % 3), at[1] + inset + step * (dot / 3));
        }
        // Idling 200 ms lets the pattern's result be handled before the caller checks the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static View find(View view, Class<?> type) {
        // A depth-first search that returns the first view of the given type in child order, or
        // null when the tree has none.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Fires the hourly alarm that asks the service to save its stats, and waits until it has. */
    private void saveStatsByAlarm() {
        // A one-element array lets the receiver set a flag that the until lambda can read.
        boolean[] saved = new boolean[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                saved[0] = true;
            }
        };
        // The receiver is registered before the alarm fires, so the service's reply cannot be
        // missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(AppLockerService.ACTION_STATS_SAVED));
        AppTestSupport.fireAlarm(2);
        until(() -> saved[0]);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
