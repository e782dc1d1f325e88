/*
 * Shows a guest's current color as a tinted circle with its display name, plus a button that opens
 * a SelectColorDialog over a fixed palette of twenty named colors. The constructor builds that
 * palette once per holder and wires the button. It also hides the circle, the title background and
 * the button until updateData supplies an item. updateData tints those views and finds the color's
 * name by exact integer match against the palette. A color picked in the dialog is not applied to
 * the item here; it is only relayed to the hosting activity, and only if the activity implements
 * SelectColorDialog.OnColorSelectedListener.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.custom_views.RippleView;
import com.tools.bucket.lab.superapplock.dialogs.SelectColorDialog;
import com.tools.bucket.lab.superapplock.listeners.BaseButtonTouchListener;
import com.tools.bucket.lab.superapplock.listeners.RippleButtonTouchListener;
import com.tools.bucket.lab.superapplock.models.guests.GuestsEditColorItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.ColorSingleOptionItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.SingleOptionItem;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

import java.util.ArrayList;

public class GuestsEditColorViewHolder extends BaseStateViewHolder {

    /**
     * The item view's context must be an AppCompatActivity. The constructor's cast throws
     * ClassCastException otherwise, and the activity's support fragment manager is what shows the
     * dialog.
     */
    private AppCompatActivity activity;

    private View titleView;
    private TextView titleTextView;
    private View titleBackgroundView;

    private ImageView colorCircleImageView;
    private TextView colorNameTextView;

    private View buttonView;
    private ImageView buttonIconImageView;
    private TextView buttonTextView;
    private RippleView buttonRippleView;

    /**
     * Built once in the constructor and shared by two readers: every dialog opened from this
     * holder, and the name lookup in updateData.
     */
    private ArrayList<SingleOptionItem> singleOptionItems;

    /**
     * Null until updateData runs. The button that reads it on click stays invisible until then,
     * and an invisible parent receives no touch events, so the click handler only sees a bound
     * item.
     */
    private GuestsEditColorItem guestsEditColorItem;

    public GuestsEditColorViewHolder(View itemView) {
        super(itemView);

        activity = (AppCompatActivity) itemView.getContext();

        titleView = itemView.findViewById(R.id.item_guests_title);
        titleTextView = (TextView) titleView.findViewById(R.id.title);
        titleTextView.setText(R.string.item_guests_edit_color_title);
        titleBackgroundView = titleView.findViewById(R.id.background);

        colorCircleImageView = (ImageView) itemView.findViewById(R.id.color_circle);
        colorNameTextView = (TextView) itemView.findViewById(R.id.color_name);

        // Initial button fill only; updateData overwrites it with the item color, and the button
        // is hidden until that happens.
        final int color = ContextCompat.getColor(activity, R.color.colorPrimary);

        buttonView = itemView.findViewById(R.id.general_primary_button);
        buttonView.setBackgroundColor(color);
        buttonIconImageView = (ImageView) buttonView.findViewById(R.id.general_button_icon);
        buttonIconImageView.setVisibility(View.GONE);
        buttonTextView = (TextView) buttonView.findViewById(R.id.general_button_text);
        buttonTextView.setText(R.string.item_guests_edit_color_button);
        buttonRippleView = (RippleView) buttonView.findViewById(R.id.general_button_ripple_view);
        // Each click builds a fresh dialog. It is given the palette and the color of the item
        // bound at click time, so a recycled holder offers the current guest's color, not the one
        // from construction.
        RippleButtonTouchListener.attachTo(buttonRippleView, new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent motionEvent) {
                final SelectColorDialog selectColorDialog =
                        SelectColorDialog.newInstance(singleOptionItems, guestsEditColorItem.getColor());
                selectColorDialog.setListener(new SelectColorDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        // If the activity does not implement the listener, the selection is
                        // silently dropped and nothing on screen changes.
                        if (activity instanceof SelectColorDialog.OnColorSelectedListener) {
                            ((SelectColorDialog.OnColorSelectedListener) activity).onColorSelected(color);
                        }
                    }
                });

                // The class name is used as the fragment tag.
                selectColorDialog.show(activity.getSupportFragmentManager(), SelectColorDialog.class.getName());
            }
        });

        // Initialize single option items
        singleOptionItems = new ArrayList<>();
        // Every entry starts unselected, with its color resolved to an int from resources.
        // updateData's name lookup compares against these resolved ints, so an item color that
        // matches none of them finds no name.
        singleOptionItems.add(new ColorSingleOptionItem(false,
                ContextCompat.getColor(activity, R.color.colorPomegranate),
                activity.getString(R.string.color_pomegranate)));
        singleOptionItems.add(new ColorSingleOptionItem(false,
                ContextCompat.getColor(activity, R.color.colorRazzmatazz),
                activity.getString(R.string.color_razzmatazz)));
        singleOptionItems.add(new ColorSingleOptionItem(false,
                ContextCompat.getColor(activity, R.color.colorDeluge),
                activity.getString(R.string.color_deluge)));
        singleOptionItems.add(new ColorSingleOptionItem(false,
                ContextCompat.getColor(activity, R.color.colorGigas),
                activity.getString(R.string.color_gigas)));
        singleOptionItems.add(new ColorSingleOptionItem(false,
                ContextCompat.getColor(activity, R.color.colorSanMarino),
                activity.getString(R.string.color_sanMarino)));
        singleOptionItems.add(new ColorSingleOptionItem(false,
                ContextCompat.getColor(activity, R.color.colorApple),
                activity.getString(R.string.color_apple)));
        singleOptionItems.add(new ColorSingleOptionItem(false,
                ContextCompat.getColor(activity, R.color.colorPersianGreen),
                activity.getString(R.string.color_persianGreen)));
        singleOptionItems.add(new ColorSingleOptionItem(false,
                ContextCompat.getColor(activity, R.color.colorCerulean),
                activity.getString(R.string.color_cerulean)));
        singleOptionItems.add(new ColorSingleOptionItem(false,
                ContextCompat.getColor(activity, R.color.colorShakespeare),
                activity.getString(R.string.color_shakespeare)));
        singleOptionItems.add(new ColorSingleOptionItem(false,
                ContextCompat.getColor(activity, R.color.colorBostonBlue),
                activity.getString(R.string.color_bostonBlue)));
        singleOptionItems.add(new ColorSingleOptionItem(false,
                ContextCompat.getColor(activity, R.color.colorSushi),
                activity.getString(R.string.color_sushi)));
        singleOptionItems.add(new ColorSingleOptionItem(false,
                ContextCompat.getColor(activity, R.color.colorPear),
                activity.getString(R.string.color_pear)));
        singleOptionItems.add(new ColorSingleOptionItem(false,
                ContextCompat.getColor(activity, R.color.colorTurbo),
                activity.getString(R.string.color_turbo)));
        singleOptionItems.add(new ColorSingleOptionItem(false,
                ContextCompat.getColor(activity, R.color.colorAmber),
                activity.getString(R.string.color_amber)));
        singleOptionItems.add(new ColorSingleOptionItem(false,
                ContextCompat.getColor(activity, R.color.colorTreePoppy),
                activity.getString(R.string.color_treePoppy)));
        singleOptionItems.add(new ColorSingleOptionItem(false,
                ContextCompat.getColor(activity, R.color.colorNightRider),
                activity.getString(R.string.color_nightRider)));
        singleOptionItems.add(new ColorSingleOptionItem(false,
                ContextCompat.getColor(activity, R.color.colorLynch),
                activity.getString(R.string.color_lynch)));
        singleOptionItems.add(new ColorSingleOptionItem(false,
                ContextCompat.getColor(activity, R.color.colorDustyGray),
                activity.getString(R.string.color_dustyGray)));
        singleOptionItems.add(new ColorSingleOptionItem(false,
                ContextCompat.getColor(activity, R.color.colorRomanCoffee),
                activity.getString(R.string.color_romanCoffee)));
        singleOptionItems.add(new ColorSingleOptionItem(false,
                ContextCompat.getColor(activity, R.color.colorFlamingo),
                activity.getString(R.string.color_flamingo)));

        // INVISIBLE rather than GONE keeps the layout's size while hiding the colorPrimary-filled
        // button and the untinted circle and strip until an item is bound.
        colorCircleImageView.setVisibility(View.INVISIBLE);
        titleBackgroundView.setVisibility(View.INVISIBLE);
        buttonView.setVisibility(View.INVISIBLE);
    }

    /**
     * Tints all three colored views with the item color before making them visible, so none of
     * them appears with its earlier color.
     */
    public void updateData(GuestsEditColorItem guestsEditColorItem) {
        this.guestsEditColorItem = guestsEditColorItem;
        final int color = guestsEditColorItem.getColor();
        colorCircleImageView.setColorFilter(color);
        titleBackgroundView.setBackgroundColor(color);
        buttonView.setBackgroundColor(color);

        colorCircleImageView.setVisibility(View.VISIBLE);
        titleBackgroundView.setVisibility(View.VISIBLE);
        buttonView.setVisibility(View.VISIBLE);

        // The first palette entry whose int equals the item color supplies the name. For example,
        // an item whose color equals the resolved colorSushi value shows the color_sushi string.
        // If no entry matches, colorNameTextView keeps whatever text it had before, from the
        // layout or from a previous bind.
        for (SingleOptionItem item: singleOptionItems) {
            if (item instanceof ColorSingleOptionItem) {
                final ColorSingleOptionItem colorSingleOptionItem = (ColorSingleOptionItem) item;
                if (colorSingleOptionItem.getColor() == color) {
                    colorNameTextView.setText(colorSingleOptionItem.getNameString());
                    // Colors are compared by value, so stopping at the first hit means a color
                    // listed twice in the palette shows the earlier name.
                    break;
                }
            }
        }
    }
}
