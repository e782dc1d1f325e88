/*
 * Draws a filled, anti-aliased circle behind the layout's children and animates it as a ripple.
 * startRippleAnimation cancels any running ripple and then runs two animators together. One grows
 * the radius from 0 while sliding the center from the given point to the view's middle. The other
 * is a delayed fade that moves the alpha from the start value to the end value. Both animators
 * only change fields that onDraw reads, and the listener gets start, area-filled and end callbacks
 * in that order.
 */
package com.tools.bucket.lab.superapplock.custom_views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.tools.bucket.lab.superapplock.R;

public class RippleView extends FrameLayout {

    public static int DEFAULT_COLOR = Color.WHITE;

    private RippleAnimationListener listener;

    // Animator params
    private int duration, centerX = -1, centerY = -1, radius;
    private Paint paint;
    /**
     * Alpha of the circle, 0 to 255. It starts at 0, so nothing shows until a ripple starts, and
     * the fade animator rewrites it on each frame.
     */
    private int color = DEFAULT_COLOR, rippleAlpha;
    private ValueAnimator fadeAnimator;
    private ObjectAnimator animator;

    public RippleView(Context context) {
        super(context);
        init(null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Reads the optional color attribute and builds the fill paint. setWillNotDraw(false) is
     * needed because a FrameLayout otherwise skips onDraw, where the circle is painted.
     */
    private void init(AttributeSet attrs) {
        //TypedArrays
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.RippleView, 0, 0);
            try {
                // When the attribute is absent the color stays white.
                color = a.getColor(R.styleable.RippleView_color, color);
            } finally {
                a.recycle();
            }
        }

        //Animation draw
        setWillNotDraw(false);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /** Start ripple animation.
     * @param centerX start x of the ripple center
     * @param centerY start y of the ripple center
     * @param endAlpha alpha reached at the end of the fade
     * @param startAlpha alpha of the ripple before fading
     * @param rippleDuration duration of the ripple spread
     * @param rippleType how far the ripple spreads
     * @param listener animation callbacks, may be null
     */
    public void startRippleAnimation(final int centerX, final int centerY, final int endAlpha, int startAlpha, int rippleDuration, RippleType rippleType, final RippleAnimationListener listener) {
        // Cancelling a started animator still runs its end callbacks, so an earlier call's
        // listener may receive onAnimationAreaFilled and onAnimationEnd here.
        stopRippleAnimation();
        final int duration = rippleDuration;
        this.duration = duration;
        this.listener = listener;
        this.rippleAlpha = startAlpha;
        this.centerX = centerX;
        this.centerY = centerY;
        // The end radius uses the current width and height, so the view must already be laid out.
        // With a zero size the ripple never grows.
        final double endRadius = computeMaxRippleRadius(rippleType);

        // The property names are resolved by reflection to setRadius, setCenterX and setCenterY,
        // so those public int setters must keep their names. The center drifts to the middle while
        // the radius grows.
        animator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofInt(RADIUS_PROPERTY, 0, (int) endRadius),
                PropertyValuesHolder.ofInt(CENTER_X_PROPERTY, centerX, this.getWidth() / 2),
                PropertyValuesHolder.ofInt(CENTER_Y_PROPERTY, centerY, this.getHeight() / 2));
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (listener != null)
                    listener.onAnimationStart();
            }

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null)
                    listener.onAnimationAreaFilled();
            }
        });
        animator.start();

        //Animate alpha
        final int animatorInterval = Math.round(duration * 1.5f / 4f);
        fadeAnimator = ValueAnimator.ofInt(startAlpha, endAlpha);
        fadeAnimator.setDuration(animatorInterval);
        fadeAnimator.setStartDelay(Math.round(duration * 3.8f / 4f));
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields Integer values, so the string round trip recovers the int.
                rippleAlpha = Integer.parseInt(animation.getAnimatedValue().toString());
                invalidate();
            }
        });
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null)
                    listener.onAnimationEnd();
            }
        });
        fadeAnimator.start();
    }

    /** Stop ripple animation. */
    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        // Resetting the radius hides the circle at once, even when the animators were cancelled
        // part-way.
        radius = 0;
        invalidate();
    }

    /** Calculates maximum radius for ripple. */
    private double computeMaxRippleRadius(RippleType rippleType) {
        double maxRadius;
        int width = this.getWidth();
        int height = this.getHeight();

        if (rippleType == RippleType.FIT) {
            maxRadius = Math.min(width, height) / 2.0d;
        } else {
            maxRadius = Math.sqrt(width * width + height * height) / 2.0d;
        }
        return maxRadius;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDraw(Canvas canvas) {
        // The circle is drawn before super.onDraw, and children are drawn after onDraw, so the
        // ripple sits beneath them.
        paint.setAlpha(rippleAlpha);
        canvas.drawCircle(centerX, centerY, radius, paint);
        super.onDraw(canvas);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Callbacks for the ripple animation stages.
     */
    public interface RippleAnimationListener {
        void onAnimationStart();

        void onAnimationAreaFilled();

        void onAnimationEnd();
    }

    public enum RippleType {
        FIT,
        FILL,
    }


    /**
     * Accessor methods.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
        invalidate();
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public int getCurrentRippleAlpha() {
        return rippleAlpha;
    }


    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    private static final String RADIUS_PROPERTY = "radius";
    private static final String CENTER_X_PROPERTY = "centerX";
    private static final String CENTER_Y_PROPERTY = "centerY";
}
