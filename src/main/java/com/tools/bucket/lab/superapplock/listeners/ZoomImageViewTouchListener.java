package com.tools.bucket.lab.superapplock.listeners;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.tools.bucket.lab.superapplock.utils.MathUtils;

/**
 * Perform the zoom image view operations
 */

public class ZoomImageViewTouchListener implements View.OnTouchListener
{
    // Constants
    private final int    MIN_ANIMATED_VALUE = 0;
    /**
     * Each animated integer in this range is passed to MathUtils.normalizeValue together with the
     * start and end scale.
     */
    private final int    MAX_ANIMATED_VALUE = 1000;

    private final float  MIN_IMAGE_DOUBLE_TAP_SCALE = 1.0f;
    private final float  MAX_IMAGE_DOUBLE_TAP_SCALE = 2.0f;
    /**
     * Length in milliseconds of the animation started by scaleWithAnimation.
     */
    private final int    DURATION_IMAGE_DOUBLE_TAP_SCALE = 200;

    // Variables
    private ImageView imageView;

    /**
     * Width over height of the bitmap and of the view; comparing the two decides, in onTouch and
     * computeLimits, whether the content is fitted by width or by height.
     */
    private float aspectRatioContent;
    private float aspectRatioView;
    /**
     * Bitmap size after the fit scale but before any zoom; computeLimits multiplies it by scale.
     */
    private float initContentWidth;
    private float initContentHeight;

    /**
     * Cumulative zoom factor, where 1 is the fitted size and values below 1 are rejected by scale.
     */
    private float scale = 1.0f;
    private float pX = 0;
    private float pY = 0;
    /**
     * tempScale and the temp* fields below form the single snapshot that restoreTempParameters
     * puts back.
     */
    private float tempScale = 1.0f;

    /**
     * Last seen pointer positions, meaningful only while the matching pointerNInitialized flag is
     * set; the next move event takes its deltas against them.
     */
    private float prevX1;
    private float prevY1;
    private float prevX2;
    private float prevY2;

    private float tempStartImageX = 0;
    private float tempStartImageY = 0;
    private float tempEndImageX = 0;
    private float tempEndImageY = 0;
    /**
     * Edges of the scaled view rectangle in view coordinates, kept so that end = start + scale *
     * view size; e.g. width 1000, scale 2 and startImageX -300 give endImageX 1700. The *Limit
     * fields are the bounds this rectangle must cover.
     */
    private float startImageX = 0;
    private float startImageY = 0;
    private float endImageX = 0;
    private float endImageY = 0;
    private float startImageXLimit = 0;
    private float startImageYLimit = 0;
    private float endImageXLimit = 0;
    private float endImageYLimit = 0;

    private boolean pointer1Initialized;
    private boolean pointer2Initialized;
    /**
     * Squared distance between the previous pointer pair, recomputed on each two-finger move.
     */
    private float initDistanceSquared;

    /**
     * Working copy of the image matrix; onTouch reloads it from the view on every event before any
     * change is applied.
     */
    private Matrix matrix = new Matrix();

    /**
     * Kept so that a running animation can be cancelled before a new one starts.
     */
    private ValueAnimator scaleAnimator;

