/*
 * Looks up an app's display name and icon as a task for WorkerThread. The target and the listener
 * can be set through the constructor or the setters. execute fills the name and iconDrawable
 * fields, and onFinished hands them to the listener, so onFinished sees results only after execute
 * has run.
 */
package com.tools.bucket.lab.superapplock.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;

public class AppNameAndIconTask implements WorkerThread.Task {

    private Context context;
    private AppSettingsItem appSettingsItem;
    private AppIconAndDrawableListener listener;

    /**
     * Results of execute. They stay null when the entry holds an invalid package or activity
     * marker.
     */
    private String name;
    private Drawable iconDrawable;

    public AppNameAndIconTask() {

    }

    public AppNameAndIconTask(
            Context context,
            AppSettingsItem appSettingsItem,
            AppIconAndDrawableListener listener
    ) {
        this.context = context;
        this.appSettingsItem = appSettingsItem;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public AppSettingsItem getAppSettingsItem() {
        return appSettingsItem;
    }

    public void setAppSettingsItem(AppSettingsItem appSettingsItem) {
        this.appSettingsItem = appSettingsItem;
    }

    public AppIconAndDrawableListener getListener() {
        return listener;
    }

    public void setListener(AppIconAndDrawableListener listener) {
        this.listener = listener;
    }

    @Override
    public void execute() {

        String packageName = appSettingsItem.getPackageName();
        String activityName = appSettingsItem.getActivityName();

        // Entries carrying either invalid marker skip both lookups, so the listener gets whatever
        // these fields already held.
        if (!packageName.equals(AppSettingsItem.INVALID_PACKAGE_NAME) &&
                !activityName.equals(AppSettingsItem.INVALID_ACTIVITY_NAME)) {

            int labelResource = appSettingsItem.getLabelResource();

            // The label resource is tried first. If it gives null, the lookup falls back to the
            // package name alone.
            name = AppUtils.getAppString(context, packageName, labelResource);

            if (name == null)
                name = AppUtils.getAppString(context, packageName);

            int iconResource = appSettingsItem.getIconResource();

            // The icon lookup uses the same two steps: the icon resource first, then the package's
            // default drawable.
            iconDrawable = AppUtils.getAppDrawable(context, packageName, iconResource);

            if (iconDrawable == null)
                iconDrawable = AppUtils.getAppDrawable(context, packageName);

        }

    }

    @Override
    public void onFinished() {

        // With no listener set, the results are simply dropped.
        if (listener != null)
            listener.onAppIconAndDrawableReady(name, iconDrawable);

    }

    public interface AppIconAndDrawableListener {

        void onAppIconAndDrawableReady(String name, Drawable icon);

    }

}
