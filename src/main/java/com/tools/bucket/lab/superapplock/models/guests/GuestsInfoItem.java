/*
 * Holds the title, description, picture resource id and button label for one info entry, as a
 * plain value object. equals and hashCode use all four fields, and null strings match only nulls.
 */
package com.tools.bucket.lab.superapplock.models.guests;

public class GuestsInfoItem {
    private String titleString;
    private String descriptionString;
    private int pictureResource;
    private String buttonString;

    public GuestsInfoItem() {

    }

    /**
     * Arguments are taken by position, so swapping titleString and descriptionString still
     * compiles but yields a different item that is unequal to the intended one.
     */
    public GuestsInfoItem(String titleString, String descriptionString, int pictureResource, String buttonString) {
        this.titleString = titleString;
        this.descriptionString = descriptionString;
        this.pictureResource = pictureResource;
        this.buttonString = buttonString;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        GuestsInfoItem that = (GuestsInfoItem) o;

        // The picture resource int is compared first, as a cheap early exit before the three
        // string comparisons.
        if (pictureResource != that.pictureResource)
            return false;
        if (titleString != null ? !titleString.equals(that.titleString) : that.titleString != null)
            return false;
        if (descriptionString != null ? !descriptionString.equals(that.descriptionString) : that.descriptionString != null)
            return false;
        return buttonString != null ? buttonString.equals(that.buttonString) : that.buttonString == null;

    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with the 31 multiplier; an item with all null
        // strings and resource 0 hashes to 0.
        int result = titleString != null ? titleString.hashCode() : 0;
        result = 31 * result + (descriptionString != null ? descriptionString.hashCode() : 0);
        result = 31 * result + pictureResource;
        result = 31 * result + (buttonString != null ? buttonString.hashCode() : 0);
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

    public int getPictureResource() {
        return pictureResource;
    }

    public void setPictureResource(int pictureResource) {
        this.pictureResource = pictureResource;
    }

    public String getButtonString() {
        return buttonString;
    }

    public void setButtonString(String buttonString) {
        this.buttonString = buttonString;
    }
}
