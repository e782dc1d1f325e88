/*
 * Row holder for one of a guest profile's apps. It shows the app's name and icon, which an
 * AppNameAndIconTask queued on ThreadController.mainPool loads. Its button, colored with the
 * profile color, launches the app's activity. Each updateModel clears the name and icon, removes
 * the previous binding's task from the pool, and queues a new task whose listener fills the views.
 * The button handler reads appSettingsItem when tapped, so it launches whichever app is bound at
 * that moment.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
import com.tools.bucket.lab.superapplock.models.guests.GuestApp;
import com.tools.bucket.lab.superapplock.utils.AppNameAndIconTask;
import com.tools.bucket.lab.superapplock.utils.ThreadController;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

public class GuestAppViewHolder extends BaseStateViewHolder {

    private Context context;
    private GuestApp guestApp;
    private AppSettingsItem appSettingsItem;

    private ImageView iconImageView;
    private TextView nameTextView;

    private ViewGroup rippleButtonLayout;
    private RippleView rippleView;
    private ImageView buttonIconImageView;
    private TextView buttonTextView;
    private AppNameAndIconTask appNameAndIconTask;

    public GuestAppViewHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();

        iconImageView = (ImageView) itemView.findViewById(R.id.icon);
        nameTextView = (TextView) itemView.findViewById(R.id.name);
        rippleButtonLayout = (ViewGroup) itemView.findViewById(R.id.general_primary_button);
        rippleView = (RippleView) rippleButtonLayout.findViewById(R.id.general_button_ripple_view);
        buttonIconImageView = (ImageView) rippleButtonLayout.findViewById(R.id.general_button_icon);
        buttonTextView = (TextView) rippleButtonLayout.findViewById(R.id.general_button_text);

        // On this row the button always has a fixed label and no icon.
        buttonIconImageView.setVisibility(View.GONE);
        buttonTextView.setText(R.string.item_guest_dialog_button);

        BaseButtonTouchListener.Action rippleAction = new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent motionEvent) {
                try {
                    // Builds the same launch intent a home screen uses: ACTION_MAIN with
                    // CATEGORY_LAUNCHER and an explicit component taken from the bound item.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(new ComponentName(appSettingsItem.getPackageName(), appSettingsItem.getActivityName()));
                    // NEW_TASK is needed because the view's context may not be an Activity, and
                    // starting an activity from a non-Activity context requires it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                } catch (Exception e) {
                    // Failures are printed and swallowed, whether a missing activity or a tap
                    // before the first bind while appSettingsItem is still null.
                    e.printStackTrace();
                }
            }
        };

        RippleButtonTouchListener.attachTo(rippleView, rippleAction);
    }

    public void updateModel(GuestApp guestApp) {
        this.guestApp = guestApp;
        this.appSettingsItem = guestApp.getAppSettingsItem();

        int profileColor = guestApp.getProfileColor();

        rippleButtonLayout.setBackgroundColor(profileColor);

        // Blanks the row at once, so a recycled holder does not show the previous app while the
        // new one loads.
        nameTextView.setText("");
        iconImageView.setImageDrawable(null);

        // The old task's listener writes into this holder's views, so it is removed before a new
        // one is queued. On the first bind the field is still null.
        ThreadController.mainPool.removeTask(appNameAndIconTask);
        appNameAndIconTask = new AppNameAndIconTask();
        appNameAndIconTask.setContext(context);
        appNameAndIconTask.setListener(new AppNameAndIconTask.AppIconAndDrawableListener() {
            @Override
            public void onAppIconAndDrawableReady(String appName, Drawable drawable) {
                nameTextView.setText(appName);
                iconImageView.setImageDrawable(drawable);
            }
        });
        appNameAndIconTask.setAppSettingsItem(appSettingsItem);

        ThreadController.mainPool.addTask(appNameAndIconTask);
    }

}
