/*
 * Static helpers that start the locking service when its permissions allow, and that save or
 * delete app settings entries and guest profiles through DatabaseRepository. Before writing, each
 * save or delete checks whether AppLockerService is running. If it is, the helper sends
 * ACTION_SAVE_STATS and waits for ACTION_STATS_SAVED; if not, it writes at once. An app settings
 * save also refreshes the entry from the installed-app list and derives its title and colours from
 * the app's label and icon. A successful write broadcasts a list-update action, and then the
 * optional completion listener runs.
 */
package com.tools.bucket.lab.superapplock.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.graphics.Palette;

import com.tools.bucket.lab.database_repository.DatabaseRepository;
import com.tools.bucket.lab.foreground_app_checker.utils.UsageStatsUtils;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestsProfileItem;
import com.tools.bucket.lab.superapplock.services.AppLockerService;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AppLockerUtils {

    public static void startAppLockerServiceIfPossible(Context context) {

        Context applicationContext = context.getApplicationContext();

        // Both permission checks must pass. A service that is already running is not started a
        // second time.
        if (areLockerPermissionsGranted(applicationContext) &&
                !AppUtils.isServiceRunning(applicationContext, AppLockerService.class)) {
            Intent intent = new Intent(applicationContext, AppLockerService.class);
            // From Android O onward a background start must use startForegroundService; older
            // versions use a plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                applicationContext.startForegroundService(intent);
            } else {
                applicationContext.startService(intent);
            }
        }

    }

    public static boolean areLockerPermissionsGranted(Context context) {

        Context applicationContext = context.getApplicationContext();

        // Requires both usage-stats access and the overlay setting; if either one is off, the
        // result is false.
        return UsageStatsUtils.isUsageStatsPermissionEnabled(applicationContext) &&
                OverlayUtils.isOverlaySettingEnabled(applicationContext);

    }

    public static void reloadAppSettingsInfos(final Context context) {

        final Context applicationContext = context.getApplicationContext();

        // Reads every stored entry and saves each one again, which refreshes its title, icon
        // colours and installed-app fields.
        DatabaseRepository.getAll(AppSettingsItem.class)
                .subscribe(new SingleObserver<List<AppSettingsItem>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<AppSettingsItem> appSettingsItemList) {
                        for (AppSettingsItem appSettingsItem : appSettingsItemList) {
                            // Each entry goes through the full save path with no listener. While
                            // the service runs, each entry triggers its own save-stats round trip.
                            saveAppSettingsItem(applicationContext, appSettingsItem, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed read is only logged, and nothing is saved.
                        e.printStackTrace();
                    }

                });

    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Обработка добавления или редактирование приложения                                    //
    ///////////////////////////////////////////////////////////////////////////////////////////

    public static void saveAppSettingsItem(
            final Context context,
            final AppSettingsItem appSettingsItem,
            final OnSaveAppSettingsItemCompletedListener listener
    ) {

        // While the service is running, its stats are saved first and the write waits for that to
        // finish. Otherwise there are no service stats to wait for.
        if (AppUtils.isServiceRunning(context, AppLockerService.class)) {
            saveAppSettingsItemPart1(context, appSettingsItem, listener);
        } else {
            saveAppSettingsItemPart2(context, appSettingsItem, listener);
        }

    }

    private static void saveAppSettingsItemPart1(
            final Context context,
            final AppSettingsItem appSettingsItem,
            final OnSaveAppSettingsItemCompletedListener listener
    ) {

        // The receiver unregisters itself on its first ACTION_STATS_SAVED, so it reacts to one
        // reply only. Any ACTION_STATS_SAVED triggers it, including a reply meant for another
        // pending save. If no reply arrives, part 2 never runs and the listener is not called.
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context1, Intent intent1) {
                LocalBroadcastManager.getInstance(context1).unregisterReceiver(this);
                saveAppSettingsItemPart2(context1, appSettingsItem, listener);
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppLockerService.ACTION_STATS_SAVED);

        // The receiver is registered before the request is sent, so the reply cannot arrive while
        // nobody is listening.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);

        Intent intent = new Intent(AppLockerService.ACTION_SAVE_STATS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    private static void saveAppSettingsItemPart2(
            final Context context,
            final AppSettingsItem appSettingsItem,
            final OnSaveAppSettingsItemCompletedListener listener
    ) {

        // The Single has no subscribeOn, so the lookups below run on the thread that calls this
        // method. The success signal can come later, from the Palette callback.
        Single.create(new SingleOnSubscribe<AppSettingsItem>() {

            @Override
            public void subscribe(final SingleEmitter<AppSettingsItem> emitter) throws Exception {

                // The package name is taken before copy runs, so the label and icon lookups use
                // the caller's package, not the copied one.
                String packageName = appSettingsItem.getPackageName();

                // The lock flag and lock count are read before copy and set again after it, so the
                // caller's values survive the merge with the installed-app entry.
                boolean isLocked = appSettingsItem.isLocked();
                long lockCount = appSettingsItem.getLockCount();

                // These stay 0 when no installed entry has a matching id; the lookups then rely on
                // their fallbacks.
                int labelResource = 0;
                int iconResource = 0;

                List<AppSettingsItem> appSettingsInfoList = AppUtils.getAppSettingsInfoList(context);

                for (AppSettingsItem item : appSettingsInfoList) {
                    // Entries are matched by id, and only the first match is used.
                    if (item.getId().equals(appSettingsItem.getId())) {
                        appSettingsItem.copy(item);
                        appSettingsItem.setLocked(isLocked);
                        appSettingsItem.setLockCount(lockCount);
                        labelResource = appSettingsItem.getLabelResource();
                        iconResource = appSettingsItem.getIconResource();
                        break;
                    }
                }

                try {

                    String appName = AppUtils.getAppString(context, packageName, labelResource);

                    // If the label resource gives no string, the lookup falls back to the package
                    // name alone.
                    if (appName == null)
                        appName = AppUtils.getAppString(context, packageName);

                    appSettingsItem.setTitle(appName);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    Drawable iconDrawable = AppUtils.getAppDrawable(context, packageName, iconResource);

                    if (iconDrawable == null)
                        iconDrawable = AppUtils.getAppDrawable(context, packageName);

                    if (iconDrawable != null) {

                        Bitmap sourceBitmap = BitmapUtils.drawableToBitmap(iconDrawable);

                        // The icon is trimmed before the palette is built, so the colours come
                        // from the drawn area of the icon.
                        Bitmap trimmedBitmap = BitmapUtils.trimBitmap(sourceBitmap);

                        if (trimmedBitmap != null) {
                            // The asynchronous generate call delivers onGenerated later, on the
                            // main thread. The Single succeeds only once that happens.
                            Palette.from(trimmedBitmap).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {

                                    Palette.Swatch dominantSwatch = palette.getDominantSwatch();

                                    if (dominantSwatch != null) {

                                        int backgroundColor = getBackgroundColor(dominantSwatch);
                                        int textColor = getTextColor(backgroundColor);

                                        appSettingsItem.setBackgroundColor(backgroundColor);
                                        appSettingsItem.setTextColor(textColor);
                                        // Only this path changes the colours. Every other branch
                                        // below emits the item with the colours it already had.
                                        emitter.onSuccess(appSettingsItem);

                                    } else {
                                        // An icon with no dominant colour keeps the existing colours.
                                        emitter.onSuccess(appSettingsItem);
                                    }

                                }
                            });

                        } else {
                            // An icon that trims to nothing, e.g. a fully transparent one, keeps
                            // the existing colours.
                            emitter.onSuccess(appSettingsItem);
                        }

                    } else {
                        // An app with no icon at all keeps its existing colours.
                        emitter.onSuccess(appSettingsItem);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // An icon that fails to draw or trim keeps the existing colours too.
                    emitter.onSuccess(appSettingsItem);
                }

            }
        }).subscribe(new SingleObserver<AppSettingsItem>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(AppSettingsItem appSettingsItem) {

                // The write runs on the IO scheduler, and its result is delivered on the main
                // thread, so the broadcast and the listener run there.
                DatabaseRepository.put(appSettingsItem)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<AppSettingsItem>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(AppSettingsItem result) {
                                // The update broadcast is sent before the listener runs, so list
                                // views can reload the new entry.
                                Intent intent = new Intent(AppLockerService.ACTION_UPDATE_APP_SETTINGS_ITEM_LIST);
                                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                                if (listener != null)
                                    listener.onSaveAppSettingsItemCompleted(result);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                if (listener != null)
                                    listener.onSaveAppSettingsItemCompleted(null);
                            }

                        });

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Reached when the merge step throws outside its own try blocks, for example in
                // getAppSettingsInfoList. The listener then receives null.
                if (listener != null)
                    listener.onSaveAppSettingsItemCompleted(null);
            }

        });

    }

    private static int getBackgroundColor(Palette.Swatch swatch) {

        int color = swatch.getRgb();
        // Sets the alpha to 255, so the swatch colour is always fully opaque as a background.
        return ColorUtils.setAlphaComponent(color, 255);

    }

    /**
     * Picks the text colour by HSL lightness. 0x3F51B5 has lightness about 0.48, which gives
     * WHITE. 0xEEEEEE has about 0.93, which gives GRAY. Pure white, at 1.0, gives DKGRAY.
     */
    private static int getTextColor(int backgroundColor) {

        float[] hsl = new float[3];

        ColorUtils.colorToHSL(backgroundColor, hsl);

        float lightness = hsl[2];

        if (lightness <= 0.9f)
            return Color.WHITE;
        else if (lightness <= 0.95f)
            return Color.GRAY;
        else
            return Color.DKGRAY;

    }

    public interface OnSaveAppSettingsItemCompletedListener {

        void onSaveAppSettingsItemCompleted(AppSettingsItem appSettingsItem);

    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Обработка добавления или редактирование Гостевого профиля                             //
    ///////////////////////////////////////////////////////////////////////////////////////////

    public static void saveGuestsProfileItem(
            final Context context,
            final GuestsProfileItem guestsProfileItem,
            final OnSaveGuestsProfileItemCompletedListener listener
    ) {

        // Same stats-first ordering as saveAppSettingsItem, but the profile is written as given,
        // with no merge step.
        if (AppUtils.isServiceRunning(context, AppLockerService.class)) {
            saveGuestsProfileItemPart1(context, guestsProfileItem, listener);
        } else {
            saveGuestsProfileItemPart2(context, guestsProfileItem, listener);
        }

    }

    private static void saveGuestsProfileItemPart1(
            final Context context,
            final GuestsProfileItem guestsProfileItem,
            final OnSaveGuestsProfileItemCompletedListener listener
    ) {

        // Unregisters itself on the first ACTION_STATS_SAVED. If none arrives, the profile is
        // never written.
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context1, Intent intent1) {
                LocalBroadcastManager.getInstance(context1).unregisterReceiver(this);
                saveGuestsProfileItemPart2(context1, guestsProfileItem, listener);
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppLockerService.ACTION_STATS_SAVED);

        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);

        Intent intent = new Intent(AppLockerService.ACTION_SAVE_STATS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    private static void saveGuestsProfileItemPart2(
            final Context context,
            final GuestsProfileItem guestsProfileItem,
            final OnSaveGuestsProfileItemCompletedListener listener
    ) {

        // No scheduler is set here, so threading follows what DatabaseRepository.put returns.
        DatabaseRepository.put(guestsProfileItem)
                .subscribe(new SingleObserver<GuestsProfileItem>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(GuestsProfileItem guestsProfileItem) {
                        Intent intent = new Intent(AppLockerService.ACTION_UPDATE_GUESTS_PROFILE_ITEM_LIST);
                        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                        // The listener receives null on success as well as on error; only the
                        // update broadcast marks a successful write.
                        if (listener != null)
                            listener.onSaveGuestsProfileItemCompleted(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (listener != null)
                            listener.onSaveGuestsProfileItemCompleted(null);
                    }

                });

    }

    public interface OnSaveGuestsProfileItemCompletedListener {

        void onSaveGuestsProfileItemCompleted(GuestsProfileItem guestsProfileItem);

    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Обработка удаления Гостевого профиля                                                  //
    ///////////////////////////////////////////////////////////////////////////////////////////

    public static void deleteGuestsProfileItem(
            final Context context,
            final GuestsProfileItem guestsProfileItem,
            final OnDeleteGuestsProfileItemCompletedListener listener
    ) {

        // The stats are saved before the deletion while the service is running, as with the save
        // paths.
        if (AppUtils.isServiceRunning(context, AppLockerService.class)) {
            deleteGuestsProfileItemPart1(context, guestsProfileItem, listener);
        } else {
            deleteGuestsProfileItemPart2(context, guestsProfileItem, listener);
        }

    }

    private static void deleteGuestsProfileItemPart1(
            final Context context,
            final GuestsProfileItem guestsProfileItem,
            final OnDeleteGuestsProfileItemCompletedListener listener
    ) {

        // One-shot receiver: it removes itself and then runs the deletion.
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context1, Intent intent1) {
                LocalBroadcastManager.getInstance(context1).unregisterReceiver(this);
                deleteGuestsProfileItemPart2(context1, guestsProfileItem, listener);
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppLockerService.ACTION_STATS_SAVED);

        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);

        Intent intent = new Intent(AppLockerService.ACTION_SAVE_STATS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    private static void deleteGuestsProfileItemPart2(
            final Context context,
            final GuestsProfileItem guestsProfileItem,
            final OnDeleteGuestsProfileItemCompletedListener listener
    ) {

        DatabaseRepository.delete(guestsProfileItem)
                .subscribe(new SingleObserver<GuestsProfileItem>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(GuestsProfileItem guestsProfileItem) {
                        Intent intent = new Intent(AppLockerService.ACTION_UPDATE_GUESTS_PROFILE_ITEM_LIST);
                        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                        // As in the guest save, the listener receives null in both outcomes.
                        if (listener != null)
                            listener.onDeleteGuestsProfileItemCompleted(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (listener != null)
                            listener.onDeleteGuestsProfileItemCompleted(null);
                    }

                });

    }

    public interface OnDeleteGuestsProfileItemCompletedListener {

        void onDeleteGuestsProfileItemCompleted(GuestsProfileItem guestsProfileItem);

    }

}
