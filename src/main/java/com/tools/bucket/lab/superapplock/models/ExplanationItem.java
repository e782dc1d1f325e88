/*
 * Holds the image resource id and two texts of one card, fixed at construction, with getters only.
 * equals and hashCode read the same three fields, so equal cards always hash alike.
 */
package com.tools.bucket.lab.superapplock.models;

/**
 * Read-only card with a picture, a title and a description. equals and hashCode use all three
 * fields; null strings count as equal to each other and hash as 0.
 */
public class ExplanationItem {
    private int imageResource;
    private String titleString;
    private String descriptionString;

    public ExplanationItem(int imageResource, String titleString, String descriptionString) {
        this.imageResource = imageResource;
        this.titleString = titleString;
        this.descriptionString = descriptionString;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExplanationItem that = (ExplanationItem) o;

        // A different image id returns false before either string is compared.
        if (imageResource != that.imageResource) return false;
        if (titleString != null ? !titleString.equals(that.titleString) : that.titleString != null)
            return false;
        return descriptionString != null ? descriptionString.equals(that.descriptionString) : that.descriptionString == null;
    }

    @Override
    public int hashCode() {
        // Each field is folded in with the 31 multiplier. For example, id 5 with both strings null
        // gives 31*(31*5+0)+0 = 4805.
        int result = imageResource;
        result = 31 * result + (titleString != null ? titleString.hashCode() : 0);
        result = 31 * result + (descriptionString != null ? descriptionString.hashCode() : 0);
        return result;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getTitleString() {
        return titleString;
    }

    public String getDescriptionString() {
        return descriptionString;
    }
}
