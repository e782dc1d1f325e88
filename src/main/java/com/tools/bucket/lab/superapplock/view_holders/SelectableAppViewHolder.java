/*
 * Binds one app entry in a list where the user picks which apps to lock. startUpdateModel sets the
 * checkbox, the position styling and a placeholder, then queues a name-and-icon task on the shared
 * pool, and finishUpdateModel fills in the result when the task calls back. While the holder is
 * enabled, a tap flips the lock state. Locking opens LockAppActivity with the app's details, and
 * unlocking shows a snackbar. Both cases update the model and notify a host that implements
 * SelectableAppListener.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.activities.LockAppActivity;
import com.tools.bucket.lab.superapplock.custom_views.RippleView;
import com.tools.bucket.lab.superapplock.custom_views.SnackBar;
import com.tools.bucket.lab.superapplock.listeners.BaseButtonTouchListener;
import com.tools.bucket.lab.superapplock.listeners.RippleButtonTouchListener;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.utils.AppNameAndIconTask;
import com.tools.bucket.lab.superapplock.utils.ThreadController;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

public class SelectableAppViewHolder extends BaseStateViewHolder {

    protected AppSettingsItem appSettingsItem;

    protected Context context;

    /**
     * This is the host context when it implements the interface. Otherwise it stays null and
     * status changes are not reported.
     */
    private SelectableAppListener listener;

    private View contentView;
    private ImageView appIcon;
    private TextView nameTextView;
    private TextView titleTextView;
    private AppCompatCheckBox checkBox;
    private RippleView rippleView;

    /**
     * These are the inflated item's layout params, with their original top and bottom margins
     * saved so each bind can put them back.
     */
    private ViewGroup.MarginLayoutParams itemViewLayoutParams;
    private int itemViewDefaultMarginTop;
    private int itemViewDefaultMarginBottom;

    /**
     * The ripple click action is kept so setEnabled can attach it again each time the holder is
     * enabled.
     */
    private BaseButtonTouchListener.Action rippleAction;

    /**
     * These hold the latest name and icon from the task and feed the intent and the snackbar text.
     * startUpdateModel does not reset them, so until a new result arrives they still hold the
     * previous app's values.
     */
    private String name;
    private Drawable iconDrawable;

    /**
     * One task object is reused across binds. The item it loads is changed on each bind.
     */
    private AppNameAndIconTask appNameAndIconTask;

    public SelectableAppViewHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();
        if (context instanceof SelectableAppListener) {
            this.listener = (SelectableAppListener) context;
        }

        contentView = itemView.findViewById(R.id.item_selectable_app_content);
        appIcon = itemView.findViewById(R.id.item_selectable_app_icon);
        nameTextView = itemView.findViewById(R.id.item_selectable_app_inside_title);
        titleTextView = itemView.findViewById(R.id.item_selectable_app_title);
        checkBox = itemView.findViewById(R.id.item_selectable_app_checkbox);
        rippleView = itemView.findViewById(R.id.item_selectable_button);

        titleTextView.setText(R.string.app_locker_select_apps_title);

        itemViewLayoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        itemViewDefaultMarginTop = itemViewLayoutParams.topMargin;
        itemViewDefaultMarginBottom = itemViewLayoutParams.bottomMargin;

        // The checkbox is made non-clickable so its state changes only through setChecked.
        checkBox.setClickable(false);

        rippleView.setColor(ContextCompat.getColor(context, R.color.colorPrimaryAppLock));

        rippleAction = new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent event) {
                if (appSettingsItem != null) {
                    setChecked(!appSettingsItem.isLocked());
                }
            }
        };
        // This listener plays a ripple from the release point.
        rippleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    rippleView.startRippleAnimation((int) motionEvent.getX(), (int) motionEvent.getY()
                            , 0, 50, 1000, RippleView.RippleType.FILL, null);
                }
                return !isEnabled(); // if enabled = true, unhandled for click
            }
        });
        // The callback saves the name and icon first, because finishUpdateModel reads these
        // fields.
        appNameAndIconTask = new AppNameAndIconTask();
        appNameAndIconTask.setContext(context);
        appNameAndIconTask.setListener(new AppNameAndIconTask.AppIconAndDrawableListener() {
            @Override
            public void onAppIconAndDrawableReady(String name, Drawable iconDrawable) {
                SelectableAppViewHolder.this.name = name;
                SelectableAppViewHolder.this.iconDrawable = iconDrawable;
                finishUpdateModel();
            }
        });
    }

    /**
     * backgroundResource places the entry in a grouped card. Top shows the title and keeps the
     * default top margin, middle drops both margins, and bottom keeps only the default bottom
     * margin. Any other resource leaves the title and margins as the previous bind left them.
     */
    public void startUpdateModel(AppSettingsItem appSettingsItem, int backgroundResource) {
        this.appSettingsItem = appSettingsItem;

        checkBox.setChecked(appSettingsItem.isLocked());
        contentView.setBackgroundResource(backgroundResource);

        if (backgroundResource == R.drawable.general_item_background_top) {
            titleTextView.setVisibility(View.VISIBLE);
            itemViewLayoutParams.topMargin = itemViewDefaultMarginTop;
            itemViewLayoutParams.bottomMargin = 0;

        } else if (backgroundResource == R.drawable.general_item_background_middle) {
            titleTextView.setVisibility(View.GONE);
            itemViewLayoutParams.topMargin = 0;
            itemViewLayoutParams.bottomMargin = 0;

        } else if (backgroundResource == R.drawable.general_item_background_bottom) {
            titleTextView.setVisibility(View.GONE);
            itemViewLayoutParams.topMargin = 0;
            itemViewLayoutParams.bottomMargin = itemViewDefaultMarginBottom;
        }
        // The changed params are set back on the view so the new margins are applied.
        itemView.setLayoutParams(itemViewLayoutParams);

        // The old name is cleared and the icon hidden until the task delivers the new app's
        // values.
        nameTextView.setText("");
        appIcon.setVisibility(View.INVISIBLE);

        // The task is removed before it is pointed at the new item and queued again, so a queued
        // run for the previous item does not stay on the pool.
        ThreadController.mainPool.removeTask(appNameAndIconTask);
        appNameAndIconTask.setAppSettingsItem(appSettingsItem);
        ThreadController.mainPool.addTask(appNameAndIconTask);
    }

    protected void finishUpdateModel() {
        nameTextView.setText(name);
        appIcon.setImageDrawable(iconDrawable);
        appIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Starting the activity or showing the snackbar needs an AppCompatActivity context. The model
     * update and listener call need only a bound item. The checkbox is updated in every case. The
     * item is marked locked as soon as the activity is started.
     */
    private void setChecked(boolean checked) {
        if (context instanceof AppCompatActivity) {
            if (checked) {
                String packageName = this.appSettingsItem.getPackageName();
                int iconResource = this.appSettingsItem.getIconResource();
                Intent intent = new Intent(context, LockAppActivity.class);
                intent.putExtra("KEY_PACKAGE_NAME", packageName);
                intent.putExtra("KEY_DRAWABLE_RESOURCE", iconResource);
                intent.putExtra("KEY_APP_NAME", name);
                context.startActivity(intent);

            } else {
                // The app name is formatted into the unlocked message.
                String snackbarText = String.format(context.getString(R.string.app_locker_app_unlocked), name);
                int colorResource = ContextCompat.getColor(context, R.color.colorPrimaryAppLock);
                int colorText = ContextCompat.getColor(context, R.color.colorTextLight);
                Drawable completedIcon = ContextCompat.getDrawable(context, R.drawable.completed_icon);
                // The icon is tinted with the light text color so it matches the snackbar text.
                completedIcon.setColorFilter(colorText, PorterDuff.Mode.SRC_ATOP);

                SnackBar.show(snackbarText, completedIcon, colorResource, colorText,
                        (ViewGroup) itemView.getRootView().findViewById(R.id.main_layout));
            }
        }

        if (appSettingsItem != null) {
            appSettingsItem.setLocked(checked);
            if (listener != null) {
                listener.onSelectedAppStatusChanged(appSettingsItem);
            }
        }
        checkBox.setChecked(checked);
    }

    /**
     * Enabling attaches the ripple click action. Disabling removes the view's touch listener
     * entirely.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            RippleButtonTouchListener.attachTo(rippleView, rippleAction);
        } else {
            rippleView.setOnTouchListener(null);
        }
    }

    public interface SelectableAppListener {

        void onSelectedAppStatusChanged(AppSettingsItem appSettingsItem);

    }

}
