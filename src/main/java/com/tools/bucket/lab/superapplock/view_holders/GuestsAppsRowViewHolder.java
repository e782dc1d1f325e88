/*
 * Row holder that shows a guest profile's app icons across several slots. The constructor collects
 * the slot ImageViews by the app-icon tag. updateModel removes the previous binding's tasks from
 * the pool and blanks every slot. It creates one AppNameAndIconTask per app that has a slot and
 * hides the unused slots. It then queues all the new tasks in one call.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestsAppRowItem;
import com.tools.bucket.lab.superapplock.utils.AppNameAndIconTask;
import com.tools.bucket.lab.superapplock.utils.ThreadController;
import com.tools.bucket.lab.superapplock.utils.ViewUtils;
import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

import java.util.ArrayList;
import java.util.List;

public class GuestsAppsRowViewHolder extends BaseStateViewHolder {

    public static final int APP_COUNT_PER_ROW = 4;

    /**
     * Slot i shows app i, in the order findViewsWithTag returns. Every tagged view must be an
     * ImageView because of the cast below.
     */
    private List<View> iconViews;

    private GuestsAppRowItem guestsAppRowItem;

    private List<WorkerThread.Task> appIconAndNameTasks = new ArrayList<>();

    private Context context;

    public GuestsAppsRowViewHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();
        iconViews = ViewUtils.findViewsWithTag((ViewGroup) itemView, context.getString(R.string.tag_app_icon));
    }

    public void updateModel(GuestsAppRowItem guestsAppRowItem) {
        this.guestsAppRowItem = guestsAppRowItem;

        // The old tasks are removed from the pool before the list is cleared and refilled. The
        // same list object is reused for every binding.
        for (WorkerThread.Task task : appIconAndNameTasks) {
            ThreadController.mainPool.removeTask(task);
        }
        appIconAndNameTasks.clear();

        List<AppSettingsItem> appSettingsItems = guestsAppRowItem.getAppSettingsItems();

        for (int i = 0; i < iconViews.size(); ++i) {

            final ImageView iconImageView = (ImageView) iconViews.get(i);

            iconImageView.setImageDrawable(null);

            // With 4 slots and 3 apps, slots 0 to 2 get tasks and slot 3 becomes INVISIBLE,
            // keeping its space. Apps beyond the slot count are not shown.
            if (i < appSettingsItems.size()) {

                AppSettingsItem appSettingsItem = appSettingsItems.get(i);

                AppNameAndIconTask appNameAndIconTask = new AppNameAndIconTask();
                appNameAndIconTask.setAppSettingsItem(appSettingsItem);
                appNameAndIconTask.setContext(context);
                appNameAndIconTask.setListener(new AppNameAndIconTask.AppIconAndDrawableListener() {
                    @Override
                    public void onAppIconAndDrawableReady(String appName, Drawable drawable) {
                        iconImageView.setImageDrawable(drawable);

                        // A slot hidden by an earlier binding becomes visible again only when its
                        // drawable arrives.
                        iconImageView.setVisibility(View.VISIBLE);
                    }
                });

                appIconAndNameTasks.add(appNameAndIconTask);

            } else {
                iconImageView.setVisibility(View.INVISIBLE);
            }
        }

        ThreadController.mainPool.addTasks(appIconAndNameTasks);
    }
}
