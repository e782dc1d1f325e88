/*
 * Holds a title string and a color as a value object, with equals and hashCode covering both; a
 * null title matches only another null title.
 */
package com.tools.bucket.lab.superapplock.models.guests;

public class GuestsTitleItem {
    private String titleString;
    private int color;

    public GuestsTitleItem() {

    }

    public GuestsTitleItem(String titleString, int color) {
        this.titleString = titleString;
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        GuestsTitleItem that = (GuestsTitleItem) o;

        // The color is compared first, as the cheaper int check, before the string.
        if (color != that.color)
            return false;
        return titleString != null ? titleString.equals(that.titleString) : that.titleString == null;

    }

    @Override
    public int hashCode() {
        int result = titleString != null ? titleString.hashCode() : 0;
        result = 31 * result + color;
        return result;
    }

    public String getTitleString() {
        return titleString;
    }

    public void setTitleString(String titleString) {
        this.titleString = titleString;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
