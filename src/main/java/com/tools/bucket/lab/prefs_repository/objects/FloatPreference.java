/*
 * Stores a Float under one key. Reading a key previously saved as another type throws
 * ClassCastException. Writes go through apply, and a null value throws on unboxing.
 */
package com.tools.bucket.lab.prefs_repository.objects;

import android.content.SharedPreferences;

import com.tools.bucket.lab.prefs_repository.models.Preference;

public class FloatPreference extends Preference<Float> {
    public FloatPreference(SharedPreferences sharedPreferences, String key, Float defaultValue) {
        super(sharedPreferences, key, defaultValue);
    }

    @Override
    public void setValue(Float value) {
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    @Override
    public Float getValue() {
        return sharedPreferences.getFloat(key, defaultValue);
    }
}
