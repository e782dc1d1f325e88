/*
 * Callback that receives the ids of the points entered in one attempt.
 */
package com.tools.bucket.lab.superapplock.custom_views.locker;

import java.util.List;

public interface LockerListener {

    void onLockerInputEnded(List<Integer> pointIds);
}
