/*
 * Asks the ActivityManager for the most recent task and turns its top activity into an App. It
 * returns null when there is no task or no top activity, and the checker then keeps its last
 * reported app.
 */
package com.tools.bucket.lab.foreground_app_checker.models.providers;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.tools.bucket.lab.foreground_app_checker.models.App;
import com.tools.bucket.lab.foreground_app_checker.models.providers.base.ForegroundAppProvider;

import java.util.List;

/**
 * Reads the foreground app from the top running task, for releases before Lollipop, which have no
 * usage events.
 */
public class RunningTasksForegroundAppProvider implements ForegroundAppProvider {

    private final ActivityManager activityManager;

    public RunningTasksForegroundAppProvider(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public App getForegroundApp() {
        // One task is enough because the list starts with the most recent task.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        ComponentName topActivity = tasks.get(0).topActivity;
        return new App(topActivity.getPackageName(), topActivity.getClassName());
    }
}
