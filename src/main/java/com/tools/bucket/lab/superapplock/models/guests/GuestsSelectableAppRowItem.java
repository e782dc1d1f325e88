/*
 * Wraps a map from AppSettingsItem to a selection flag as one row value, with equality and hash
 * taken from the map. AppSettingsItem hashes over every field, including lockCount and
 * lastUnlockTimeMillis, so a key changed while it is in the map can no longer be found.
 */
package com.tools.bucket.lab.superapplock.models.guests;

import com.tools.bucket.lab.superapplock.models.AppSettingsItem;

import java.util.HashMap;

public class GuestsSelectableAppRowItem {
    private HashMap<AppSettingsItem, Boolean> selectedAppSettingsItems;

    public GuestsSelectableAppRowItem() {

    }

    public GuestsSelectableAppRowItem(HashMap<AppSettingsItem, Boolean> selectedAppSettingsItems) {
        this.selectedAppSettingsItems = selectedAppSettingsItems;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        GuestsSelectableAppRowItem that = (GuestsSelectableAppRowItem) o;

        // Maps are equal when they hold the same keys with equal Boolean values, whatever their
        // insertion order; two null maps also match.
        return selectedAppSettingsItems != null ? selectedAppSettingsItems.equals(that.selectedAppSettingsItems) : that.selectedAppSettingsItems == null;

    }

    @Override
    public int hashCode() {
        return selectedAppSettingsItems != null ? selectedAppSettingsItems.hashCode() : 0;
    }

    public HashMap<AppSettingsItem, Boolean> getSelectedAppSettingsItems() {
        return selectedAppSettingsItems;
    }

    public void setSelectedAppSettingsItems(HashMap<AppSettingsItem, Boolean> selectedAppSettingsItems) {
        this.selectedAppSettingsItems = selectedAppSettingsItems;
    }
}
