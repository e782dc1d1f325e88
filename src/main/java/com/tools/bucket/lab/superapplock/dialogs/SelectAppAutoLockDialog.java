/*
 * Offers the app auto-lock delay choices as a vertical list: immediately (value 0), after screen
 * lock, and fixed delays from 5 seconds to 30 minutes, all stored as second counts. The base
 * dialog calls getTitle, getLayoutManager, getSingleOptionItemList and getAdapter while building
 * its view. Every item is given the same preference key, and the base dialog calls saveValue on
 * the chosen one. The list builder preselects the entry whose value equals the stored auto-lock
 * preference.
 */
package com.tools.bucket.lab.superapplock.dialogs;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.adapters.BaseSingleOptionItemAdapter;
import com.tools.bucket.lab.superapplock.adapters.TextSingleOptionItemAdapter;
import com.tools.bucket.lab.superapplock.models.recycler_view.SingleOptionItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.TextSingleOptionItem;
import com.tools.bucket.lab.superapplock.utils.MathUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;

import java.util.ArrayList;
import java.util.List;

public class SelectAppAutoLockDialog extends SelectSingleOptionDialog
{
    @Override
    public String getTitle()
    {
        return this.getString(R.string.dialog_select_app_auto_lock_title);
    }

    @Override
    public List<SingleOptionItem> getSingleOptionItemList()
    {
        // The plural seconds and minutes labels are fetched once and reused; only the
        // single-minute entry fetches its own singular string.
        String secondsLabel = this.getString(R.string.app_lock_auto_lock_seconds);
        String minutesLabel = this.getString(R.string.app_lock_auto_lock_minutes);

        List<SingleOptionItem> autoLockSingleOptionItems = new ArrayList<>();

        String immediatelyText = this.getString(R.string.app_lock_auto_lock_immediately);
        // Value 0 stands for locking immediately. Every item starts unselected so that only the
        // stored preference decides the selection in the loop below.
        autoLockSingleOptionItems.add(new TextSingleOptionItem(context, 0, false, immediatelyText, PrefsProvider.KEY_APP_LOCK_AUTO_LOCK));

        String afterScreenLockText = this.getString(R.string.app_lock_auto_lock_after_screen_lock);
        // This entry's value comes from PrefsProvider rather than a second count. If it equaled
        // any other value here, two items would match the stored preference and the base dialog
        // would throw.
        autoLockSingleOptionItems.add(new TextSingleOptionItem(context, PrefsProvider.VALUE_APP_LOCK_AUTO_LOCK_SCREEN_OFF, false, afterScreenLockText, PrefsProvider.KEY_APP_LOCK_AUTO_LOCK));

        String text = "5 " + secondsLabel;
        autoLockSingleOptionItems.add(new TextSingleOptionItem(context, 5, false, text, PrefsProvider.KEY_APP_LOCK_AUTO_LOCK));

        text = "10 " + secondsLabel;
        autoLockSingleOptionItems.add(new TextSingleOptionItem(context, 10, false, text, PrefsProvider.KEY_APP_LOCK_AUTO_LOCK));

        text = "30 " + secondsLabel;
        autoLockSingleOptionItems.add(new TextSingleOptionItem(context, 30, false, text, PrefsProvider.KEY_APP_LOCK_AUTO_LOCK));

        // From here the stored values stay in seconds (60, 120, 300, 600, 1800), while the label
        // shows the figure returned by MathUtils.secondsToMinutes followed by a minute or minutes
        // word.
        text = MathUtils.secondsToMinutes(60) + " " + this.getString(R.string.app_lock_auto_lock_minute);
        autoLockSingleOptionItems.add(new TextSingleOptionItem(context, 60, false, text, PrefsProvider.KEY_APP_LOCK_AUTO_LOCK));

        text = MathUtils.secondsToMinutes(60 * 2) + " " + minutesLabel;
        autoLockSingleOptionItems.add(new TextSingleOptionItem(context, 60 * 2, false, text, PrefsProvider.KEY_APP_LOCK_AUTO_LOCK));

        text = MathUtils.secondsToMinutes(60 * 5) + " " + minutesLabel;
        autoLockSingleOptionItems.add(new TextSingleOptionItem(context, 60 * 5, false, text, PrefsProvider.KEY_APP_LOCK_AUTO_LOCK));

        text = MathUtils.secondsToMinutes(60 * 10) + " " + minutesLabel;
        autoLockSingleOptionItems.add(new TextSingleOptionItem(context, 60 * 10, false, text, PrefsProvider.KEY_APP_LOCK_AUTO_LOCK));

        text = MathUtils.secondsToMinutes(60 * 30) + " " + minutesLabel;
        autoLockSingleOptionItems.add(new TextSingleOptionItem(context, 60 * 30, false, text, PrefsProvider.KEY_APP_LOCK_AUTO_LOCK));

        // The cast and unboxing require the stored preference to be a Long; a null result throws a
        // NullPointerException here.
        long autoLock = (Long) PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_AUTO_LOCK);

        for(SingleOptionItem item : autoLockSingleOptionItems)
        {
            TextSingleOptionItem textItem = (TextSingleOptionItem)item;
            // Only an exact match is selected. A stored value outside this list, say 45, selects
            // nothing, so the base dialog starts with no preselected item.
            if(textItem.getValue() == autoLock)
                item.setSelected(true);
        }

        return autoLockSingleOptionItems;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager()
    {
        // Vertical, non-reversed list with one option per row.
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public BaseSingleOptionItemAdapter getAdapter()
    {
        return new TextSingleOptionItemAdapter();
    }
}
