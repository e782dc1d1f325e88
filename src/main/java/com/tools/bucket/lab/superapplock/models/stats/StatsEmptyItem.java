/*
 * Carries a title, a description and an icon resource as one value, with equality and hashing over
 * all three fields.
 */
package com.tools.bucket.lab.superapplock.models.stats;

public class StatsEmptyItem {
    private String titleString;
    private String descriptionString;
    private int iconResource;

    public StatsEmptyItem() {

    }

    /**
     * Stores the arguments without checks; the no-arg constructor instead leaves both strings null
     * and the icon 0.
     */
    public StatsEmptyItem(String titleString, String descriptionString, int iconResource) {
        this.titleString = titleString;
        this.descriptionString = descriptionString;
        this.iconResource = iconResource;
    }

    /**
     * Compares the icon first and then the two strings, treating two nulls as equal and requiring
     * the exact same runtime class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatsEmptyItem that = (StatsEmptyItem) o;

        if (iconResource != that.iconResource) return false;
        if (titleString != null ? !titleString.equals(that.titleString) : that.titleString != null)
            return false;
        return descriptionString != null ? descriptionString.equals(that.descriptionString) : that.descriptionString == null;

    }

    /**
     * Combines title, description and icon in that order with the multiplier 31, using 0 for a
     * null string; a null title, a null description and icon 5 give 31 * (31 * 0 + 0) + 5 = 5.
     */
    @Override
    public int hashCode() {
        int result = titleString != null ? titleString.hashCode() : 0;
        result = 31 * result + (descriptionString != null ? descriptionString.hashCode() : 0);
        result = 31 * result + iconResource;
        return result;
    }

    public String getTitleString() {
        return titleString;
    }

    public void setTitleString(String titleString) {
        this.titleString = titleString;
    }

    public String getDescriptionString() {
        return descriptionString;
    }

    public void setDescriptionString(String descriptionString) {
        this.descriptionString = descriptionString;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }
}
