/*
 * Wraps a list of AppSettingsItem entries so that the list can be compared and hashed as a single
 * value, by delegating to the List's own equals and hashCode.
 */
package com.tools.bucket.lab.superapplock.models.stats;

import com.tools.bucket.lab.superapplock.models.AppSettingsItem;

import java.util.List;

public class StatsMostUnlockedItem {
    private List<AppSettingsItem> appSettingsItems;

    public StatsMostUnlockedItem() {

    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list alter
     * this item's equality and hash.
     */
    public StatsMostUnlockedItem(List<AppSettingsItem> appSettingsItems) {
        this.appSettingsItems = appSettingsItems;
    }

    /**
     * Two items match only when both lists are null or hold equal elements in the same order, per
     * the List contract.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatsMostUnlockedItem that = (StatsMostUnlockedItem) o;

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
