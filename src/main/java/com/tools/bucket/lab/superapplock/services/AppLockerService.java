package com.tools.bucket.lab.superapplock.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.tools.bucket.lab.database_repository.DatabaseRepository;
import com.tools.bucket.lab.foreground_app_checker.ForegroundAppChecker;
import com.tools.bucket.lab.foreground_app_checker.listeners.ForegroundAppChangedListener;
import com.tools.bucket.lab.foreground_app_checker.models.App;
import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.activities.FingerprintActivity;
import com.tools.bucket.lab.superapplock.activities.GuestsActivity;
import com.tools.bucket.lab.superapplock.activities.LockerRecoveryActivity;
import com.tools.bucket.lab.superapplock.activities.config_activities.IntrudersConfigActivity;
import com.tools.bucket.lab.superapplock.dialogs.GuestDialog;
import com.tools.bucket.lab.superapplock.dialogs.LockerDialog;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.models.LockerType;
import com.tools.bucket.lab.superapplock.models.guests.GuestsProfileItem;
import com.tools.bucket.lab.superapplock.utils.AppLockerUtils;
import com.tools.bucket.lab.superapplock.utils.AppUtils;
import com.tools.bucket.lab.superapplock.utils.MathUtils;
import com.tools.bucket.lab.superapplock.utils.NotificationChannelsManager;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;

import java.util.ArrayList;
import java.util.List;

public class AppLockerService extends Service implements ForegroundAppChangedListener {

    public static final String ACTION_STATS_SAVED = "ACTION_STATS_SAVED";
    public static final String ACTION_SAVE_STATS = "ACTION_SAVE_STATS";
    public static final String ACTION_RECEIVE_STATS_BROADCAST = "ACTION_RECEIVE_STATS_BROADCAST";
    public static final String ACTION_REQUEST_STATS_BROADCAST = "ACTION_REQUEST_STATS_BROADCAST";
    public static final String KEY_RECEIVER = "KEY_RECEIVER";
    public static final String KEY_APP_SETTINGS_ITEM_LIST = "KEY_APP_SETTINGS_ITEM_LIST";
    public static final String KEY_GUESTS_PROFILE_ITEM_LIST = "KEY_GUESTS_PROFILE_ITEM_LIST";
    public static final String KEY_GUESTS_PROFILE_ITEM_ID = "KEY_GUESTS_PROFILE_ITEM_ID";
    public static final String ACTION_UPDATE_APP_SETTINGS_ITEM_LIST = "ACTION_UPDATE_APP_SETTINGS_ITEM_LIST";
    public static final String ACTION_UPDATE_GUESTS_PROFILE_ITEM_LIST = "ACTION_UPDATE_GUESTS_PROFILE_ITEM_LIST";
    public static final String ACTION_SHOW_INTRUDERS_NOTIFICATION = "ACTION_SHOW_INTRUDERS_NOTIFICATION";
    public static final String ACTION_HIDE_INTRUDERS_NOTIFICATION = "ACTION_HIDE_INTRUDERS_NOTIFICATION";
    public static final String ACTION_CLICK_RATE_NOTIFICATION = "ACTION_CLICK_RATE_NOTIFICATION";
    public static final String ACTION_CLICK_INTRUDERS_NOTIFICATION = "ACTION_CLICK_INTRUDERS_NOTIFICATION";
    public static final String ACTION_DELETE_INTRUDERS_NOTIFICATION = "ACTION_DELETE_INTRUDERS_NOTIFICATION";
    public static final String ACTION_CLICK_OPEN_GUESTS_SELECTOR = "ACTION_CLICK_OPEN_GUESTS_SELECTOR";
    public static final String ACTION_CLICK_FACEBOOK_LIKE_NOTIFICATION = "ACTION_CLICK_FACEBOOK_LIKE_NOTIFICATION";
    public static final String ACTION_OPEN_GUEST_DIALOG = "ACTION_OPEN_GUEST_DIALOG";
    public static final long CHECK_TIME = 50;

    private static final int INTRUDERS_NOTIFICATION_ID = 8888;
    private static final int RATE_NOTIFICATION_ID = 1111;
    private static final int FACEBOOK_LIKE_NOTIFICATION_ID = 1112;
    private static final int SERVICE_NOTIFICATION_ID = 7777;
    private static final String INTRUDERS_NOTIFICATION_CHANNEL_ID = "INTRUDERS_NOTIFICATION_CHANNEL_ID";
    private static final String CROSS_PROMO_NOTIFICATION_CHANNEL_ID = "CROSS_PROMO_NOTIFICATION_CHANNEL_ID";
    private static final String SERVICE_NOTIFICATION_CHANNEL_ID = "SERVICE_NOTIFICATION_CHANNEL_ID";

    private LockMode lockMode = LockMode.APP_LOCK;

