/*
 * Shows three media counts in the stats list: protected, record protected, and unprotected. The
 * constructor finds the three text views once, and updateModel writes each count as a decimal
 * string.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.view.View;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.models.stats.StatsPicturesAndVideosItem;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

public class StatsPicturesAndVideosViewHolder extends BaseStateViewHolder {

    private StatsPicturesAndVideosItem statsPicturesAndVideosItem;

    private TextView protectedTextView;
    private TextView recordProtectedTextView;
    private TextView unprotectedTextView;

    public StatsPicturesAndVideosViewHolder(View itemView) {
        super(itemView);

        this.protectedTextView = itemView.findViewById(R.id.protected_media);
        this.recordProtectedTextView = itemView.findViewById(R.id.protected_media_record);
        this.unprotectedTextView = itemView.findViewById(R.id.unprotected_media);
    }

    /**
     * The item must be non-null. String.valueOf turns each count into plain digits, so a count of
     * 12 shows as "12".
     */
    public void updateModel(StatsPicturesAndVideosItem statsPicturesAndVideosItem) {
        this.statsPicturesAndVideosItem = statsPicturesAndVideosItem;

        this.protectedTextView.setText(String.valueOf(statsPicturesAndVideosItem.getProtectedPicturesCount()));
        this.recordProtectedTextView.setText(String.valueOf(statsPicturesAndVideosItem.getRecordProtectedPicturesCount()));
        this.unprotectedTextView.setText(String.valueOf(statsPicturesAndVideosItem.getUnprotectedPicturesCount()));
    }

}
