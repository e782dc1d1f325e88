/*
 * Holds the fastest, slowest and average times in milliseconds as one value object, with equality
 * and hashing over all three.
 */
package com.tools.bucket.lab.superapplock.models.stats;

public class StatsUnlockSpeedItem {
    private long fastestMilliseconds;
    private long slowestMilliseconds;
    private long averageMilliseconds;

    public StatsUnlockSpeedItem() {

    }

    /**
     * Stores the three times as given; nothing enforces that fastest is at most average or that
     * average is at most slowest.
     */
    public StatsUnlockSpeedItem(long fastestMilliseconds, long slowestMilliseconds, long averageMilliseconds) {
        this.fastestMilliseconds = fastestMilliseconds;
        this.slowestMilliseconds = slowestMilliseconds;
        this.averageMilliseconds = averageMilliseconds;
    }

    /**
     * Needs the exact runtime class and compares the times in the order fastest, slowest, average.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatsUnlockSpeedItem that = (StatsUnlockSpeedItem) o;

        if (fastestMilliseconds != that.fastestMilliseconds) return false;
        if (slowestMilliseconds != that.slowestMilliseconds) return false;
        return averageMilliseconds == that.averageMilliseconds;

    }

    /**
     * Folds each long into an int by XOR with its own upper half, then mixes with 31; fastest 100,
     * slowest 0 and average 0 give 100, then 3100, then 96100.
     */
    @Override
    public int hashCode() {
        int result = (int) (fastestMilliseconds ^ (fastestMilliseconds >>> 32));
        result = 31 * result + (int) (slowestMilliseconds ^ (slowestMilliseconds >>> 32));
        result = 31 * result + (int) (averageMilliseconds ^ (averageMilliseconds >>> 32));
        return result;
    }

    public long getFastestMilliseconds() {
        return fastestMilliseconds;
    }

    public void setFastestMilliseconds(long fastestMilliseconds) {
        this.fastestMilliseconds = fastestMilliseconds;
    }

    public long getSlowestMilliseconds() {
        return slowestMilliseconds;
    }

    public void setSlowestMilliseconds(long slowestMilliseconds) {
        this.slowestMilliseconds = slowestMilliseconds;
    }

    public long getAverageMilliseconds() {
        return averageMilliseconds;
    }

    public void setAverageMilliseconds(long averageMilliseconds) {
        this.averageMilliseconds = averageMilliseconds;
    }
}
