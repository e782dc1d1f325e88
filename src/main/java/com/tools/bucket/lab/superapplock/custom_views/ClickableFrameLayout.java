/*
 * Detects taps on the layout without taking touch events away from its children, because the
 * interception hook only watches the event stream. A down records the start point and arms a timer
 * that clears canClick after TIME_THRESHOLD ms. Moving past the squared distance threshold also
 * clears canClick. An up that arrives while canClick is still set reports the event to the
 * listener.
 */
package com.tools.bucket.lab.superapplock.custom_views;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tools.bucket.lab.superapplock.utils.MathUtils;
import com.tools.bucket.lab.superapplock.utils.ViewUtils;

public class ClickableFrameLayout extends FrameLayout {

    private final int TIME_THRESHOLD = 100; //milliseconds
    /**
     * Compared against a squared distance, so no square root is needed; init rescales it once per
     * constructed view.
     */
    private int DISTANCE_SQUARED_THRESHOLD = 20 * 20;

    private float startX;
    private float startY;

    private Handler handler = new Handler();
    /**
     * Posted on each down; if it runs before the up arrives, the press has lasted too long to be
     * reported as a click.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            canClick = false;
        }
    };

    private boolean canClick;

    private OnClickActionListener listener;

    public ClickableFrameLayout(Context context) {
        super(context);
        init();
    }

    public ClickableFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClickableFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The threshold (400) is a squared distance, so it is scaled by the density squared.
        DISTANCE_SQUARED_THRESHOLD = ViewUtils.dpToPx(getContext(), ViewUtils.dpToPx(getContext(), DISTANCE_SQUARED_THRESHOLD));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Each new down resets the gesture, so state from an earlier gesture does not carry over.
        if (action == MotionEvent.ACTION_DOWN) {
            canClick = true;

            startX = ev.getX();
            startY = ev.getY();
            handler.postDelayed(runnable, TIME_THRESHOLD);
        } else if (action == MotionEvent.ACTION_MOVE) {
            float currentX = ev.getX();
            float currentY = ev.getY();

            float squaredDistance = (float) MathUtils.getSquaredDistanceBetweenTwoPoints(startX, startY, currentX, currentY);
            // Example: with an unscaled threshold of 400, a 15 px move (225) keeps the click and a
            // 25 px move (625) cancels it.
            if (squaredDistance > DISTANCE_SQUARED_THRESHOLD) {
                canClick = false;
                handler.removeCallbacks(runnable);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (canClick && listener != null) {
                // The gesture is finished, so the pending timer is dropped.
                handler.removeCallbacks(runnable);
                listener.onClickAction(ev);
            }
        }

        // Returning false lets every event continue to the children, so they still handle their
        // own touches.
        return false;
    }

    public OnClickActionListener getOnClickActionListener() {
        return listener;
    }

    public void setOnClickActionListener(OnClickActionListener listener) {
        this.listener = listener;
    }

    public interface OnClickActionListener {
        void onClickAction(MotionEvent ev);
    }
}
