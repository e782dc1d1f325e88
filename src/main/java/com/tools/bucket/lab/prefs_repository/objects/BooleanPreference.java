/*
 * Stores a Boolean under one key in the given SharedPreferences. Writes use apply, which updates
 * memory at once and reaches disk later. Reads fall back to the default, and both calls unbox, so
 * a null default or value throws.
 */
package com.tools.bucket.lab.prefs_repository.objects;

import android.content.SharedPreferences;

import com.tools.bucket.lab.prefs_repository.models.Preference;

public class BooleanPreference extends Preference<Boolean> {
    public BooleanPreference(SharedPreferences sharedPreferences, String key, Boolean defaultValue) {
        super(sharedPreferences, key, defaultValue);
    }

    @Override
    public void setValue(Boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public Boolean getValue() {
        return sharedPreferences.getBoolean(key, defaultValue);
    }
}