    private String lastForegroundPackageName;
    private Context context;
    private NotificationManagerCompat notificationManager;
    private BroadcastReceiver installedAppsBroadcastReceiver;
    private BroadcastReceiver screenOnOffBroadcastReceiver;
    private BroadcastReceiver updateAppSettingsItemListBroadcastReceiver;
    private BroadcastReceiver updateGuestsProfileItemListBroadcastReceiver;
    private BroadcastReceiver intrudersNotificationReceiver;
    private BroadcastReceiver intrudersNotificationActionReceiver;
    private BroadcastReceiver rateNotificationActionReceiver;
    private BroadcastReceiver facebookLikeNotificationActionReceiver;
    private BroadcastReceiver serviceNotificationActionReceiver;
    private BroadcastReceiver statsReceiver;
    private BroadcastReceiver guestDialogBroadcastReceiver;
    private GuestDialog guestDialog;
    private LockerDialog lockerDialog;
    private Notification intrudersNotification;
    private Notification rateNotification;
    private Notification facebookLikeNotification;
    private AppSettingsItem lockedAppSettingsItem;
    private AppSettingsItem guestAppSettingsItem;
    private GuestsProfileItem activeGuestsProfileItem;
    private GuestDialog.Params guestDialogParams;
    private App lockScreenApp;

    private List<ResolveInfo> installedApps = new ArrayList<>();
    private List<AppSettingsItem> appSettingsItemList = new ArrayList<>();
    private List<GuestsProfileItem> guestsProfileItemList = new ArrayList<>();
    private List<App> bannedAppList = new ArrayList<>();
    private List<String> appsShownAfterScreenOnList = new ArrayList<>();

    private long failedUnlocksCount;
    private long successfulUnlocksCount;
    private long fastestUnlockDuration;
    private long slowestUnlockDuration;
    private long averageUnlockDuration;
    private boolean shouldShowIntrudersNotificationOnNextUnlock;
    private boolean shouldShowRateNotification;
    private boolean shouldShowFacebookPageLikeNotification;
    private int unlocksForCurrentNotification;

    private final int[] triggerUnlocksForRateNotification = new int[]{5, 100};
    private final int[] triggerUnlocksForFacebookLikeNotification = new int[]{50, 150};

    public AppLockerService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        notificationManager = NotificationManagerCompat.from(this);
        installedApps = AppUtils.getAppsWithLaunchIntent(context);
        initServiceNotification();
        initIntrudersNotification();

        ForegroundAppChecker.addListener(this);
        ForegroundAppChecker.start(this);
        ForegroundAppChecker.setCheckTime(CHECK_TIME);

        updateAppSettingsItemList();
        updateGuestsProfileItemList();


        lockScreenApp = new App("LockScreen", "LockScreen");
        bannedAppList.add(new App(getPackageName(), LockerRecoveryActivity.class.getName()));
        bannedAppList.add(new App(getPackageName(), FingerprintActivity.class.getName()));
        bannedAppList.add(new App(getPackageName(), GuestsActivity.class.getName()));
        bannedAppList.add(new App("com.google.android.packageinstaller", "com.android.packageinstaller.permission.ui.GrantPermissionsActivity"));
        bannedAppList.add(new App("com.android.settings", "com.android.settings.DeviceAdminAdd"));

        installedAppsBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                installedApps = AppUtils.getAppsWithLaunchIntent(context);
                AppLockerUtils.reloadAppSettingsInfos(context);
            }
        };

        IntentFilter installedAppsBroadcastFilter = new IntentFilter();
        installedAppsBroadcastFilter.addDataScheme("package");
        installedAppsBroadcastFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        installedAppsBroadcastFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        installedAppsBroadcastFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        installedAppsBroadcastFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        registerReceiver(installedAppsBroadcastReceiver, installedAppsBroadcastFilter);

        screenOnOffBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                final String action = intent.getAction();
                if (action != null) {
                    if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        ForegroundAppChecker.stop();
                        appsShownAfterScreenOnList.clear();
                        onForegroundAppChanged(lockScreenApp);
                    } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                        ForegroundAppChecker.start(AppLockerService.this);
                    }
                }
            }
        };

        IntentFilter screenOnOffFilter = new IntentFilter();
        screenOnOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOnOffFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenOnOffFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(screenOnOffBroadcastReceiver, screenOnOffFilter);

        updateAppSettingsItemListBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateAppSettingsItemList();
            }
        };

        IntentFilter updateAppSettingsItemListBroadcastFilter = new IntentFilter(ACTION_UPDATE_APP_SETTINGS_ITEM_LIST);
        LocalBroadcastManager.getInstance(this).registerReceiver(updateAppSettingsItemListBroadcastReceiver, updateAppSettingsItemListBroadcastFilter);

        updateGuestsProfileItemListBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateGuestsProfileItemList();
            }
        };

        IntentFilter updateGuestsProfileItemListBroadcastFilter = new IntentFilter(ACTION_UPDATE_GUESTS_PROFILE_ITEM_LIST);
        LocalBroadcastManager.getInstance(this).registerReceiver(updateGuestsProfileItemListBroadcastReceiver, updateGuestsProfileItemListBroadcastFilter);

        serviceNotificationActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                if (action != null) {
                    if (action.equals(ACTION_CLICK_OPEN_GUESTS_SELECTOR)) {
                        Intent openGuestsActivityIntent = new Intent(context, GuestsActivity.class);
                        openGuestsActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(openGuestsActivityIntent);
                        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    }
                }
            }
        };
        IntentFilter serviceNotificationActionFilter = new IntentFilter();
        serviceNotificationActionFilter.addAction(ACTION_CLICK_OPEN_GUESTS_SELECTOR);
        registerReceiver(serviceNotificationActionReceiver, serviceNotificationActionFilter);


        intrudersNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                if (action != null) {
                    if (action.equals(ACTION_SHOW_INTRUDERS_NOTIFICATION)) {
                        showIntrudersNotification();
                    } else if (action.equals(ACTION_HIDE_INTRUDERS_NOTIFICATION)) {
                        cancelIntrudersNotification();
                    }
                }
            }
        };
        IntentFilter intrudersNotificationIntentFilter = new IntentFilter();
        intrudersNotificationIntentFilter.addAction(ACTION_SHOW_INTRUDERS_NOTIFICATION);
        intrudersNotificationIntentFilter.addAction(ACTION_HIDE_INTRUDERS_NOTIFICATION);
        LocalBroadcastManager.getInstance(this).registerReceiver(intrudersNotificationReceiver, intrudersNotificationIntentFilter);

        intrudersNotificationActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                if (action != null) {
                    if (action.equals(ACTION_CLICK_INTRUDERS_NOTIFICATION)) {
                        Intent intrudersConfigActivityIntent = new Intent(context, IntrudersConfigActivity.class);
                        intrudersConfigActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intrudersConfigActivityIntent);
                    }
                }

                Context applicationContext = context.getApplicationContext();
                PrefsRepository.setValue(PrefsProvider.KEY_INTRUDERS_NEW_INTRUDERS, false);
                Intent hideIntrudersNotificationIntent = new Intent(ACTION_HIDE_INTRUDERS_NOTIFICATION);
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(hideIntrudersNotificationIntent);

            }
        };
        IntentFilter intrudersNotificationActionFilter = new IntentFilter();
        intrudersNotificationActionFilter.addAction(ACTION_CLICK_INTRUDERS_NOTIFICATION);
        intrudersNotificationActionFilter.addAction(ACTION_DELETE_INTRUDERS_NOTIFICATION);
        registerReceiver(intrudersNotificationActionReceiver, intrudersNotificationActionFilter);

        rateNotificationActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                if (action != null) {
                    if (action.equals(ACTION_CLICK_RATE_NOTIFICATION)) {
                        disableRateNotification();
                        AppUtils.openAppStorePage(AppLockerService.this, getPackageName());
                    }
                }

            }
        };
        IntentFilter rateNotificationActionFilter = new IntentFilter();
        rateNotificationActionFilter.addAction(ACTION_CLICK_RATE_NOTIFICATION);
        registerReceiver(rateNotificationActionReceiver, rateNotificationActionFilter);

        facebookLikeNotificationActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                if (action != null) {
                    if (action.equals(ACTION_CLICK_FACEBOOK_LIKE_NOTIFICATION)) {
                        disableFacebookLikeNotification();
                        AppUtils.openFacebookPage(context, "SampleStudioPage", "FACEBOOK_PAGE_ID");
                    }
                }

            }
        };
        IntentFilter facebookLikeNotificationActionFilter = new IntentFilter();
        facebookLikeNotificationActionFilter.addAction(ACTION_CLICK_FACEBOOK_LIKE_NOTIFICATION);
        registerReceiver(facebookLikeNotificationActionReceiver, facebookLikeNotificationActionFilter);

        shouldShowIntrudersNotificationOnNextUnlock = (boolean) PrefsRepository.getValue(PrefsProvider.KEY_INTRUDERS_NEW_INTRUDERS);

        statsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                if (action != null) {
                    if (action.equals(ACTION_SAVE_STATS)) {
                        saveStats();
                    } else if (action.equals(ACTION_REQUEST_STATS_BROADCAST)) {
                        String receiver = intent.getStringExtra(KEY_RECEIVER);
                        sendStats(receiver);
                    }
                }

            }
        };
        IntentFilter statsFilter = new IntentFilter();
        statsFilter.addAction(ACTION_SAVE_STATS);
        statsFilter.addAction(ACTION_REQUEST_STATS_BROADCAST);
        LocalBroadcastManager.getInstance(this).registerReceiver(statsReceiver, statsFilter);

        guestDialogBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                if (action != null) {
                    if (action.equals(ACTION_OPEN_GUEST_DIALOG)) {
                        long guestsProfileItemId = intent.getLongExtra(KEY_GUESTS_PROFILE_ITEM_ID, -1);
                        startOpenGuestDialog(guestsProfileItemId);
                    }
                }

            }
        };
        IntentFilter guestDialogFilter = new IntentFilter();
        guestDialogFilter.addAction(ACTION_OPEN_GUEST_DIALOG);
        LocalBroadcastManager.getInstance(this).registerReceiver(guestDialogBroadcastReceiver, guestDialogFilter);


        int textLightColor = ContextCompat.getColor(context, R.color.colorTextLight);
        guestAppSettingsItem = new AppSettingsItem();
        guestAppSettingsItem.setPackageName(getPackageName());
        guestAppSettingsItem.setLocalIconResourceName("ic_guest_profile");
        guestAppSettingsItem.setTextColor(textLightColor);

        shouldShowRateNotification = (boolean) PrefsRepository.getValue(PrefsProvider.KEY_ENABLED_RATE_NOTIFICATION);
        if (shouldShowRateNotification) {
            initRateNotification();
        }

        shouldShowFacebookPageLikeNotification = (boolean) PrefsRepository.getValue(PrefsProvider.KEY_ENABLED_FACEBOOK_PAGE_LIKE_NOTIFICATION);
        if (shouldShowFacebookPageLikeNotification) {
            initFacebookLikeNotification();
        }


        if (shouldShowRateNotification || shouldShowFacebookPageLikeNotification) {
            unlocksForCurrentNotification = (int) PrefsRepository.getValue(PrefsProvider.KEY_UNLOCKS_FOR_CURRENT_NOTIFICATION);
        }

        failedUnlocksCount = (long) PrefsRepository.getValue(PrefsProvider.KEY_FAILED_UNLOCKS_COUNT);
        successfulUnlocksCount = (long) PrefsRepository.getValue(PrefsProvider.KEY_SUCCESSFUL_UNLOCKS_COUNT);
        fastestUnlockDuration = (long) PrefsRepository.getValue(PrefsProvider.KEY_FASTEST_UNLOCK_DURATION);
        slowestUnlockDuration = (long) PrefsRepository.getValue(PrefsProvider.KEY_SLOWEST_UNLOCK_DURATION);
        averageUnlockDuration = (long) PrefsRepository.getValue(PrefsProvider.KEY_AVERAGE_UNLOCK_DURATION);
    }

    @Override
    public void onForegroundAppChanged(App app) {
        String packageName = app.getPackageName();
        String className = app.getClassName();

        if (packageName != null && className != null) {
            boolean isAppBanned = false;

            for (App bannedApp : bannedAppList) {
                if (packageName.equals(bannedApp.getPackageName())) {
                    String bannedClassName = bannedApp.getClassName();

                    if (bannedClassName == null || bannedClassName.equals("") || bannedClassName.equals(className)) {
                        isAppBanned = true;
                        break;
                    }
                }
            }

            if (!isAppBanned && !packageName.equals("") && !className.equals("") && !packageName.equals(lastForegroundPackageName)) {
                lastForegroundPackageName = packageName;
            } else {
                if (lockedAppSettingsItem != null && FingerprintActivity.activity == null && lockerDialog != null) {
                    lockerDialog.startFingerprintActivity();
                }
                return;
            }

            if (lockMode == LockMode.APP_LOCK) {
                boolean isAppInstalled = false;
                for (ResolveInfo resolveInfo : installedApps) {
                    if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                        isAppInstalled = true;
                        break;
                    }
                }

                if (!isAppInstalled) {
                    lockedAppSettingsItem = null;
                    closeLockerDialog();
                    return;
                }

                if (lockedAppSettingsItem != null) {
                    if (packageName.contains("lock")) {
                        AppUtils.uninstallApp(context, packageName);
                    }

                    openAppLockDialog(lockedAppSettingsItem);
                    return;
                }

                lockedAppSettingsItem = getLockedApp(packageName, className);

                if (lockedAppSettingsItem != null) {
                    boolean shouldShow = false;

                    long autoLock = (long) PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_AUTO_LOCK);
                    if (autoLock >= 0) {
                        long autoLockMillis = MathUtils.secondsToMilliseconds(autoLock);

                        long currentTime = System.currentTimeMillis();
                        long lastUnlockTime = lockedAppSettingsItem.getLastUnlockTimeMillis();

                        long lockDuration = currentTime - lastUnlockTime;

                        if (lockDuration > autoLockMillis) {
                            shouldShow = true;
                        }
                    } else if (autoLock == PrefsProvider.VALUE_APP_LOCK_AUTO_LOCK_SCREEN_OFF) {
                        // lock until the app is unlocked once in this screen-on period
                        shouldShow = !appsShownAfterScreenOnList.contains(packageName);
                    }

                    if (shouldShow) {
                        openAppLockDialog(lockedAppSettingsItem);
                        return;
                    }
                    lockedAppSettingsItem = null;
                }
            } else if (lockMode == LockMode.GUEST) {
                boolean isAppAllowed = false;
                for (AppSettingsItem appSettingsItem : activeGuestsProfileItem.getAppSettingsItems()) {
                    if (packageName.equals(appSettingsItem.getPackageName())) {
                        isAppAllowed = true;
                        break;
                    }
                }
                if (isAppAllowed) {
                    if (guestDialog != null) {
                        guestDialog.setCanDismiss(true);
                        closeGuestDialog();
                    }
                } else {
                    if (!isGuestDialogShown()) {
                        openGuestDialog(activeGuestsProfileItem, guestDialogParams);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ForegroundAppChecker.removeListener(this);
        ForegroundAppChecker.stop();
        unregisterReceiver(installedAppsBroadcastReceiver);
        unregisterReceiver(screenOnOffBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateAppSettingsItemListBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateGuestsProfileItemListBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(intrudersNotificationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(intrudersNotificationActionReceiver);
        unregisterReceiver(serviceNotificationActionReceiver);
        unregisterReceiver(intrudersNotificationActionReceiver);
        unregisterReceiver(rateNotificationActionReceiver);
        unregisterReceiver(facebookLikeNotificationActionReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(guestDialogBroadcastReceiver);
        saveStats();
    }

    private void updateAppSettingsItemList() {
        DatabaseRepository.getAll(AppSettingsItem.class).subscribe(new SingleObserver<List<AppSettingsItem>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<AppSettingsItem> appSettingsItems) {
                appSettingsItemList = appSettingsItems;
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    private void updateGuestsProfileItemList() {
        DatabaseRepository.getAll(GuestsProfileItem.class).subscribe(new SingleObserver<List<GuestsProfileItem>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<GuestsProfileItem> guestsProfileItems) {
                guestsProfileItemList = guestsProfileItems;

                long activeGuestProfileItemId = (long) PrefsRepository.getValue(PrefsProvider.KEY_ACTIVE_GUEST_PROFILE_ID);

                for (GuestsProfileItem guestsProfileItem : guestsProfileItems) {
                    if (guestsProfileItem.getId() == activeGuestProfileItemId) {
                        if (!isGuestDialogShown()) {
                            startOpenGuestDialog(activeGuestProfileItemId);
                        }
                        break;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    private AppSettingsItem getLockedApp(String packageName, String className) {
        AppSettingsItem desiredAppSettingsItem = null;

        for (AppSettingsItem appSettingsItem : appSettingsItemList) {
            String itemPackageName = appSettingsItem.getPackageName();
            boolean itemIsLocked = appSettingsItem.isLocked();

            if (itemPackageName.equals(packageName) && itemIsLocked) {
                if (appSettingsItem.getActivityName().equals(className)) {
                    desiredAppSettingsItem = appSettingsItem;
                    break;
                } else {
                    desiredAppSettingsItem = appSettingsItem;
                }
            }
        }

        return desiredAppSettingsItem;
    }

    private void openAppLockDialog(AppSettingsItem appSettingsItem) {
        closeLockerDialog();

        String lockerTypeString = (String) PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_TYPE);
        LockerType lockerType = LockerType.valueOf(lockerTypeString);

        if (lockerType == LockerType.NOT_SET) {
            return;
        }

        lockerDialog = new LockerDialog(this, appSettingsItem);
        lockerDialog.setLockerDialogListener(new LockerDialog.LockerDialogListener() {
            @Override
            public void onUnlockSuccessful(long unlockDuration) {
                if (lockMode == LockMode.APP_LOCK) {
                    lockedAppSettingsItem = null;

                    successfulUnlocksCount++;

                    if (fastestUnlockDuration == PrefsProvider.VALUE_INVALID_UNLOCK_DURATION || unlockDuration < fastestUnlockDuration) {
                        fastestUnlockDuration = unlockDuration;
                    }
                    if (slowestUnlockDuration == PrefsProvider.VALUE_INVALID_UNLOCK_DURATION || unlockDuration > slowestUnlockDuration) {
                        slowestUnlockDuration = unlockDuration;
                    }
                    if (averageUnlockDuration == PrefsProvider.VALUE_INVALID_UNLOCK_DURATION) {
                        averageUnlockDuration = 0;
                    }

                    averageUnlockDuration = ((successfulUnlocksCount - 1) * averageUnlockDuration + unlockDuration) / (successfulUnlocksCount);

                    appsShownAfterScreenOnList.add(appSettingsItem.getPackageName());

                    long lockCount = appSettingsItem.getLockCount() + 1;
                    appSettingsItem.setLockCount(lockCount);

                    long lastUnlockTimeMillis = System.currentTimeMillis();
                    appSettingsItem.setLastUnlockTimeMillis(lastUnlockTimeMillis);

                    if (shouldShowIntrudersNotificationOnNextUnlock) {
                        showIntrudersNotification();
                    }

                    if (shouldShowRateNotification || shouldShowFacebookPageLikeNotification) {
                        unlocksForCurrentNotification++;

                        PrefsRepository.setValue(PrefsProvider.KEY_UNLOCKS_FOR_CURRENT_NOTIFICATION, unlocksForCurrentNotification);

                        if (shouldShowRateNotification) {
                            boolean moreTriggers = false;

                            for (int i = 0; i < triggerUnlocksForRateNotification.length; i++) {
                                if (unlocksForCurrentNotification <= triggerUnlocksForRateNotification[i]) {
                                    moreTriggers = true;
                                }

                                if (unlocksForCurrentNotification == triggerUnlocksForRateNotification[i]) {
                                    showRateNotification();
                                    break;
                                }
                            }

                            if (!moreTriggers) {
                                disableRateNotification();
                            }
                        }

                        if (shouldShowFacebookPageLikeNotification) {
                            boolean moreTriggers = false;

                            for (int i = 0; i < triggerUnlocksForFacebookLikeNotification.length; i++) {
                                if (unlocksForCurrentNotification <= triggerUnlocksForFacebookLikeNotification[i]) {
                                    moreTriggers = true;
                                }

                                if (unlocksForCurrentNotification == triggerUnlocksForFacebookLikeNotification[i]) {
                                    showFacebookLikeNotification();
                                    break;
                                }
                            }

                            if (!moreTriggers) {
                                disableFacebookLikeNotification();
                            }
                        }
                    }
                } else if (lockMode == LockMode.GUEST) {
                    if (guestDialog != null) {
                        guestDialog.setCanDismiss(true);
                        closeGuestDialog();

                        activeGuestsProfileItem = null;
                        PrefsRepository.setValue(PrefsProvider.KEY_ACTIVE_GUEST_PROFILE_ID, PrefsProvider.VALUE_ACTIVE_GUEST_PROFILE_INVALID_ID);
                        lockMode = LockMode.APP_LOCK;
                    }
                }
            }

            @Override
            public void onUnlockUnsuccessful(boolean intruderCaptured, boolean intrudersEnabled) {
                if (lockMode == LockMode.APP_LOCK) {
                    failedUnlocksCount++;

                    if (intruderCaptured && intrudersEnabled) {
                        cancelIntrudersNotification();
                        shouldShowIntrudersNotificationOnNextUnlock = true;
                        PrefsRepository.setValue(PrefsProvider.KEY_INTRUDERS_NEW_INTRUDERS, true);
                    }
                }
            }
        });
        lockerDialog.show();
    }

    private void closeLockerDialog() {
        if (isLockerDialogShown()) {
            lockerDialog.setHomeOrRecentsPressed(true);
            lockerDialog.dismiss();
        }
    }

    private boolean isLockerDialogShown() {
        return lockerDialog != null && lockerDialog.isShowing();
    }

    private void startOpenGuestDialog(long guestsProfileItemId) {
        GuestsProfileItem previousGuestsProfileItem = activeGuestsProfileItem;
        activeGuestsProfileItem = null;
        PrefsRepository.setValue(PrefsProvider.KEY_ACTIVE_GUEST_PROFILE_ID, PrefsProvider.VALUE_ACTIVE_GUEST_PROFILE_INVALID_ID);

        for (GuestsProfileItem item : guestsProfileItemList) {
            if (item.getId() == guestsProfileItemId) {
                activeGuestsProfileItem = item;
                break;
            }
        }

        if (activeGuestsProfileItem != null) {
            lockMode = LockMode.GUEST;

            if (!isGuestDialogShown()) {
                openGuestDialog(activeGuestsProfileItem, null);
                PrefsRepository.setValue(PrefsProvider.KEY_ACTIVE_GUEST_PROFILE_ID, activeGuestsProfileItem.getId());
            }
        } else if (lockMode == LockMode.GUEST) {
            // A profile no longer in the list, e.g. one deleted meanwhile, leaves the guest in the
            // active one.
            activeGuestsProfileItem = previousGuestsProfileItem;
            PrefsRepository.setValue(PrefsProvider.KEY_ACTIVE_GUEST_PROFILE_ID, previousGuestsProfileItem.getId());
        }
    }

    private void openGuestDialog(GuestsProfileItem guestsProfileItem, GuestDialog.Params params) {
        guestDialog = new GuestDialog(this.context, guestsProfileItem, params);
        guestDialog.setListener(new GuestDialog.GuestDialogListener() {
            @Override
            public void onGuestDialogDismissed(GuestDialog.Params dismissParams) {
                guestDialogParams = dismissParams;
            }

            @Override
            public void onRequestExitGuestDialog() {
                String titleString = activeGuestsProfileItem.getTitle();
                guestAppSettingsItem.setTitle(titleString);

                int backgroundColor = activeGuestsProfileItem.getColor();
                guestAppSettingsItem.setBackgroundColor(backgroundColor);
                guestAppSettingsItem.setLocalIconResourceTint(backgroundColor);


                openAppLockDialog(guestAppSettingsItem);
            }
        });
        guestDialog.show();
    }

    private void closeGuestDialog() {
        if (isGuestDialogShown()) {
            guestDialog.dismiss();
        }
    }

    private boolean isGuestDialogShown() {
        return guestDialog != null && guestDialog.isShowing();
    }

    private void initServiceNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!NotificationChannelsManager.channelExists(this, SERVICE_NOTIFICATION_CHANNEL_ID)) {
                String channelName = context.getString(R.string.foreground_service_notification_channel_name);
                String channelDescription = context.getString(R.string.foreground_service_notification_channel_description);

                NotificationChannel channel = new NotificationChannel(SERVICE_NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);
                channel.setDescription(channelDescription);
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

                NotificationChannelsManager.addChannel(this, channel);
            }
        }

        Intent openGuestsActivityBroadcastIntent = new Intent(ACTION_CLICK_OPEN_GUESTS_SELECTOR);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, openGuestsActivityBroadcastIntent, 0);

        String titleString = context.getString(R.string.foreground_service_notification_title);
        String descriptionString = context.getString(R.string.foreground_service_notification_description);
        int iconColor = ContextCompat.getColor(this, R.color.colorForegroundServiceNotification);

        Notification serviceNotification = new NotificationCompat.Builder(context, SERVICE_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_lock_icon)
                .setContentTitle(titleString)
                .setContentText(descriptionString)
                .setColor(iconColor)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setShowWhen(false)
                .addAction(R.drawable.ic_open_guest_profiles, getString(R.string.foreground_service_open_guests_profile_button), pendingIntent)
                .build();

        startForeground(SERVICE_NOTIFICATION_ID, serviceNotification);
    }

    private void initIntrudersNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!NotificationChannelsManager.channelExists(this, INTRUDERS_NOTIFICATION_CHANNEL_ID)) {
                String channelName = context.getString(R.string.intruders_notification_channel_name);
                String channelDescription = context.getString(R.string.intruders_notification_channel_description);

                NotificationChannel channel = new NotificationChannel(INTRUDERS_NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(channelDescription);
                channel.setShowBadge(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                NotificationChannelsManager.addChannel(this, channel);
            }
        }

        Intent openIntrudersConfigActivityIntent = new Intent(ACTION_CLICK_INTRUDERS_NOTIFICATION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, openIntrudersConfigActivityIntent, 0);

        Intent deleteIntrudersNotificationIntent = new Intent(ACTION_DELETE_INTRUDERS_NOTIFICATION);
        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(this, 0, deleteIntrudersNotificationIntent, 0);

        String titleString = context.getString(R.string.intruders_notification_title);
        String descriptionString = context.getString(R.string.intruders_notification_description);
        int iconColor = ContextCompat.getColor(this, R.color.colorIntrudersNotification);


        intrudersNotification = new NotificationCompat.Builder(context, INTRUDERS_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_intruder_icon)
                .setContentTitle(titleString)
                .setContentText(descriptionString)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(pendingDeleteIntent)
                .setColor(iconColor)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOnlyAlertOnce(true)
                .build();
    }

    private void showIntrudersNotification() {
        if (intrudersNotification != null) {
            shouldShowIntrudersNotificationOnNextUnlock = true;
            notificationManager.notify(INTRUDERS_NOTIFICATION_ID, intrudersNotification);
        }
    }

    private void cancelIntrudersNotification() {
        shouldShowIntrudersNotificationOnNextUnlock = false;
        notificationManager.cancel(INTRUDERS_NOTIFICATION_ID);
    }

    private void initRateNotification() {
        initCrossPromoNotificationChannel();

        Intent openRateDialogIntent = new Intent(ACTION_CLICK_RATE_NOTIFICATION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, openRateDialogIntent, 0);

        String titleString = context.getString(R.string.rate_notification_title);
        String descriptionString = context.getString(R.string.rate_notification_description);
        int iconColor = ContextCompat.getColor(this, R.color.colorRateNotification);


        rateNotification = new NotificationCompat.Builder(context, CROSS_PROMO_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_rate_icon)
                .setContentTitle(titleString)
                .setContentText(descriptionString)
                .setContentIntent(pendingIntent)
                .setColor(iconColor)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .build();
    }

    private void showRateNotification() {
        shouldShowRateNotification = (boolean) PrefsRepository.getValue(PrefsProvider.KEY_ENABLED_RATE_NOTIFICATION);
        if (!shouldShowRateNotification || rateNotification == null) {
            return;
        }

        notificationManager.notify(RATE_NOTIFICATION_ID, rateNotification);
    }

    private void disableRateNotification() {
        PrefsRepository.setValue(PrefsProvider.KEY_ENABLED_RATE_NOTIFICATION, false);
        shouldShowRateNotification = false;
        rateNotification = null;
    }

    private void initFacebookLikeNotification() {
        initCrossPromoNotificationChannel();

        Intent openFacebookPageIntent = new Intent(ACTION_CLICK_FACEBOOK_LIKE_NOTIFICATION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, openFacebookPageIntent, 0);

        String titleString = context.getString(R.string.facebook_like_notification_title);
        String descriptionString = context.getString(R.string.facebook_like_notification_description);
        int iconColor = ContextCompat.getColor(this, R.color.colorFacebookText);


        facebookLikeNotification = new NotificationCompat.Builder(context, CROSS_PROMO_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.facebook_like_icon)
                .setContentTitle(titleString)
                .setContentText(descriptionString)
                .setContentIntent(pendingIntent)
                .setColor(iconColor)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .build();
    }

    private void showFacebookLikeNotification() {
        shouldShowFacebookPageLikeNotification = (boolean) PrefsRepository.getValue(PrefsProvider.KEY_ENABLED_FACEBOOK_PAGE_LIKE_NOTIFICATION);
        if (!shouldShowFacebookPageLikeNotification || facebookLikeNotification == null) {
            return;
        }

        notificationManager.notify(FACEBOOK_LIKE_NOTIFICATION_ID, facebookLikeNotification);
    }

    private void disableFacebookLikeNotification() {
        PrefsRepository.setValue(PrefsProvider.KEY_ENABLED_FACEBOOK_PAGE_LIKE_NOTIFICATION, false);
        shouldShowFacebookPageLikeNotification = false;
        facebookLikeNotification = null;
    }

    private void initCrossPromoNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!NotificationChannelsManager.channelExists(this, CROSS_PROMO_NOTIFICATION_CHANNEL_ID)) {
                String channelName = context.getString(R.string.cross_promo_notification_channel_name);
                String channelDescription = context.getString(R.string.cross_promo_notification_channel_description);

                NotificationChannel channel = new NotificationChannel(CROSS_PROMO_NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(channelDescription);
                channel.setShowBadge(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                NotificationChannelsManager.addChannel(this, channel);
            }
        }
    }

    private void saveStats() {
        PrefsRepository.setValue(PrefsProvider.KEY_SUCCESSFUL_UNLOCKS_COUNT, successfulUnlocksCount);
        PrefsRepository.setValue(PrefsProvider.KEY_FAILED_UNLOCKS_COUNT, failedUnlocksCount);

        PrefsRepository.setValue(PrefsProvider.KEY_FASTEST_UNLOCK_DURATION, fastestUnlockDuration);
        PrefsRepository.setValue(PrefsProvider.KEY_SLOWEST_UNLOCK_DURATION, slowestUnlockDuration);
        PrefsRepository.setValue(PrefsProvider.KEY_AVERAGE_UNLOCK_DURATION, averageUnlockDuration);

        Single<List<AppSettingsItem>> appsPutRequest = DatabaseRepository.putAll(appSettingsItemList);
        Single<List<GuestsProfileItem>> guestsProfilePutRequest = DatabaseRepository.putAll(guestsProfileItemList);

        Single.zip(appsPutRequest, guestsProfilePutRequest,
                new BiFunction<List<AppSettingsItem>, List<GuestsProfileItem>, List<List<?>>>() {
                    @Override
                    public List<List<?>> apply(List<AppSettingsItem> appSettingsItems, List<GuestsProfileItem> guestsProfileItems) throws Exception {
                        List<List<?>> resultList = new ArrayList<>();
                        resultList.add(appSettingsItems);
                        resultList.add(guestsProfileItems);
                        return resultList;
                    }
                }).subscribe(new SingleObserver<List<List<?>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<List<?>> results) {
                broadcastStatsSaved();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                broadcastStatsSaved();
            }
        });


    }

    private void sendStats(String receiver) {
        Intent broadcastIntent = new Intent(ACTION_RECEIVE_STATS_BROADCAST);
        if (receiver != null) {
            broadcastIntent.putExtra(KEY_RECEIVER, receiver);
        }
        broadcastIntent.putExtra("KEY_SUCCESSFUL_UNLOCKS_COUNT", successfulUnlocksCount);
        broadcastIntent.putExtra("KEY_FAILED_UNLOCKS_COUNT", failedUnlocksCount);
        broadcastIntent.putExtra("KEY_FASTEST_UNLOCK_DURATION", fastestUnlockDuration);
        broadcastIntent.putExtra("KEY_SLOWEST_UNLOCK_DURATION", slowestUnlockDuration);
        broadcastIntent.putExtra("KEY_AVERAGE_UNLOCK_DURATION", averageUnlockDuration);
        broadcastIntent.putExtra(KEY_APP_SETTINGS_ITEM_LIST, appSettingsItemList.toArray());
        broadcastIntent.putExtra(KEY_GUESTS_PROFILE_ITEM_LIST, guestsProfileItemList.toArray());
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    private void broadcastStatsSaved() {
        Intent intent = new Intent(ACTION_STATS_SAVED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    public enum LockMode {
        APP_LOCK, GUEST
    }


}
