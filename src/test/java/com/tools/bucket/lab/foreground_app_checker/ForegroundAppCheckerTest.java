/*
 * Checks how ForegroundAppChecker reports foreground changes, using Robolectric's usage stats
 * shadow as the source of events. moveToForeground adds a MOVE_TO_FOREGROUND event and advances
 * the main looper 200 ms, which covers several checks at the 50 ms interval that setUp sets. Every
 * test starts from a checker reset through AppTestSupport, with the same listener added twice, and
 * tearDown stops it.
 */
package com.tools.bucket.lab.foreground_app_checker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;

import com.tools.bucket.lab.foreground_app_checker.listeners.ForegroundAppChangedListener;
import com.tools.bucket.lab.foreground_app_checker.models.App;
import com.tools.bucket.lab.superapplock.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForegroundAppCheckerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<App> reported = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    /**
     * Records each reported app together with the thread it arrived on, so the tests can count the
     * reports and check where they were delivered.
     */
    private final ForegroundAppChangedListener listener = app -> {
        reported.add(app);
        threads.add(Thread.currentThread());
    };

    @Before
    public void setUp() {
        AppTestSupport.resetForegroundAppChecker();
        ForegroundAppChecker.addListener(listener);
        // The listener is added a second time; the tests still expect one report per change, so
        // this duplicate must not double the calls.
        ForegroundAppChecker.addListener(listener);
        ForegroundAppChecker.start(context);
        // Set after start; 50 ms lets the 200 ms idle in moveToForeground span about four checks.
        ForegroundAppChecker.setCheckTime(50);
    }

    @After
    public void tearDown() {
        ForegroundAppChecker.stop();
    }

    private void moveToForeground(String packageName, String className) {
        ShadowUsageStatsManager usageStats = shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE));
        usageStats.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(packageName).setClass(className)
                .setTimeStamp(System.currentTimeMillis() - 1)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void changesAreReportedOnceOnTheMainThread() {
        moveToForeground("com.example.mail", "com.example.mail.Inbox");
        // The same app and class a second time is no change, so it must not be reported again:
        // three moves, two reports.
        moveToForeground("com.example.mail", "com.example.mail.Inbox");
        moveToForeground("com.example.maps", "com.example.maps.Map");

        assertEquals(2, reported.size());
        assertEquals(new App("com.example.mail", "com.example.mail.Inbox"), reported.get(0));
        assertEquals(new App("com.example.maps", "com.example.maps.Map"), reported.get(1));
        // Reports must reach the listener on the main looper's thread.
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
    }

    @Test
    public void stopPausesAndStartReportsTheCurrentAppAgain() {
        moveToForeground("com.example.mail", "com.example.mail.Inbox");
        ForegroundAppChecker.stop();
        // Restarting is expected to report the current app once more, giving a second report equal
        // to the first, while the repeated start adds nothing.
        ForegroundAppChecker.start(context);
        ForegroundAppChecker.start(context);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, reported.size());
        assertEquals(reported.get(0), reported.get(1));

        ForegroundAppChecker.stop();
        // While stopped, the move to maps must go unreported and the count stays at 2.
        moveToForeground("com.example.maps", "com.example.maps.Map");
        assertEquals(2, reported.size());

        ForegroundAppChecker.start(context);
        // After the next start the newest report must be maps, the app that came forward during
        // the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("com.example.maps", reported.get(reported.size() - 1).getPackageName());
    }
}
