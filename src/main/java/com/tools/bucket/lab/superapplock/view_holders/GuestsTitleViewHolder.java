/*
 * Binds a section title: the text and a colored background strip come from a GuestsTitleItem. The
 * strip starts invisible and is shown only once updateModel has supplied the item's color.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.view.View;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.models.guests.GuestsTitleItem;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

public class GuestsTitleViewHolder extends BaseStateViewHolder {

    private TextView titleTextView;
    private View backgroundView;
    private GuestsTitleItem guestsTitleItem;

    public GuestsTitleViewHolder(View itemView) {
        super(itemView);

        titleTextView = (TextView) itemView.findViewById(R.id.title);
        backgroundView = itemView.findViewById(R.id.background);
        backgroundView.setVisibility(View.INVISIBLE);
    }

    public void updateModel(GuestsTitleItem guestsTitleItem) {
        this.guestsTitleItem = guestsTitleItem;
        titleTextView.setText(guestsTitleItem.getTitleString());
        // The color is set before the strip is made visible, so it never shows its layout default
        // color.
        backgroundView.setBackgroundColor(guestsTitleItem.getColor());
        backgroundView.setVisibility(View.VISIBLE);
    }
}
