/*
 * Base row holder for single-choice lists. The constructor sends clicks on the whole row to
 * onClick. Once updateModel has supplied the bound item and its list, onClick clears the selected
 * flag on every item in that list, selects the bound item, and has the adapter redraw all rows.
 * Subclasses extend binding to draw the selection.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tools.bucket.lab.superapplock.adapters.BaseSingleOptionItemAdapter;
import com.tools.bucket.lab.superapplock.models.recycler_view.SingleOptionItem;

import java.util.List;

public abstract class BaseSingleOptionViewHolder extends RecyclerView.ViewHolder {

    protected SingleOptionItem singleOptionItem;
    protected List<SingleOptionItem> singleOptionItemList;

    protected BaseSingleOptionItemAdapter adapter;

    public BaseSingleOptionViewHolder(View itemView, BaseSingleOptionItemAdapter adapter) {
        super(itemView);

        this.adapter = adapter;

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling through the instance lets subclasses override onClick.
                BaseSingleOptionViewHolder.this.onClick(v);
            }
        });
    }

    protected void onClick(View v) {
        if (singleOptionItem != null) {
            for (SingleOptionItem singleOptionItem : singleOptionItemList) {
                singleOptionItem.setSelected(false);
            }

            singleOptionItem.setSelected(true);
            adapter.notifyDataSetChanged();
        }
    }

    public void updateModel(SingleOptionItem singleOptionItem, List<SingleOptionItem> singleOptionItemList) {
        this.singleOptionItem = singleOptionItem;
        this.singleOptionItemList = singleOptionItemList;
    }
}
