package com.tools.bucket.lab.superapplock.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The permission to modify system settings, which the intruder camera flash needs to raise the
 * screen brightness.
 */
public class WriteSettingsUtils {

    /**
     * Below Marshmallow the permission is granted at install time, so this reports true.
     */
    public static boolean isWriteSettingsPermissionEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context.getApplicationContext());
        } else return true;
    }

    //Opens the write settings screen for this app and returns to the activity when it is granted
    public static void askForWriteSettingsPermission(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            try {
                final AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
                if (appOps != null) {
                    appOps.startWatchingMode(
                            AppOpsManager.OPSTR_WRITE_SETTINGS,
                            activity.getPackageName(),
                            new AppOpsManager.OnOpChangedListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onOpChanged(String op, String packageName) {
                                    // Stop watching first, so one grant brings the activity back
                                    // only once.
                                    if (packageName.equals(activity.getPackageName())
                                            && isWriteSettingsPermissionEnabled(activity)) {
                                        appOps.stopWatchingMode(this);
                                        Intent i = new Intent(activity, activity.getClass());
                                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        activity.startActivity(i);
                                    }
                                }
                            });
                }
                activity.startActivity(
                        new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
