/*
 * Builds the settings tab as a list of cards: app lock, intruder photos, intruder camera flash
 * and, when fingerprint hardware is found on Android M or later, fingerprint unlock. The cards are
 * filled from preferences, permission checks and the stored per-app settings. Each onResume calls
 * updateData, which subscribes this fragment to a database read. onSuccess then builds new item
 * lists, works out which cards missing permissions disable, and hands both lists to one adapter
 * that is kept across reloads. Toggle actions write a preference, show an InfoDialog and reload
 * when it is dismissed, while a pending-flash flag carries a write-settings request across the
 * trip to system settings.
 */
package com.tools.bucket.lab.superapplock.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tools.bucket.lab.database_repository.DatabaseRepository;
import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.activities.config_activities.AppLockConfigActivity;
import com.tools.bucket.lab.superapplock.activities.config_activities.IntrudersConfigActivity;
import com.tools.bucket.lab.superapplock.adapters.GeneralItemAdapter;
import com.tools.bucket.lab.superapplock.dialogs.InfoDialog;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.models.LockerType;
import com.tools.bucket.lab.superapplock.models.recycler_view.action_items.ActionItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.action_items.GeneralItem;
import com.tools.bucket.lab.superapplock.utils.AppLockerUtils;
import com.tools.bucket.lab.superapplock.utils.AppUtils;
import com.tools.bucket.lab.superapplock.utils.MathUtils;
import com.tools.bucket.lab.superapplock.utils.PictureUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;
import com.tools.bucket.lab.superapplock.utils.WriteSettingsUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class LockConfigTabFragment extends Fragment implements SingleObserver<List<AppSettingsItem>>{

    /**
     * Taken from the inflated view in onCreateView. Every label, permission check and click action
     * below uses it, so onSuccess relies on onCreateView having run first.
     */
    private Context context;
    private RecyclerView recyclerView;

    /**
     * Created on the first successful load and then kept for the fragment's life, even when the
     * view is destroyed and recreated.
     */
    private GeneralItemAdapter adapter;

    /**
     * The cards are rebuilt on each load. They are held in fields so the disabled-item lists can
     * be put together after all the cards exist.
     */
    private GeneralItem appLockItem;
    private GeneralItem intrudersItem;
    private GeneralItem intrudersCameraFlashItem;
    /**
     * Stays null until a load runs on Android M or later with fingerprint hardware present.
     * Otherwise no fingerprint card is made.
     */
    private GeneralItem fingerprintItem;

    /**
     * Set when the user confirms the write-settings request from the flash card. onResume turns
     * the flash preference on once the permission is found granted, and clears the flag so this
     * happens only once.
     */
    private boolean enableIntrudersFlashOnResume = false;

    /**
     * Each load replaces these with new lists instead of clearing them, so the lists the adapter
     * holds are not emptied while the new ones are built.
     */
    private ArrayList<Object> itemList = new ArrayList<>();
    private ArrayList<Object> disabledItemList = new ArrayList<>();

    /**
     * Cleared and refilled on each load. The first holds the cards greyed out when locker
     * permissions are missing, the second those greyed out when intruder capture is off.
     */
    private ArrayList<Object> lockerDisabledItemsList = new ArrayList<>();
    private ArrayList<Object> intrudersDisabledItemsList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only sets up the list and its layout. onSuccess attaches the adapter later, so the list
        // stays empty until the first database read returns.
        View view = inflater.inflate(R.layout.fragment_lock_config_tab, container, false);

        context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the cards after the user returns from the config
        // activities or system settings screens that the card actions open.
        updateData();

        // Finishes a flash enable started from the flash card, but only when the flag is set and
        // write-settings is now granted. If the user came back without granting it, the flag stays
        // set and is checked again on the next resume.
        if (enableIntrudersFlashOnResume && WriteSettingsUtils.isWriteSettingsPermissionEnabled(context)){
            enableIntrudersFlashOnResume = false;
            PrefsRepository.setValue(PrefsProvider.KEY_INTRUDERS_CAMERA_FLASH_ENABLED, true);

            InfoDialog infoDialog = InfoDialog.newInstance(
                    getString(R.string.intruders_camera_flash_dialog_enabled_title),
                    getString(R.string.intruders_camera_flash_dialog_enabled_description),
                    getString(R.string.intruders_camera_flash_dialog_confirm_button),
                    null,
                    R.drawable.ic_intruders_camera_flash_enabled,
                    Color.TRANSPARENT);
            // Dismissing the dialog reloads the data, so the flash card then shows its new enabled
            // status.
            infoDialog.setListener(new InfoDialog.Listener() {

                @Override
                public void onConfirmPressed() {}

                @Override
                public void onCancelPressed() {}

                @Override
                public void onDismiss() {
                    updateData();
                }
            });
            // Shown through the child fragment manager, so the dialog is tied to this fragment.
            FragmentManager fragmentManager = getChildFragmentManager();
            infoDialog.show(fragmentManager, InfoDialog.class.getName());
        }
    }

    /**
     * The results come back through this fragment's SingleObserver methods. onSuccess rebuilds the
     * whole list and onError only logs.
     */
    private void updateData(){
        DatabaseRepository.getAll(AppSettingsItem.class).subscribe(LockConfigTabFragment.this);
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    /**
     * Runs after each database read. It builds the app lock, intruders and flash cards, then the
     * fingerprint card if one applies, and then computes the disabled cards and pushes both lists
     * to the adapter. NewApi is suppressed because the SDK check around them guards the
     * fingerprint and keyguard calls.
     */
    @SuppressLint("NewApi")
    @Override
    public void onSuccess(List<AppSettingsItem> appSettingsItems) {
        itemList = new ArrayList<>();
        disabledItemList = new ArrayList<>();

        lockerDisabledItemsList.clear();
        intrudersDisabledItemsList.clear();

        boolean areLockerPermissionsGranted = AppLockerUtils.areLockerPermissionsGranted(context);
        // The stored lock type is read by its enum name. A value that names no LockerType makes
        // valueOf throw.
        LockerType lockerType = LockerType.valueOf(PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_TYPE).toString());

        String appLockButtonLabel = context.getString(R.string.app_lock_settings_button);

        String appLockTypeLabel = context.getString(R.string.app_lock_type);
        if (lockerType == LockerType.PIN) {
            appLockTypeLabel += " " + context.getString(R.string.app_lock_type_pin);
        } else if (lockerType == LockerType.PATTERN){
            appLockTypeLabel += " " + context.getString(R.string.app_lock_type_pattern);
        } else if (lockerType == LockerType.NOT_SET){
            appLockTypeLabel += " " + context.getString(R.string.app_lock_type_not_set);
        }

        // When no lock type is chosen or locker permissions are missing, marker tokens are
        // appended to the type label and to the button label. They become part of the text handed
        // to the card.
        if (lockerType == LockerType.NOT_SET || !areLockerPermissionsGranted){
            appLockTypeLabel += ":warning_icon:";
            appLockButtonLabel += ":notification_dot_icon:";
        }

        // The auto-lock delay is stored as a long in seconds. -1 means after screen lock, 0 means
        // immediately, anything under 60 is shown in seconds, exactly 60 uses the singular minute
        // string, and larger values use the plural. For example, 45 yields the label, 45 and the
        // seconds string. A negative value other than -1 also lands in the seconds branch.
        long seconds = (long) PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_AUTO_LOCK);
        String autoLockLabel = context.getString(R.string.app_lock_auto_lock);
        if (seconds == -1){
            autoLockLabel += " " + getString(R.string.app_lock_auto_lock_after_screen_lock);
        } else if (seconds == 0){
            autoLockLabel += " " + context.getString(R.string.app_lock_auto_lock_immediately);
        } else if (seconds < 60){
            autoLockLabel += " " + seconds + " " + getString(R.string.app_lock_auto_lock_seconds);
        } else if (seconds == 60) {
            autoLockLabel += " " + MathUtils.secondsToMinutes(seconds) + " " + getString(R.string.app_lock_auto_lock_minute);
        } else {
            autoLockLabel += " " + MathUtils.secondsToMinutes(seconds) + " " + getString(R.string.app_lock_auto_lock_minutes);
        }

        String lockedAppsLabel = context.getString(R.string.app_lock_locked_apps);

        List<AppSettingsItem> lockedApps = new ArrayList<>();
        // This app's own package is left out of the locked list even when it is marked locked.
        for (AppSettingsItem appSettingsItem : appSettingsItems){
            if (appSettingsItem.isLocked() && !appSettingsItem.getPackageName().equals(context.getPackageName())) lockedApps.add(appSettingsItem);
        }

        if (lockedApps.size() == 0){
            lockedAppsLabel += " " + 0;
        } else {
            // At most three names are listed. With five locked apps, count is 3, the first three
            // names go on their own lines, and remaining is 2, which fills the "more" string.
            int count = Math.min(3, lockedApps.size());

            for (int i = 0; i < count; i++){
                AppSettingsItem appSettingsItem = lockedApps.get(i);
                String appName = AppUtils.getAppString(context, appSettingsItem.getPackageName(), appSettingsItem.getLabelResource());
                // Falls back to the lookup without a label resource when the first lookup returns
                // null.
                if (appName == null) appName = AppUtils.getAppString(context, appSettingsItem.getPackageName());
                lockedAppsLabel += "\n- " + appName;
            }
            int remaining = lockedApps.size() - count;
            if (remaining != 0){
                lockedAppsLabel += "\n- " + String.format(
                        context.getString(R.string.app_lock_locked_apps_more),
                        String.valueOf(remaining));
            }
        }

        String appLockTitle = context.getString(R.string.app_lock_title);
        // The description has three parts: the lock type, the auto-lock delay, and the locked-apps
        // block, which can itself span several lines.
        String appLockDescription = appLockTypeLabel + "\n" + autoLockLabel + "\n" + lockedAppsLabel;

        appLockItem = new GeneralItem(
                R.drawable.app_lock_icon,
                0,
                appLockTitle,
                "",
                appLockDescription,
                "",
                appLockButtonLabel,
                R.drawable.settings_icon,
                ContextCompat.getColor(context, R.color.colorPrimaryAppLock),
                new ActionItem.Action() {
                    @Override
                    public void executeAction() {
                        // Opening the config activity leaves this fragment, and onResume reloads
                        // the data on return.
                        Intent intent = new Intent(context, AppLockConfigActivity.class);
                        context.startActivity(intent);
                    }
                });

        itemList.add(appLockItem);

        // The caught count is simply the number of stored intruder pictures.
        List<?> intruderPictures = PictureUtils.getAllIntruderPictures();
        String intrudersCaughtLabel = context.getString(R.string.intruders_intruders_caught)  + " " + intruderPictures.size();
        String takePictureLabel = context.getString(R.string.intruders_take_picture);

        // A negative trigger limit is shown as not set. Zero or more is formatted into the
        // mistakes string.
        long mistakesTrigger = (long) PrefsRepository.getValue(PrefsProvider.KEY_INTRUDERS_MISTAKES_TRIGGER_LIMIT);

        if (mistakesTrigger < 0){
            takePictureLabel += " " + context.getString(R.string.intruders_take_picture_not_set);
        } else {
            takePictureLabel += " " + String.format(
                    context.getString(R.string.intruders_take_picture_mistakes),
                    String.valueOf(mistakesTrigger));
        }

        // Capture counts as enabled only with a limit above 0, so a limit of 0 shows as "0
        // mistakes" but with status disabled. It also needs read storage, write storage and camera
        // permission.
        boolean intrudersPreviewEnabled = ((long) PrefsRepository.getValue(PrefsProvider.KEY_INTRUDERS_MISTAKES_TRIGGER_LIMIT) > 0);

        boolean hasReadStoragePermission = true;
        // READ_EXTERNAL_STORAGE exists only from Jelly Bean on, so on older versions it is treated
        // as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hasReadStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        boolean hasWriteStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!hasReadStoragePermission || !hasWriteStoragePermission) {
            intrudersPreviewEnabled = false;
        }

        boolean hasCameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!hasCameraPermission) intrudersPreviewEnabled = false;

        String intrudersStatusLabel = context.getString(R.string.intruders_status);
        if (intrudersPreviewEnabled) {
            intrudersStatusLabel += " " + context.getString(R.string.intruders_status_enabled);
        } else {
            intrudersStatusLabel += " " + context.getString(R.string.intruders_status_disabled);
        }

        String intrudersTitle = context.getString(R.string.intruders_title);
        String intrudersDescription = intrudersCaughtLabel + "\n" + takePictureLabel + "\n" + intrudersStatusLabel;
        String intrudersSettingsButton = context.getString(R.string.intruders_settings_button);

        intrudersItem = new GeneralItem(
                R.drawable.intruders_icon,
                0,
                intrudersTitle,
                "",
                intrudersDescription,
                "",
                intrudersSettingsButton,
                R.drawable.settings_icon,
                ContextCompat.getColor(context, R.color.colorPrimaryIntruders),
                new ActionItem.Action() {
                    @Override
                    public void executeAction() {
                        Intent intent = new Intent(context, IntrudersConfigActivity.class);
                        context.startActivity(intent);
                    }
                });

        itemList.add(intrudersItem);

        String intrudersCameraFlashTitle = getString(R.string.intruders_camera_flash_title);

        // Both values are captured as finals for the click action below. A click therefore acts on
        // the state seen at the last load, not the current state.
        final boolean writeSettingsEnabled = WriteSettingsUtils.isWriteSettingsPermissionEnabled(context);
        final boolean intrudersCameraFlashEnabled = (boolean) PrefsRepository.getValue(PrefsProvider.KEY_INTRUDERS_CAMERA_FLASH_ENABLED);

        String intrudersStatus = context.getString(R.string.intruders_status);
        String buttonTitle;
        // The card reads enabled only when the preference is on and write-settings is granted. A
        // stored true without the permission still shows disabled and offers the enable button.
        if (intrudersCameraFlashEnabled && writeSettingsEnabled){
            intrudersStatus += " " + context.getString(R.string.intruders_status_enabled);
            buttonTitle = getString(R.string.intruders_camera_flash_status_disable);
        } else {
            intrudersStatus += " " + context.getString(R.string.intruders_status_disabled);
            buttonTitle = getString(R.string.intruders_camera_flash_status_enable);
        }

        String intrudersCameraFlashDescription = getString(R.string.intruders_camera_flash_description) + "\n" + intrudersStatus;

        intrudersCameraFlashItem = new GeneralItem(
                R.drawable.ic_intruders_camera_flash_icon,
                0,
                intrudersCameraFlashTitle,
                "",
                intrudersCameraFlashDescription,
                "",
                buttonTitle,
                R.drawable.settings_icon,
                ContextCompat.getColor(context, R.color.colorPrimaryIntruders),
                new ActionItem.Action() {
                    @Override
                    public void executeAction() {
                        // Without write-settings, a click asks for that permission instead of
                        // toggling. Confirming sets the flag that onResume checks on return, then
                        // opens the system request through the activity.
                        if (!writeSettingsEnabled){
                            InfoDialog infoDialog = InfoDialog.newInstance(
                                    getString(R.string.dialog_intruder_brightness_permission_title),
                                    getString(R.string.dialog_intruder_brightness_permission_description),
                                    getString(R.string.dialog_intruder_brightness_permission_confirm),
                                    getString(R.string.dialog_intruder_brightness_permission_cancel),
                                    R.drawable.ic_brightness,
                                    ContextCompat.getColor(context, R.color.colorPrimaryIntruders));
                            infoDialog.setListener(new InfoDialog.Listener() {
                                @Override
                                public void onConfirmPressed() {
                                    enableIntrudersFlashOnResume = true;
                                    WriteSettingsUtils.askForWriteSettingsPermission(getActivity());
                                }

                                @Override
                                public void onCancelPressed() {}

                                @Override
                                public void onDismiss() {}
                            });
                            FragmentManager fragmentManager = getChildFragmentManager();
                            infoDialog.show(fragmentManager, InfoDialog.class.getName());
                        } else {
                            String title;
                            String description;
                            String buttonText = getString(R.string.intruders_camera_flash_dialog_confirm_button);
                            int icon;

                            // Flips the preference from its value at the last load and shows a
                            // dialog for the new state. Dismissing the dialog reloads, so the
                            // card's label and button catch up.
                            if (intrudersCameraFlashEnabled){
                                PrefsRepository.setValue(PrefsProvider.KEY_INTRUDERS_CAMERA_FLASH_ENABLED, false);
                                title = getString(R.string.intruders_camera_flash_dialog_disabled_title);
                                description = getString(R.string.intruders_camera_flash_dialog_disabled_description);
                                icon = R.drawable.ic_intruders_camera_flash_disabled;
                            } else {
                                PrefsRepository.setValue(PrefsProvider.KEY_INTRUDERS_CAMERA_FLASH_ENABLED, true);
                                title = getString(R.string.intruders_camera_flash_dialog_enabled_title);
                                description = getString(R.string.intruders_camera_flash_dialog_enabled_description);
                                icon = R.drawable.ic_intruders_camera_flash_enabled;
                            }

                            InfoDialog infoDialog = InfoDialog.newInstance(title, description, buttonText, null, icon, Color.TRANSPARENT);
                            infoDialog.setListener(new InfoDialog.Listener() {
                                @Override
                                public void onConfirmPressed() {}

                                @Override
                                public void onCancelPressed() {}

                                @Override
                                public void onDismiss() {
                                    updateData();
                                }
                            });
                            FragmentManager fragmentManager = getChildFragmentManager();
                            infoDialog.show(fragmentManager, InfoDialog.class.getName());
                        }
                    }
                });

        itemList.add(intrudersCameraFlashItem);

        // FingerprintManager and isDeviceSecure need Android M. Below that, or when no sensor is
        // detected, no fingerprint card is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()){
                final boolean fingerprintEnabled = (boolean) PrefsRepository.getValue(PrefsProvider.KEY_FINGERPRINT_ENABLED);
                String fingerprintStatus = context.getString(R.string.fingerprint_status);
                String fingerprintButtonTitle;

                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                // isDeviceSecure tells whether the device is protected by a secure lock such as a
                // PIN, pattern or password.
                boolean hasLock = keyguardManager.isDeviceSecure();

                // The card offers a toggle only when at least one finger is enrolled and, from
                // Android O on, a secure lock is set. Otherwise it shows the no-registered-fingers
                // status, and its button opens security settings.
                if (fingerprintManager.hasEnrolledFingerprints() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || hasLock)){
                    if (fingerprintEnabled) {
                        fingerprintStatus += " " + context.getString(R.string.fingerprint_status_enabled);
                        fingerprintButtonTitle = getString(R.string.fingerprint_disable_button);
                    } else {
                        fingerprintStatus += " " + context.getString(R.string.fingerprint_status_disabled);
                        fingerprintButtonTitle = getString(R.string.fingerprint_enable_button);
                    }
                } else {
                    fingerprintStatus += " " + context.getString(R.string.fingerprint_status_no_registered_fingers);
                    fingerprintButtonTitle = getString(R.string.fingerprint_register_finger_button);
                }

                String fingerPrintTitle = getString(R.string.fingerprint_title);
                String fingerprintDescription = getString(R.string.fingerprint_description) + "\n" + fingerprintStatus;

                fingerprintItem = new GeneralItem(
                        R.drawable.ic_fingerprint_touch,
                        0,
                        fingerPrintTitle,
                        "",
                        fingerprintDescription,
                        "",
                        fingerprintButtonTitle,
                        R.drawable.settings_icon,
                        ContextCompat.getColor(context, R.color.colorPrimaryFingerprint),
                        new ActionItem.Action() {
                            @Override
                            public void executeAction() {
                                // Enrollment and, from O on, the screen lock are checked again at
                                // click time rather than taken from the snapshot, so a finger or
                                // lock added meanwhile enables the toggle.
                                if (fingerprintManager.hasEnrolledFingerprints() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || keyguardManager.isDeviceSecure())){
                                    String title;
                                    String description;
                                    String buttonText = getString(R.string.fingerprint_dialog_confirm_button);
                                    int icon;

                                    // As with the flash card, the toggle flips the preference
                                    // value captured at the last load.
                                    if (fingerprintEnabled){
                                        PrefsRepository.setValue(PrefsProvider.KEY_FINGERPRINT_ENABLED, false);
                                        title = getString(R.string.fingerprint_dialog_disabled_title);
                                        description = getString(R.string.fingerprint_dialog_disabled_description);
                                        icon = R.drawable.ic_fingerprint_disabled;
                                    } else {
                                        PrefsRepository.setValue(PrefsProvider.KEY_FINGERPRINT_ENABLED, true);
                                        title = getString(R.string.fingerprint_dialog_enabled_title);
                                        description = getString(R.string.fingerprint_dialog_enabled_description);
                                        icon = R.drawable.ic_fingerprint_enabled;
                                    }

                                    InfoDialog infoDialog = InfoDialog.newInstance(title, description, buttonText, null, icon, Color.TRANSPARENT);
                                    infoDialog.setListener(new InfoDialog.Listener() {
                                        @Override
                                        public void onConfirmPressed() {}

                                        @Override
                                        public void onCancelPressed() {}

                                        @Override
                                        public void onDismiss() {
                                            updateData();
                                        }
                                    });
                                    FragmentManager fragmentManager = getChildFragmentManager();
                                    infoDialog.show(fragmentManager, InfoDialog.class.getName());
                                } else {
                                    // Opening the security settings screen can throw if no
                                    // activity handles it. The exception is only printed, and the
                                    // click does nothing more.
                                    try {
                                        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                                        context.startActivity(intent);
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                itemList.add(fingerprintItem);
            }
        }

        // The locker-disabled set is the intruders, flash and fingerprint cards, and the
        // intruder-disabled set is the flash card alone. The app lock card is in neither set.
        if (intrudersItem != null) lockerDisabledItemsList.add(intrudersItem);
        if (intrudersCameraFlashItem != null) {
            lockerDisabledItemsList.add(intrudersCameraFlashItem);
            intrudersDisabledItemsList.add(intrudersCameraFlashItem);
        }
        if (fingerprintItem != null) lockerDisabledItemsList.add(fingerprintItem);

        // Both sets go into one list. When locker permissions are missing and intruder capture is
        // off, the flash card is added twice.
        if (!areLockerPermissionsGranted) disabledItemList.addAll(lockerDisabledItemsList);
        if (!intrudersPreviewEnabled) disabledItemList.addAll(intrudersDisabledItemsList);

        // The adapter is created once and kept across reloads. Every later load swaps in the new
        // lists, since the adapter may still hold those of a view that was destroyed.
        if (adapter == null){
            adapter = new GeneralItemAdapter(this.itemList, this.disabledItemList);
        } else {
            adapter.setItemListAndDisabledItemsList(this.itemList, this.disabledItemList);
        }

        // A new view attaches the kept adapter.
        if (recyclerView.getAdapter() == null){
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onError(Throwable e) {
        // A failed read leaves the previous cards as they were; the error is only printed.
        e.printStackTrace();
    }
}
