/*
 * Keeps a static registry of typed preferences backed by the app's default SharedPreferences,
 * looked up by key. init must run before the other methods, because it sets both static fields. It
 * builds the list from the provider's map, choosing a typed wrapper from each default value's
 * runtime class. getValue and setValue scan the list linearly and delegate to the matching
 * wrapper, which reads or writes SharedPreferences directly.
 */
package com.tools.bucket.lab.prefs_repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tools.bucket.lab.prefs_repository.models.Preference;
import com.tools.bucket.lab.prefs_repository.models.PrefsProvider;
import com.tools.bucket.lab.prefs_repository.objects.BooleanPreference;
import com.tools.bucket.lab.prefs_repository.objects.FloatPreference;
import com.tools.bucket.lab.prefs_repository.objects.IntegerPreference;
import com.tools.bucket.lab.prefs_repository.objects.LongPreference;
import com.tools.bucket.lab.prefs_repository.objects.StringPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrefsRepository {
    private static SharedPreferences sharedPreferences;
    private static List<Preference> preferences;

    public static void init(Context context, PrefsProvider prefsProvider) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Calling init again discards every entry registered before it.
        preferences = new ArrayList<>();
        if (prefsProvider != null) {
            HashMap<String, Object> keysAndDefaultValues = prefsProvider.getInitialKeysAndValues();
            if (keysAndDefaultValues != null) {
                for (String key : keysAndDefaultValues.keySet()) {
                    addPreference(key, keysAndDefaultValues.get(key));
                }
            }
        }
    }

    public static <T> T getValue(String key) {
        for (Preference preference : preferences) {
            if (preference.getKey().equals(key)) {
                // The first entry with the key wins, and the cast is unchecked, so asking for the
                // wrong type fails where the caller assigns the result. A key that was never
                // registered gives null.
                return (T) preference.getValue();
            }
        }
        return null;
    }


    public static <T> void setValue(String key, T value) {
        for (Preference preference : preferences) {
            if (preference.getKey().equals(key)) {
                // Every entry with this key is updated, not only the first.
                preference.setValue(value);
            }
        }
    }
    public static void addPreference(String key, Object defaultValue) {
        Preference preference = null;
        // Example: an Integer default of 5 yields an IntegerPreference. A default of any other
        // class, such as a Double, or a null default leaves preference null, so nothing is added.
        if (defaultValue instanceof Integer) {
            preference = new IntegerPreference(sharedPreferences, key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            preference = new LongPreference(sharedPreferences, key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            preference = new FloatPreference(sharedPreferences, key, (Float) defaultValue);
        } else if (defaultValue instanceof String) {
            preference = new StringPreference(sharedPreferences, key, (String) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            preference = new BooleanPreference(sharedPreferences, key, (Boolean) defaultValue);
        }
        // Removal relies on Preference's equality, so whether an earlier entry with the same key
        // is replaced depends on how Preference defines equals.
        if (preferences.contains(preference)) {
            preferences.remove(preference);
        }
        if (preference != null) {
            preferences.add(preference);
        }
    }
}
