/*
 * Drives the app-lock setup and recovery screens under Robolectric and checks what they store
 * through PrefsRepository. Each test moves through the fragments of the setup container with the
 * private helpers. step advances the main looper and returns the fragment now shown. chooseType,
 * enterPin, draw and answer each act on that fragment's view and then idle the looper so the next
 * screen can appear. Results are read back from the lock type, solution, question and answer keys,
 * the latest toast, and whether the activity is finishing. lockScreen builds a LockerDialog for
 * the app's first locked-app row, so a stored PIN is tried the way the lock screen reads it.
 */
package com.tools.bucket.lab.superapplock;

import static com.tools.bucket.lab.RxAwait.await;
import static com.tools.bucket.lab.RxAwait.until;
import static com.tools.bucket.lab.superapplock.AppTestSupport.fragment;
import static com.tools.bucket.lab.superapplock.AppTestSupport.hasText;
import static com.tools.bucket.lab.superapplock.AppTestSupport.startedActivity;
import static com.tools.bucket.lab.superapplock.AppTestSupport.tap;
import static com.tools.bucket.lab.superapplock.AppTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.tools.bucket.lab.database_repository.DatabaseRepository;
import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.activities.LockerRecoveryActivity;
import com.tools.bucket.lab.superapplock.activities.LockerSetupActivity;
import com.tools.bucket.lab.superapplock.activities.MainActivity;
import com.tools.bucket.lab.superapplock.activities.config_activities.AppLockConfigActivity;
import com.tools.bucket.lab.superapplock.custom_views.locker.pattern_lock.PatternLockPoint;
import com.tools.bucket.lab.superapplock.custom_views.locker.pattern_lock.PatternLockView;
import com.tools.bucket.lab.superapplock.dialogs.LockerDialog;
import com.tools.bucket.lab.superapplock.fragments.LockConfigTabFragment;
import com.tools.bucket.lab.superapplock.fragments.locker_setup.LockerSetup1Fragment;
import com.tools.bucket.lab.superapplock.fragments.locker_setup.LockerSetup2PatternFragment;
import com.tools.bucket.lab.superapplock.fragments.locker_setup.LockerSetup3PinFragment;
import com.tools.bucket.lab.superapplock.fragments.locker_setup.LockerSetup4Fragment;
import com.tools.bucket.lab.superapplock.fragments.locker_setup.LockerSetupAnswerFragment;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.models.LockerType;
import com.tools.bucket.lab.superapplock.utils.FragmentUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Setting the app lock (PIN, pattern or none, then a security question) through the setup
 * screens, and recovering it from the lock screen's "forgot" button.
 */
@RunWith(RobolectricTestRunner.class)
public class LockerSetupTest {

    @Before
    public void setUp() {
        AppTestSupport.grantLockerPermissions();
    }

    @After
    public void tearDown() {
        AppTestSupport.settle();
    }

