/*
 * Row holder for a general action card. The constructor finds the views and builds a ripple action
 * that runs the bound item's executeAction. It then enables the holder, which attaches that action
 * to the ripple view. updateModel rewrites every view from the GeneralItem. It hides the inside
 * title, extra info and button icon when the item has none, and it resets the tint and text color
 * before applying the new ones. setEnabled attaches or detaches the ripple touch handling.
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
import com.tools.bucket.lab.superapplock.listeners.RippleButtonTouchListener;
import com.tools.bucket.lab.superapplock.models.recycler_view.action_items.GeneralItem;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

public class GeneralItemViewHolder extends BaseStateViewHolder {

    private GeneralItem generalItem;

    private ImageView iconImageView;
    private TextView titleTextView;
    private TextView insideTitleTextView;
    private TextView descriptionTextView;
    private TextView extraInfoTextView;
    private TextView buttonTextView;
    private RippleView rippleView;
    private View rippleButtonLayout;
    private ImageView buttonIcon;

    /**
     * Built once and reused across binds; it reads generalItem when tapped, so it always acts on
     * the item bound at that moment.
     */
    private BaseButtonTouchListener.Action rippleAction;

    private int defaultTextColor;

    public GeneralItemViewHolder(View itemView) {
        super(itemView);

        Context context = itemView.getContext();

        iconImageView = (ImageView) itemView.findViewById(R.id.item_general_icon);
        titleTextView = (TextView) itemView.findViewById(R.id.item_general_title);
        insideTitleTextView = (TextView) itemView.findViewById(R.id.item_general_inside_title);
        descriptionTextView = (TextView) itemView.findViewById(R.id.item_general_description);
        extraInfoTextView = (TextView) itemView.findViewById(R.id.item_general_extra_info);
        buttonTextView = (TextView) itemView.findViewById(R.id.general_button_text);
        rippleButtonLayout = itemView.findViewById(R.id.general_primary_button);
        rippleView = (RippleView) itemView.findViewById(R.id.general_button_ripple_view);
        buttonIcon = (ImageView) itemView.findViewById(R.id.general_button_icon);

        rippleAction = new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent motionEvent) {
                // A tap before the first bind does nothing.
                if (generalItem != null) {
                    generalItem.executeAction();
                }
            }
        };

        // This call must come after rippleAction and rippleView are assigned, because the override
        // below attaches rippleAction to rippleView.
        setEnabled(true);

        // Cached so updateModel can restore the extra info text color after a previous item tinted
        // it.
        defaultTextColor = ContextCompat.getColor(context, R.color.colorTextDark);
    }

    public void updateModel(GeneralItem generalItem) {
        this.generalItem = generalItem;

        iconImageView.setImageResource(generalItem.getIconResource());
        titleTextView.setText(generalItem.getTitleString());

        String insideTitle = generalItem.getInsideTitleString();
        int insideTitleVisibility = View.GONE;
        // Null and empty strings both count as absent, and GONE removes the view's space.
        if (insideTitle != null && !insideTitle.equals("")) {
            insideTitleTextView.setText(insideTitle);
            insideTitleVisibility = View.VISIBLE;
        }
        insideTitleTextView.setVisibility(insideTitleVisibility);

        descriptionTextView.setText(generalItem.getDescriptionString());

        String extraInfo = generalItem.getExtraInfoString();
        int extraInfoTextViewVisibility = View.GONE;
        if (extraInfo != null && !extraInfo.equals("")) {
            extraInfoTextView.setText(extraInfo);
            extraInfoTextViewVisibility = View.VISIBLE;
        }
        extraInfoTextView.setVisibility(extraInfoTextViewVisibility);

        rippleButtonLayout.setBackgroundColor(generalItem.getButtonBackgroundColor());
        buttonTextView.setText(generalItem.getButtonString());

        // Clearing first means an untinted item drawn after a tinted one shows no leftover filter.
        iconImageView.clearColorFilter();

        // The text color is reset only while extra info is shown; the tint below may then override
        // it.
        if (extraInfoTextView.getVisibility() == View.VISIBLE)
            extraInfoTextView.setTextColor(defaultTextColor);

        int tintColor = generalItem.getIconTint();
        // A tint of 0 means no tint. For example, if item A had a red tint and item B has 0, B's
        // icon is unfiltered and its extra info uses defaultTextColor.
        if (tintColor != 0) {
            iconImageView.setColorFilter(tintColor);
            if (extraInfoTextView.getVisibility() == View.VISIBLE)
                extraInfoTextView.setTextColor(tintColor);
        }

        int buttonIconResource = generalItem.getButtonIconResource();

        // A resource id of 0 means the button has no icon, and GONE collapses its slot.
        if (buttonIconResource != 0) {
            buttonIcon.setVisibility(View.VISIBLE);
            buttonIcon.setImageResource(buttonIconResource);
        } else {
            buttonIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            RippleButtonTouchListener.attachTo(rippleView, rippleAction);
        } else {
            rippleView.setOnTouchListener(null);
        }
    }
}
