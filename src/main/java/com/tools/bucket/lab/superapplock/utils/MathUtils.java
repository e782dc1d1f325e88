/*
 * Static helpers for plane geometry, time-unit conversion and linear rescaling of values. Each
 * method works only on its arguments, so calls can come in any order and from any thread.
 */
package com.tools.bucket.lab.superapplock.utils;

public class MathUtils {

    public static double getAngleBetweenTwoPoints(double x1, double y1, double x2, double y2) {
        double deltaY = y2 - y1;
        double deltaX = x2 - x1;
        // atan2 takes y first and covers all four quadrants, so the result runs from -180 to 180
        // degrees; from (0,0) to (0,1) gives 90.
        double radians = Math.atan2(deltaY, deltaX);
        return Math.toDegrees(radians);
    }

    public static boolean isPointInRect(
            float pointX, float pointY, float rectTop, float rectLeft, float rectBottom, float rectRight) {
        // Points on an edge count as inside. The check assumes top is below bottom in value, as in
        // screen coordinates where y grows downward.
        return pointX >= rectLeft && pointX <= rectRight && pointY >= rectTop && pointY <= rectBottom;
    }

    public static double getDistanceBetweenTwoPoints(float x1, float y1, float x2, float y2) {
        float deltaX = x2 - x1;
        float deltaY = y2 - y1;

        return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    public static double millisecondsToSeconds(long milliseconds) {
        return milliseconds / 1000f;
    }

    public static double getSquaredDistanceBetweenTwoPoints(float x1, float y1, float x2, float y2) {
        float deltaX = x2 - x1;
        float deltaY = y2 - y1;

        // Skips the square root, which is enough for comparing distances: (0,0) to (3,4) gives 25
        // where the plain distance gives 5.
        return deltaX * deltaX + deltaY * deltaY;
    }

    public static long secondsToMinutes(long seconds) {
        // Rounds to the nearest minute: 89 s gives 1 and 90 s gives 2.
        return Math.round(seconds / 60f);
    }

    public static long secondsToMilliseconds(long seconds) {
        return seconds * 1000;
    }

    public static double getFractionalPart(float number) {
        // The cast truncates toward zero, so -2.75 gives -0.75.
        return number - (long) number;
    }

    public static float normalizeValue(float value, float newRangeMin, float newRangeMax, float oldRangeMin, float oldRangeMax) {
        float newRange = newRangeMax - newRangeMin;
        float oldRange = oldRangeMax - oldRangeMin;
        float normalizationRatio = newRange / oldRange;
        float difference = value - oldRangeMin;
        // Maps linearly: 5 in 0..10 onto 0..100 gives 0 + 5 * 10 = 50. A zero-width old range
        // divides by zero and yields a float infinity or NaN.
        return newRangeMin + difference * normalizationRatio;
    }
}
