/*
 * Shows the app-lock settings screen as one scrolling list: permission prompts, the locker type,
 * the auto-lock delay, the uninstall lock and one row per installed app. Each refresh runs in
 * three steps: updateDataPart1 asks a running AppLockerService for its saved lock states by local
 * broadcast, updateDataPart2 takes the reply meant for this class, and updateDataPart3 builds
 * every row in a WorkerThread task whose onFinished hands the rows to the adapter. Rows that
 * depend on a missing permission or an unset locker also go into a disabled list that the adapter
 * receives with the rows. The uninstall lock counts as on only when this app is an active device
 * admin and every app answering the settings intent is locked. Turning it on saves each of those
 * apps as locked, and the confirming dialog then triggers a fresh refresh.
 */
package com.tools.bucket.lab.superapplock.activities.config_activities;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.tools.bucket.lab.foreground_app_checker.utils.UsageStatsUtils;
import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.activities.LockerSetupActivity;
import com.tools.bucket.lab.superapplock.activities.MainActivity;
import com.tools.bucket.lab.superapplock.activities.base.BaseActivity;
import com.tools.bucket.lab.superapplock.adapters.GeneralItemAdapter;
import com.tools.bucket.lab.superapplock.broadcast_receivers.DeviceAdminReceiver;
import com.tools.bucket.lab.superapplock.dialogs.InfoDialog;
import com.tools.bucket.lab.superapplock.dialogs.SelectAppAutoLockDialog;
import com.tools.bucket.lab.superapplock.dialogs.SelectSingleOptionDialog;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.models.LockerType;
import com.tools.bucket.lab.superapplock.models.recycler_view.SingleOptionItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.action_items.ActionItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.action_items.GeneralItem;
import com.tools.bucket.lab.superapplock.services.AppLockerService;
import com.tools.bucket.lab.superapplock.utils.AppLockerUtils;
import com.tools.bucket.lab.superapplock.utils.AppUtils;
import com.tools.bucket.lab.superapplock.utils.MathUtils;
import com.tools.bucket.lab.superapplock.utils.OverlayUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;
import com.tools.bucket.lab.superapplock.utils.ThreadController;
import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;
import com.tools.bucket.lab.superapplock.view_holders.SelectableAppViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AppLockConfigActivity extends BaseActivity implements SelectSingleOptionDialog.OnSingleOptionDialogDismissListener, SelectableAppViewHolder.SelectableAppListener {
	private GeneralItemAdapter adapter;
	private RecyclerView recyclerView;

	/**
	 * Matches only the service's stats reply, and is registered just between onResume and onPause.
	 */
	private IntentFilter statsIntentFilter;

	/**
	 * Rows in display order; each onFinished replaces it with a new list, so indexOf lookups in
	 * callbacks use the latest build.
	 */
	private ArrayList<Object> itemList = new ArrayList<>();

	/**
	 * Rows the adapter shows as disabled; each unmet condition appends its whole list, so a row
	 * can appear here more than once.
	 */
	private ArrayList<Object> disabledItemList = new ArrayList<>();

	/**
	 * Rows disabled when usage-stats access is missing; the next list does the same for the
	 * overlay permission.
	 */
	private ArrayList<Object> usageStatsPermissionDisabledItemList = new ArrayList<>();
	private ArrayList<Object> drawPermissionDisabledItemsList = new ArrayList<>();
	/**
	 * Leaves out appLockerItem itself so the locker can still be set up while the rows below it
	 * stay disabled.
	 */
	private ArrayList<Object> appLockerDisabledItemList = new ArrayList<>();

	private GeneralItem usageStatsPermissionItem;
	private GeneralItem drawOverOtherAppsItem;
	private GeneralItem appLockerItem;
	private GeneralItem autoLockItem;
	/**
	 * Entries from appSettingsItemList whose package answers the settings intent; they are the
	 * same objects, so locking one here also changes the row shown, and their lock state decides
	 * the uninstall lock.
	 */
	private ArrayList<AppSettingsItem> settingsAppSettingsItemList = new ArrayList<>();
	private GeneralItem uninstallLockItem;
	/**
	 * Every installed-app entry except this app's own, sorted by label.
	 */
	private ArrayList<AppSettingsItem> appSettingsItemList;

	/**
	 * Set while the user is sent to usage-stats settings, so onPause broadcasts
	 * REMOVE_VIEWS_ACTION and the next onResume broadcasts ADD_VIEWS_ACTION and clears it.
	 */
	private boolean wentToUsageStatsSettings;

	private int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 1;
	public static final String ADD_VIEWS_ACTION = "ADD_VIEWS_ACTION";
	public static final String REMOVE_VIEWS_ACTION = "REMOVE_VIEWS_ACTION";

	private BroadcastReceiver receiveStatsBroadcastReceiver;
	/**
	 * Lock states last reported by the service; it is null until a reply comes and keeps its old
	 * value when the service is not running.
	 */
	private ArrayList<AppSettingsItem> savedAppSettingsItemList;

	/**
	 * The last queued build; updateDataPart1 removes it from the pool before queuing a new one, so
	 * a build still waiting is dropped.
	 */
	private WorkerThread.Task updateTask;

	private int iconTint;
	private int buttonBackgroundColor;

	/**
	 * Set before opening the add-device-admin screen so onResume can finish turning the uninstall
	 * lock on.
	 */
	private boolean wentToAddDeviceAdmin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_lock_config);

		recyclerView = findViewById(R.id.recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);

		// Forwards every reply to updateDataPart2, which checks the action and the receiver name
		// itself.
		receiveStatsBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateDataPart2(intent);
			}
		};

		statsIntentFilter = new IntentFilter();
		statsIntentFilter.addAction(AppLockerService.ACTION_RECEIVE_STATS_BROADCAST);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The user is back from usage-stats settings, so the views removed in onPause are asked
		// back once.
		if (wentToUsageStatsSettings) {
			wentToUsageStatsSettings = false;
			Intent addViewsIntent = new Intent(ADD_VIEWS_ACTION);
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(addViewsIntent);
		}

		if (wentToAddDeviceAdmin) {
			wentToAddDeviceAdmin = false;
			// Admin was granted, so the settings apps from the last build are locked, which turns
			// the uninstall lock on and shows its dialog.
			if (AppUtils.isActiveDeviceAdmin(this, getPackageName())) {
				lockSettingsAppSettingsItemListForUninstallLock();
			}
		}

		updateDataPart1();
		AppLockerUtils.startAppLockerServiceIfPossible(this);

		// The stats reply asked for above reaches updateDataPart2 through this receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiveStatsBroadcastReceiver, statsIntentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (wentToUsageStatsSettings) {
			Intent removeViewsIntent = new Intent(REMOVE_VIEWS_ACTION);
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(removeViewsIntent);
		}

		// Replies that arrive while paused are dropped; the next onResume asks again.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiveStatsBroadcastReceiver);
	}

	private void updateDataPart1() {
		ThreadController.mainPool.removeTask(updateTask);
		// With the service running, its saved lock states are requested and the build waits for
		// the reply; the class name sent along lets only this screen act on it.
		if (AppUtils.isServiceRunning(this, AppLockerService.class)) {
			Intent intent = new Intent(AppLockerService.ACTION_REQUEST_STATS_BROADCAST);
			intent.putExtra(AppLockerService.KEY_RECEIVER, getClass().getName());
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		} else {
			// Without the service the rows are built with whatever savedAppSettingsItemList
			// already holds.
			updateDataPart3();
		}
	}

	private void updateDataPart2(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals(AppLockerService.ACTION_RECEIVE_STATS_BROADCAST)) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					String receiverName = extras.getString(AppLockerService.KEY_RECEIVER);
					// Replies addressed to another screen are ignored, so no build starts from
					// them.
					if (getClass().getName().equals(receiverName)) {
						// The list arrives as an object array and each element is cast back; a
						// missing array leaves an empty list, so the merge in the build changes
						// nothing.
						Object[] savedAppSettingsItemListObject = (Object[]) extras.getSerializable(AppLockerService.KEY_APP_SETTINGS_ITEM_LIST);
						savedAppSettingsItemList = new ArrayList<>();

						if (savedAppSettingsItemListObject != null) {
							for (Object appSettingsItem : savedAppSettingsItemListObject) {
								savedAppSettingsItemList.add((AppSettingsItem) appSettingsItem);
							}
						}
						updateDataPart3();
					}
				}
			}
		}
	}

	private void updateDataPart3() {
		// A new task replaces the field, so updateDataPart1 can later cancel this one.
		updateTask = new WorkerThread.Task() {
			@Override
			public void execute() {
				// Only used to decide whether a not-set locker row gets its warning markers.
				boolean areLockerPermissionsGranted = AppLockerUtils.areLockerPermissionsGranted(AppLockConfigActivity.this);
				iconTint = ContextCompat.getColor(AppLockConfigActivity.this, R.color.colorPrimaryAppLock);
				buttonBackgroundColor = ContextCompat.getColor(AppLockConfigActivity.this, R.color.colorPrimaryAppLock);

				usageStatsPermissionItem = new GeneralItem();
				usageStatsPermissionItem.setAction(new ActionItem.Action() {
					@Override
					public void executeAction() {
						askForUsageStatsPermission();
					}
				});

				String usageStatsPermissionTitle = getString(R.string.permission_title);
				// The warning and notification-dot markers are appended as plain text to the title
				// and button strings.
				String usageStatsPermissionInsideTitle = getString(R.string.permission_usage_stats_inner_title) + ":warning_icon:";
				String usageStatsPermissionDescription = String.format(getString(R.string.permission_usage_stats_app_lock_description), getString(R.string.app_name));
				String usageStatsPermissionButton = (getString(R.string.permission_button) + ":notification_dot_icon:");

				usageStatsPermissionItem.setIconResource(R.drawable.usage_stats_icon);
				usageStatsPermissionItem.setIconTint(iconTint);
				usageStatsPermissionItem.setTitleString(usageStatsPermissionTitle);
				usageStatsPermissionItem.setInsideTitleString(usageStatsPermissionInsideTitle);
				usageStatsPermissionItem.setDescriptionString(usageStatsPermissionDescription);
				usageStatsPermissionItem.setExtraInfoString("");
				usageStatsPermissionItem.setButtonString(usageStatsPermissionButton);
				usageStatsPermissionItem.setButtonBackgroundColor(buttonBackgroundColor);

				drawOverOtherAppsItem = new GeneralItem();
				drawOverOtherAppsItem.setAction(new ActionItem.Action() {
					@Override
					public void executeAction() {
						askForScreenOverlayService();
					}
				});

				String drawOverOtherAppsTitle = getString(R.string.permission_title);
				String drawOverOtherAppsInsideTitle = getString(R.string.permission_inner_title) + ":warning_icon:";
				String drawOverOtherAppsDescription = String.format(getString(R.string.permission_draw_over_other_apps_description), getString(R.string.app_name));
				String drawOverOtherAppsButton = (getString(R.string.permission_button) + ":notification_dot_icon:");

				drawOverOtherAppsItem.setIconResource(R.drawable.draw_over_other_apps_icon);
				drawOverOtherAppsItem.setIconTint(iconTint);
				drawOverOtherAppsItem.setTitleString(drawOverOtherAppsTitle);
				drawOverOtherAppsItem.setInsideTitleString(drawOverOtherAppsInsideTitle);
				drawOverOtherAppsItem.setDescriptionString(drawOverOtherAppsDescription);
				drawOverOtherAppsItem.setExtraInfoString("");
				drawOverOtherAppsItem.setButtonString(drawOverOtherAppsButton);
				drawOverOtherAppsItem.setButtonBackgroundColor(buttonBackgroundColor);

				appLockerItem = new GeneralItem();
				appLockerItem.setAction(new ActionItem.Action() {
					@Override
					public void executeAction() {
						Intent intent = new Intent(AppLockConfigActivity.this, LockerSetupActivity.class);
						startActivity(intent);
					}
				});

				// valueOf throws IllegalArgumentException if the stored string is not a LockerType
				// name.
				LockerType lockerType = LockerType.valueOf(PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_TYPE).toString());
				String appLockerTitle = getString(R.string.locker_title);
				String appLockerDescription = getString(R.string.locker_description);
				String lockerInsideTitle = getString(R.string.locker_current_type);
				String lockerButton = getString(R.string.locker_button);
				// Kept as the icon when the stored type is none of the three handled below.
				int lockerIcon = R.drawable.draw_over_other_apps_icon;

				if (lockerType == LockerType.PIN) {
					lockerInsideTitle = lockerInsideTitle + " " + getString(R.string.locker_current_type_pin);
					lockerIcon = R.drawable.pin_icon;
				} else if (lockerType == LockerType.PATTERN) {
					lockerInsideTitle = lockerInsideTitle + " " + getString(R.string.locker_current_type_pattern);
					lockerIcon = R.drawable.pattern_icon;
				} else if (lockerType == LockerType.NOT_SET) {
					lockerInsideTitle = lockerInsideTitle + " " + getString(R.string.locker_current_type_not_set);
					lockerIcon = R.drawable.locker_not_set_icon;
					// The not-set warning appears only once both permissions are granted, so the
					// locker row only flags itself when the permission rows are gone.
					if (areLockerPermissionsGranted) {
						lockerInsideTitle = lockerInsideTitle + ":warning_icon:";
						lockerButton = lockerButton + ":notification_dot_icon:";
					}
				}

				appLockerItem.setIconResource(lockerIcon);
				appLockerItem.setIconTint(iconTint);
				appLockerItem.setTitleString(appLockerTitle);
				appLockerItem.setInsideTitleString(lockerInsideTitle);
				appLockerItem.setDescriptionString(appLockerDescription);
				appLockerItem.setExtraInfoString("");
				appLockerItem.setButtonString(lockerButton);
				appLockerItem.setButtonBackgroundColor(buttonBackgroundColor);

				autoLockItem = new GeneralItem();
				autoLockItem.setAction(new ActionItem.Action() {
					@Override
					public void executeAction() {
						SelectAppAutoLockDialog selectAppAutoLockDialog = new SelectAppAutoLockDialog();
						selectAppAutoLockDialog.show(getSupportFragmentManager(), SelectAppAutoLockDialog.class.getSimpleName());
					}
				});

				// The stored value is unboxed from Long and read as seconds, with -1 as the
				// special case below.
				long appLockAutoLock = (Long) PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_AUTO_LOCK);

				String autoLockTitle = getString(R.string.auto_lock_title);
				String autoLockInsideTitle = getString(R.string.auto_lock_app_inside_title);
				String autoLockDescription = getString(R.string.auto_lock_app_description);
				String autoLockExtraInfo;
				String autoLockButton = getString(R.string.auto_lock_button);

				// -1 means the apps lock again only when the screen locks
				if (appLockAutoLock == -1) {
					autoLockExtraInfo = getString(R.string.auto_lock_extra_screen_lock);
				} else if (appLockAutoLock < 60) {
					autoLockExtraInfo = appLockAutoLock + "\n" + getString(R.string.auto_lock_extra_seconds);
				} else if (appLockAutoLock == 60) {
					autoLockExtraInfo = MathUtils.secondsToMinutes(appLockAutoLock) + "\n" + getString(R.string.auto_lock_extra_minute);
				} else {
					autoLockExtraInfo = MathUtils.secondsToMinutes(appLockAutoLock) + "\n" + getString(R.string.auto_lock_extra_minutes);
				}

				autoLockItem.setIconResource(R.drawable.timer_icon);
				autoLockItem.setIconTint(iconTint);
				autoLockItem.setTitleString(autoLockTitle);
				autoLockItem.setInsideTitleString(autoLockInsideTitle);
				autoLockItem.setDescriptionString(autoLockDescription);
				autoLockItem.setExtraInfoString(autoLockExtraInfo);
				autoLockItem.setButtonString(autoLockButton);
				autoLockItem.setButtonBackgroundColor(buttonBackgroundColor);

				uninstallLockItem = new GeneralItem();
				uninstallLockItem.setAction(new ActionItem.Action() {
					@Override
					public void executeAction() {
						// Recomputes the same status that updateUninstallLockItemModel shows, at
						// the moment of the tap.
						final boolean isActiveDeviceManager = AppUtils.isActiveDeviceAdmin(AppLockConfigActivity.this, getPackageName());

						// An empty settings-app list counts as all locked.
						boolean areAllSettingsLocked = true;
						for (AppSettingsItem appSettingsItem : settingsAppSettingsItemList) {
							if (!appSettingsItem.isLocked()) {
								areAllSettingsLocked = false;
							}
						}

						if (!isActiveDeviceManager) {
							try {
								// Set before leaving so onResume can check the admin grant and
								// lock the settings apps.
								wentToAddDeviceAdmin = true;
								Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
								intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(AppLockConfigActivity.this, DeviceAdminReceiver.class));
								intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_description, getString(R.string.app_name)));
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// Already an admin with every settings app locked means the lock is
							// on, so the tap removes the admin; the dialog then gets false and
							// shows the disabled text.
							if (areAllSettingsLocked) {
								AppUtils.removeThisActiveDeviceAdmin(AppLockConfigActivity.this, new AppUtils.OnThisActiveDeviceAdminRemovedListener() {
									@Override
									public void onThisActiveDeviceAdminRemoved() {
										updateAndNotifyUninstallLockItemModel();
										showUninstallLockDialog(!isActiveDeviceManager);
									}
								});
							} else {
								// Admin without all settings apps locked: locking them completes
								// the lock and ends in the enabled dialog.
								lockSettingsAppSettingsItemListForUninstallLock();
							}
						}
					}
				});

				// The result is cast to ArrayList, and this app's own entry is removed through the
				// iterator so it cannot be locked from here.
				appSettingsItemList = (ArrayList<AppSettingsItem>) AppUtils.getAppSettingsInfoList(AppLockConfigActivity.this);
				Iterator<AppSettingsItem> iterator = appSettingsItemList.iterator();
				while (iterator.hasNext()) {
					AppSettingsItem appSettingsItem = iterator.next();
					if (appSettingsItem.getPackageName().equals(getPackageName())) {
						iterator.remove();
					}
				}

				AppSettingsItem.LabelComparator labelComparator = new AppSettingsItem.LabelComparator(AppLockConfigActivity.this);
				Collections.sort(appSettingsItemList, labelComparator);

				List<ResolveInfo> appsWithSettingIntent = AppUtils.getAppsWithSettingIntent(AppLockConfigActivity.this);

				// Cleared and refilled on every build; an entry is added once per matching
				// ResolveInfo, so a package with two settings activities appears twice.
				settingsAppSettingsItemList.clear();
				for (AppSettingsItem appSettingsItem : appSettingsItemList) {
					for (ResolveInfo appInfo : appsWithSettingIntent) {
						if (appInfo.activityInfo != null) {
							if (appSettingsItem.getPackageName().equals(appInfo.activityInfo.packageName)) {
								settingsAppSettingsItemList.add(appSettingsItem);
							}
						}
					}
				}

				// Saved lock states are copied onto the fresh entries by matching id, so the rows
				// show what the service holds.
				if (appSettingsItemList != null && savedAppSettingsItemList != null) {
					for (AppSettingsItem item1 : appSettingsItemList) {
						for (AppSettingsItem item2 : savedAppSettingsItemList) {
							if (item1.getId().equals(item2.getId())) {
								item1.copy(item2);
							}
						}
					}
				}

				// Read once the settings apps above carry their lock state.
				updateUninstallLockItemModel();
			}

			@Override
			public void onFinished() {
				// New list objects are built rather than the old ones cleared, and are then passed
				// to the adapter.
				itemList = new ArrayList<>();
				disabledItemList = new ArrayList<>();

				drawPermissionDisabledItemsList.clear();
				usageStatsPermissionDisabledItemList.clear();
				appLockerDisabledItemList.clear();

				drawPermissionDisabledItemsList.add(appLockerItem);
				drawPermissionDisabledItemsList.add(autoLockItem);
				drawPermissionDisabledItemsList.add(uninstallLockItem);
				drawPermissionDisabledItemsList.addAll(appSettingsItemList);

				usageStatsPermissionDisabledItemList.add(appLockerItem);
				usageStatsPermissionDisabledItemList.add(autoLockItem);
				usageStatsPermissionDisabledItemList.add(uninstallLockItem);
				usageStatsPermissionDisabledItemList.addAll(appSettingsItemList);

				appLockerDisabledItemList.add(autoLockItem);
				appLockerDisabledItemList.add(uninstallLockItem);
				appLockerDisabledItemList.addAll(appSettingsItemList);

				// The permission rows come first in the order checked; with neither permission
				// granted the list starts with the overlay row, then the usage-stats row, and each
				// dependent row is in the disabled list twice.
				if (!OverlayUtils.isOverlaySettingEnabled(AppLockConfigActivity.this)) {
					disabledItemList.addAll(drawPermissionDisabledItemsList);
					itemList.add(drawOverOtherAppsItem);
				}

				if (!UsageStatsUtils.isUsageStatsPermissionEnabled(AppLockConfigActivity.this)) {
					disabledItemList.addAll(usageStatsPermissionDisabledItemList);
					itemList.add(usageStatsPermissionItem);
				}

				// The stored value is compared with the enum's string, the same form that valueOf
				// parsed in execute.
				if (PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_TYPE).equals(LockerType.NOT_SET.toString())) {
					disabledItemList.addAll(appLockerDisabledItemList);
				}

				itemList.add(appLockerItem);
				itemList.add(autoLockItem);
				itemList.add(uninstallLockItem);
				itemList.addAll(appSettingsItemList);

				// The adapter is created once; later builds hand it the new lists instead.
				if (adapter == null) {
					adapter = new GeneralItemAdapter(itemList, disabledItemList);
				}

				if (recyclerView.getAdapter() == null) {
					recyclerView.setAdapter(adapter);
				} else {
					adapter.setItemListAndDisabledItemsList(itemList, disabledItemList);
				}
			}
		};
		ThreadController.mainPool.addTask(updateTask);
	}

	@Override
	public void onSelectedAppStatusChanged(AppSettingsItem selectedAppSettingsItem) {
		List<AppSettingsItem> matchingItems = new ArrayList<>();
		// Every entry with the chosen package takes the new state, since one package can have
		// several entries.
		for (AppSettingsItem appSettingsItem : appSettingsItemList) {
			if (appSettingsItem.getPackageName().equals(selectedAppSettingsItem.getPackageName())) {
				appSettingsItem.setLocked(selectedAppSettingsItem.isLocked());
				matchingItems.add(appSettingsItem);
			}
		}

		for (final AppSettingsItem itemToSave : matchingItems) {
			// Each entry is saved on its own; its callback refreshes the uninstall row, whose
			// status depends on these lock states, and redraws the saved entry's row.
			AppLockerUtils.saveAppSettingsItem(this, itemToSave, new AppLockerUtils.OnSaveAppSettingsItemCompletedListener() {
				@Override
				public void onSaveAppSettingsItemCompleted(AppSettingsItem appSettingsItem) {
					try {
						updateAndNotifyUninstallLockItemModel();

						int position = itemList.indexOf(itemToSave);
						adapter.notifyItemChanged(position);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public Class getUpNavigationActivityClass() {
		return MainActivity.class;
	}

	@Override
	public String getToolbarText() {
		return getString(R.string.activity_app_lock_config_title);
	}

	@Override
	public int getToolbarTextColor() {
		return ContextCompat.getColor(this, R.color.colorTextLight);
	}

	@Override
	public int getToolbarBackgroundColor() {
		return ContextCompat.getColor(this, R.color.colorPrimaryAppLock);
	}

	@Override
	public int getStatusBarBackgroundColor() {
		return ContextCompat.getColor(this, R.color.colorPrimaryAppLockDark);
	}

	@Override
	public void onSingleOptionDialogDismiss(SingleOptionItem selectedItem) {
		// A dialog dismissal, such as picking an auto-lock delay, rebuilds directly with the lock
		// states fetched last time instead of asking the service again.
		updateDataPart3();
	}

	private void askForUsageStatsPermission() {
		// Settings open only while access is missing, and the flag makes onPause and onResume send
		// the view broadcasts.
		if (!UsageStatsUtils.isUsageStatsPermissionEnabled(this)) {
			wentToUsageStatsSettings = true;
			UsageStatsUtils.askForUsageStatsPermission(this);
		}
	}

	private void askForScreenOverlayService() {
		if (!OverlayUtils.isOverlaySettingEnabled(this)) {
			// The request code is the field ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE.
			OverlayUtils.askForScreenOverlayService(this, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
		}
	}

	/**
	 * isEnabled picks the enabled or disabled title, text and icon.
	 */
	private void showUninstallLockDialog(final boolean isEnabled) {
		String title;
		String description;
		String positiveButton = getString(R.string.uninstall_lock_dialog_confirm_button);

		int iconResourceId;

		if (isEnabled) {
			title = getString(R.string.uninstall_lock_dialog_enabled_title);
			description = getString(R.string.uninstall_lock_dialog_enabled_description);
			iconResourceId = R.drawable.ic_uninstall_lock_enabled;
		} else {
			title = getString(R.string.uninstall_lock_dialog_disabled_title);
			description = getString(R.string.uninstall_lock_dialog_disabled_description);
			iconResourceId = R.drawable.ic_uninstall_lock_disabled;
		}

		// The cancel button text is null, so only the confirm button has a label.
		InfoDialog dialog = InfoDialog.newInstance(title, description, positiveButton, null, iconResourceId, 0);
		dialog.setListener(new InfoDialog.Listener() {
			@Override
			public void onDismiss() {
				// Any dismissal of the dialog rebuilds the list so the items reflect the new admin
				// and lock state, which the running service holds once the saves are through.
				updateDataPart1();
			}

			@Override
			public void onCancelPressed() {
			}

			@Override
			public void onConfirmPressed() {
			}
		});

		dialog.show(getSupportFragmentManager(), InfoDialog.class.getName());
	}

	private void updateAndNotifyUninstallLockItemModel() {
		// Nothing happens before the first build has created the row.
		if (uninstallLockItem != null) {
			// The position is read first; the model update below only changes the item's fields,
			// not itemList, so it stays valid.
			int position = itemList.indexOf(uninstallLockItem);

			updateUninstallLockItemModel();
			adapter.notifyItemChanged(position);
		}
	}

	/**
	 * Rebuilds the uninstall row's strings from the current admin status and settings-app lock
	 * states, without notifying the adapter.
	 */
	private void updateUninstallLockItemModel() {
		if (uninstallLockItem != null) {
			final boolean isActiveDeviceManager = AppUtils.isActiveDeviceAdmin(this, getPackageName());

			boolean areAllSettingsLocked = true;
			for (AppSettingsItem appSettingsItem : settingsAppSettingsItemList) {
				if (!appSettingsItem.isLocked()) {
					areAllSettingsLocked = false;
				}
			}

			String uninstallLockTitle = getString(R.string.uninstall_lock_title);
			String uninstallLockInsideTitle = getString(R.string.uninstall_lock_inside_title);
			String uninstallLockDescription = getString(R.string.uninstall_lock_description, getString(R.string.app_name));
			String uninstallLockStatusExtraInfo;
			String uninstallLockButton;

			// Either condition missing shows the disabled status with the enable button; for
			// example, admin active but one settings app unlocked still reads as disabled.
			if (!isActiveDeviceManager || !areAllSettingsLocked) {
				uninstallLockStatusExtraInfo = getString(R.string.uninstall_lock_status_disabled);
				uninstallLockButton = getString(R.string.uninstall_lock_enable_button);
			} else {
				uninstallLockStatusExtraInfo = getString(R.string.uninstall_lock_status_enabled);
				uninstallLockButton = getString(R.string.uninstall_lock_disable_button);
			}

			uninstallLockItem.setIconResource(R.drawable.ic_uninstall_lock);
			uninstallLockItem.setIconTint(iconTint);
			uninstallLockItem.setTitleString(uninstallLockTitle);
			uninstallLockItem.setInsideTitleString(uninstallLockInsideTitle);
			uninstallLockItem.setDescriptionString(uninstallLockDescription);
			uninstallLockItem.setExtraInfoString(uninstallLockStatusExtraInfo);
			uninstallLockItem.setButtonString(uninstallLockButton);
			uninstallLockItem.setButtonBackgroundColor(buttonBackgroundColor);
		}
	}

	/**
	 * Locks and saves every settings app; the uninstall row, list redraw and enabled dialog follow
	 * only after all saves have reported back. With an empty list nothing is saved and no dialog
	 * appears.
	 */
	private void lockSettingsAppSettingsItemListForUninstallLock() {
		// Collects completed saves so the last callback can tell that all of them are done.
		final List<AppSettingsItem> savedSettingsAppSettingsItemList = new ArrayList<>();
		for (AppSettingsItem appSettingsItem : settingsAppSettingsItemList) {
			appSettingsItem.setLocked(true);
			AppLockerUtils.saveAppSettingsItem(this, appSettingsItem, new AppLockerUtils.OnSaveAppSettingsItemCompletedListener() {
				@Override
				public void onSaveAppSettingsItemCompleted(AppSettingsItem savedAppSettingsItem) {
					savedSettingsAppSettingsItemList.add(savedAppSettingsItem);
					// The count is compared with the list's size when the callback runs, so only
					// the final save continues.
					if (savedSettingsAppSettingsItemList.size() == settingsAppSettingsItemList.size()) {
						updateAndNotifyUninstallLockItemModel();
						// The settings apps' rows were locked in place, so they are redrawn too.
						adapter.notifyDataSetChanged();
						showUninstallLockDialog(true);
					}
				}
			});
		}
	}
}
