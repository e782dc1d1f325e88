/*
 * A plain RecyclerView adapter that inflates one row per MoreItem and lets its MoreItemViewHolder
 * fill that row in. The list starts empty, so the count is zero until items arrive;
 * setMoreItemList swaps in a new list and redraws everything.
 */
package com.tools.bucket.lab.superapplock.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.models.recycler_view.action_items.MoreItem;
import com.tools.bucket.lab.superapplock.view_holders.MoreItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MoreItemAdapter extends RecyclerView.Adapter<MoreItemViewHolder> {

    private List<MoreItem> moreItemList = new ArrayList<>();

    public MoreItemAdapter() {
    }

    /**
     * Takes the list without notifying; the list must not be null, since getItemCount reads its
     * size.
     */
    public MoreItemAdapter(List<MoreItem> moreItemList) {
        this.moreItemList = moreItemList;
    }

    public void setMoreItemList(List<MoreItem> moreItemList) {
        this.moreItemList = moreItemList;
        // This is a full refresh, because nothing here tracks which rows changed.
        notifyDataSetChanged();
    }

    @Override
    public MoreItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more, parent, false);
        return new MoreItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MoreItemViewHolder holder, int position) {
        holder.updateModel(moreItemList.get(position));
    }


    @Override
    public int getItemCount() {
        return moreItemList.size();
    }
}
