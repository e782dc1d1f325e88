/*
 * Draws an arc of a circle that is centred in the view and sized to its shorter side. Start angle,
 * sweep, color, thickness and stroke-or-fill style come from XML attributes or from setters. Every
 * setter that changes geometry calls compute, which rebuilds the bounding oval and, when rounded,
 * the centres of the two cap circles; onDraw only paints from those cached values. Start and sweep
 * can also be animated: a linear ValueAnimator runs from 0 to 1000, MathUtils maps each step onto
 * the old-to-new angle range, and the result goes through the non-stopping setters so the running
 * animator is not cancelled by its own updates.
 */
package com.tools.bucket.lab.circle_progress_view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class CircleProgressView extends View {

    /**
     * Animators run over this integer range rather than over the angles themselves, and each step
     * is mapped onto the real angle range with MathUtils.normalizeValue.
     */
    private static final int MAX_ANIMATED_VALUE = 1000;
    private static final int MIN_ANIMATED_VALUE = 0;
    public static final float MIN_ANGLE = 0;
    public static final float MAX_ANGLE = 360;

    private Paint arcPaint;
    private Paint circlesPaint;

    private PaintStyle paintStyle = PaintStyle.STROKE;
    private int strokeWidth = 30;
    private float startAngle = 0;
    private float sweepAngle = MAX_ANGLE;
    private int solidColor = Color.BLUE;
    private boolean rounded = true;

    /**
     * Cleared only while stopStartAnimation or stopSweepAnimation is cancelling an animator, so
     * the end callback that the cancel triggers does not reach the finished listener.
     */
    private boolean notifyStartAnimationFinished = true;
    private boolean notifySweepAnimationFinished = true;

    public enum PaintStyle {
        STROKE(0),
        FILL(1);

        private int id;

        public int getId() {
            return id;
        }

        PaintStyle(int id) {
            this.id = id;
        }

        /**
         * Returns the constant whose id matches, or null when none does, as for fromInt(2).
         */
        public static PaintStyle fromInt(int id) {
            for (PaintStyle paintStyle : values()) {
                if (paintStyle.getId() == id) {
                    return paintStyle;
                }
            }
            return null;
        }
    }

    /**
     * Bounds passed to drawArc, filled in by compute.
     */
    private RectF oval;

    /**
     * Centres of the round caps at the arc's two ends; compute updates them only while rounded is
     * true.
     */
    private float startX;
    private float startY;
    private float endX;
    private float endY;

    private ValueAnimator sweepValueAnimator;
    private ValueAnimator startValueAnimator;

    public CircleProgressView(Context context) {
        super(context);
        init(null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        Context context = getContext();
        // The default of 30 is treated as dp and converted to pixels first; an XML strokeWidth,
        // read with getDimension, is already in pixels and replaces it.
        strokeWidth = (int) ViewUitls.convertDpToPixel(strokeWidth, context);
        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressView, 0, 0);
            // If reading any attribute throws, the exception is printed; fields read before it
            // keep their XML values and the rest keep their defaults.
            try {
                startAngle = typedArray.getFloat(R.styleable.CircleProgressView_startAngle, startAngle);
                sweepAngle = typedArray.getFloat(R.styleable.CircleProgressView_sweepAngle, sweepAngle);
                strokeWidth = (int) typedArray.getDimension(R.styleable.CircleProgressView_strokeWidth, strokeWidth);
                solidColor = typedArray.getColor(R.styleable.CircleProgressView_solidColor, solidColor);
                rounded = typedArray.getBoolean(R.styleable.CircleProgressView_rounded, rounded);
                // fromInt returns null for a paintStyle value other than 0 or 1.
                paintStyle = PaintStyle.fromInt(typedArray.getInt(R.styleable.CircleProgressView_paintStyle, PaintStyle.STROKE.getId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Clears the will-not-draw flag so the framework calls onDraw for this view.
        this.setWillNotDraw(false);

        arcPaint = new Paint();
        oval = new RectF();
        // Needs arcPaint and oval to exist already, so it must stay after both are created.
        setPaintStyle(paintStyle);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(solidColor);
        arcPaint.setAntiAlias(true);

        // Paints the round caps, always as FILL, so each cap is a solid disc in the arc color.
        circlesPaint = new Paint();
        circlesPaint.setStyle(Paint.Style.FILL);
        circlesPaint.setColor(solidColor);
        circlesPaint.setAntiAlias(true);
    }

    public PaintStyle getPaintStyle() {
        return paintStyle;
    }

    /**
     * In FILL mode the stroke width is zeroed, so compute insets the oval by nothing and the arc
     * becomes a wedge reaching the edges of the centred square.
     */
    public void setPaintStyle(PaintStyle paintStyle) {
        this.paintStyle = paintStyle;

        if (paintStyle == PaintStyle.STROKE) {
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setStrokeWidth(strokeWidth);
        } else { //fill paint has no stroke width
            arcPaint.setStyle(Paint.Style.FILL);
            arcPaint.setStrokeWidth(0);
        }

        // The oval's inset and the caps depend on the style.
        compute();
        invalidate();
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * The width is kept even in FILL mode so it applies again when STROKE is chosen, and compute
     * recalculates the inset either way.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        if (paintStyle == PaintStyle.STROKE) {
            arcPaint.setStrokeWidth(strokeWidth);
        }
        compute();
        invalidate();
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(final float startAngle, long animationTimeInMillis) {
        setStartAngle(startAngle, animationTimeInMillis, null);
    }

    /**
     * Cancels any running start-angle animation first, then animates from the current startAngle
     * to the given one over animationTimeInMillis.
     */
    public void setStartAngle(final float startAngle, long animationTimeInMillis, final OnStartAnimationFinishedListener listener) {
        stopStartAnimation();

        // Captured once, so each step interpolates from the angle at the moment the animation
        // began, not from the value the previous step wrote.
        final float initStartAngle = this.startAngle;
        startValueAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
        startValueAnimator.setInterpolator(new LinearInterpolator());
        startValueAnimator.setDuration(animationTimeInMillis);
        startValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                // Here startAngle is the final parameter, the target, not the field. For example,
                // animating from 0 to 90, a step value of 500 gives 0 + 500 * (90 / 1000) = 45.
                float animatedValue = MathUtils.normalizeValue(val, initStartAngle, startAngle, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);

                // Passing false keeps this update from calling stopStartAnimation and cancelling
                // the animator that is running it.
                setStartAngle(animatedValue, false);
            }
        });

        if (listener != null) {
            notifyStartAnimationFinished = true;
            startValueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The listener fires when the animator ends on its own, but not when it is
                    // cancelled through stopStartAnimation.
                    if (notifyStartAnimationFinished) {
                        listener.onStartAnimationFinished();
                    }
                }
            });
        }

        startValueAnimator.start();
    }

    public void setStartAngle(float startAngle) {
        setStartAngle(startAngle,  true);
    }

    /**
     * Applies the angle at once. stopAnimation true, used by the one-argument form, also cancels
     * any running start animation so its next step cannot overwrite this value.
     */
    public void setStartAngle(float startAngle, boolean stopAnimation) {
        if (stopAnimation) {
            stopStartAnimation();
        }

        this.startAngle = startAngle;
        compute();
        invalidate();
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    public void setSweepAngle(final float sweepAngle, long animationTimeInMillis) {
        setSweepAngle(sweepAngle, animationTimeInMillis, null);
    }

    /**
     * Uses the same scheme as the animated setStartAngle, applied to the sweep: the target is the
     * final parameter, the start is the sweep at call time, and updates go through
     * setSweepAngle(value, false).
     */
    public void setSweepAngle(final float sweepAngle, long animationTimeInMillis, final OnSweepAnimationFinishedListener listener) {
        stopSweepAnimation();

        final float initSweepAngle = this.sweepAngle;
        sweepValueAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
        sweepValueAnimator.setInterpolator(new LinearInterpolator());
        sweepValueAnimator.setDuration(animationTimeInMillis);
        sweepValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                float animatedValue = MathUtils.normalizeValue(val, initSweepAngle, sweepAngle, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);

                setSweepAngle(animatedValue, false);
            }
        });

        if (listener != null) {
            notifySweepAnimationFinished = true;
            sweepValueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (notifySweepAnimationFinished) {
                        listener.onSweepAnimationFinished();
                    }
                }
            });
        }

        sweepValueAnimator.start();
    }

    public void setSweepAngle(float sweepAngle) {
        setSweepAngle(sweepAngle, true);
    }

    public void setSweepAngle(float sweepAngle, boolean stopAnimation) {
        if (stopAnimation) {
            stopSweepAnimation();
        }

        this.sweepAngle = sweepAngle;
        compute();
        invalidate();
    }

    public void stopStartAnimation() {
        if (startValueAnimator != null) {
            try {
                // ValueAnimator.cancel also calls onAnimationEnd, so the flag is cleared around it
                // to keep the finished listener silent, then restored for later animations.
                notifyStartAnimationFinished = false;
                startValueAnimator.cancel();
                notifyStartAnimationFinished = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopSweepAnimation() {
        if (sweepValueAnimator != null) {
            try {
                notifySweepAnimationFinished = false;
                sweepValueAnimator.cancel();
                notifySweepAnimationFinished = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getSolidColor() {
        return solidColor;
    }

    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
        arcPaint.setColor(solidColor);
        circlesPaint.setColor(solidColor);
        invalidate();
    }

    public boolean isRounded() {
        return rounded;
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
        compute();
        invalidate();
    }

    /**
     * Geometry depends on the view's size, so it is recomputed here, replacing values that were
     * computed while width and height were still 0.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        compute();
        invalidate();
    }

    /**
     * Fits a square centred along the longer side and insets it by half the stroke so the stroke
     * stays inside the view. For example, w=200, h=300 with a STROKE width of 30 gives half=15,
     * offy=50, radius=85 and an oval of (15, 65, 185, 235), a 170 px square.
     */
    private void compute() {
        int w = getWidth();
        int h = getHeight();
        int calcStrokeWidth = paintStyle == PaintStyle.STROKE ? strokeWidth : 0;

        float top, bot, left, right;

        int half = calcStrokeWidth / 2;

        float radius;
        int offy = 0;
        int offx = 0;
        if (w <= h) {
            offy = (h - w) / 2;
            // w / 2 is integer division, truncated before half is subtracted, so an odd size loses
            // half a pixel of radius.
            radius = w / 2 - half;
        } else {
            offx = (w - h) / 2;
            radius = h / 2 - half;
        }
        left = half + offx;
        top = half + offy;
        right = w - offx - half;
        bot = h - offy - half;

        oval.set(left, top, right, bot);

        // Angles follow drawArc: 0 degrees points along +x, and because y grows downward, larger
        // angles turn clockwise. The cap centres lie on the stroke's centre line, at radius from
        // the view centre.
        if (rounded) {
            float cx = (w / 2.0f);
            float cy = (h / 2.0f);
            startX = cx + radius * (float) Math.cos(Math.toRadians(startAngle));
            startY = cy + radius * (float) Math.sin(Math.toRadians(startAngle));
            endX = cx + radius * (float) Math.cos(Math.toRadians(startAngle + sweepAngle));
            endY = cy + radius * (float) Math.sin(Math.toRadians(startAngle + sweepAngle));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With FILL the arc is closed through the centre, which draws a pie wedge.
        boolean useCenter = paintStyle == PaintStyle.FILL;

        canvas.drawArc(oval, startAngle, sweepAngle, useCenter, arcPaint);

        // Caps are drawn only for stroked arcs and are skipped for a zero sweep, where both caps
        // would fall on the same point.
        if (paintStyle == PaintStyle.STROKE && rounded && sweepAngle != MIN_ANGLE) {
            // Each cap has radius strokeWidth / 2 (integer division), matching the stroke's
            // thickness so the arc's ends look round.
            canvas.drawCircle(startX, startY, strokeWidth / 2, circlesPaint);
            canvas.drawCircle(endX, endY, strokeWidth / 2, circlesPaint);
        }
    }

    public interface OnStartAnimationFinishedListener {
        void onStartAnimationFinished();
    }

    public interface OnSweepAnimationFinishedListener {
        void onSweepAnimationFinished();
    }
}