    // Lifecycle
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // Init
        if (view instanceof ImageView)
        {
            // Setup image view
            this.imageView = (ImageView) view;
            // Reloading here picks up any matrix set on the view since the last event.
            this.matrix.set(this.imageView.getImageMatrix());

            // Validate content drawable
            Drawable drawable = this.imageView.getDrawable();
            if (drawable != null)
            {
                // Only bitmap content is handled; for any other drawable, or none, the event is
                // not consumed.
                if (drawable instanceof BitmapDrawable)
                {
                    Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();

                    // Calculate aspect ratio of content
                    this.aspectRatioContent = calculateAspectRatio(bitmap.getWidth(), bitmap.getHeight());

                    // Try to maximize image with aspect ratio
                    float initScale = 1f;
                    // Content at least as wide relative to its height as the view is fitted to the
                    // view width, otherwise to its height; e.g. a 2000x1000 bitmap in a 1000x1000
                    // view gives initScale 0.5 and content 1000x500. aspectRatioView here still
                    // holds the value stored on the previous event, as it is updated a few lines
                    // below.
                    if (this.aspectRatioContent >= 1f && this.aspectRatioContent >= this.aspectRatioView
                        || this.aspectRatioContent <= 1f && this.aspectRatioContent >= this.aspectRatioView)
                    {
                        // Maximize width
                        initScale = (float) this.imageView.getWidth() / bitmap.getWidth();

                    }
                    else if (this.aspectRatioContent <= 1f && this.aspectRatioContent <= this.aspectRatioView
                        || this.aspectRatioContent >= 1f && this.aspectRatioContent <= this.aspectRatioView)
                    {
                        // Maximize height
                        initScale = (float) this.imageView.getHeight() / bitmap.getHeight();
                    }

                    // Calculate initial content size
                    this.initContentWidth = initScale * bitmap.getWidth();
                    this.initContentHeight = initScale * bitmap.getHeight();

                    // Calculate aspect ratio of image view
                    this.aspectRatioView = (float) this.imageView.getWidth() / this.imageView.getHeight();

                    // Compute limits
                    computeLimits();

                    // Calculate touch params
                    final int firstPointerIndex = event.findPointerIndex(event.getPointerId(0));
                    // The position of pointer 0 drives single-finger panning and is the first
                    // point of a pinch.
                    final float currentX1 = event.getX(firstPointerIndex);
                    final float currentY1 = event.getY(firstPointerIndex);
                    float currentX2;
                    float currentY2;

                    int pointerCount = event.getPointerCount();
                    // When a pinch drops to one finger, both flags are cleared so the remaining
                    // finger is not diffed against a stored position that may belong to the lifted
                    // finger, which would make the image jump.
                    if (this.pointer2Initialized && pointerCount < 2)
                    {
                        this.pointer1Initialized = false;
                        this.pointer2Initialized = false;
                    }

                    // Perform actions
                    if (pointerCount == 1 && this.pointer1Initialized)
                    {
                        // One finger pans by its movement since the previous event.
                        translate(currentX1 - this.prevX1, currentY1 - this.prevY1);
                    }
                    else if (pointerCount == 2)
                    {
                        // Calculate more touch params
                        final int secondPointerIndex = event.findPointerIndex(event.getPointerId(1));
                        currentX2 = event.getX(secondPointerIndex);
                        currentY2 = event.getY(secondPointerIndex);

                        // The first event with two pointers only records their positions;
                        // scrolling and scaling start on the next one.
                        if (this.pointer1Initialized && this.pointer2Initialized)
                        {
                            // Process actions
                            float dX1 = currentX1 - this.prevX1;
                            float dY1 = currentY1 - this.prevY1;
                            float dX2 = currentX2 - this.prevX2;
                            float dY2 = currentY2 - this.prevY2;

                            // Scroll
                            float dX = 0, dY = 0;
                            // Two fingers scroll only along an axis where both move the same way,
                            // and by the smaller step; e.g. dX1 = -5 and dX2 = -3 give dX = -3,
                            // while dX1 = -5 and dX2 = 4 leave dX at 0, so a pure pinch does not
                            // pan.
                            if (dX1 < 0 && dX2 < 0)
                            {
                                dX = Math.max(dX1, dX2);
                            }
                            else if (dX1 >= 0 && dX2 >= 0)
                            {
                                dX = Math.min(dX1, dX2);
                            }

                            if (dY1 < 0 && dY2 < 0)
                            {
                                dY = Math.max(dY1, dY2);
                            }
                            else if (dY1 >= 0 && dY2 >= 0)
                            {
                                dY = Math.min(dY1, dY2);
                            }

                            translate(dX, dY);
                            this.initDistanceSquared = (float) MathUtils.getSquaredDistanceBetweenTwoPoints(this.prevX1, this.prevY1, this.prevX2, this.prevY2);

                            // Scale
                            float newDistanceSquared = (float)MathUtils.getSquaredDistanceBetweenTwoPoints(currentX1, currentY1, currentX2, currentY2);
                            // The factor is a ratio of squared distances, so fingers moving from
                            // 100 to 110 apart give 12100 / 10000 = 1.21; the pivot is the
                            // midpoint between the fingers.
                            float scale = newDistanceSquared / this.initDistanceSquared;
                            scale(scale, (currentX1 + currentX2) / 2f, (currentY1 + currentY2) / 2f);
                        }

                        // Store current position of second pointer
                        this.prevX2 = currentX2;
                        this.prevY2 = currentY2;
                        this.pointer2Initialized = true;
                    }

                    // Store current position of first pointer
                    this.prevX1 = currentX1;
                    this.prevY1 = currentY1;
                    this.pointer1Initialized = true;

                    // Process `ACTION_UP` and `ACTION_CANCEL` events
                    final int action = event.getAction();
                    // Clearing the flags makes the next gesture start without a delta from this
                    // gesture's last position.
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    {
                        this.pointer1Initialized = false;
                        this.pointer2Initialized = false;
                    }

                    return true;
                }
            }
        }

