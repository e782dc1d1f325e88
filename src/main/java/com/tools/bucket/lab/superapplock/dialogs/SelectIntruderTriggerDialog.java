/*
 * Lists how many wrong unlock attempts trigger the intruder feature (1, 3, 5, 10 or unlimited) as
 * a vertical text list, and preselects the entry equal to the stored limit. The base dialog builds
 * the view from these hooks and saves the item chosen on OK under the same preference key.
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
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;

import java.util.ArrayList;
import java.util.List;

public class SelectIntruderTriggerDialog extends SelectSingleOptionDialog
{
    @Override
    public String getTitle()
    {
        return this.getString(R.string.dialog_select_intruder_trigger_title);
    }

    @Override
    public List<SingleOptionItem> getSingleOptionItemList()
    {
        String mistakeLabel = this.getString(R.string.dialog_select_intruder_trigger_mistake);
        String mistakesLabel = this.getString(R.string.dialog_select_intruder_trigger_mistakes);

        List<SingleOptionItem> triggerLimitOptionItems = new ArrayList<>();

        String text = "1 " + mistakeLabel;
        // The first entry uses the singular label; the rest use the plural.
        triggerLimitOptionItems.add(new TextSingleOptionItem(context, 1, false, text, PrefsProvider.KEY_INTRUDERS_MISTAKES_TRIGGER_LIMIT));

        text = "3 " + mistakesLabel;
        triggerLimitOptionItems.add(new TextSingleOptionItem(context, 3, false, text, PrefsProvider.KEY_INTRUDERS_MISTAKES_TRIGGER_LIMIT));

        text = "5 " + mistakesLabel;
        triggerLimitOptionItems.add(new TextSingleOptionItem(context, 5, false, text, PrefsProvider.KEY_INTRUDERS_MISTAKES_TRIGGER_LIMIT));

        text = "10 " + mistakesLabel;
        triggerLimitOptionItems.add(new TextSingleOptionItem(context, 10, false, text, PrefsProvider.KEY_INTRUDERS_MISTAKES_TRIGGER_LIMIT));

        text = this.getString(R.string.dialog_select_intruder_trigger_unlimited_mistakes);
        // -1 is the value stored for the unlimited choice. It is distinct from every count above,
        // so at most one item can match.
        triggerLimitOptionItems.add(new TextSingleOptionItem(context, -1, false, text, PrefsProvider.KEY_INTRUDERS_MISTAKES_TRIGGER_LIMIT));

        // The stored preference must be a non-null Long; otherwise the cast or the unboxing
        // throws.
        long mistakesTriggerLimit = (Long) PrefsRepository.getValue(PrefsProvider.KEY_INTRUDERS_MISTAKES_TRIGGER_LIMIT);

        for(SingleOptionItem item : triggerLimitOptionItems)
        {
            TextSingleOptionItem textItem = (TextSingleOptionItem)item;
            // A stored limit not in this list, such as 2, leaves every item unselected, and the
            // base dialog then has no preselected item.
            if(textItem.getValue() == mistakesTriggerLimit)
                item.setSelected(true);
        }

        return triggerLimitOptionItems;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager()
    {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public BaseSingleOptionItemAdapter getAdapter()
    {
        return new TextSingleOptionItemAdapter();
    }

}
