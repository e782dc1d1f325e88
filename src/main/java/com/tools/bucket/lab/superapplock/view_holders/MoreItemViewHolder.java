/*
 * Binds one entry of a "more" list: an optional category header, an icon, a title, a description
 * and one action control. There are two alternative controls, an image button and a text button
 * with an icon, and updateModel shows exactly one of them, chosen by whether the item supplies a
 * non-zero button image resource. Both controls share one click action that calls executeAction on
 * the MoreItem bound at click time, so rebinding a reused holder redirects clicks without
 * reattaching listeners.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.custom_views.RippleView;
import com.tools.bucket.lab.superapplock.listeners.BaseButtonTouchListener;
import com.tools.bucket.lab.superapplock.listeners.RippleButtonTouchListener;
import com.tools.bucket.lab.superapplock.models.recycler_view.action_items.MoreItem;

/**
 * More ViewHolder
 */

public class MoreItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Taken from the item view and used in updateModel to resolve color resources into color
     * values.
     */
    private Context context;

    private TextView categoryTextView;
    private ImageView iconImageView;
    private TextView titleTextView;
    private TextView descriptionTextView;

    private RippleView imageButton;
    private ImageView imageButtonImageView;

    private TextView buttonTextView;
    private ImageView buttonIcon;

    private View buttonLayout;
    private RippleView button;

    private View imageButtonLayout;


    /**
     * Item from the last updateModel; the shared click action reads it at tap time.
     */
    private MoreItem moreItem;

    public MoreItemViewHolder(View view) {
        super(view);
        context = view.getContext();
        categoryTextView = (TextView) view.findViewById(R.id.item_more_category_title);
        iconImageView = (ImageView) view.findViewById(R.id.item_more_icon);
        titleTextView = (TextView) view.findViewById(R.id.item_more_title);
        descriptionTextView = (TextView) view.findViewById(R.id.item_more_description);

        imageButton = (RippleView) view.findViewById(R.id.item_image_button);
        imageButtonImageView = (ImageView) view.findViewById(R.id.item_image_button_image_view);

        buttonTextView = (TextView) view.findViewById(R.id.general_button_text);
        buttonIcon = (ImageView) view.findViewById(R.id.general_button_icon);
        buttonLayout = view.findViewById(R.id.button_layout);
        // Looked up inside buttonLayout rather than the root view, so the search is limited to
        // that container.
        button = (RippleView) buttonLayout.findViewById(R.id.general_button_ripple_view);

        imageButtonLayout = view.findViewById(R.id.image_button_layout);

        // One action serves both ripple buttons; because it reads moreItem when clicked, a tap
        // before the first updateModel does nothing.
        BaseButtonTouchListener.Action action = new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent event) {
                if (moreItem != null) {
                    moreItem.executeAction();
                }
            }
        };

        RippleButtonTouchListener.attachTo(imageButton, action);
        RippleButtonTouchListener.attachTo(button, action);
    }

    public void updateModel(MoreItem moreItem) {
        this.moreItem = moreItem;

        String categoryString = moreItem.getCategoryString();
        // Null and empty category strings both hide the header, so an item without a category
        // takes no header space; for example "" gives GONE, while "Tools" gives VISIBLE with that
        // text.
        if (categoryString != null && !categoryString.equals("")) {
            categoryTextView.setVisibility(View.VISIBLE);
            categoryTextView.setText(categoryString);
        } else {
            categoryTextView.setVisibility(View.GONE);
        }

        iconImageView.setImageResource(moreItem.getIconResource());
        titleTextView.setText(moreItem.getTitleString());
        descriptionTextView.setText(moreItem.getDescriptionString());

        int buttonImageResource = moreItem.getButtonImageResource();

        // A resource id of 0 means the item has no image button; in that case the text button is
        // shown instead and styled from the item's string, icon, background and text color
        // resources.
        if (buttonImageResource != 0) {
            imageButtonLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);

            imageButtonImageView.setImageResource(buttonImageResource);
        } else {
            imageButtonLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);

            String buttonString = moreItem.getButtonString();
            int buttonIconResource = moreItem.getButtonIconResource();
            int buttonBackgroundResource = moreItem.getButtonBackgroundResource();
            int buttonTextColorResource = moreItem.getButtonTextColorResource();

            // The text color comes back as a resource id and must be resolved to a color value
            // before setTextColor; ContextCompat.getColor throws if the id is not a valid color
            // resource.
            int color = ContextCompat.getColor(context, buttonTextColorResource);

            buttonTextView.setText(buttonString);
            buttonTextView.setTextColor(color);
            buttonIcon.setImageResource(buttonIconResource);
            // The background goes on the whole button layout, not only on the ripple view inside
            // it.
            buttonLayout.setBackgroundResource(buttonBackgroundResource);
        }
    }
}
