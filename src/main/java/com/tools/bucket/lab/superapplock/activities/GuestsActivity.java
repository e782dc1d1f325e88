/*
 * Hosts the guests screen: onCreate pushes a GuestsTabFragment into the fragment container, and
 * the toolbar text and colours come from resources. A guest info button press is passed on to the
 * fragment currently in the container, provided it implements the same listener. The activity does
 * not stay open: a pause sends the task to the back and finishes it, and the back key and the
 * close menu item also finish it.
 */
package com.tools.bucket.lab.superapplock.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.activities.base.BaseActivity;
import com.tools.bucket.lab.superapplock.fragments.GuestsTabFragment;
import com.tools.bucket.lab.superapplock.listeners.GuestInfoViewHolderListener;
import com.tools.bucket.lab.superapplock.models.guests.GuestsInfoItem;
import com.tools.bucket.lab.superapplock.utils.FragmentUtils;

public class GuestsActivity extends BaseActivity implements GuestInfoViewHolderListener {
    private final int FRAGMENT_CONTAINER_ID = R.id.fragment_container;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guests);

        FragmentUtils.pushFragment(this, GuestsTabFragment.class, null, FRAGMENT_CONTAINER_ID);
    }

    @Override
    public Class getUpNavigationActivityClass() {
        return null;
    }

    @Override
    public String getToolbarText() {
        return getString(R.string.activity_guests_title);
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
    public void onGuestInfoButtonPressed(GuestsInfoItem guestsInfoItem) {
        // A press is dropped when the container is empty or its fragment does not implement the
        // listener, since instanceof is false in both cases.
        Fragment currentFragment = FragmentUtils.getCurrentFragmentInContainer(this,
                FRAGMENT_CONTAINER_ID);

        if (currentFragment instanceof GuestInfoViewHolderListener) {
            GuestInfoViewHolderListener infoViewHolderListener =
                    (GuestInfoViewHolderListener) currentFragment;

            infoViewHolderListener.onGuestInfoButtonPressed(guestsInfoItem);
        }
    }

    @Override
    protected void onPause() {
        // Every pause moves the task to the back and finishes the activity, so this screen never
        // resumes from a paused state.
        super.onPause();
        moveTaskToBack(true);
        safeFinish ();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();

        switch (itemId)
        {
            case R.id.close:
                safeFinish ();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_guests, menu);
        return true;
    }

    /**
     * The superclass is not called, so back closes the activity instead of running the default
     * back handling.
     */
    @Override
    public void onBackPressed() {
        safeFinish();
    }

    /**
     * On Lollipop and later, finishAndRemoveTask also removes the task from the recent tasks list;
     * earlier versions only finish.
     */
    public void safeFinish ()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }
}
