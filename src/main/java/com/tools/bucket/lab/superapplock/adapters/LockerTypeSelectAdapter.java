/*
 * Lists locker types in a RigidRecyclerViewAdapter grid, using a primary color that the caller
 * supplies. Each holder is created with this adapter, the current data list, the color and the
 * selection listener. Binding passes the LockerTypeItem at the position to that holder.
 */
package com.tools.bucket.lab.superapplock.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.models.recycler_view.LockerTypeItem;
import com.tools.bucket.lab.superapplock.view_holders.LockerTypeSelectViewHolder;

import java.util.List;

public class LockerTypeSelectAdapter extends RigidRecyclerViewAdapter {

    /**
     * Handed unchanged to every view holder this adapter creates.
     */
    private LockerTypeSelectViewHolder.OnLockerTypeSelectedListener listener;
    private int primaryColor;

    public LockerTypeSelectAdapter(int primaryColor, LockerTypeSelectViewHolder.OnLockerTypeSelectedListener listener, PrimaryAxis primaryAxis, List dataList, RecyclerView recyclerView, int primaryAxisGroupsCount, int secondaryAxisGroupsCount, float marginPrimaryAxisPercentage, float ratioAxisSize) {
        super(primaryAxis, dataList, recyclerView, primaryAxisGroupsCount, secondaryAxisGroupsCount, marginPrimaryAxisPercentage, ratioAxisSize);
        this.primaryColor = primaryColor;
        this.listener = listener;
    }

    @Override
    protected View createView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_locker_type_select, parent, false);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        // Holders receive the dataList reference that is current when they are created; a later
        // setDataList replaces the adapter's reference but not the one passed here.
        return new LockerTypeSelectViewHolder(this, dataList, view, primaryColor, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every entry must be a LockerTypeItem, or the cast fails.
        LockerTypeItem lockerTypeItem = (LockerTypeItem) dataList.get(position);
        ((LockerTypeSelectViewHolder) holder).updateModel(lockerTypeItem);
    }
}
