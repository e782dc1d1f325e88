/*
 * Shows an informational card for a GuestsInfoItem: title, description, picture and an optional
 * single button. The constructor hides the secondary button and the primary button's icon, fills
 * the primary button with colorPrimary, and attaches one click action. That action reads the
 * guestsInfoItem field at click time, so it reports the item most recently passed to updateModel.
 * The press is forwarded only when the holder's context implements GuestInfoViewHolderListener.
 * updateModel shows the button only when the item has non-empty button text.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.custom_views.RippleView;
import com.tools.bucket.lab.superapplock.listeners.BaseButtonTouchListener;
import com.tools.bucket.lab.superapplock.listeners.GuestInfoViewHolderListener;
import com.tools.bucket.lab.superapplock.listeners.RippleButtonTouchListener;
import com.tools.bucket.lab.superapplock.models.guests.GuestsInfoItem;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

public class GuestsInfoViewHolder extends BaseStateViewHolder {

    private View titleView;
    private ImageView pictureImageView;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private View primaryButtonView;
    private View primaryButtonIconView;
    private TextView primaryButtonTextView;
    private RippleView primaryRippleView;
    private View secondaryButtonView;

    /**
     * Used both to resolve colorPrimary and as the recipient of button presses.
     */
    private Context context;

    private GuestsInfoItem guestsInfoItem;

    public GuestsInfoViewHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();

        titleView = itemView.findViewById(R.id.item_guests_title);
        titleTextView = (TextView) titleView.findViewById(R.id.title);
        pictureImageView = (ImageView) itemView.findViewById(R.id.picture);
        descriptionTextView = (TextView) itemView.findViewById(R.id.description);

        primaryButtonView = itemView.findViewById(R.id.general_primary_button);
        primaryRippleView = (RippleView) primaryButtonView.findViewById(R.id.general_button_ripple_view);

        primaryButtonIconView = primaryButtonView.findViewById(R.id.general_button_icon);
        primaryButtonIconView.setVisibility(View.GONE);

        primaryButtonTextView = (TextView) primaryButtonView.findViewById(R.id.general_button_text);
        secondaryButtonView = itemView.findViewById(R.id.general_secondary_button);
        secondaryButtonView.setVisibility(View.GONE);

        primaryButtonView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // Attached once in the constructor; rebinding changes only the item the action reads, not
        // the listener.
        RippleButtonTouchListener.attachTo(primaryRippleView, new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent motionEvent) {
                // If the context is not a GuestInfoViewHolderListener, the press does nothing
                // beyond the ripple.
                if (context instanceof GuestInfoViewHolderListener) {
                    ((GuestInfoViewHolderListener) context).onGuestInfoButtonPressed(guestsInfoItem);
                }
            }
        });
    }

    public void updateModel(GuestsInfoItem guestsInfoItem) {
        this.guestsInfoItem = guestsInfoItem;
        titleTextView.setText(guestsInfoItem.getTitleString());

        descriptionTextView.setText(guestsInfoItem.getDescriptionString());

        // The item supplies a drawable resource id, not a Drawable.
        pictureImageView.setImageResource(guestsInfoItem.getPictureResource());

        final String buttonString = guestsInfoItem.getButtonString();
        primaryButtonTextView.setText(buttonString);

        // Defaults to GONE so the button takes no space. For example, a button string of null or
        // "" leaves it GONE, and any other text makes it VISIBLE. The text is set first either
        // way.
        int visibilityMode = View.GONE;

        if (buttonString != null && !buttonString.equals("")) {
            visibilityMode = View.VISIBLE;
        }

        primaryButtonView.setVisibility(visibilityMode);
    }
}
