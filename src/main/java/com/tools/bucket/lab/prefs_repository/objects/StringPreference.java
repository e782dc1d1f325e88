/*
 * Stores a String under one key. Unlike the other wrappers nothing is unboxed, so null is accepted
 * as both default and value. Writes use apply.
 */
package com.tools.bucket.lab.prefs_repository.objects;

import android.content.SharedPreferences;

import com.tools.bucket.lab.prefs_repository.models.Preference;

public class StringPreference extends Preference<String> {
    public StringPreference(SharedPreferences sharedPreferences, String key, String defaultValue) {
        super(sharedPreferences, key, defaultValue);
    }

    @Override
    public void setValue(String value) {
        sharedPreferences.edit().putString(key, value).apply();

    }

    @Override
    public String getValue() {
        return sharedPreferences.getString(key, defaultValue);
    }
}
