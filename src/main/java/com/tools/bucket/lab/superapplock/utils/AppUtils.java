/*
 * Static helpers that ask the package manager, device policy and activity services about installed
 * apps and about this app, and that fire intents to open stores, social pages, the home screen or
 * the uninstaller. Several lookups catch failures and return null, an empty string or false
 * instead of throwing. The device-admin methods share getActiveDeviceAdmins. Admin removal waits
 * on a background thread until the admin list no longer names this package, then calls back on the
 * main thread. getAppSettingsInfoList builds on the launcher query and keeps resource ids, which
 * the resource-id overloads of getAppString and getAppDrawable can resolve.
 */
package com.tools.bucket.lab.superapplock.utils;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tools.bucket.lab.superapplock.broadcast_receivers.DeviceAdminReceiver;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * Called once this app's device admin has left the active list, or straight away if the
     * removal could not be started.
     */
    public interface OnThisActiveDeviceAdminRemovedListener {
        void onThisActiveDeviceAdminRemoved();
    }

    /**
     * Walks every running service the activity manager reports, since Integer.MAX_VALUE asks for
     * all of them. It matches on the fully qualified class name only, not on the owning app.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any active admin component belongs to packageName. A null list from
     * getActiveDeviceAdmins gives false.
     */
    public static boolean isActiveDeviceAdmin(Context context, String packageName) {
        List<ComponentName> activeDeviceAdminsList = getActiveDeviceAdmins(context);
        if (activeDeviceAdminsList != null) {
            for (ComponentName componentName : activeDeviceAdminsList) {
                if (packageName.equals(componentName.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null rather than an empty list when the policy service is missing, when it reports
     * no admins, or when the call throws, so callers must null-check.
     */
    public static List<ComponentName> getActiveDeviceAdmins(Context context) {
        List<ComponentName> activeDeviceAdminsList = null;
        try {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (devicePolicyManager != null) {
                activeDeviceAdminsList = devicePolicyManager.getActiveAdmins();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activeDeviceAdminsList;
    }

    /**
     * Asks the policy service to drop this app's DeviceAdminReceiver. It then starts a thread that
     * re-reads the admin list until no entry has this app's package name, and only then posts the
     * listener to the main looper. If anything throws before the thread starts, the listener runs
     * at once on the caller's thread.
     */
    public static void removeThisActiveDeviceAdmin(final Context context,
                                                   final OnThisActiveDeviceAdminRemovedListener listener) {
        try {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager)
                    context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (devicePolicyManager != null) {
                devicePolicyManager.removeActiveAdmin(new ComponentName(context, DeviceAdminReceiver.class));

                // Created on the calling thread but bound to the main looper, so the callback
                // lands on the UI thread whichever thread calls this.
                final Handler handler = new Handler(Looper.getMainLooper());
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        final String THIS_PACKAGE_NAME = context.getPackageName();
                        boolean finish = false;
                        while (!finish) {
                            // Assume done, then reset to false on the first entry still owned by
                            // this package. Each pass is one fresh query with no pause, and a null
                            // list ends the loop at once.
                            finish = true;
                            List<ComponentName> componentNameList = getActiveDeviceAdmins(context);
                            if (componentNameList != null) {
                                for (ComponentName componentName : componentNameList) {
                                    if (componentName.getPackageName().equals(THIS_PACKAGE_NAME)) {
                                        finish = false;
                                        break;
                                    }
                                }
                            }
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onThisActiveDeviceAdminRemoved();
                                }
                            }
                        });
                    }
                }.start();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onThisActiveDeviceAdminRemoved();
            }
            e.printStackTrace();
        }
    }

    /**
     * Lists every activity that answers MAIN with the LAUNCHER category. An app with several
     * launcher activities appears once per activity.
     */
    public static List<ResolveInfo> getAppsWithLaunchIntent(Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        Intent searchIntent = new Intent(Intent.ACTION_MAIN, null);
        searchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return pm.queryIntentActivities(searchIntent, PackageManager.GET_META_DATA);
    }

    /**
     * Finds activities that can uninstall this app itself, because the data URI uses this app's
     * package name rather than a parameter. Extras play no part in intent matching.
     */
    public static List<ResolveInfo> getAppsWithUninstallIntent(Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        Intent searchIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        searchIntent.setData(Uri.parse("package:" + context.getPackageName()));
        searchIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        return pm.queryIntentActivities(searchIntent, PackageManager.GET_META_DATA);
    }

    public static List<ResolveInfo> getAppsWithSettingIntent(Context context) {
        final Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        PackageManager pm = context.getApplicationContext().getPackageManager();
        return pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);
    }

    /**
     * Returns the user-visible label, or an empty string when the package is not installed.
     */
    public static String getAppName(Context context, String packageName) {
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        return (applicationInfo != null) ? pm.getApplicationLabel(applicationInfo).toString() : "";
    }

    public static Drawable getAppDrawable(Context context, String packageName) {
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }

    /**
     * Loads an icon by resource id from the package's own resources, such as an iconRes kept by
     * getAppSettingsInfoList. The null application info makes the package manager look it up
     * itself.
     */
    public static Drawable getAppDrawable(Context context, String packageName,
                                          int resourceIconId) {
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        return pm.getDrawable(packageName, resourceIconId, null);
    }

    /**
     * Gives the same label as getAppName, but returns null rather than an empty string for a
     * missing package, and logs the exception.
     */
    public static String getAppString(Context context, String packageName) {
        final PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            final ApplicationInfo info = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            return packageManager.getApplicationLabel(info).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resolves a string resource of packageName. When that gives null and the id is 0, for example
     * a labelRes of 0 from getAppSettingsInfoList, it falls back to the application label. A
     * nonzero id that resolves to nothing, or any exception, gives null.
     */
    public static String getAppString(Context context, String packageName,
                                      int resourceStringId) {
        try {

            final PackageManager packageManager = context.getApplicationContext().getPackageManager();
            final CharSequence charSequence = packageManager.getText(packageName,
                    resourceStringId, null);
            if (charSequence != null) {
                return charSequence.toString();
            } else if (resourceStringId == 0) {
                return packageManager.getApplicationLabel(
                        packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resolves the default handler of the HOME intent with MATCH_DEFAULT_ONLY and returns its
     * package name.
     */
    public static String getActiveLauncherPackageName(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.activityInfo.packageName;
    }

    /**
     * Builds one AppSettingsItem per launcher activity, keeping resource ids rather than loaded
     * text or drawables. Label and icon ids take the first nonzero value from the activity, then
     * its application, then the resolve entry. An activity with labelRes 0 in an app with a
     * nonzero labelRes gets the app's id, and if all three are 0 the item carries 0.
     */
    public static List<AppSettingsItem> getAppSettingsInfoList(Context context) {
        List<AppSettingsItem> appSettingsItems = new ArrayList<>();
        List<ResolveInfo> launchAppList = AppUtils.getAppsWithLaunchIntent(context);
        for (ResolveInfo resolveInfo : launchAppList) {
            String packageName = resolveInfo.activityInfo.packageName;
            String className = resolveInfo.activityInfo.name;
            ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
            int labelRes = resolveInfo.activityInfo.labelRes != 0 ?
                    resolveInfo.activityInfo.labelRes :
                    applicationInfo.labelRes != 0 ?
                            applicationInfo.labelRes :
                            resolveInfo.labelRes;
            int iconRes = resolveInfo.activityInfo.icon != 0 ?
                    resolveInfo.activityInfo.icon :
                    applicationInfo.icon != 0 ?
                            applicationInfo.icon :
                            resolveInfo.icon;
            // Older releases mark games with FLAG_IS_GAME
            boolean isGame = false;
            // The category is checked on API 26 and up and the flag on API 21 to 25. Below 21,
            // isGame stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                isGame = applicationInfo.category == ApplicationInfo.CATEGORY_GAME;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                isGame = (applicationInfo.flags & ApplicationInfo.FLAG_IS_GAME) == ApplicationInfo.FLAG_IS_GAME;
            }
            AppSettingsItem appSettingsItem = new AppSettingsItem(packageName,
                    className, labelRes, iconRes, isGame, false);
            appSettingsItems.add(appSettingsItem);
        }
        return appSettingsItems;
    }

    /**
     * Tries the store app's market URI first. If starting it throws, for example because no app
     * handles that scheme, it falls back to the store's web page, and a second failure is only
     * logged. The new-task flag lets a non-activity context start either one.
     */
    public static void openAppStorePage(Context context, String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }
    }

    /**
     * Opens the page by its numeric id through the app URI scheme. When that throws, it falls back
     * to the web URL built from pageName, and a second failure is only logged.
     */
    public static void openFacebookPage(Context context, String pageName,
                                        String pageId) {
        final String FACEBOOK_URL = "https://www.facebook.com/" + pageName;
        try {
            Uri uri = Uri.parse("fb://page/" + pageId);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Uri uri = Uri.parse(FACEBOOK_URL);
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Builds a follow link, preferring screenName over userId. When both are null or empty,
     * nothing is opened.
     */
    public static void openTwitterPage(Context context, String screenName,
                                       String userId) {
        String url = null;
        if (screenName != null && !screenName.equals("")) {
            url = "https://twitter.com/intent/follow?screen_name=" + screenName;
        } else if (userId != null && !userId.equals("")) {
            url = "https://twitter.com/intent/follow?user_id=" + userId;
        }

        if (url != null && !url.equals("")) {
            try {
                Uri uri = Uri.parse(url);
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void openLauncher(Context context) {
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launcherIntent);
    }

    /**
     * Starts the system uninstall prompt for packageName. Whether the app is removed depends on
     * the user, and a failure to start the prompt is only logged.
     */
    public static void uninstallApp(Context context, String packageName) {
        try {
            final Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
            uninstallIntent.setData(Uri.parse("package:" + packageName));
            context.startActivity(uninstallIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
