/*
 * Holds a spacer's two sizes, fixed at construction, with getters only. Two spacers with the same
 * pair of sizes are equal and hash alike.
 */
package com.tools.bucket.lab.superapplock.models;

/**
 * Spacer row. Width and height are LayoutParams values in px, so -1 means MATCH_PARENT.
 */
public class EmptyItem {
    private int width;
    private int height;

    public EmptyItem(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EmptyItem emptyItem = (EmptyItem) o;

        if (width != emptyItem.width) return false;
        return height == emptyItem.height;
    }

    @Override
    public int hashCode() {
        // The width is folded in first, so swapped sizes differ: (10, 20) gives 31*10+20 = 330,
        // while (20, 10) gives 31*20+10 = 630.
        int result = width;
        result = 31 * result + height;
        return result;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
