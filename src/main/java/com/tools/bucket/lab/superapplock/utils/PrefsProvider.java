/*
 * Holds the preference keys of the app lock and builds the initial value for each one. The keys
 * are public constants for the code that reads and writes preferences. getInitialKeysAndValues
 * pairs each key with a typed initial value through the interface from the prefs_repository
 * package: Boolean flags, String lock settings, and numbers that are mostly Long. Three long
 * constants are -1 sentinels that stand in for a real unlock duration, auto-lock setting or guest
 * profile id.
 */
package com.tools.bucket.lab.superapplock.utils;

import com.tools.bucket.lab.superapplock.models.LockerType;

import java.util.HashMap;

/**
 * The class has the same simple name as the interface it implements, so the interface must be
 * named in full.
 */
public class PrefsProvider implements com.tools.bucket.lab.prefs_repository.models.PrefsProvider {

    /**
     * The text of each key identifies the saved value. Changing a key's string, and not just the
     * constant's name, would leave values saved under the old text unreachable.
     */
    public static final String KEY_ADDED_THIS_APP_TO_LOCKED_APPS_DATABASE = "KEY_ADDED_THIS_APP_TO_LOCKED_APPS_DATABASE";

    /**
     * A sentinel for the auto-lock setting, apart from the positive initial value of 10 set below.
     */
    public static final long VALUE_APP_LOCK_AUTO_LOCK_SCREEN_OFF = -1L;
    /**
     * Marks that no unlock has been timed yet; the fastest, slowest and average durations all
     * start at this value.
     */
    public static final long VALUE_INVALID_UNLOCK_DURATION = -1L;
    public static final String KEY_RELOAD_APP_SETTINGS_INFO_ALARM_SCHEDULED = "KEY_RELOAD_APP_SETTINGS_INFO_ALARM_SCHEDULED";
    public static final String KEY_SAVE_STATS_ALARM_SCHEDULED = "KEY_SAVE_STATS_ALARM_SCHEDULED";
    public static final String KEY_APP_LOCK_TYPE = "KEY_APP_LOCK_TYPE";
    public static final String KEY_APP_LOCK_SOLUTION = "KEY_APP_LOCK_SOLUTION";
    public static final String KEY_APP_LOCK_SECURITY_QUESTION = "KEY_APP_LOCK_SECURITY_QUESTION";
    public static final String KEY_APP_LOCK_SECURITY_ANSWER = "KEY_APP_LOCK_SECURITY_ANSWER";
    public static final String KEY_APP_LOCK_AUTO_LOCK = "KEY_APP_LOCK_AUTO_LOCK";
    public static final String KEY_FASTEST_UNLOCK_DURATION = "KEY_FASTEST_UNLOCK_DURATION";
    public static final String KEY_SLOWEST_UNLOCK_DURATION = "KEY_SLOWEST_UNLOCK_DURATION";
    public static final String KEY_AVERAGE_UNLOCK_DURATION = "KEY_AVERAGE_UNLOCK_DURATION";
    public static final String KEY_SUCCESSFUL_UNLOCKS_COUNT = "KEY_SUCCESSFUL_UNLOCKS_COUNT";
    public static final String KEY_FAILED_UNLOCKS_COUNT = "KEY_FAILED_UNLOCKS_COUNT";
    public static final String KEY_RESTART_APP_LOCKER_SERVICE_ALARM_SCHEDULED = "KEY_RESTART_APP_LOCKER_SERVICE_ALARM_SCHEDULED";
    public static final String KEY_RECORD_VAULTED_MEDIA_COUNT = "KEY_RECORD_VAULTED_MEDIA_COUNT";
    public static final String KEY_ADDED_INITIAL_GUEST_PROFILES_TO_DATABASE = "KEY_ADDED_INITIAL_GUEST_PROFILES_TO_DATABASE";
    public static final String KEY_VIEWED_QUICK_GUIDE_ITEM = "KEY_VIEWED_QUICK_GUIDE_ITEM";
    public static final String KEY_ACTIVE_GUEST_PROFILE_ID = "KEY_ACTIVE_GUEST_PROFILE_ID";
    /**
     * Sentinel for no active profile; the initial active profile id is 1, not this value.
     */
    public static final long VALUE_ACTIVE_GUEST_PROFILE_INVALID_ID = -1L;
    public static final String KEY_INTRUDERS_MISTAKES_TRIGGER_LIMIT = "KEY_INTRUDERS_MISTAKES_TRIGGER_LIMIT";
    public static final String KEY_INTRUDERS_CAMERA_FLASH_ENABLED = "KEY_INTRUDERS_CAMERA_FlASH_ENABLED";
    public static final String KEY_INTRUDERS_NEW_INTRUDERS = "KEY_INTRUDERS_NEW_INTRUDERS";
    public static final String KEY_FINGERPRINT_ENABLED = "KEY_FINGERPRINT_ENABLED";
    public static final String KEY_PICTURE_PREVIEW_ACTIVITY_SHOW_LOCK_BUTTON = "KEY_PICTURE_PREVIEW_ACTIVITY_SHOW_LOCK_BUTTON";

