/*
 * Holds a name string and a color as a value object, with equality and hash covering both; a null
 * name matches only another null name.
 */
package com.tools.bucket.lab.superapplock.models.guests;

public class GuestsEditNameItem {
    private String nameString;
    private int color;

    public GuestsEditNameItem() {

    }

    /**
     * Color stays 0 here, so this item equals another with the same name only if that one also has
     * color 0.
     */
    public GuestsEditNameItem(String nameString) {
        this.nameString = nameString;
    }

    public GuestsEditNameItem(String nameString, int color) {
        this.nameString = nameString;
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        GuestsEditNameItem that = (GuestsEditNameItem) o;

        if (color != that.color)
            return false;
        return nameString != null ? nameString.equals(that.nameString) : that.nameString == null;

    }

    @Override
    public int hashCode() {
        int result = nameString != null ? nameString.hashCode() : 0;
        result = 31 * result + color;
        return result;
    }

    public String getNameString() {
        return nameString;
    }

    public void setNameString(String nameString) {
        this.nameString = nameString;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
