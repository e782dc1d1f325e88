package com.tools.bucket.lab.superapplock.models;

/**
 * Date separator row of a picture list. The date is the start of the day, in milliseconds.
 */
public class PictureDateItem {
    private long date;

    public PictureDateItem(long dateInMillis) {
        this.date = dateInMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PictureDateItem that = (PictureDateItem) o;

        return date == that.date;
    }

    @Override
    public int hashCode() {
        return (int) (date ^ (date >>> 32));
    }

    public long getDate() {
        return date;
    }
}
