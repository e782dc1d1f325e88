/*
 * Robolectric tests that drive the app's screens and its locker service the way a user would, and
 * check what ends up in the database, in prefs and on screen. setUp installs three launcher apps,
 * and tearDown ends any locker service a test started through the shared `service` field. Some
 * tests build profiles through the Guests tab and its edit screen; others store one directly with
 * `save` and then open it from the tab or from the locker's notification. Lists fill in
 * asynchronously, so the helpers poll with `until` until a row, a field or an app button appears,
 * and `idle` moves the paused main looper on by a set time.
 */
package com.tools.bucket.lab.superapplock;

import static com.tools.bucket.lab.RxAwait.await;
import static com.tools.bucket.lab.RxAwait.until;
import static com.tools.bucket.lab.superapplock.AppTestSupport.at;
import static com.tools.bucket.lab.superapplock.AppTestSupport.hasText;
import static com.tools.bucket.lab.superapplock.AppTestSupport.moveToForeground;
import static com.tools.bucket.lab.superapplock.AppTestSupport.row;
import static com.tools.bucket.lab.superapplock.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.bucket.lab.database_repository.DatabaseRepository;
import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.activities.EditGuestProfileActivity;
import com.tools.bucket.lab.superapplock.activities.GuestsActivity;
import com.tools.bucket.lab.superapplock.activities.MainActivity;
import com.tools.bucket.lab.superapplock.activities.config_activities.AppLockConfigActivity;
import com.tools.bucket.lab.superapplock.dialogs.GuestDialog;
import com.tools.bucket.lab.superapplock.dialogs.LockerDialog;
import com.tools.bucket.lab.superapplock.fragments.GuestsTabFragment;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.models.LockerType;
import com.tools.bucket.lab.superapplock.models.guests.GuestsProfileItem;
import com.tools.bucket.lab.superapplock.services.AppLockerService;
import com.tools.bucket.lab.superapplock.utils.AppLockerUtils;
import com.tools.bucket.lab.superapplock.utils.AppUtils;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Guest profiles: made and changed on the Guests tab, opened from the tab or the locker's
 * notification, and kept by the locker service until the guest leaves through the lock.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestProfilesTest {
    /**
     * Package and launch-activity names for the apps installed in setUp; News is never put in a
     * profile, so it serves as the app outside every profile.
     */
    private static final String MAIL = "com.example.mail";
    private static final String MAIL_INBOX = "com.example.mail.Inbox";
    private static final String MAPS = "com.example.maps";
    private static final String MAPS_MAP = "com.example.maps.Map";
    private static final String NEWS = "com.example.news";
    private static final String NEWS_MAIN = "com.example.news.Main";

    /**
     * The Robolectric application, used to resolve strings, send local broadcasts and read which
     * activities were started.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Only assigned by the test that starts the locker; the other tests leave it null, and
     * tearDown passes it to endLockerServiceTest either way.
     */
    private ServiceController<AppLockerService> service;

    @Before
    public void setUp() {
        // Clears the foreground-app checker that AppTestSupport keeps across tests, so each test
        // starts with no app in front.
        AppTestSupport.resetForegroundAppChecker();
        AppTestSupport.installApp(MAIL, MAIL_INBOX, "Mail", Color.BLUE);
        AppTestSupport.installApp(MAPS, MAPS_MAP, "Maps", Color.GREEN);
        AppTestSupport.installApp(NEWS, NEWS_MAIN, "News", Color.RED);
    }

    @After
    public void tearDown() {
        AppTestSupport.endLockerServiceTest(service);
    }

    @Test
    public void userCreatesAProfileAndFindsItOnTheGuestsTab() {
        ActivityController<MainActivity> main = openMain();
        RecyclerView tab = guestsTab(main);
        // A fresh install already stores one profile under the numbered unnamed title, so its row
        // appearing shows that the tab's list has loaded.
        until(() -> row(tab, unnamed(1)) != null);
        tap(main.get().findViewById(R.id.add_guest_profile_button_ripple));

        EditGuestProfileActivity edit = AppTestSupport.startedActivity(EditGuestProfileActivity.class).get();
        RecyclerView list = edit.findViewById(R.id.recycler_view);
        nameField(list).setText("Kids");
        tap(app(list, "Mail"));
        // Opens the colour picker from the button on the row titled with the colour string.
        tap(row(list, string(R.string.item_guests_edit_color_title)).findViewById(R.id.general_button_ripple_view));
        Dialog colors = ShadowDialog.getLatestDialog();
        RecyclerView swatches = colors.findViewById(R.id.select_dialog_recycler_view);
        // The sixth swatch, at index 5, is the one asserted below to be colorApple.
        tap(swatches.getChildAt(5));
        tap(colors.findViewById(R.id.select_dialog_positive_button));
        // A colour chosen after the name and an app keeps both.
        assertEquals("Kids", nameField(list).getText().toString());
        assertTrue(selected(app(list, "Mail")));
        tap(app(list, "Maps"));
        idle(300);
        tap(edit.findViewById(R.id.save_button_ripple));
        // Saving finishes the edit screen, so polling isFinishing waits for the save to complete
        // before the database is read.
        until(edit::isFinishing);

        GuestsProfileItem kids = profile("Kids");
        // Swatch 5 has become colorApple; the profile holds exactly Mail and Maps, and News was
        // never tapped.
        assertEquals(ContextCompat.getColor(context, R.color.colorApple), kids.getColor());
        assertEquals(2, kids.getAppSettingsItems().size());
        assertTrue(packages(kids).contains(MAIL) && packages(kids).contains(MAPS));

        // Pausing and resuming makes the tab load its profiles again, so the newly saved one shows
        // up.
        main.pause().resume();
        until(() -> row(tab, "Kids") != null);
        // The apps row sits one adapter position below the profile's title row and shows one icon
        // for each app, two here.
        View apps = at(tab, tab.getChildAdapterPosition(row(tab, "Kids")) + 1);
        until(() -> shownIcons(apps) == 2);
    }

    @Test
    public void customizingChangesTheSameProfileAndAnEmptyNameIsNumbered() {
        // Stored directly, the way the edit screen would store it, with Mail and Maps chosen.
        GuestsProfileItem kids = save(new GuestsProfileItem("Kids", Color.RED, apps(MAIL, MAPS), System.currentTimeMillis()));
        ActivityController<MainActivity> main = openMain();
        RecyclerView tab = guestsTab(main);
        until(() -> row(tab, "Kids") != null);

        // Without the locker running, opening a profile sends the user to set up the lock.
        tap(buttonsOf(tab, "Kids").findViewById(R.id.general_button_ripple_view));
        AppTestSupport.startedActivity(AppLockConfigActivity.class).get();

        // The secondary button under a profile is customize; the general button opens the profile.
        tap(buttonsOf(tab, "Kids").findViewById(R.id.secondary_button_ripple_view));
        EditGuestProfileActivity edit = AppTestSupport.startedActivity(EditGuestProfileActivity.class).get();
        RecyclerView list = edit.findViewById(R.id.recycler_view);
        TextView name = nameField(list);
        assertEquals("Kids", name.getText().toString());
        assertTrue(selected(app(list, "Mail")) && selected(app(list, "Maps")) && !selected(app(list, "News")));
        // An emptied name is saved as the unnamed title; it gets the number 2 because the
        // preinstalled profile already holds 1.
        name.setText("");
        // Maps was selected, so this tap deselects it and leaves only Mail.
        tap(app(list, "Maps"));
        idle(300);
        tap(edit.findViewById(R.id.save_button_ripple));
        until(edit::isFinishing);

        List<GuestsProfileItem> profiles = await(DatabaseRepository.getAll(GuestsProfileItem.class));
        // Still two profiles, the preinstalled one and Kids, which has been changed in place
        // rather than added again: it keeps the same id.
        assertEquals(2, profiles.size());
        GuestsProfileItem changed = profile(unnamed(2));
        assertEquals(kids.getId(), changed.getId());
        assertEquals(1, changed.getAppSettingsItems().size());
        assertEquals(MAIL, changed.getAppSettingsItems().get(0).getPackageName());
    }

    @Test
    public void deletingAProfileAsksForConfirmationFirst() {
        ActivityController<MainActivity> main = openMain();
        RecyclerView tab = guestsTab(main);
        until(() -> row(tab, unnamed(1)) != null);
        String guide = string(R.string.item_guests_quick_guide_title);
        // The guide row's primary button puts the guide away, and its row leaves the list at once.
        tap(row(tab, guide).findViewById(R.id.general_button_ripple_view));
        assertNull(row(tab, guide));
        // Opens the preinstalled profile, the only stored one, for editing.
        tap(buttonsOf(tab, unnamed(1)).findViewById(R.id.secondary_button_ripple_view));
        EditGuestProfileActivity edit = AppTestSupport.startedActivity(EditGuestProfileActivity.class).get();
        idle(300);

        tap(edit.findViewById(R.id.delete));
        // Declining the confirmation leaves the screen open and the profile stored.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.negative_button));
        idle(300);
        assertFalse(edit.isFinishing());
        assertEquals(1, await(DatabaseRepository.getAll(GuestsProfileItem.class)).size());

        tap(edit.findViewById(R.id.delete));
        // Confirming deletes the profile and closes the edit screen.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
        until(edit::isFinishing);
        assertTrue(await(DatabaseRepository.getAll(GuestsProfileItem.class)).isEmpty());

        // With no profile left the put-away guide is back, and cannot be put away.
        main.pause().resume();
        until(() -> row(tab, string(R.string.item_guests_quick_guide_description_no_profiles)) != null);
        assertEquals(View.GONE, row(tab, guide).findViewById(R.id.general_primary_button).getVisibility());
        assertNull(row(tab, unnamed(1)));
    }

    @Test
    public void guestStaysInTheProfileUntilTheLockIsAnswered() throws Exception {
        // The locker needs its permissions, a PIN lock and a running service before the
        // notification and the guest dialog take part.
        AppTestSupport.grantLockerPermissions();
        AppTestSupport.setLock(LockerType.PIN, "1-2-3-4");
        service = AppTestSupport.startLockerServiceAtBoot();
        GuestsProfileItem kids = save(new GuestsProfileItem("Kids", Color.RED, apps(MAIL), System.currentTimeMillis()));
        // The saved profile reaches the service asynchronously, so the test asks the service until
        // Kids is in its list.
        until(() -> serviceHas(kids));

        // The button on the locker's notification opens the guest profiles.
        shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent.send();
        idle(100);
        GuestsActivity guests = AppTestSupport.startedActivity(GuestsActivity.class).get();
        RecyclerView tab = guests.findViewById(R.id.recycler_view);
        until(() -> row(tab, "Kids") != null);
        // With the locker running, the open button shows the guest dialog instead of sending the
        // user to lock setup.
        tap(buttonsOf(tab, "Kids").findViewById(R.id.general_button_ripple_view));

        GuestDialog guestDialog = shownGuestDialog();
        assertEquals("Kids", ((TextView) guestDialog.findViewById(R.id.profile_name_big)).getText().toString());
        // Opening a profile stores its id as the active guest profile in prefs.
        assertEquals(kids.getId(), PrefsRepository.getValue(PrefsProvider.KEY_ACTIVE_GUEST_PROFILE_ID));
        RecyclerView guestApps = guestDialog.findViewById(R.id.recycler_view);
        until(() -> row(guestApps, "Mail") != null);
        assertEquals(1, guestApps.getAdapter().getItemCount());
        tap(row(guestApps, "Mail").findViewById(R.id.general_button_ripple_view));
        // Tapping an app in the guest dialog launches that app's activity.
        assertEquals(MAIL_INBOX, shadowOf(context).getNextStartedActivity().getComponent().getClassName());

        // With Mail, which is in the profile, in front the dialog hides; Maps, which is outside
        // it, brings a guest dialog back.
        moveToForeground(MAIL, MAIL_INBOX);
        assertFalse(guestDialog.isShowing());
        moveToForeground(MAPS, MAPS_MAP);
        guestDialog = shownGuestDialog();

        // Turned on its side the dialog is built again, with one clock receiver still.
        View root = guestDialog.findViewById(R.id.root);
        // Laying out the root with width and height swapped acts as a rotation, and the rebuilt
        // dialog must not leave a second TIME_TICK receiver registered.
        root.layout(0, 0, root.getHeight(), root.getWidth());
        assertEquals(1, shadowOf(context).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).size());

        // A profile deleted since the guest list showed it leaves the guest in Kids.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(AppLockerService.ACTION_OPEN_GUEST_DIALOG)
                .putExtra(AppLockerService.KEY_GUESTS_PROFILE_ITEM_ID, kids.getId() + 100));
        moveToForeground(MAIL, MAIL_INBOX);
        assertFalse(guestDialog.isShowing());
        assertEquals(kids.getId(), PrefsRepository.getValue(PrefsProvider.KEY_ACTIVE_GUEST_PROFILE_ID));
        moveToForeground(MAPS, MAPS_MAP);
        guestDialog = shownGuestDialog();

        // Leaving the profile takes the app's lock.
        tap(guestDialog.getWindow().getDecorView().findViewById(R.id.close));
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock instanceof LockerDialog && lock.isShowing());
        // Resolves the ids pin_locker_button_1 to pin_locker_button_4 by name and taps them in
        // order.
        for (int digit : new int[]{1, 2, 3, 4}) {
            tap(lock.findViewById(context.getResources().getIdentifier("pin_locker_button_" + digit, "id", context.getPackageName())));
        }
        // Moves the looper on 2.5 s before checking that the lock and the guest dialog have
        // closed.
        idle(2500);
        assertFalse(lock.isShowing());
        assertFalse(guestDialog.isShowing());
        // The active id is back to the invalid value, so News in front shows neither a lock nor a
        // guest dialog.
        assertEquals(PrefsProvider.VALUE_ACTIVE_GUEST_PROFILE_INVALID_ID, (long) PrefsRepository.getValue(PrefsProvider.KEY_ACTIVE_GUEST_PROFILE_ID));
        moveToForeground(NEWS, NEWS_MAIN);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private ActivityController<MainActivity> openMain() {
        // Built from the launcher's intent; setup runs create, start and resume.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().visible();
    }

    /** The Guests tab, chosen in the pager, and its list. */
    private static RecyclerView guestsTab(ActivityController<MainActivity> main) {
        ((ViewPager) main.get().findViewById(R.id.tabs_view_pager)).setCurrentItem(2, false);
        idle(300);
        return AppTestSupport.fragment(main.get(), GuestsTabFragment.class).getView().findViewById(R.id.recycler_view);
    }

    /** Saves as the edit screen saves, and waits until it is stored. */
    private GuestsProfileItem save(GuestsProfileItem item) {
        // A one-slot array lets the callback lambda flag completion; until polls that flag.
        boolean[] saved = new boolean[1];
        AppLockerUtils.saveGuestsProfileItem(context, item, stored -> saved[0] = true);
        until(() -> saved[0]);
        return item;
    }

    /** Whether the running locker service holds the profile, asked as the tab asks it. */
    private boolean serviceHas(GuestsProfileItem profile) {
        Object[][] profiles = new Object[1][];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The service answers with its profiles as a serializable array.
                profiles[0] = (Object[]) intent.getSerializableExtra(AppLockerService.KEY_GUESTS_PROFILE_ITEM_LIST);
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        broadcasts.registerReceiver(receiver, new IntentFilter(AppLockerService.ACTION_RECEIVE_STATS_BROADCAST));
        broadcasts.sendBroadcast(new Intent(AppLockerService.ACTION_REQUEST_STATS_BROADCAST));
        // LocalBroadcastManager delivers through the main looper, so running due work here lets
        // the request reach the service and its reply reach the receiver before it is
        // unregistered.
        idle(0);
        broadcasts.unregisterReceiver(receiver);
        // False when no reply came in; otherwise contains compares the profiles with
        // GuestsProfileItem.equals.
        return profiles[0] != null && Arrays.asList(profiles[0]).contains(profile);
    }

    /** The installed apps as the edit screen lists them. */
    private List<AppSettingsItem> apps(String... packageNames) {
        List<AppSettingsItem> apps = new ArrayList<>();
        // Keeps the order of getAppSettingsInfoList, not the order of the arguments, and skips
        // names that are not installed.
        for (AppSettingsItem item : AppUtils.getAppSettingsInfoList(context)) {
            if (Arrays.asList(packageNames).contains(item.getPackageName())) {
                apps.add(item);
            }
        }
        return apps;
    }

    /**
     * Returns the first stored profile whose title matches exactly, and fails the test when none
     * does.
     */
    private static GuestsProfileItem profile(String title) {
        for (GuestsProfileItem item : await(DatabaseRepository.getAll(GuestsProfileItem.class))) {
            if (item.getTitle().equals(title)) {
                return item;
            }
        }
        throw new AssertionError("no profile " + title);
    }

    private static List<String> packages(GuestsProfileItem profile) {
        List<String> packages = new ArrayList<>();
        for (AppSettingsItem item : profile.getAppSettingsItems()) {
            packages.add(item.getPackageName());
        }
        return packages;
    }

    /**
     * For example, unnamed(2) gives the unnamed-profile string followed by " 2".
     */
    private String unnamed(int number) {
        return string(R.string.edit_guests_profile_menu_item_unnamed_profile) + " " + number;
    }

    private String string(int id) {
        return context.getString(id);
    }

    private static GuestDialog shownGuestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is a GuestDialog that is showing.
        assertTrue(dialog instanceof GuestDialog && dialog.isShowing());
        return (GuestDialog) dialog;
    }

    /** The open and customize buttons under the profile with the given title on the tab. */
    private static View buttonsOf(RecyclerView tab, String title) {
        // Starts at the title row and walks down to the first row that has a customize button,
        // which belongs to that profile.
        for (int i = tab.getChildAdapterPosition(row(tab, title)); i < tab.getAdapter().getItemCount(); i++) {
            View view = at(tab, i);
            if (view.findViewById(R.id.secondary_button_ripple_view) != null) {
                return view;
            }
        }
        throw new AssertionError("no buttons for " + title);
    }

    /**
     * The button of an app in the edit screen's app rows, once its name is shown: a row that comes
     * back into view loads its names again.
     */
    private static View app(RecyclerView list, String name) {
        View[] button = new View[1];
        // The assignment inside the lambda keeps the button that was found; until retries while
        // the row is off screen or its names have not loaded.
        until(() -> (button[0] = slot(row(list, name), name)) != null);
        return button[0];
    }

    private static View slot(View row, String name) {
        if (row == null) {
            return null;
        }
        // App slots carry the selectable-app tag, and the one whose text is the name gives back
        // its ripple button.
        for (View slot : ViewUtils.findViewsWithTag((ViewGroup) row, row.getContext().getString(R.string.tag_selectable_app_item))) {
            if (hasText(slot, name)) {
                return slot.findViewById(R.id.ripple_view);
            }
        }
        return null;
    }

    /** The edit screen's name field, once the screen is filled. */
    private static TextView nameField(RecyclerView list) {
        View[] row = new View[1];
        until(() -> (row[0] = row(list, list.getContext().getString(R.string.item_guests_edit_name_title))) != null);
        return row[0].findViewById(R.id.name);
    }

    private static boolean selected(View appButton) {
        // The selection mark is a sibling of the ripple button, under the same parent.
        return ((View) appButton.getParent()).findViewById(R.id.selected_view).getVisibility() == View.VISIBLE;
    }

    private static int shownIcons(View appsRow) {
        int shown = 0;
        for (View icon : ViewUtils.findViewsWithTag((ViewGroup) appsRow, appsRow.getContext().getString(R.string.tag_app_icon))) {
            // Counts only icons that are visible and already have a drawable loaded.
            if (icon.getVisibility() == View.VISIBLE && ((ImageView) icon).getDrawable() != null) {
                shown++;
            }
        }
        return shown;
    }

    private static void idle(long millis) {
        // Runs main-looper tasks that fall due within the given time; idle(0) runs only those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
