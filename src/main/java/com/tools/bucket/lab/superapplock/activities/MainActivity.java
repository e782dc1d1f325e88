/*
 * Builds the main screen: five tab fragments served by a TabMenuAdapter behind a ViewPager, with a
 * TabLayout whose icons are fully opaque when selected and dimmed otherwise. Two floating buttons
 * are mapped in fabHashMap to the tab fragment class they belong to. On every page change each
 * button is scaled in or out and its touch listener is switched to match. Row clicks and
 * window-focus changes reach this activity and are forwarded to the adapter's cached fragments
 * that implement the matching interface. Back returns to the first tab before leaving.
 */
package com.tools.bucket.lab.superapplock.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.activities.base.BaseActivity;
import com.tools.bucket.lab.superapplock.adapters.TabMenuAdapter;
import com.tools.bucket.lab.superapplock.fragments.GuestsTabFragment;
import com.tools.bucket.lab.superapplock.fragments.LockConfigTabFragment;
import com.tools.bucket.lab.superapplock.fragments.MoreTabFragment;
import com.tools.bucket.lab.superapplock.fragments.PicturesTabFragment;
import com.tools.bucket.lab.superapplock.fragments.StatsTabFragment;
import com.tools.bucket.lab.superapplock.listeners.FABInitializedListener;
import com.tools.bucket.lab.superapplock.listeners.GuestInfoViewHolderListener;
import com.tools.bucket.lab.superapplock.listeners.OnWindowFocusChangedListener;
import com.tools.bucket.lab.superapplock.listeners.PictureRowItemViewHolderListener;
import com.tools.bucket.lab.superapplock.listeners.RippleButtonTouchListener;
import com.tools.bucket.lab.superapplock.models.guests.GuestsInfoItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowItem;
import com.tools.bucket.lab.superapplock.utils.ScaleAnimatedViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity implements PictureRowItemViewHolderListener,
        FABInitializedListener, GuestInfoViewHolderListener {

    private TabMenuAdapter tabMenuAdapter;
    private ViewPager viewPager;
    /**
     * Maps each floating button view to the tab fragment class on which it should be shown and
     * touchable.
     */
    private HashMap<View, Class<? extends Fragment>> fabHashMap = new HashMap<>();
    /**
     * Drawable alpha runs from 0 to 255, so unselected icons are about two thirds opaque (170/255)
     * and the selected one is fully opaque.
     */
    private final int TAB_ICON_ALPHA_MIN = 170;
    private final int TAB_ICON_ALPHA_MAX = 255;
    /**
     * Scale 1 shows a floating button at full size and scale 0 collapses it to nothing.
     */
    private final float FAB_SCALE_MAX = 1f;
    private final float FAB_SCALE_MIN = 0f;
    /**
     * Used for both the X and the Y duration arguments of the scale animation.
     */
    private final int DURATION_FAB_STATE_CHANGE_ANIMATION = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        TabLayout tabLayout;
        List<TabMenuAdapter.TabMenuItem> tabMenuItems = new ArrayList<>();

        tabMenuItems.add(new TabMenuAdapter.TabMenuItem(LockConfigTabFragment.class,
                R.string.tab_lock_config, R.drawable.ic_config));
        tabMenuItems.add(new TabMenuAdapter.TabMenuItem(PicturesTabFragment.class,
                R.string.tab_pictures, R.drawable.ic_vault));
        tabMenuItems.add(new TabMenuAdapter.TabMenuItem(GuestsTabFragment.class,
                R.string.tab_guests, R.drawable.ic_guests));
        tabMenuItems.add(new TabMenuAdapter.TabMenuItem(StatsTabFragment.class,
                R.string.tab_stats, R.drawable.ic_stats));
        tabMenuItems.add(new TabMenuAdapter.TabMenuItem(MoreTabFragment.class,
                R.string.tab_more, R.drawable.ic_extras));

        viewPager = (ViewPager) findViewById(R.id.tabs_view_pager);
        tabLayout = (TabLayout) viewPager.findViewById(R.id.tab_layout);

        tabMenuAdapter = new TabMenuAdapter(fragmentManager, this, tabMenuItems);
        viewPager.setAdapter(tabMenuAdapter);

        // This builds the tabs from the adapter, so icons can only be attached after this call.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null && tabMenuItems.size() >= i) {
                Drawable tabIconDrawable = ContextCompat.getDrawable(this, tabMenuItems.get(i).getIconResource());
                if (tabIconDrawable != null) {
                    // mutate() gives this tab its own drawable state, so changing its alpha does
                    // not alter other drawables loaded from the same resource.
                    tabIconDrawable = tabIconDrawable.mutate();
                    // Tab 0 starts opaque because the pager opens on page 0 and the selection
                    // listener has not fired yet.
                    tabIconDrawable.setAlpha(i == 0 ? TAB_ICON_ALPHA_MAX : TAB_ICON_ALPHA_MIN);
                    tab.setIcon(tabIconDrawable);
                }
            }
        }

        // Adjusts the alpha of the mutated icon set above, so the change affects only that tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Drawable tabIconDrawable = tab.getIcon();
                if (tabIconDrawable != null) {
                    tabIconDrawable.setAlpha(TAB_ICON_ALPHA_MAX);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Drawable tabIconDrawable = tab.getIcon();
                if (tabIconDrawable != null) {
                    tabIconDrawable.setAlpha(TAB_ICON_ALPHA_MIN);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Pairs each button with its tab: the manage-pictures button with PicturesTabFragment and
        // the add-guest button with GuestsTabFragment.
        View manageImages = findViewById(R.id.manage_pictures_button);
        fabHashMap.put(manageImages, PicturesTabFragment.class);

        View addGuest = findViewById(R.id.add_guest_profile);
        fabHashMap.put(addGuest, GuestsTabFragment.class);

        // Button visibility is updated only when the page changes; before the first change, touch
        // is turned off by onFabInitialized.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                super.onPageSelected(position);
                manageFABButtons();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Every cached fragment that implements the focus listener receives the event, not just
        // the visible one.
        HashMap<Integer, Fragment> fragmentHashMap = tabMenuAdapter.getFragmentHashMap();

        for (Fragment fragment : fragmentHashMap.values()) {
            if (fragment instanceof OnWindowFocusChangedListener) {
                ((OnWindowFocusChangedListener) fragment).onWindowFocusChanged(hasFocus);
            }
        }
    }

    @Override
    public void onSelectPictureItemClicked(final PictureRowItem pictureRowItem) {
        HashMap<Integer, Fragment> fragmentHashMap = tabMenuAdapter.getFragmentHashMap();

        // Only the first matching fragment in HashMap iteration order receives the click, because
        // of the break.
        for (Fragment fragment : fragmentHashMap.values()) {
            if (fragment instanceof PictureRowItemViewHolderListener) {
                ((PictureRowItemViewHolderListener) fragment).onSelectPictureItemClicked(pictureRowItem);
                break;
            }
        }
    }

    @Override
    public void onPictureItemPreviewClicked(PictureRowItem pictureRowItem) {
        HashMap<Integer, Fragment> fragmentHashMap = tabMenuAdapter.getFragmentHashMap();

        for (Fragment fragment : fragmentHashMap.values()) {
            // Matches the concrete PicturesTabFragment class, not the listener interface used by
            // the other forwarders.
            if (fragment instanceof PicturesTabFragment) {
                ((PicturesTabFragment) fragment).onPictureItemPreviewClicked(pictureRowItem);
                break;
            }
        }
    }

    @Override
    public void onGuestInfoButtonPressed(GuestsInfoItem guestsInfoItem) {
        HashMap<Integer, Fragment> fragmentHashMap = tabMenuAdapter.getFragmentHashMap();

        for (Fragment fragment : fragmentHashMap.values()) {
            if (fragment instanceof GuestInfoViewHolderListener) {
                ((GuestInfoViewHolderListener) fragment).onGuestInfoButtonPressed(guestsInfoItem);
                break;
            }
        }
    }


    @Override
    public String getToolbarText() {
        return getString(R.string.activity_main_title);
    }

    @Override
    public int getToolbarTextColor() {
        return ContextCompat.getColor(this, R.color.colorTextLight);
    }

    @Override
    public int getToolbarBackgroundColor() {
        return ContextCompat.getColor(this, R.color.colorPrimary);
    }

    @Override
    public int getStatusBarBackgroundColor() {
        return ContextCompat.getColor(this, R.color.colorPrimaryDark);
    }

    @Override
    public void onFabInitialized(View fabView) {
        // Only the touch listener is disabled here; the button's scale is not changed.
        setFABEnabledStatus(fabView, false);
    }

    /**
     * For each mapped button, the target scale is 1 when the current page's fragment class is the
     * mapped class or one of its superclasses, and 0 otherwise. For example, on page 1
     * (PicturesTabFragment) the manage-pictures button grows to 1 and becomes touchable, while the
     * add-guest button shrinks to 0 and is disabled.
     */
    private void manageFABButtons() {
        Fragment currentFragment = tabMenuAdapter.getItem(viewPager.getCurrentItem());
        for (View fabButton : fabHashMap.keySet()) {
            Class<? extends Fragment> fabButtonFragment = fabHashMap.get(fabButton);

            float currentScaleX = fabButton.getScaleX();
            float currentScaleY = fabButton.getScaleY();
            float scaleXAfterAnimation = FAB_SCALE_MIN;
            float scaleYAfterAnimation = FAB_SCALE_MIN;
            if (currentFragment.getClass().isAssignableFrom(fabButtonFragment)) {
                scaleXAfterAnimation = FAB_SCALE_MAX;
                scaleYAfterAnimation = FAB_SCALE_MAX;
            }

            // Touch follows the target scale, so a button that is collapsing stops taking touches
            // before its animation ends.
            boolean isFABEnabled = scaleXAfterAnimation == FAB_SCALE_MAX;
            setFABEnabledStatus(fabButton, isFABEnabled);

            // Starting from the current scale lets a quick second page change continue from
            // wherever the previous animation stopped.
            new ScaleAnimatedViewHelper(fabButton).startScaleAnimation(currentScaleX, scaleXAfterAnimation,
                    currentScaleY, scaleYAfterAnimation, DURATION_FAB_STATE_CHANGE_ANIMATION, DURATION_FAB_STATE_CHANGE_ANIMATION);
        }
    }

    private void setFABEnabledStatus(View fabButton, boolean isEnabled) {
        // The button's tag is expected to hold its RippleButtonTouchListener; any other tag, or no
        // tag, leaves the button unchanged.
        Object tag = fabButton.getTag();
        if (tag != null && tag instanceof RippleButtonTouchListener) {
            ((RippleButtonTouchListener) tag).setTouchEnabled(isEnabled);
        }
    }

    @Override
    public void onBackPressed() {
        // Any tab other than the first scrolls back to tab 0 instead of closing the activity.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Class getUpNavigationActivityClass() {
        // The main screen has no parent activity for Up navigation.
        return null;
    }
}
