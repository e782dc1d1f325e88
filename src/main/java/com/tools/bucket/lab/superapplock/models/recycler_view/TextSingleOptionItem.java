/*
 * A single-choice option that pairs a numeric value with a description and the preference key it
 * belongs to. saveValue writes the value under that key through PrefsRepository.
 */
package com.tools.bucket.lab.superapplock.models.recycler_view;

import android.content.Context;

import com.tools.bucket.lab.prefs_repository.PrefsRepository;

public class TextSingleOptionItem extends SingleOptionItem {
  private long value;
  private String description;
  private String preferenceKey;
  private Context context;

  /**
   * Leaves the value at 0 and the key null, so setValue and setPreferenceKey must be called before
   * saveValue.
   */
  public TextSingleOptionItem() {
  }

  public TextSingleOptionItem(Context context, long value, boolean isChecked, String description, String key) {
    super(isChecked);
    this.context = context;
    this.value = value;
    this.description = description;
    this.preferenceKey = key;
  }

  public long getValue() {
    return value;
  }

  public void setValue(long value) {
    this.value = value;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getPreferenceKey() {
    return preferenceKey;
  }

  public void setPreferenceKey(String preferenceKey) {
    this.preferenceKey = preferenceKey;
  }

  /**
   * Writes the current value every time it is called, whether or not the option is checked.
   */
  @Override public void saveValue() {
    PrefsRepository.setValue(this.preferenceKey, this.value);
  }
}
