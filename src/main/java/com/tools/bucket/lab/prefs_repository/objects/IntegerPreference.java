/*
 * Stores an Integer under one key through putInt and getInt. Each read goes to SharedPreferences,
 * so the default applies only while the key is absent.
 */
package com.tools.bucket.lab.prefs_repository.objects;

import android.content.SharedPreferences;

import com.tools.bucket.lab.prefs_repository.models.Preference;

public class IntegerPreference extends Preference<Integer> {
    public IntegerPreference(SharedPreferences sharedPreferences, String key, Integer defaultValue) {
        super(sharedPreferences, key, defaultValue);
    }

    @Override
    public void setValue(Integer value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    @Override
    public Integer getValue() {
        return sharedPreferences.getInt(key, defaultValue);
    }
}
