package com.tools.bucket.lab.prefs_repository.models;

import android.content.SharedPreferences;

/**
 * One typed entry of the SharedPreferences; two preferences are equal when their keys are, so
 * adding a key again replaces the earlier entry.
 */
public abstract class Preference<T> {
    protected SharedPreferences sharedPreferences;
    protected String key;
    protected T defaultValue;

    public Preference(SharedPreferences sharedPreferences, String key, T defaultValue) {
        this.sharedPreferences = sharedPreferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public abstract T getValue();

    public abstract void setValue(T value);

    @Override
    public boolean equals(Object o) {
        return o instanceof Preference && key.equals(((Preference) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
