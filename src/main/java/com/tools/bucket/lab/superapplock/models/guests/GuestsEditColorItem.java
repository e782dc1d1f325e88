/*
 * Mutable holder of one color int whose equality follows its current color. The color value itself
 * is the hash.
 */
package com.tools.bucket.lab.superapplock.models.guests;

/**
 * Color row of the guest profile editor. Equal when the colors match.
 */
public class GuestsEditColorItem {
    private int color;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        GuestsEditColorItem that = (GuestsEditColorItem) o;

        return color == that.color;
    }

    @Override
    public int hashCode() {
        return color;
    }

    public int getColor() {
        return color;
    }

    /**
     * This changes equals and hashCode, so an item must not be changed while a hash-based
     * collection holds it.
     */
    public void setColor(int color) {
        this.color = color;
    }
}
