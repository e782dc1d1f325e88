/*
 * Drives the app end to end under Robolectric to check the Stats tab's four cards: unlocks, most
 * unlocked apps, unlock speed, and pictures and videos. The first test starts the locker service
 * and unlocks locked apps through the PIN lock screen with unlock(). It then fills the vault
 * folder, launches MainActivity from its launch intent and reads each card's text through card(),
 * text() and row(). The second test opens the tab with nothing recorded and expects every card to
 * show its title and the empty description. setUp sets the PIN that unlock() enters, and tearDown
 * empties the vault so its files do not reach the next test's media count.
 */
package com.tools.bucket.lab.superapplock.fragments;

import static com.tools.bucket.lab.RxAwait.until;
import static com.tools.bucket.lab.superapplock.AppTestSupport.moveToForeground;
import static com.tools.bucket.lab.superapplock.AppTestSupport.saveApp;
import static com.tools.bucket.lab.superapplock.AppTestSupport.enterPin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.AppTestSupport;
import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.activities.MainActivity;
import com.tools.bucket.lab.superapplock.dialogs.LockerDialog;
import com.tools.bucket.lab.superapplock.models.LockerType;
import com.tools.bucket.lab.superapplock.services.AppLockerService;
import com.tools.bucket.lab.superapplock.utils.PictureUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;
import com.tools.bucket.lab.superapplock.utils.ViewUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.DecimalFormat;

