package com.tools.bucket.lab.superapplock.custom_views.locker.pattern_lock;

/**
 * One dot of the pattern grid. Ids are handed out in creation order from currentId, so a grid
 * built row by row after resetting currentId to 0 numbers its dots 0 to n - 1.
 */
public class PatternLockPoint {

    /**
     * Id of the next point created. PatternLockView resets it to 0 before building a grid.
     */
    static int currentId = 0;

    private final int id;

    private float x;

    private float y;

    private int radius;

    public PatternLockPoint() {
        id = currentId++;
    }

    public int getId() {
        return id;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
