/*
 * Binds a two-button footer row from a GuestsBottomButtonsItem. The constructor looks up a filled
 * primary button and a text-only secondary button once and hides the primary button's icon.
 * updateModel then copies the item's texts and actions onto them. One item color fills the primary
 * button's background and also tints the secondary button's text, so the two always share a hue.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.view.View;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.custom_views.RippleView;
import com.tools.bucket.lab.superapplock.listeners.RippleButtonTouchListener;
import com.tools.bucket.lab.superapplock.models.guests.GuestsBottomButtonsItem;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

public class GuestsBottomButtonsViewHolder extends BaseStateViewHolder {

    private View primaryButtonView;
    private View primaryButtonIconView;
    private TextView primaryButtonTextView;
    private RippleView primaryRippleView;
    private View secondaryButtonView;
    private TextView secondaryButtonTextView;
    private RippleView secondaryRippleView;

    private GuestsBottomButtonsItem guestsBottomButtonsItem;

    public GuestsBottomButtonsViewHolder(View itemView) {
        super(itemView);

        primaryButtonView = itemView.findViewById(R.id.general_primary_button);
        // The primary ripple id differs from the secondary's (secondary_button_ripple_view), so
        // each button needs its own lookup id.
        primaryRippleView = (RippleView) primaryButtonView.findViewById(R.id.general_button_ripple_view);

        primaryButtonIconView = primaryButtonView.findViewById(R.id.general_button_icon);
        primaryButtonIconView.setVisibility(View.GONE);

        primaryButtonTextView = (TextView) primaryButtonView.findViewById(R.id.general_button_text);

        secondaryButtonView = itemView.findViewById(R.id.general_secondary_button);
        secondaryRippleView = (RippleView) secondaryButtonView.findViewById(R.id.secondary_button_ripple_view);
        // Both buttons contain a view with id general_button_text. Searching from each button's
        // own view rather than from itemView keeps the two lookups from returning the same
        // TextView.
        secondaryButtonTextView = (TextView) secondaryButtonView.findViewById(R.id.general_button_text);
    }

    /**
     * Call before the row is shown. Until then the buttons carry only their layout text and have
     * no actions attached.
     */
    public void updateModel(GuestsBottomButtonsItem guestsBottomButtonsItem) {
        this.guestsBottomButtonsItem = guestsBottomButtonsItem;
        final int color = guestsBottomButtonsItem.getColor();
        primaryButtonView.setBackgroundColor(color);
        secondaryButtonTextView.setTextColor(color);

        primaryButtonTextView.setText(guestsBottomButtonsItem.getFirstButtonString());
        secondaryButtonTextView.setText(guestsBottomButtonsItem.getSecondButtonString());

        RippleButtonTouchListener.attachTo(primaryRippleView, guestsBottomButtonsItem.getFirstAction());
        // The secondary listener is also given the item color through the three-argument attachTo
        // overload, while the primary uses the two-argument form.
        RippleButtonTouchListener.attachTo(secondaryRippleView, guestsBottomButtonsItem.getSecondAction(),
                guestsBottomButtonsItem.getColor());
    }
}
