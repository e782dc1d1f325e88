package com.tools.bucket.lab.superapplock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.tools.bucket.lab.foreground_app_checker.ForegroundAppChecker;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.List;

/** What the app's tests share: the device state that the jobs need. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Usage access and drawing over other apps, the two that the locker service needs. */
    public static void grantLockerPermissions() {
        Context context = context();
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, context.getApplicationInfo().uid,
                context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Installs a launchable app with a label and a one-colour icon. */
    public static void installApp(String packageName, String activityName, String label, int iconColor) {
        Context context = context();
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.name = label;
        applicationInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        shadowOf(packageManager).installPackage(packageInfo);

        ComponentName component = new ComponentName(packageName, activityName);
        ActivityInfo activityInfo = shadowOf(packageManager).addActivityIfNotPresent(component);
        activityInfo.applicationInfo = applicationInfo;
        activityInfo.nonLocalizedLabel = label;
        shadowOf(packageManager).addOrUpdateActivity(activityInfo);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(component, filter);

        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(iconColor);
        shadowOf(packageManager).setApplicationIcon(packageName, new BitmapDrawable(context.getResources(), icon));
    }

    /** The checker is a process-wide singleton; each test starts it as a new process would. */
    public static void resetForegroundAppChecker() {
        try {
            ForegroundAppChecker.stop();
            for (String name : new String[]{"provider", "lastForegroundApp"}) {
                Field field = ForegroundAppChecker.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            Field listeners = ForegroundAppChecker.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
