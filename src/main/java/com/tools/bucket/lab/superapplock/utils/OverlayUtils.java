/*
 * Checks and requests the permission to draw over other apps. Before Android 6.0 no check is made
 * and the permission is treated as held. From 6.0 on, the request opens the system overlay
 * settings for this package and watches the matching app-op, so that the calling activity is
 * brought back when the user changes the setting.
 */
package com.tools.bucket.lab.superapplock.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class OverlayUtils {

    public static boolean isOverlaySettingEnabled(Context context) {
        // Below API 23 this returns true without asking the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context.getApplicationContext())) {
                return true;
            }
            return false;
        } else return true;
    }

    //Requests overlay permission and returns to activity when permission is granted
    public static void askForScreenOverlayService(final Activity activity, int requestId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            //track when the overlay permitted is enabled by the user
            try {
                // The watcher is registered before the settings screen opens, so a change made
                // there is caught.
                final AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
                if (appOps != null) {
                    appOps.startWatchingMode(
                            AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                            activity.getPackageName(),
                            new AppOpsManager.OnOpChangedListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onOpChanged(String op, String packageName) {
                                    // Fires on any change to the overlay op for this package,
                                    // granted or revoked. The listener removes itself so it runs
                                    // once, then relaunches the same activity class with flags
                                    // that bring an instance already in the task back to the top
                                    // instead of stacking a copy.
                                    if (packageName.equals(activity.getPackageName())) {
                                        appOps.stopWatchingMode(this);
                                        Intent i = new Intent(activity, activity.getClass());
                                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        activity.startActivity(i);
                                    }
                                }
                            });
                }
                // The package: URI opens the setting for this app directly; requestId comes back
                // to the activity's onActivityResult.
                activity.startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName())), requestId);
            } catch (Exception e) {
                // Any failure, such as no activity handling the settings intent, is only printed,
                // and the caller gets no signal.
                e.printStackTrace();
            }
        }
    }
}
