/*
 * Wraps a list of AppSettingsItem entries as a single row value, with equality and hash taken from
 * the list.
 */
package com.tools.bucket.lab.superapplock.models.guests;

import com.tools.bucket.lab.superapplock.models.AppSettingsItem;

import java.util.List;

public class GuestsAppRowItem {
    private List<AppSettingsItem> appSettingsItems;

    public GuestsAppRowItem() {

    }

    public GuestsAppRowItem(List<AppSettingsItem> appSettingsItems) {
        this.appSettingsItems = appSettingsItems;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        GuestsAppRowItem that = (GuestsAppRowItem) o;

        // List.equals compares elements in order, so the same items in a different order are
        // unequal; two null lists match, but a null list never equals an empty one.
        return appSettingsItems != null ? appSettingsItems.equals(that.appSettingsItems) : that.appSettingsItems == null;

    }

    @Override
    public int hashCode() {
        return appSettingsItems != null ? appSettingsItems.hashCode() : 0;
    }

    public List<AppSettingsItem> getAppSettingsItems() {
        return appSettingsItems;
    }

    public void setAppSettingsItems(List<AppSettingsItem> appSettingsItems) {
        this.appSettingsItems = appSettingsItems;
    }
}
