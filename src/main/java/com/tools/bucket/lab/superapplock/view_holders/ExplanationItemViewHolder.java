/*
 * Explanation card row. The constructor looks up the title, picture and description views once,
 * and each updateModel call fills them from the ExplanationItem.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.models.ExplanationItem;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

public class ExplanationItemViewHolder extends BaseStateViewHolder {

    private ExplanationItem explanationItem;

    private TextView titleTextView;
    private ImageView pictureImageView;
    private TextView descriptionTextView;

    public ExplanationItemViewHolder(View itemView) {
        super(itemView);

        titleTextView = (TextView) itemView.findViewById(R.id.item_explanation_title);
        pictureImageView = (ImageView) itemView.findViewById(R.id.item_explanation_picture);
        descriptionTextView = (TextView) itemView.findViewById(R.id.item_explanation_description);
    }

    /**
     * All three views are rewritten on every bind, so a recycled row keeps nothing from the
     * previous item.
     */
    public void updateModel(ExplanationItem explanationItem) {
        this.explanationItem = explanationItem;

        titleTextView.setText(explanationItem.getTitleString());
        pictureImageView.setImageResource(explanationItem.getImageResource());
        descriptionTextView.setText(explanationItem.getDescriptionString());
    }
}