    public static final String KEY_ENABLED_RATE_NOTIFICATION = "KEY_ENABLED_RATE_NOTIFICATION";
    public static final String KEY_ENABLED_FACEBOOK_PAGE_LIKE_NOTIFICATION = "KEY_ENABLED_FACEBOOK_PAGE_LIKE_NOTIFICATION";
    public static final String KEY_UNLOCKS_FOR_CURRENT_NOTIFICATION = "KEY_UNLOCKS_FOR_CURRENT_NOTIFICATION";

    @Override
    public HashMap<String, Object> getInitialKeysAndValues() {
        // A new map is built on each call, so a caller may change it without affecting later
        // calls.
        HashMap<String, Object> initialKeysAndValues = new HashMap<>();

        initialKeysAndValues.put(KEY_ADDED_THIS_APP_TO_LOCKED_APPS_DATABASE, false);
        initialKeysAndValues.put(KEY_RELOAD_APP_SETTINGS_INFO_ALARM_SCHEDULED, false);
        initialKeysAndValues.put(KEY_SAVE_STATS_ALARM_SCHEDULED, false);

        // The lock type is stored in the enum's string form, starting as NOT_SET, so readers must
        // convert it back to the enum.
        initialKeysAndValues.put(KEY_APP_LOCK_TYPE, LockerType.NOT_SET.toString());
        initialKeysAndValues.put(KEY_APP_LOCK_SOLUTION, "");
        initialKeysAndValues.put(KEY_APP_LOCK_SECURITY_QUESTION, "");
        initialKeysAndValues.put(KEY_APP_LOCK_SECURITY_ANSWER, "");
        // Stored as a Long, like the counters and durations below, so it must be read back as a
        // long.
        initialKeysAndValues.put(KEY_APP_LOCK_AUTO_LOCK, 10L);

        initialKeysAndValues.put(KEY_FASTEST_UNLOCK_DURATION, VALUE_INVALID_UNLOCK_DURATION);
        initialKeysAndValues.put(KEY_SLOWEST_UNLOCK_DURATION, VALUE_INVALID_UNLOCK_DURATION);
        initialKeysAndValues.put(KEY_AVERAGE_UNLOCK_DURATION, VALUE_INVALID_UNLOCK_DURATION);
        initialKeysAndValues.put(KEY_SUCCESSFUL_UNLOCKS_COUNT, 0L);
        initialKeysAndValues.put(KEY_FAILED_UNLOCKS_COUNT, 0L);

        initialKeysAndValues.put(KEY_RESTART_APP_LOCKER_SERVICE_ALARM_SCHEDULED, false);
        initialKeysAndValues.put(KEY_RECORD_VAULTED_MEDIA_COUNT, 0L);
        initialKeysAndValues.put(KEY_ADDED_INITIAL_GUEST_PROFILES_TO_DATABASE, false);
        initialKeysAndValues.put(KEY_VIEWED_QUICK_GUIDE_ITEM, false);
        initialKeysAndValues.put(KEY_ACTIVE_GUEST_PROFILE_ID, 1L);
        initialKeysAndValues.put(KEY_INTRUDERS_MISTAKES_TRIGGER_LIMIT, 3L);
        initialKeysAndValues.put(KEY_INTRUDERS_CAMERA_FLASH_ENABLED, false);
        initialKeysAndValues.put(KEY_INTRUDERS_NEW_INTRUDERS, false);
        initialKeysAndValues.put(KEY_FINGERPRINT_ENABLED, false);
        initialKeysAndValues.put(KEY_PICTURE_PREVIEW_ACTIVITY_SHOW_LOCK_BUTTON, true);
        initialKeysAndValues.put(KEY_ENABLED_RATE_NOTIFICATION, true);
        initialKeysAndValues.put(KEY_ENABLED_FACEBOOK_PAGE_LIKE_NOTIFICATION, true);
        // Unlike the other numbers here, this value is an Integer (0, not 0L), so it must be read
        // back as an int.
        initialKeysAndValues.put(KEY_UNLOCKS_FOR_CURRENT_NOTIFICATION, 0);

        return initialKeysAndValues;
    }
}
