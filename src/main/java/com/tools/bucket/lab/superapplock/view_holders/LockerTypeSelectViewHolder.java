/*
 * Binds one locker type row in a RecyclerView list and turns a tap on it into a single selection.
 * The constructor wires the touch action once, and updateModel may run many times as the holder is
 * reused, replacing the item that the action reads. On a tap, every LockerTypeItem in the shared
 * list is cleared, the bound one is marked selected, and the listener receives its LockerType.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.custom_views.RippleView;
import com.tools.bucket.lab.superapplock.listeners.BaseButtonTouchListener;
import com.tools.bucket.lab.superapplock.listeners.RippleButtonTouchListener;
import com.tools.bucket.lab.superapplock.models.LockerType;
import com.tools.bucket.lab.superapplock.models.recycler_view.LockerTypeItem;

import java.util.List;

/**
 * ViewHolder for locker type select
 */

public class LockerTypeSelectViewHolder extends RecyclerView.ViewHolder {

    private RippleView button;
    private ImageView iconImageView;
    private TextView titleTextView;
    private View selectedView;
    /**
     * Item set by the last updateModel; while it is still null a tap clears the list's selections
     * but selects nothing and does not call the listener.
     */
    private LockerTypeItem lockerTypeItem;

    public LockerTypeSelectViewHolder(RecyclerView.Adapter adapter, final List dataList, View view, int filterColor, final OnLockerTypeSelectedListener listener) {
        super(view);
        button = (RippleView) view.findViewById(R.id.locker_type_button);
        iconImageView = (ImageView) view.findViewById(R.id.locker_type_icon);
        titleTextView = (TextView) view.findViewById(R.id.locker_type_title);
        selectedView = view.findViewById(R.id.locker_type_selected_view);
        // The tint is applied once here, so each icon that updateModel sets later shows in the
        // same filterColor.
        iconImageView.setColorFilter(filterColor);

        RippleButtonTouchListener.attachTo(button, new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent event) {
                // Clearing every LockerTypeItem in dataList first means that, after a tap, only
                // the tapped item is left selected among them; entries of other types are skipped.
                for (Object obj : dataList) {
                    if (obj instanceof LockerTypeItem) {
                        ((LockerTypeItem) obj).setSelected(false);
                    }
                }
                if (lockerTypeItem != null) {
                    lockerTypeItem.setSelected(true);
                    listener.onLockerTypeSelected(lockerTypeItem.getLockerType());
                }
            }
        });
    }

    public void updateModel(LockerTypeItem lockerTypeItem) {
        this.lockerTypeItem = lockerTypeItem;
        // Registers this holder on the item, so the item holds a reference back to the holder
        // currently showing it.
        lockerTypeItem.setViewHolder(this);

        iconImageView.setImageResource(lockerTypeItem.getIconResource());
        titleTextView.setText(lockerTypeItem.getTitleString());

        // Selection is shown only through selectedView; GONE rather than INVISIBLE lets the layout
        // reclaim its space when the row is not selected.
        if (lockerTypeItem.isSelected()) {
            this.selectedView.setVisibility(View.VISIBLE);
        } else {
            this.selectedView.setVisibility(View.GONE);
        }
    }

    /**
     * Callback that receives the LockerType of the item a tap has just marked selected.
     */
    public interface OnLockerTypeSelectedListener {
        void onLockerTypeSelected(LockerType lockerType);
    }
}
