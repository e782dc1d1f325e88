/*
 * Draws a row of circles along the vertical centre and animates them so the row seems to flow.
 * Each dot slides one step to the right while its radius changes toward that of the next position.
 * Radii grow from 0 to about half the height at the middle and shrink back to 0 at the right edge.
 * Layout builds the dots from the view's size and starts their animators. Every dot runs its own
 * linear loop, and each frame updates its position and radius, then redraws.
 */
package com.tools.bucket.lab.superapplock.custom_views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tools.bucket.lab.superapplock.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadingDotsView extends View {

    private static final int START_ANIMATED_VALUE = 0;
    private static final int END_ANIMATED_VALUE = 1000;
    private static final int DURATION = 200;

    /**
     * Must be at least 2; below that numberOfPoints / 2 is 0 and the rStep division throws.
     */
    private int numberOfPoints = 4;

    private Paint paint;

    private List<Dot> dots = new ArrayList<>();

    public LoadingDotsView(Context context) {
        super(context);
        init();
    }

    public LoadingDotsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingDotsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.BLUE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Dots are rebuilt only when the bounds change, so repeated layouts at the same size keep
        // the running animation.
        if (changed) {
            // Both steps use integer division before becoming floats. Example: a 400x100 view with
            // 4 points gives xStep 100 and rStep 50 / 2 = 25.
            float xStep = getWidth() / numberOfPoints;
            float rStep = (getHeight() / 2) / (numberOfPoints / 2);

            int coordinateX = 0;
            int radius = 0;

            // The old dots' endless animators are stopped before the dots are dropped.
            stopAnimation();
            dots.clear();

            for (int i = 0; i < numberOfPoints; ++i) {
                Dot dot = new Dot();

                dot.initX = coordinateX;
                dot.currentY = getHeight() / 2;
                dot.initRadius = radius;

                coordinateX = (int) (coordinateX + xStep);
                // In the example, the dots go 0→100 with radius 0→25, 100→200 with 25→50, 200→300
                // with 50→25, and 300→400 with 25→0, so each dot ends where the next one starts.
                if (i < numberOfPoints / 2)
                    radius = (int) (radius + rStep);
                else
                    radius = (int) (radius - rStep);

                dot.finalX = coordinateX;
                dot.finalRadius = radius;
                dots.add(dot);
            }

            startAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before the first animator update, a dot's currentX and currentRadius are 0, so it draws
        // nothing.
        for (Dot dot : dots)
            canvas.drawCircle(dot.currentX, dot.currentY, dot.currentRadius, paint);
    }

    public void startAnimation() {
        // Stopping first keeps a repeated call from leaving older endless animators running,
        // because Dot.startAnimation replaces its animator without cancelling it.
        stopAnimation();
        for (Dot dot : dots)
            dot.startAnimation();
    }

    public void stopAnimation() {
        for (Dot dot : dots)
            dot.stopAnimation();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Holds one circle's start and end position and radius along with its live values; currentY
     * stays at the view's mid height.
     */
    private class Dot {
        private float initX;
        private float initRadius;
        private float finalX;
        private float finalRadius;
        private float currentX;
        private float currentY;
        private float currentRadius;
        private ValueAnimator valueAnimator;

        private Dot(){
        }

        private void startAnimation() {
            valueAnimator = ValueAnimator.ofInt(START_ANIMATED_VALUE, END_ANIMATED_VALUE);
            valueAnimator.setDuration(DURATION);
            // Repeats forever, so only stopAnimation or a relayout ends it. Linear interpolation
            // keeps the speed even, so each wrap reads as a hand-off to the next dot.
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (Integer) animation.getAnimatedValue();
                    currentX = MathUtils.normalizeValue(animatedValue, initX, finalX, START_ANIMATED_VALUE, END_ANIMATED_VALUE);
                    currentRadius = MathUtils.normalizeValue(animatedValue, initRadius, finalRadius, START_ANIMATED_VALUE, END_ANIMATED_VALUE);

                    invalidate();
                }
            });
            valueAnimator.start();
        }

        private void stopAnimation() {
            if (valueAnimator != null)
                valueAnimator.cancel();
        }
    }
}
