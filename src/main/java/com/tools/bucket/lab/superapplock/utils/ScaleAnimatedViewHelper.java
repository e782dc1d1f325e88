package com.tools.bucket.lab.superapplock.utils;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.util.Property;
import android.view.View;

/**
 * Animates a view's scale, used to show (scale 1) and hide (scale 0) floating buttons.
 */
public class ScaleAnimatedViewHelper {

    private View view;

    public ScaleAnimatedViewHelper(View view) {
        this.view = view;
    }

    /**
     * Runs the X and Y scale animations together, each with its own duration in ms.
     */
    public void startScaleAnimation(float fromX, float toX, float fromY, float toY, long durationX, long durationY) {
        startAnimator(View.SCALE_X, fromX, toX, durationX);
        startAnimator(View.SCALE_Y, fromY, toY, durationY);
    }

    private void startAnimator(Property<View, Float> property, float from, float to, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);
        animator.setDuration(duration);
        // A newer animation of the same view and property replaces a running one instead of
        // fighting it. Auto-cancel exists from Jelly Bean MR2 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            animator.setAutoCancel(true);
        }
        animator.start();
    }
}
