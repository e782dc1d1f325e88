/*
 * Checks and requests the usage-stats app-op for the calling app. The request path watches that op
 * and opens the system usage-access settings screen, so that once the user grants access, the
 * calling activity's class is launched again to bring the user back. The check path reads the op's
 * current mode for the app's own uid. Both paths do real work only on Lollipop and later.
 */
package com.tools.bucket.lab.foreground_app_checker.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class UsageStatsUtils {

    /*
    * Called from activity
     */
    public static void askForUsageStatsPermission(final Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            final AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);

            if (appOps != null) {
                // The watcher stays registered until it sees a change for this package while the
                // op is allowed. It then unregisters itself and starts the same activity class
                // with flags that favour the existing instance over a new one.
                appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, activity.getPackageName(), new AppOpsManager.OnOpChangedListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onOpChanged(String op, String packageName) {
                        if ((packageName.equals(activity.getPackageName())) && isUsageStatsPermissionEnabled(activity)) {
                            appOps.stopWatchingMode(this);
                            Intent intent = new Intent(activity, activity.getClass());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            activity.startActivity(intent);
                        }
                    }
                });
            }
            // Exceptions from opening the settings screen, such as no activity handling the
            // action, are only printed.
            try {
                activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
    * Returns True if has usage stats permission
    * @param context: any context
     */
    public static boolean isUsageStatsPermissionEnabled(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // Stays -1, which never equals MODE_ALLOWED, when no AppOpsManager is available,
                // so the method then returns false.
                int mode = -1;
                if (appOpsManager != null) {
                    mode = appOpsManager.checkOpNoThrow(
                            AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid,
                            applicationInfo.packageName);
                }
                // Only MODE_ALLOWED counts; any other mode, such as MODE_DEFAULT or MODE_IGNORED,
                // gives false.
                return (mode == AppOpsManager.MODE_ALLOWED);

            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        } else {
            // Before Lollipop there is no such op to check, so access is reported as granted.
            return true;
        }
    }
}
