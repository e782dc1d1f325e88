/*
 * Stores a Long under one key. Each read goes to SharedPreferences with the default as fallback,
 * and each write uses apply, which returns before the disk write ends.
 */
package com.tools.bucket.lab.prefs_repository.objects;

import android.content.SharedPreferences;

import com.tools.bucket.lab.prefs_repository.models.Preference;

public class LongPreference extends Preference<Long> {
    public LongPreference(SharedPreferences sharedPreferences, String key, Long defaultValue) {
        super(sharedPreferences, key, defaultValue);
    }

    @Override
    public void setValue(Long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    @Override
    public Long getValue() {
        return sharedPreferences.getLong(key, defaultValue);
    }
}