        return false;
    }

    // Public methods
    public boolean translate(float dX, float dY)
    {
        // Validate change
        if (dX == 0f && dY == 0f)
        {
            // A zero step returns false; the retry below also ends here once clamping leaves
            // nothing to move.
            return false;
        }

        // Store temp parameters
        storeTempParameters();

        // Change current parameters
        this.startImageX += dX;
        this.startImageY += dY;
        this.endImageX = this.startImageX + this.scale * this.imageView.getWidth();
        this.endImageY = this.startImageY + this.scale * this.imageView.getHeight();

        // Validate translation
        if (canTranslate())
        {
            // Success. Perform translate
            this.pX += dX;
            // pX and pY add up only accepted steps; the matrix moves by the same delta and the
            // limits are recomputed for the new position.
            this.pY += dY;
            matrix.postTranslate(dX, dY);
            this.imageView.setImageMatrix(matrix);
            this.imageView.invalidate();
            computeLimits();

            return true;
        }

        // Failure. Recalculate translation change
        if (this.startImageX > this.startImageXLimit)
        {
            // Left not allowed
            dX -= (this.startImageX - this.startImageXLimit);
        }
        else if (this.endImageX < this.endImageXLimit)
        {
            // Right not allowed
            dX += (this.endImageXLimit - this.endImageX);
        }

        // After a rejected step each axis is cut so its edge lands on its limit, e.g. startImageX
        // 0 with limit 0 and dX 10 gives startImageX 10, so dX becomes 0. The snapshot is then
        // restored and translate is retried with the reduced steps.
        if (this.startImageY > this.startImageYLimit)
        {
            // Top not allowed
            dY -= (this.startImageY - this.startImageYLimit);
        }
        else if (this.endImageY < this.endImageYLimit)
        {
            // Bottom not allowed
            dY += (this.endImageYLimit - this.endImageY);
        }

        // Restore parameters
        restoreTempParameters();

        // Recalculate translation change
        return translate(dX, dY);
    }

    /**
     * newScale is a factor relative to the current scale, and pX/pY are the pivot in view
     * coordinates; these parameters hide the fields of the same name.
     */
    public boolean scale(float newScale, float pX, float pY)
    {
        // Store temp parameters
        storeTempParameters();

        // Change current scale
        this.scale *= newScale;

        // Validate scale change
        if (this.scale != this.tempScale)
        {
            // At or above the fitted size the shadow rectangle is scaled about the pivot the same
            // way as the matrix: with start 0, pivot 500 and factor 2, startImageX becomes -500.
            if (this.scale >= 1)
            {
                // Update translate limits according to new scale
                this.startImageX = (this.startImageX - pX) * newScale + pX;
                this.startImageY = (this.startImageY - pY) * newScale + pY;
                this.endImageX = this.startImageX + this.scale * this.imageView.getWidth();
                this.endImageY = this.startImageY + this.scale * this.imageView.getHeight();

                // Perform scale
                this.matrix.postScale(newScale, newScale, pX, pY);
                this.imageView.setImageMatrix(this.matrix);
                this.imageView.invalidate();
                computeLimits();

                // Check image bounds
                float dX = 0f;
                float dY = 0f;

                // After zooming out, any overshoot past the new limits is measured and passed to
                // translate, whose own clamping decides the final step.
                if (this.startImageX > this.startImageXLimit)
                {
                    // Start X out of bounds
                    dX = this.startImageX - this.startImageXLimit;
                }
                else if (this.endImageX < this.endImageXLimit)
                {
                    // End X out of bounds
                    dX = this.endImageXLimit - this.endImageX;
                }

                // Check image Y bounds
                if (this.startImageY > this.startImageYLimit)
                {
                    // Start Y out of bounds
                    dY = this.startImageY - this.startImageYLimit;
                }
                else if (this.endImageY < this.endImageYLimit)
                {
                    // End Y out of bounds
                    dY = this.endImageYLimit - this.endImageY;
                }

                // Translate
                translate(dX, dY);

                return true;
            }
            else
            {
                // Validate min scale
                final float invNewScale = 1f / this.tempScale;
                // Below 1 the step is replaced by one that lands on exactly 1, since minScale
                // equals tempScale * (1 / tempScale). With tempScale 1.5 and factor 0.5, the
                // snapshot is restored and scale is called with 1/1.5, ending at 1. If tempScale
                // is already 1, the retry changes nothing and returns false.
                final float minScale = this.tempScale * invNewScale;
                if (minScale != this.scale)
                {
                    // Perform inverse scale
                    restoreTempParameters();
                    return scale(invNewScale, pX ,pY);
                }
            }
        }

        // Failure. Restore temp parameters.
        restoreTempParameters();

        return false;
    }

    public float getScale()
    {
        return this.scale;
    }

    /**
     * Includes the steps translate makes when scale corrects the bounds, but not the shift caused
     * by scaling about a pivot itself.
     */
    public float getPX()
    {
        return this.pX;
    }

    public float getPY()
    {
        return this.pY;
    }

    /**
     * Pans the rectangle's start back to the origin, then scales by 1 / scale about the view
     * centre; this does nothing until a first touch has set imageView.
     */
    public void reset()
    {
        if (this.imageView != null)
        {
            translate(-this.startImageX, -this.startImageY);
            scale(1f / this.scale, this.imageView.getWidth() / 2, this.imageView.getHeight() / 2);
            computeLimits();
        }
    }

    public void scaleWithAnimation(final float endScale, final float pX, final float pY)
    {
        stopScaleWithAnimation();

        // startScale is captured once, so every frame works out its target from the fixed start
        // rather than from the current scale.
        final float startScale = this.scale;
        this.scaleAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
        this.scaleAnimator.setDuration(DURATION_IMAGE_DOUBLE_TAP_SCALE);
        this.scaleAnimator.setInterpolator(new LinearInterpolator());
        this.scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int value = (int)animation.getAnimatedValue();
                float desiredValue = MathUtils.normalizeValue(value, startScale, endScale, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                // scale() takes a relative factor, so the target is divided by the current scale;
                // if a frame's step is rejected, the next frame still aims at the absolute target.
                float scale = desiredValue / ZoomImageViewTouchListener.this.scale;
                scale(scale, pX, pY);
            }
        });
        this.scaleAnimator.start();
    }

    public void stopScaleWithAnimation()
    {
        if (this.scaleAnimator != null)
        {
            this.scaleAnimator.cancel();
            this.scaleAnimator = null;
        }
    }

    // Private methods
    private float calculateAspectRatio(int width, int height)
    {
        // A zero height yields 0 instead of a division by zero.
        if (height == 0)
        {
            return 0.0f;
        }
        else
        {
            return (float) width / height;
        }
    }

    /**
     * The axis along which the content fills the view gets limits equal to the view edges. On the
     * other axis the limits equal the zoomed content's overflow once it is at least the view size,
     * and otherwise they shrink with scale. E.g. for a 1000x1000 view with content 1000x500, scale
     * 2 gives startImageYLimit -2 * 500 / 2 = -500 and endImageYLimit 1500, and scale 1 gives 0
     * and 1000.
     */
    private void computeLimits()
    {
        if (this.aspectRatioContent >= 1f && this.aspectRatioContent >= aspectRatioView
            || this.aspectRatioContent <= 1f && this.aspectRatioContent >= aspectRatioView)
        {
            // Horizontal scroll only
            this.startImageXLimit = 0;
            this.endImageXLimit = this.imageView.getWidth();

            if (this.initContentHeight * this.scale >= this.imageView.getHeight())
            {
                this.startImageYLimit = -this.scale * (this.imageView.getHeight() - this.initContentHeight) / 2f;
            }
            else
            {
                this.startImageYLimit = (this.imageView.getHeight() - this.scale * this.imageView.getHeight()) / 2f;
            }

            this.endImageYLimit = this.imageView.getHeight() - this.startImageYLimit;
        }
        else if (this.aspectRatioContent <= 1f && this.aspectRatioContent <= aspectRatioView
            || this.aspectRatioContent >= 1f && this.aspectRatioContent <= aspectRatioView)
        {
            // Vertical scroll only
            this.startImageYLimit = 0;
            this.endImageYLimit = this.imageView.getHeight();

            if (this.initContentWidth * this.scale >= this.imageView.getWidth())
            {
                this.startImageXLimit = -this.scale * (this.imageView.getWidth() - this.initContentWidth) / 2f;
            }
            else
            {
                this.startImageXLimit = (this.imageView.getWidth() - this.scale * this.imageView.getWidth()) / 2f;
            }

            this.endImageXLimit = this.imageView.getWidth() - this.startImageXLimit;
        }
    }

    private boolean canTranslate()
    {
        // Rounding to whole pixels keeps float drift from rejecting moves that land exactly on a
        // limit; the rectangle must start at or before, and end at or after, every limit.
        return Math.round(this.startImageX) <= Math.round(this.startImageXLimit)
                && Math.round(this.endImageX) >= Math.round(this.endImageXLimit)
                && Math.round(this.startImageY) <= Math.round(this.startImageYLimit)
                && Math.round(this.endImageY) >= Math.round(this.endImageYLimit);
    }

    /**
     * Tests a one-pixel shift in the sign of direction against the current limits, then restores
     * the snapshot so scale and the rectangle are left as they were.
     */
    public boolean canScrollHorizontally(int direction)
    {
        int orientation = direction < 0 ? -1 : 1;

        storeTempParameters();

        this.startImageX += orientation;
        this.endImageX += orientation;

        boolean canTranslate = canTranslate();

        restoreTempParameters();

        return canTranslate;
    }

    /**
     * There is only one snapshot, so a later store overwrites an earlier one; the translate that
     * scale calls, for example, snapshots the state after the new scale.
     */
    private void storeTempParameters()
    {
        this.tempScale = this.scale;
        this.tempStartImageX = this.startImageX;
        this.tempStartImageY = this.startImageY;
        this.tempEndImageX = this.endImageX;
        this.tempEndImageY = this.endImageY;
    }

    private void restoreTempParameters()
    {
        this.scale = this.tempScale;
        this.startImageX = this.tempStartImageX;
        this.startImageY = this.tempStartImageY;
        this.endImageX = this.tempEndImageX;
        this.endImageY = this.tempEndImageY;
    }
}
