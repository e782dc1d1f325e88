package com.tools.bucket.lab.superapplock.utils;

import java.util.List;

public class LockerUtils {

    private static final String SOLUTION_SEPARATOR = "-";

    /**
     * Turns the ids of a locker input, in input order, into the string that is stored as the
     * solution and compared on unlock. The separator keeps ids of 10 and more unambiguous, so
     * [1, 12] gives "1-12" and [11, 2] gives "11-2".
     */
    public static String lockerSolutionToString(List<Integer> ids) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                builder.append(SOLUTION_SEPARATOR);
            }
            builder.append(ids.get(i));
        }
        return builder.toString();
    }
}
