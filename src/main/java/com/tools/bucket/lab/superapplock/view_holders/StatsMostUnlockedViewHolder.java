/*
 * Fills a stats card that ranks the most unlocked apps. Slot views are found once by tag, and
 * their list order sets each slot's rank. On each bind, slot i is colored and badged by rank, with
 * the first three ranks distinct and the rest sharing one style. A slot with a matching app gets a
 * name-and-icon task on the shared pool, whose callback fills in the name, the icon and the unlock
 * count. Tasks from the previous bind are removed before new ones are queued.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.models.stats.StatsMostUnlockedItem;
import com.tools.bucket.lab.superapplock.utils.AppNameAndIconTask;
import com.tools.bucket.lab.superapplock.utils.ThreadController;
import com.tools.bucket.lab.superapplock.utils.ViewUtils;
import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

import java.util.ArrayList;
import java.util.List;

public class StatsMostUnlockedViewHolder extends BaseStateViewHolder {

    private StatsMostUnlockedItem statsMostUnlockedItem;

    private List<View> mostUnlockedViews;
    private List<WorkerThread.Task> appIconAndDrawableTasks = new ArrayList<>();
    private Context context;

    public StatsMostUnlockedViewHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();
        // The slots are all views tagged with this string resource. Their count sets how many apps
        // can be shown.
        mostUnlockedViews = ViewUtils.findViewsWithTag((ViewGroup) itemView, context.getString(R.string.tag_most_unlocked_view));
    }

    public void updateModel(StatsMostUnlockedItem statsMostUnlockedItem) {
        this.statsMostUnlockedItem = statsMostUnlockedItem;

        // The previous bind's tasks are taken off the pool first, so their callbacks cannot later
        // write an old app's data into these reused slot views.
        ThreadController.mainPool.removeTasks(appIconAndDrawableTasks);
        appIconAndDrawableTasks.clear();

        final List<AppSettingsItem> appSettingsItems = statsMostUnlockedItem.getAppSettingsItems();

        for (int i = 0; i < mostUnlockedViews.size(); i++) {
            ViewGroup mostUnlockedViewGroup = (ViewGroup) mostUnlockedViews.get(i);
            int viewVisibility = View.GONE;

            int backgroundColorResource;
            int badgeIconResource;
            // For example, index 3 and above all get the mentioned color and badge.
            if (i == 0) {
                backgroundColorResource = R.color.colorItemStatsMostUnlocked1st;
                badgeIconResource = R.drawable.ic_1st_unlocked_app;
            } else if (i == 1) {
                backgroundColorResource = R.color.colorItemStatsMostUnlocked2nd;
                badgeIconResource = R.drawable.ic_2nd_unlocked_app;
            } else if (i == 2) {
                backgroundColorResource = R.color.colorItemStatsMostUnlocked3rd;
                badgeIconResource = R.drawable.ic_3rd_unlocked_app;
            } else {
                backgroundColorResource = R.color.colorItemStatsMostUnlockedMentioned;
                badgeIconResource = R.drawable.ic_mentioned_unlocked_app;
            }
            int backgroundColor = ContextCompat.getColor(context, backgroundColorResource);
            mostUnlockedViewGroup.setBackgroundColor(backgroundColor);

            ImageView badgeImageView = mostUnlockedViewGroup.findViewById(R.id.badge);
            badgeImageView.setImageResource(badgeIconResource);

            final TextView appNameTextView = mostUnlockedViewGroup.findViewById(R.id.app_name);
            final TextView mostUnlocksTextView = mostUnlockedViewGroup.findViewById(R.id.most_unlocks);
            final ImageView appIconImageView = mostUnlockedViewGroup.findViewById(R.id.app_icon);

            // A task is created for every slot, but it is set up and queued only when an app
            // exists at that index.
            AppNameAndIconTask task = new AppNameAndIconTask();
            // For example, with 2 apps and 4 slots, slots 0 and 1 are shown and slots 2 and 3 are
            // set to GONE.
            if (i < appSettingsItems.size()) {
                final AppSettingsItem appSettingsItem = appSettingsItems.get(i);
                task.setContext(context);
                task.setAppSettingsItem(appSettingsItem);
                task.setListener(new AppNameAndIconTask.AppIconAndDrawableListener() {
                    @Override
                    public void onAppIconAndDrawableReady(String appName, Drawable appIconDrawable) {
                        appNameTextView.setText(appName);
                        appIconImageView.setImageDrawable(appIconDrawable);
                        // The text is the count followed by one space.
                        String mostUnlocksText = appSettingsItem.getLockCount() + " ";
                        mostUnlocksTextView.setText(mostUnlocksText);
                    }
                });

                appIconAndDrawableTasks.add(task);
                viewVisibility = View.VISIBLE;
            }
            mostUnlockedViewGroup.setVisibility(viewVisibility);
        }

        // All tasks collected in the loop are queued at once after the views are styled.
        ThreadController.mainPool.addTasks(appIconAndDrawableTasks);
    }

}
