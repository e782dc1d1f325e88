/*
 * Shows an empty-state card in the stats list. updateModel copies the item's title, icon resource
 * and description into three views that the constructor found once.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.models.stats.StatsEmptyItem;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

public class StatsEmptyViewHolder extends BaseStateViewHolder {

    private StatsEmptyItem statsEmptyItem;

    private TextView titleTextView;
    private ImageView monitorImageView;
    private TextView descriptionTextView;

    public StatsEmptyViewHolder(View itemView) {
        super(itemView);

        this.titleTextView = itemView.findViewById(R.id.title);
        this.monitorImageView = itemView.findViewById(R.id.monitor);
        this.descriptionTextView = itemView.findViewById(R.id.description);
    }

    /**
     * The item must be non-null. It is stored, but only these three values are read from it.
     */
    public void updateModel(StatsEmptyItem statsEmptyItem) {
        this.statsEmptyItem = statsEmptyItem;

        this.titleTextView.setText(statsEmptyItem.getTitleString());
        this.monitorImageView.setImageResource(statsEmptyItem.getIconResource());
        this.descriptionTextView.setText(statsEmptyItem.getDescriptionString());
    }

}
