/*
 * Contract for a lock input view: its colour, whether it resets after each attempt, and listeners
 * told when input ends.
 */
package com.tools.bucket.lab.superapplock.custom_views.locker;

public interface Locker {

    void setColor(int color);

    void setResettingAfterTry(boolean isResettingAfterTry);

    void addListener(LockerListener listener);

    void removeListener(LockerListener listener);

    void removeAllListeners();

    void notifyOnLockerInputEndedListeners();
}
