/*
 * Holds counts of successful and failed unlocks plus a total attempt count, and derives a success
 * ratio from them; equality and hashing cover only the three stored counts.
 */
package com.tools.bucket.lab.superapplock.models.stats;

public class StatsUnlocksItem {
    private long successfulUnlocksCount;
    private long failedUnlocksCount;
    private long totalAttempts;

    public StatsUnlocksItem() {

    }

    /**
     * totalAttempts is stored on its own and is not computed from the other two counts, so the
     * ratio reflects whatever total the caller supplied.
     */
    public StatsUnlocksItem(long successfulUnlocksCount, long failedUnlocksCount, long totalAttempts) {
        this.successfulUnlocksCount = successfulUnlocksCount;
        this.failedUnlocksCount = failedUnlocksCount;
        this.totalAttempts = totalAttempts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatsUnlocksItem that = (StatsUnlocksItem) o;

        if (successfulUnlocksCount != that.successfulUnlocksCount) return false;
        if (failedUnlocksCount != that.failedUnlocksCount) return false;
        return totalAttempts == that.totalAttempts;

    }

    /**
     * Folds each long into an int by XOR with its upper 32 bits before the 31 mix, covering the
     * same fields that equals compares.
     */
    @Override
    public int hashCode() {
        int result = (int) (successfulUnlocksCount ^ (successfulUnlocksCount >>> 32));
        result = 31 * result + (int) (failedUnlocksCount ^ (failedUnlocksCount >>> 32));
        result = 31 * result + (int) (totalAttempts ^ (totalAttempts >>> 32));
        return result;
    }

    public long getSuccessfulUnlocksCount() {
        return successfulUnlocksCount;
    }

    public void setSuccessfulUnlocksCount(long successfulUnlocksCount) {
        this.successfulUnlocksCount = successfulUnlocksCount;
    }

    public long getFailedUnlocksCount() {
        return failedUnlocksCount;
    }

    public void setFailedUnlocksCount(long failedUnlocksCount) {
        this.failedUnlocksCount = failedUnlocksCount;
    }

    public long getTotalAttempts() {
        return totalAttempts;
    }

    public void setTotalAttempts(long totalAttempts) {
        this.totalAttempts = totalAttempts;
    }

    /**
     * Casting the successful count to float before dividing gives a fractional result, so 3
     * successes in 4 attempts yield 0.75 rather than integer 0. A total of 0 or below returns 0
     * instead of the NaN or infinity that float division would produce. The ratio is not clamped,
     * so a successful count above the total gives a value over 1.
     */
    public float getSuccessRatio() {
        if (totalAttempts > 0)
            return (float) successfulUnlocksCount / totalAttempts;
        else
            return 0;
    }
}
