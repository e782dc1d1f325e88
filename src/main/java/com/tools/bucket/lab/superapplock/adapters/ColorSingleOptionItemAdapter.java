/*
 * Shows color choices in a grid whose item sizes come from RigidRecyclerViewAdapter. Each row
 * inflates the color layout and is bound to a ColorSingleOptionViewHolder, which receives the item
 * and the whole option list. The list given to setSingleOptionItems is kept here for binding and
 * is also handed to the base class, which uses it for counting and sizing.
 */
package com.tools.bucket.lab.superapplock.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.models.recycler_view.ColorSingleOptionItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.SingleOptionItem;
import com.tools.bucket.lab.superapplock.view_holders.ColorSingleOptionViewHolder;

import java.util.List;

public class ColorSingleOptionItemAdapter extends RigidRecyclerViewAdapter implements BaseSingleOptionItemAdapter {

    protected List<SingleOptionItem> singleOptionItems;

    public ColorSingleOptionItemAdapter(PrimaryAxis primaryAxis, List dataList, RecyclerView recyclerView, int primaryAxisGroupsCount, int secondaryAxisGroupsCount, float marginPrimaryAxisPercentage, float ratioAxisSize) {
        super(primaryAxis, dataList, recyclerView, primaryAxisGroupsCount, secondaryAxisGroupsCount, marginPrimaryAxisPercentage, ratioAxisSize);
    }

    /**
     * Must be called before any binding, because onBindViewHolder reads this field rather than the
     * list passed to the constructor; setDataList then triggers a full refresh.
     */
    @Override
    public void setSingleOptionItems(List<SingleOptionItem> singleOptionItems) {
        this.singleOptionItems = singleOptionItems;
        setDataList(singleOptionItems);
    }

    @Override
    protected View createView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_single_option, parent, false);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new ColorSingleOptionViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each entry must be a ColorSingleOptionItem, or this cast throws ClassCastException.
        ColorSingleOptionItem colorSingleOptionItem = (ColorSingleOptionItem) singleOptionItems.get(position);
        ((ColorSingleOptionViewHolder) holder).updateModel(colorSingleOptionItem, singleOptionItems);
    }

}
