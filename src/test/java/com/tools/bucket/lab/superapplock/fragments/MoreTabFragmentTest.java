/*
 * Starts MainActivity on its More tab with a faked set of installed apps, then taps each card's
 * button and reads the VIEW intent it started. Each test runs setUp first, which installs only a
 * browser. A test may add store and Facebook handlers before opening the tab. press scrolls a card
 * fully into the list's view before tapping. It then returns the started intent's data string, so
 * each assertion compares addresses.
 */
package com.tools.bucket.lab.superapplock.fragments;

import static com.tools.bucket.lab.superapplock.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.AppTestSupport;
import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.activities.MainActivity;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The More tab: each card's button opens the page it names, in its app or else in the browser. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabFragmentTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Only what an installed app handles can be started.
        shadowOf(context).checkActivities(true);
        // Every test gets an https handler, the fallback the second test relies on when no store
        // or Facebook app resolves.
        installHandler("com.android.chrome", "https");
    }

    @After
    public void tearDown() {
        AppTestSupport.settle();
    }

    @Test
    public void eachCardOpensItsPageInItsApp() {
        // With these handlers the market: and fb: addresses resolve, so the cards pick them over
        // their https forms.
        installHandler("com.android.vending", "market");
        installHandler("com.facebook.katana", "fb");
        RecyclerView more = openMoreTab();

        // Position 3 rates this app itself, hence its own package name in the address.
        assertEquals("market://details?id=com.tools.bucket.lab.roundscreencorners", press(more, 0));
        assertEquals("fb://page/100000000000001", press(more, 1));
        assertEquals("https://twitter.com/intent/follow?screen_name=SampleAppStudio", press(more, 2));
        assertEquals("market://details?id=" + context.getPackageName(), press(more, 3));
        // Having gone to like and to rate, the user is not reminded of either again.
        assertFalse((boolean) PrefsRepository.getValue(PrefsProvider.KEY_ENABLED_FACEBOOK_PAGE_LIKE_NOTIFICATION));
        assertFalse((boolean) PrefsRepository.getValue(PrefsProvider.KEY_ENABLED_RATE_NOTIFICATION));
    }

    @Test
    public void withoutStoreAndFacebookAppsTheBrowserOpensThePages() {
        // Only the https handler from setUp is installed, so each card must fall back to a web
        // address.
        RecyclerView more = openMoreTab();

        assertEquals("https://play.google.com/store/apps/details?id=com.tools.bucket.lab.roundscreencorners", press(more, 0));
        assertEquals("https://www.facebook.com/SampleAppStudio", press(more, 1));
    }

    private void installHandler(String packageName, String scheme) {
        // Each fake app is one activity whose name is its package plus ".View".
        ComponentName component = new ComponentName(packageName, packageName + ".View");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents passed to startActivity match only filters carrying CATEGORY_DEFAULT,
        // so without it the handler would never resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private RecyclerView openMoreTab() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
        // The tab at index 4 is the More tab, whose RecyclerView holds the cards.
        return AppTestSupport.openTab(main, 4, MoreTabFragment.class).getView().findViewById(R.id.recycler_view);
    }

    /** Scrolls the card into view, taps its button and returns the address of what it started. */
    private String press(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // A holder exists only for a laid-out item, which is why the scroll and idle come first.
        View card = list.findViewHolderForAdapterPosition(position).itemView;
        View imageButton = card.findViewById(R.id.item_image_button);
        // A card shows either an image button or a general button, and the visible one is tapped.
        View button = imageButton.isShown() ? imageButton : card.findViewById(R.id.general_button_ripple_view);
        int[] listAt = new int[2];
        int[] buttonAt = new int[2];
        list.getLocationInWindow(listAt);
        button.getLocationInWindow(buttonAt);
        // Scrolls by the amount the button's bottom sits below the list's bottom, e.g. list at 100
        // with height 800, button at 850 with height 100: 850+100-100-800 = 50; a visible button
        // gives a negative value, clamped to 0.
        list.scrollBy(0, Math.max(0, buttonAt[1] + button.getHeight() - listAt[1] - list.getHeight()));
        shadowOf(Looper.getMainLooper()).idle();
        tap(button);
        // If the tap started nothing this is null and the next line fails the test.
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }
}
