/*
 * Groups three picture counts as long values and gives them value equality and a hash built from
 * all three.
 */
package com.tools.bucket.lab.superapplock.models.stats;

public class StatsPicturesAndVideosItem {
    private long protectedPicturesCount;
    private long recordProtectedPicturesCount;
    private long unprotectedPicturesCount;

    public StatsPicturesAndVideosItem() {

    }

    /**
     * Stores the counts as given; nothing rejects negatives or ties the three values to one
     * another.
     */
    public StatsPicturesAndVideosItem(long protectedPicturesCount, long recordProtectedPicturesCount, long unprotectedPicturesCount) {
        this.protectedPicturesCount = protectedPicturesCount;
        this.recordProtectedPicturesCount = recordProtectedPicturesCount;
        this.unprotectedPicturesCount = unprotectedPicturesCount;
    }

    /**
     * Requires the exact runtime class and compares the three counts with plain long equality in
     * declaration order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatsPicturesAndVideosItem that = (StatsPicturesAndVideosItem) o;

        if (protectedPicturesCount != that.protectedPicturesCount) return false;
        if (recordProtectedPicturesCount != that.recordProtectedPicturesCount) return false;
        return unprotectedPicturesCount == that.unprotectedPicturesCount;

    }

    /**
     * Each long is folded to an int by XOR-ing its upper 32 bits into the lower ones before the
     * 31-multiplier mix, so high bits still affect the hash: a count of 4294967296 gives
     * 4294967296 ^ 1 = 4294967297, which casts to 1, where a plain cast would give 0.
     */
    @Override
    public int hashCode() {
        int result = (int) (protectedPicturesCount ^ (protectedPicturesCount >>> 32));
        result = 31 * result + (int) (recordProtectedPicturesCount ^ (recordProtectedPicturesCount >>> 32));
        result = 31 * result + (int) (unprotectedPicturesCount ^ (unprotectedPicturesCount >>> 32));
        return result;
    }

    public long getProtectedPicturesCount() {
        return protectedPicturesCount;
    }

    public void setProtectedPicturesCount(long protectedPicturesCount) {
        this.protectedPicturesCount = protectedPicturesCount;
    }

    public long getRecordProtectedPicturesCount() {
        return recordProtectedPicturesCount;
    }

    public void setRecordProtectedPicturesCount(long recordProtectedPicturesCount) {
        this.recordProtectedPicturesCount = recordProtectedPicturesCount;
    }

    public long getUnprotectedPicturesCount() {
        return unprotectedPicturesCount;
    }

    public void setUnprotectedPicturesCount(long unprotectedPicturesCount) {
        this.unprotectedPicturesCount = unprotectedPicturesCount;
    }
}
