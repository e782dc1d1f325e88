/*
 * Maps value linearly from the original range onto the new one; 500 in 0..1000 onto 0..90 gives
 * 45.
 */
package com.tools.bucket.lab.circle_progress_view;

public class MathUtils {

    public static float normalizeValue(float value, float minRangeVal, float maxRangeVal, float minOriginalRangeVal, float maxOriginalRangeVal) {
        return minRangeVal + (value - minOriginalRangeVal) * ((maxRangeVal - minRangeVal) / (maxOriginalRangeVal - minOriginalRangeVal));
    }

}
