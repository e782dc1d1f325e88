/*
 * Spacer row sized by its bound EmptyItem: updateModel copies the item's width and height into the
 * item view's existing layout params and reapplies them.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.view.View;
import android.view.ViewGroup;

import com.tools.bucket.lab.superapplock.models.EmptyItem;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

public class EmptyItemViewHolder extends BaseStateViewHolder {

    private EmptyItem emptyItem;

    public EmptyItemViewHolder(View itemView) {
        super(itemView);
    }

    public void updateModel(EmptyItem emptyItem) {
        this.emptyItem = emptyItem;

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = emptyItem.getWidth();
        layoutParams.height = emptyItem.getHeight();
        // Setting the params again makes the view request a new layout with the changed size.
        itemView.setLayoutParams(layoutParams);
    }
}
