/*
 * Binds one row of selectable app tiles. The tiles are found by tag in the layout, and updateModel
 * fills as many of them as the row item has apps, in label order, hiding the rest. Each shown
 * tile's checkbox mirrors a Boolean in the item's selection map. Tapping a tile flips that entry
 * in the same map, redraws the checkbox and notifies the context if it implements
 * OnAppSelectedStatusChangedListener. App names and icons are filled in by AppNameAndIconTask
 * instances queued on ThreadController.mainPool. Each bind removes the previous bind's tasks from
 * that pool before queuing its own.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.custom_views.RippleView;
import com.tools.bucket.lab.superapplock.listeners.BaseButtonTouchListener;
import com.tools.bucket.lab.superapplock.listeners.RippleButtonTouchListener;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestsSelectableAppRowItem;
import com.tools.bucket.lab.superapplock.utils.AppNameAndIconTask;
import com.tools.bucket.lab.superapplock.utils.ThreadController;
import com.tools.bucket.lab.superapplock.utils.ViewUtils;
import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GuestsSelectableAppRowViewHolder extends BaseStateViewHolder {

    /**
     * Tiles in the order ViewUtils.findViewsWithTag returns them. Their count, not
     * APP_COUNT_PER_ROW, bounds the loop in updateModel.
     */
    private List<View> appItemViews;
    public static final int APP_COUNT_PER_ROW = 3;

    /**
     * Holds the map returned by the row item. Tile clicks change entries of that same map object,
     * so the item sees the new selection.
     */
    private HashMap<AppSettingsItem, Boolean> selectedAppSettingsItems;

    /**
     * Tasks queued by the latest bind, kept so the next bind can take them out of the pool.
     */
    private List<WorkerThread.Task> appIconAndNameTasks = new ArrayList<>();
    private Context context;
    private GuestsSelectableAppRowItem guestsSelectableAppRowItem;

    public GuestsSelectableAppRowViewHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();

        appItemViews = ViewUtils.findViewsWithTag((ViewGroup) itemView,
                context.getString(R.string.tag_selectable_app_item));
    }

    public interface OnAppSelectedStatusChangedListener {
        void onAppSelectedStatusChanged(AppSettingsItem appSettingsItem);
    }

    /**
     * Shifts the background one step down a stacked group. A top background becomes middle and a
     * plain (single) one becomes bottom; for example, passing general_item_background_top yields
     * general_item_background_middle. Any other resource is used unchanged.
     */
    public void updateModel(GuestsSelectableAppRowItem guestsSelectableAppRowItem, int backgroundRes) {
        this.guestsSelectableAppRowItem = guestsSelectableAppRowItem;

        int background = backgroundRes;

        if(background == R.drawable.general_item_background_top) {
            background = R.drawable.general_item_background_middle;
        }

        else if (background == R.drawable.general_item_background) {
            background = R.drawable.general_item_background_bottom;
        }

        itemView.setBackgroundResource(background);

        // Removing the earlier bind's tasks from the pool keeps them from filling these reused
        // tiles with the previous row's apps.
        for (WorkerThread.Task task: appIconAndNameTasks) {
            ThreadController.mainPool.removeTask(task);
        }
        appIconAndNameTasks.clear();

        selectedAppSettingsItems = guestsSelectableAppRowItem.getSelectedAppSettingsItems();
        // sort the keyset by label
        final List<AppSettingsItem> appSettingsItemList = new ArrayList<>(selectedAppSettingsItems.keySet());
        // HashMap keys have no defined order, so sorting by label gives a fixed left-to-right tile
        // order.
        Collections.sort(appSettingsItemList, new AppSettingsItem.LabelComparator(context));

        // For example, with three tiles and two apps, tiles 0 and 1 are filled and tile 2 is made
        // invisible.
        for (int i = 0; i < appItemViews.size(); i++) {
            final View appItemView = appItemViews.get(i);
            // if there are still app data in array list to show then create a task to complete view
            if (i < appSettingsItemList.size()) {
                final TextView appNameTextView = (TextView) appItemView.findViewById(R.id.name);
                final ImageView appIconImageView = (ImageView) appItemView.findViewById(R.id.icon);
                final ImageView selectedIconImageView = (ImageView) appItemView.findViewById(R.id.selected_icon);
                final View selectedView = appItemView.findViewById(R.id.selected_view);
                final RippleView rippleView = (RippleView) appItemView.findViewById(R.id.ripple_view);

                final AppSettingsItem appSettingsItem = appSettingsItemList.get(i);
                // get selected status and update view
                final boolean isSelected = (boolean) selectedAppSettingsItems.get(appSettingsItem);
                updateAppUI(selectedIconImageView, selectedView, isSelected);

                // attach ripple view listener
                RippleButtonTouchListener.attachTo(rippleView, new BaseButtonTouchListener.Action() {
                    @Override
                    public void onClicked(MotionEvent motionEvent) {
                        // get reverse of selected status and update the hash map item
                        final boolean newSelectedStatus = !selectedAppSettingsItems.get(appSettingsItem);
                        selectedAppSettingsItems.remove(appSettingsItem);
                        selectedAppSettingsItems.put(appSettingsItem, newSelectedStatus);
                        updateAppUI(selectedIconImageView, selectedView, newSelectedStatus);

                        // notify listener
                        if (context instanceof OnAppSelectedStatusChangedListener) {
                            ((OnAppSelectedStatusChangedListener) context).onAppSelectedStatusChanged(appSettingsItem);
                        }
                    }
                });

                // clear name text and set image view invisible while app icons and names are being loaded
                appNameTextView.setText("");
                // INVISIBLE keeps the icon's space so the tile does not reflow when the icon
                // arrives.
                appIconImageView.setVisibility(View.INVISIBLE);

                // create an icon and name task for app
                final AppNameAndIconTask appNameAndIconTask = new AppNameAndIconTask();
                appNameAndIconTask.setAppSettingsItem(appSettingsItem);
                appNameAndIconTask.setContext(context);
                appNameAndIconTask.setListener(new AppNameAndIconTask.AppIconAndDrawableListener() {
                    @Override
                    public void onAppIconAndDrawableReady(String appName, Drawable drawable) {
                        appNameTextView.setText(appName);
                        appIconImageView.setImageDrawable(drawable);
                        appIconImageView.setVisibility(View.VISIBLE);
                        // A tile hidden by the else branch in an earlier bind becomes visible
                        // again only here, when its task reports, not at the start of the bind.
                        appItemView.setVisibility(View.VISIBLE);
                    }
                });

                appIconAndNameTasks.add(appNameAndIconTask);
            } else {
                // Unused tiles stay INVISIBLE rather than GONE, so a short last row keeps the same
                // tile positions as a full one.
                appItemView.setVisibility(View.INVISIBLE);
            }
        }

        // execute name and icon search tasks
        ThreadController.mainPool.addTasks(appIconAndNameTasks);
    }

    /**
     * A selected app gets the checked icon and a visible overlay; an unselected one gets the
     * unchecked icon and an invisible overlay.
     */
    private void updateAppUI(ImageView selectedIconImageView, View selectedView, boolean isSelected) {
        int icon = R.drawable.checkbox_unchecked;
        int visibility = View.INVISIBLE;

        if (isSelected) {
            icon = R.drawable.checkbox_checked;
            visibility = View.VISIBLE;
        }

        selectedIconImageView.setImageResource(icon);
        selectedView.setVisibility(visibility);
    }
}