    @Test
    public void userSetsPinFromTheLauncher() {
        // Starts MainActivity with the launcher intent of the app's own package, as a tap on the
        // home screen icon would.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup().visible();
        RecyclerView tabList = fragment(main.get(), LockConfigTabFragment.class).getView().findViewById(R.id.recycler_view);
        // The tab's list fills asynchronously, so the first row is tapped only once it has been
        // laid out.
        until(() -> tabList.getChildCount() > 0);
        tap(tabList.getChildAt(0).findViewById(R.id.general_button_ripple_view));

        // Robolectric only records started activities, so startedActivity is used to get a live
        // controller for the config screen the tap asked for.
        ActivityController<AppLockConfigActivity> config = startedActivity(AppLockConfigActivity.class);
        RecyclerView configList = config.get().findViewById(R.id.recycler_view);
        String notSet = string(R.string.locker_current_type) + " " + string(R.string.locker_current_type_not_set);
        // The row is found by its text prefix, which reads "not set" while no lock type is stored.
        until(() -> row(configList, notSet) != null);
        tap(row(configList, notSet).findViewById(R.id.general_button_ripple_view));

        LockerSetupActivity setup = startedActivity(LockerSetupActivity.class).get();
        // List position 0 is the PIN type; the pattern test uses 1 and the none test uses 2.
        chooseType(setup, 0);
        enterPin(setup, 1, 2, 3, 4);
        // The second entry is the confirmation; it must match the first for setup to go on to the
        // question.
        enterPin(setup, 1, 2, 3, 4);
        // Spinner position 2 is stored as the text of setup_locker_security_question_1, as the
        // assertion below checks, so positions are one ahead of the question numbers.
        answer(setup, 2, "Rex");

        assertEquals("PIN", PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_TYPE));
        // The solution is the digits in order, joined by dashes.
        assertEquals("1-2-3-4", PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_SOLUTION));
        assertEquals(string(R.string.setup_locker_security_question_1), PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_SECURITY_QUESTION));
        assertEquals("Rex", PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_SECURITY_ANSWER));
        assertEquals(string(R.string.setup_locker_finished_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(setup.isFinishing());

        // Both screens show the new type once the user is back on them.
        String pin = string(R.string.locker_current_type) + " " + string(R.string.locker_current_type_pin);
        // A pause and resume stands in for the user coming back to the screen, which is when it
        // reads the stored type again.
        config.pause().resume();
        until(() -> row(configList, pin) != null);
        main.pause().resume();
        String tabPin = string(R.string.app_lock_type) + " " + string(R.string.app_lock_type_pin);
        until(() -> row(tabList, tabPin) != null);

        // The lock screen takes the PIN the way setup stored it.
        LockerDialog dialog = lockScreen();
        enterPinOn(dialog.getWindow().getDecorView(), 1, 2, 3, 4);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void setupRefusesADifferentConfirmationAndAMissingQuestion() {
        LockerSetupActivity setup = Robolectric.buildActivity(LockerSetupActivity.class).setup().visible().get();
        chooseType(setup, 0);
        enterPin(setup, 1, 2, 3, 4);
        // A confirmation that differs from the first PIN must keep the user on the PIN fragment
        // with its error shown.
        enterPin(setup, 4, 3, 2, 1);
        Fragment confirm = step(setup);
        assertTrue(confirm instanceof LockerSetup3PinFragment);
        assertShown(confirm, R.string.fragment_locker_setup_3_pin_error);

        enterPin(setup, 1, 2, 3, 4);
        // Position 0 of the spinner holds no question, so setup refuses it and stays on the
        // question fragment.
        answer(setup, 0, "Rex");
        Fragment question = step(setup);
        assertTrue(question instanceof LockerSetup4Fragment);
        assertShown(question, R.string.fragment_locker_setup_4_error);
        // Nothing was stored, because both refusals happen before the last step, and no finished
        // toast was shown.
        assertEquals("NOT_SET", PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_TYPE));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void setupGoesOnAtItsStepAfterTheScreenIsRecreated() {
        ActivityController<LockerSetupActivity> controller = Robolectric.buildActivity(LockerSetupActivity.class).setup().visible();
        chooseType(controller.get(), 0);
        enterPin(controller.get(), 1, 2, 3, 4);
        enterPin(controller.get(), 1, 2, 3, 4);
        // recreate destroys and rebuilds the activity, so the fragment shown afterwards must come
        // from the saved state and not from a fresh start.
        controller.recreate();
        LockerSetupActivity setup = controller.get();
        assertTrue(step(setup) instanceof LockerSetup4Fragment);
        answer(setup, 2, "Rex");
        assertEquals("PIN", PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_TYPE));
        assertEquals("1-2-3-4", PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_SOLUTION));
        assertTrue(setup.isFinishing());
    }

    @Test
    public void userSetsPatternOfAtLeastFourDots() {
        LockerSetupActivity setup = Robolectric.buildActivity(LockerSetupActivity.class).setup().visible().get();
        chooseType(setup, 1);
        // Three dots is below the four-dot minimum, so the pattern fragment stays with its error.
        draw(setup, 0, 1, 2);
        Fragment draw = step(setup);
        assertTrue(draw instanceof LockerSetup2PatternFragment);
        assertShown(draw, R.string.fragment_locker_setup_2_pattern_error);

        // Dots 0, 1, 2, 5 and 8 trace the top row and then the right column; drawing them twice
        // enters and confirms the pattern.
        draw(setup, 0, 1, 2, 5, 8);
        draw(setup, 0, 1, 2, 5, 8);
        answer(setup, 1, "Paris");
        assertEquals("PATTERN", PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_TYPE));
        assertEquals("0-1-2-5-8", PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_SOLUTION));
        assertTrue(setup.isFinishing());
    }

    @Test
    public void choosingNoneStoresNotSet() {
        // A PIN type is stored first, so the NOT_SET read below proves that choosing none wrote it
        // and is not just the starting value.
        PrefsRepository.setValue(PrefsProvider.KEY_APP_LOCK_TYPE, "PIN");
        LockerSetupActivity setup = Robolectric.buildActivity(LockerSetupActivity.class).setup().visible().get();
        chooseType(setup, 2);
        assertEquals("NOT_SET", PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_TYPE));
        assertEquals(string(R.string.setup_locker_finished_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void forgottenPinIsRecoveredOnlyWithTheRightAnswer() {
        // Sets up a finished PIN lock whose answer is Rex for question_0, which spinner position 1
        // selects.
        AppTestSupport.setLock(LockerType.PIN, "1-2-3-4");
        PrefsRepository.setValue(PrefsProvider.KEY_APP_LOCK_SECURITY_QUESTION, string(R.string.setup_locker_security_question_0));
        PrefsRepository.setValue(PrefsProvider.KEY_APP_LOCK_SECURITY_ANSWER, "Rex");
        LockerDialog dialog = lockScreen();
        View lockScreen = dialog.getWindow().getDecorView();
        // Each wrong PIN is followed by the 2.5 s idle of enterPinOn before the forgot button is
        // tapped.
        for (int i = 0; i < 3; i++) {
            enterPinOn(lockScreen, 4, 3, 2, 1);
        }
        tap(lockScreen.findViewById(R.id.forgot_button));

        LockerRecoveryActivity recovery = startedActivity(LockerRecoveryActivity.class).get();
        // The question matches the stored one but the answer does not, so recovery stays on the
        // answer fragment with its error.
        answer(recovery, 1, "Cat");
        Fragment ask = step(recovery);
        assertTrue(ask instanceof LockerSetupAnswerFragment);
        assertShown(ask, R.string.fragment_locker_setup_answer_error);

        answer(recovery, 1, "Rex");
        // The right answer sends the user back to the first setup fragment, where a new lock type
        // is chosen.
        assertTrue(step(recovery) instanceof LockerSetup1Fragment);
    }

    private static Context context() {
        return AppTestSupport.context();
    }

    private static String string(int id) {
        return context().getString(id);
    }


    /**
     * Advances the main looper 600 ms so work posted by the previous action has run, then reads
     * the fragment currently in the setup container.
     */
    private static Fragment step(AppCompatActivity activity) {
        idle(Duration.ofMillis(600));
        return FragmentUtils.getCurrentFragmentInContainer(activity, R.id.locker_setup_fragment_container);
    }

    /** The list row whose text views hold a text starting with the given one. */
    private static View row(RecyclerView list, String text) {
        // Only rows that are laid out are children of the list; the result is null until a
        // matching one appears, which is what the until calls poll for.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (hasText(child, text)) {
                return child;
            }
        }
        return null;
    }

    private static void chooseType(LockerSetupActivity setup, int position) {
        RecyclerView types = step(setup).getView().findViewById(R.id.recycler_view);
        // Taps the button inside the type row at the given adapter position of the current step's
        // list.
        tap(types.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.locker_type_button));
    }

    private static void enterPin(LockerSetupActivity setup, int... digits) {
        enterPinOn(step(setup).getView(), digits);
    }

    /**
     * Indexed by digit, so PIN_BUTTONS[3] is the id of the button for 3.
     */
    private static final int[] PIN_BUTTONS = {R.id.pin_locker_button_0, R.id.pin_locker_button_1,
            R.id.pin_locker_button_2, R.id.pin_locker_button_3, R.id.pin_locker_button_4,
            R.id.pin_locker_button_5, R.id.pin_locker_button_6, R.id.pin_locker_button_7,
            R.id.pin_locker_button_8, R.id.pin_locker_button_9};

    private static void enterPinOn(View screen, int... digits) {
        for (int digit : digits) {
            tap(screen.findViewById(PIN_BUTTONS[digit]));
        }
        // Advances the looper 2.5 s after the last digit, so the screen's response to a full PIN,
        // such as the next step or the dialog closing, has happened before the caller checks.
        idle(Duration.ofMillis(2500));
    }

    private static void assertShown(Fragment screen, int message) {
        TextView error = screen.getView().findViewById(R.id.error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        // An alpha of exactly 1 with no tolerance means the error has finished fading in, not just
        // become visible.
        assertEquals(1f, error.getAlpha(), 0f);
        assertEquals(string(message), error.getText().toString());
    }

    /** One stroke through the given dots (0 to 8, row by row) of the step's pattern view. */
    private static void draw(LockerSetupActivity setup, int... dots) {
        // The dot positions come from the view's private points grid, read by reflection, because
        // the view offers no accessor for them.
        PatternLockView pattern = step(setup).getView().findViewById(R.id.pattern_lock);
        PatternLockPoint[][] points;
        try {
            Field field = PatternLockView.class.getDeclaredField("points");
            field.setAccessible(true);
            points = (PatternLockPoint[][]) field.get(pattern);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        int[] at = new int[2];
        pattern.getLocationInWindow(at);
        for (int i = 0; i < dots.length; i++) {
            // Dot n sits at row n / 3 and column n % 3; dot 5, for example, is points[1][2].
            PatternLockPoint point = points[dots[i] / 3][dots[i] % 3];
            // Point coordinates are offset by the view's position in its window because the events
            // go through the root view, as a real screen's do; the first dot starts the stroke and
            // each later one extends it.
            touch(pattern.getRootView(), i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    at[0] + point.getX(), at[1] + point.getY());
        }
        PatternLockPoint last = points[dots[dots.length - 1] / 3][dots[dots.length - 1] % 3];
        // The stroke ends with a finger up on the last dot.
        touch(pattern.getRootView(), MotionEvent.ACTION_UP, at[0] + last.getX(), at[1] + last.getY());
        idle(Duration.ofMillis(2500));
    }

    /**
     * Sets the spinner position and answer text on the current step, then taps its button.
     */
    private static void answer(LockerSetupActivity setup, int question, String text) {
        View screen = step(setup).getView();
        ((Spinner) screen.findViewById(R.id.security_question_spinner)).setSelection(question);
        ((TextView) screen.findViewById(R.id.security_question_answer)).setText(text);
        tap(screen.findViewById(R.id.general_button_ripple_view));
        idle(Duration.ofMillis(2500));
    }

    /** The lock screen as the locker service opens it over this app, which the app locks itself. */
    private static LockerDialog lockScreen() {
        // Waits until the app has added itself to the locked-apps table, because the dialog is
        // built from the first row of that table.
        until(() -> (boolean) PrefsRepository.getValue(PrefsProvider.KEY_ADDED_THIS_APP_TO_LOCKED_APPS_DATABASE));
        AppSettingsItem item = await(DatabaseRepository.getAll(AppSettingsItem.class)).get(0);
        LockerDialog dialog = new LockerDialog(context(), item);
        dialog.show();
        idle(Duration.ofMillis(100));
        return dialog;
    }

    private static void idle(Duration duration) {
        // Runs every main-looper task that falls due as the looper clock moves forward by the
        // given duration.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