/**
 * The Stats tab as the user opens it from the launcher: it shows what the locker service counted
 * at the lock screen, the most unlocked apps and the vault's pictures and videos.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsTabFragmentTest {
    private static final String MAIL = "com.example.mail";
    private static final String MAIL_INBOX = "com.example.mail.Inbox";
    private static final String MAPS = "com.example.maps";
    private static final String MAPS_MAP = "com.example.maps.Map";
    /**
     * After each unlock the launcher is moved to front, so the next move to a locked app is a
     * return from outside it.
     */
    private static final String HOME = "com.android.launcher3";
    private static final String HOME_LAUNCHER = "com.android.launcher3.Launcher";

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Set only by the test that starts the locker service; it stays null in the empty-cards test
     * and is handed to endLockerServiceTest either way.
     */
    private ServiceController<AppLockerService> service;

    @Before
    public void setUp() {
        AppTestSupport.resetForegroundAppChecker();
        AppTestSupport.grantLockerPermissions();
        // The PIN is stored as dash-separated digits, which unlock() enters as 1, 2, 3, 4.
        AppTestSupport.setLock(LockerType.PIN, "1-2-3-4");
    }

    @After
    public void tearDown() {
        File[] vaulted = new File(PictureUtils.VAULT_PATH).listFiles();
        // listFiles returns null when the vault folder does not exist, and the empty array covers
        // that case.
        for (File file : vaulted != null ? vaulted : new File[0]) {
            file.delete();
        }
        AppTestSupport.endLockerServiceTest(service);
    }

    @Test
    public void statsTabShowsTheUnlocksTheServiceCounted() throws Exception {
        AppTestSupport.installApp(MAIL, MAIL_INBOX, "Mail", Color.BLUE);
        AppTestSupport.installApp(MAPS, MAPS_MAP, "Maps", Color.GREEN);
        // An auto-lock time of zero makes each return to a locked app show the lock again, which
        // unlock() asserts for the second Maps unlock.
        PrefsRepository.setValue(PrefsProvider.KEY_APP_LOCK_AUTO_LOCK, 0L);
        service = AppTestSupport.startLockerServiceAtBoot();
        saveApp(MAIL, MAIL_INBOX, true);
        saveApp(MAPS, MAPS_MAP, true);

        // Maps is unlocked twice, the first time slowly after a wrong PIN, Mail once.
        unlock(MAPS, MAPS_MAP, 1, 2, 3, 5);
        unlock(MAPS, MAPS_MAP);
        unlock(MAIL, MAIL_INBOX);

        // Two pictures and a video in the vault, which once held five.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File vault = new File(PictureUtils.VAULT_PATH);
        vault.mkdirs();
        // Three media files are expected to count as protected but not the .nomedia marker, so the
        // card shows 3 rather than 4.
        for (String name : new String[]{"a.jpg", "b.png", "c.mp4", ".nomedia"}) {
            new File(vault, name).createNewFile();
        }
        // The record is set above the current count, so the card is expected to show the stored 5
        // rather than the 3 files present.
        PrefsRepository.setValue(PrefsProvider.KEY_RECORD_VAULTED_MEDIA_COUNT, 5L);

        ActivityController<MainActivity> main = launch();
        RecyclerView stats = statsList(main);
        // The adapter fills its four cards asynchronously, so the test waits for all four before
        // reading any of them.
        until(() -> stats.getAdapter().getItemCount() == 4);
        View unlocks = card(stats, 0);
        // Three successful unlocks and one failed unlock give 4 attempts and a ratio of 3 / 4 =
        // 75%.
        assertEquals("3", text(unlocks, R.id.successful_unlocks));
        assertEquals("1", text(unlocks, R.id.failed_unlocks));
        assertEquals("4", text(unlocks, R.id.total_attempts));
        assertEquals("75%", text(unlocks, R.id.success_ratio));

        View mostUnlocked = card(stats, 1);
        // The ranking is filled after the card appears, so the test waits for the second row;
        // Maps, with two unlocks, ranks above Mail, with one.
        until(() -> "Mail".equals(rankText(mostUnlocked, 1, R.id.app_name)));
        assertEquals("Maps", rankText(mostUnlocked, 0, R.id.app_name));
        // The count text ends with a space, and the comparison matches it exactly.
        assertEquals("2 ", rankText(mostUnlocked, 0, R.id.most_unlocks));
        assertEquals("1 ", rankText(mostUnlocked, 1, R.id.most_unlocks));
        // Only two apps were unlocked, so the third ranking row is hidden.
        assertEquals(View.GONE, row(mostUnlocked, 2).getVisibility());

        // The speeds are the ones the service saves.
        saveStats();
        // The speed card is read after saveStats, so the prefs it is compared with hold the
        // durations the service saved; seconds() formats them the way the card is expected to.
        View speed = card(stats, 2);
        assertEquals(seconds(PrefsProvider.KEY_FASTEST_UNLOCK_DURATION), text(speed, R.id.fastest));
        assertEquals(seconds(PrefsProvider.KEY_SLOWEST_UNLOCK_DURATION), text(speed, R.id.slowest));
        assertEquals(seconds(PrefsProvider.KEY_AVERAGE_UNLOCK_DURATION), text(speed, R.id.average));
        // The first Maps unlock waited after the wrong PIN, so the slowest duration is expected to
        // exceed the fastest.
        assertTrue((long) PrefsRepository.getValue(PrefsProvider.KEY_FASTEST_UNLOCK_DURATION)
                < (long) PrefsRepository.getValue(PrefsProvider.KEY_SLOWEST_UNLOCK_DURATION));

        View media = card(stats, 3);
        assertEquals("3", text(media, R.id.protected_media));
        assertEquals("5", text(media, R.id.protected_media_record));
        assertEquals("0", text(media, R.id.unprotected_media));

        // Back in the app after Mail was unlocked once more, the tab shows the new count.
        main.pause();
        unlock(MAIL, MAIL_INBOX);
        // Resuming and regaining window focus are the events after which the tab is expected to
        // show Mail's new unlock, and until allows for that update arriving later.
        main.resume().windowFocusChanged(true);
        until(() -> "4".equals(text(card(stats, 0), R.id.successful_unlocks)));
    }

    /** Before any unlock, with the service not running and no access to the pictures. */
    @Test
    public void statsTabShowsEmptyCardsBeforeAnyUnlock() {
        // Waits until the app's first start has added the app itself to the locked apps before the
        // activity is launched.
        until(() -> (boolean) PrefsRepository.getValue(PrefsProvider.KEY_ADDED_THIS_APP_TO_LOCKED_APPS_DATABASE));
        RecyclerView stats = statsList(launch());
        until(() -> stats.getAdapter().getItemCount() == 4);
        // The cards come in this order, unlocks, most unlocked, speed, then pictures and videos,
        // at positions 0 to 3.
        int[] titles = {R.string.item_stats_unlocks_title, R.string.item_stats_most_unlocked_title,
                R.string.item_stats_unlock_speed_title, R.string.item_stats_pictures_and_videos_title};
        for (int i = 0; i < titles.length; i++) {
            View card = card(stats, i);
            assertEquals(context.getString(titles[i]), text(card, R.id.title));
            assertEquals(context.getString(R.string.item_stats_empty_description), text(card, R.id.description));
        }
    }

    /**
     * Opens a locked app, checks that a LockerDialog is showing, optionally enters a wrong PIN,
     * then the right one, and goes back home. A wrong PIN adds one failed unlock, and the 50 ms
     * sleep makes that unlock slower than the others.
     */
    private void unlock(String packageName, String className, int... wrongPin) throws InterruptedException {
        moveToForeground(packageName, className);
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock instanceof LockerDialog && lock.isShowing());
        if (wrongPin.length > 0) {
            enterPin(lock, wrongPin);
            Thread.sleep(50);
        }
        enterPin(lock, 1, 2, 3, 4);
        // A closed dialog confirms that the right PIN was accepted.
        assertFalse(lock.isShowing());
        moveToForeground(HOME, HOME_LAUNCHER);
    }


    private ActivityController<MainActivity> launch() {
        // Uses the package's launch intent so the activity starts the way it does from the
        // launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().visible();
    }

    private static RecyclerView statsList(ActivityController<MainActivity> main) {
        // Opens the tab at position 3 as StatsTabFragment and returns the RecyclerView inside its
        // view.
        return AppTestSupport.openTab(main.get(), 3, StatsTabFragment.class).getView().findViewById(R.id.recycler_view);
    }

    /** The card at that place in the list, scrolled into view. */
    private static View card(RecyclerView list, int position) {
        // Scrolling and then draining the main looper lets the RecyclerView lay out the holder,
        // because a position outside the laid-out range has no view holder to find.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String seconds(String key) {
        // The stored duration is divided by 1000 and printed with four decimals, so for example
        // 1234 becomes "1.2340".
        return new DecimalFormat("0.0000").format((long) PrefsRepository.getValue(key) / 1000f);
    }

    /** Asks the service to save its stats, as the hourly alarm does, and waits until it has. */
    private void saveStats() {
        // A one-element array lets the anonymous receiver set a flag that the until lambda can
        // read.
        boolean[] saved = new boolean[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                saved[0] = true;
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        // The receiver is registered before the request is sent, so a reply sent at once is not
        // missed.
        broadcasts.registerReceiver(receiver, new IntentFilter(AppLockerService.ACTION_STATS_SAVED));
        broadcasts.sendBroadcast(new Intent(AppLockerService.ACTION_SAVE_STATS));
        until(() -> saved[0]);
        broadcasts.unregisterReceiver(receiver);
    }

    private static View row(View card, int rank) {
        // Ranking rows share one tag and are returned in layout order, so rank indexes into that
        // list.
        return ViewUtils.findViewsWithTag((ViewGroup) card, card.getContext().getString(R.string.tag_most_unlocked_view)).get(rank);
    }

    private static String rankText(View card, int rank, int id) {
        return text(row(card, rank), id);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
