/*
 * A plain holder that pairs one AppSettingsItem with an int profile color. A null item matches
 * only another null item. The hash includes the item's own hash, so changing the item's fields
 * while this object is a map key or a set member breaks lookup.
 */
package com.tools.bucket.lab.superapplock.models.guests;

import com.tools.bucket.lab.superapplock.models.AppSettingsItem;

/**
 * Pairs an app entry with a profile color. Equality requires both to match, and the item
 * comparison also includes its lastUnlockTimeMillis.
 */
public class GuestApp {
    private AppSettingsItem appSettingsItem;
    private int profileColor;


    public GuestApp() {

    }

    public GuestApp(AppSettingsItem appSettingsItem, int profileColor) {
        this.appSettingsItem = appSettingsItem;
        this.profileColor = profileColor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        GuestApp guestApp = (GuestApp) o;

        // The color is compared first, as a cheap int check, before delegating to
        // AppSettingsItem.equals.
        if (profileColor != guestApp.profileColor)
            return false;
        return appSettingsItem != null ? appSettingsItem.equals(guestApp.appSettingsItem) : guestApp.appSettingsItem == null;

    }

    @Override
    public int hashCode() {
        int result = appSettingsItem != null ? appSettingsItem.hashCode() : 0;
        result = 31 * result + profileColor;
        return result;
    }

    public AppSettingsItem getAppSettingsItem() {
        return appSettingsItem;
    }

    public void setAppSettingsItem(AppSettingsItem appSettingsItem) {
        this.appSettingsItem = appSettingsItem;
    }

    public int getProfileColor() {
        return profileColor;
    }

    public void setProfileColor(int profileColor) {
        this.profileColor = profileColor;
    }
}
