/*
 * Shows a placeholder drawable fitted and centred in the view, with a translucent white band that
 * sweeps across it as a loading shimmer. onSizeChanged works out the drawable's bounds and
 * allocates an offscreen bitmap the size of the view. The animator moves the band's path across
 * those bounds. onDraw composites the band onto the drawable offscreen, so the band shows only
 * over the drawable's own pixels. startAnimateLoading repeats the sweep, with a pause between
 * passes, until stopAnimateLoading cancels it.
 */
package com.tools.bucket.lab.superapplock.custom_views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.utils.MathUtils;

public class ImageLoadingView extends View {

    private final int MIN_ANIMATED_VALUE = 0;
    /**
     * The animator runs over this integer range, and the update listener rescales each value to a
     * pixel offset.
     */
    private final int MAX_ANIMATED_VALUE = 1000;
    private final long DURATION = 400;
    /**
     * The pause before each repeated sweep; it applies only from the second pass on, because the
     * delay is set just before a restart.
     */
    private final long START_DELAY  = 300;

    private Context context;
    private Drawable drawable;
    private Bitmap tempBitmap;
    private Canvas tempCanvas;
    private Paint maskPaint;
    private Path path;

    private int drawableWidth;
    private int drawableHeight;
    private int drawableX;
    private int drawableY;
    private int shineWidth;

    private ValueAnimator valueAnimator;

    public ImageLoadingView(Context context) {
        super(context);
        init();
    }

    public ImageLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Ensures onDraw is called for this custom View.
        setWillNotDraw(false);

        context = getContext();
        path = new Path();
        drawable = ContextCompat.getDrawable(context, R.drawable.ic_image_placeholder);

        tempCanvas = new Canvas();

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.WHITE);
        // SRC_ATOP keeps the band only where the offscreen bitmap already has drawable pixels, so
        // transparent parts of the placeholder stay clear; alpha 150 makes the band partly
        // see-through.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        maskPaint.setAlpha(150);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With a zero or negative size there is nothing to fit and no bitmap can be created, so
        // the previous bounds are kept.
        if (w <= 0 || h <= 0)
            return;

        float drawableRatio = ((float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight());
        float ratioOfScales = 1;

        // Width-first fit: the drawable is scaled to the full view width, and both sides shrink if
        // it then ends up taller than the view. Example: a 100x50 drawable in a 300x100 view
        // scales to 300x150, ratioOfScales becomes 100/150, and the result is 200x100 placed at x
        // 50 and y 0.
        if (drawableRatio >= 0)  {
            drawableWidth = w;
            float s = (float) drawableWidth / drawable.getIntrinsicWidth();
            drawableHeight = (int) (drawable.getIntrinsicHeight() * s);

            if (drawableHeight > h)
                ratioOfScales = (float) h / (float) drawableHeight;
        } else {
            drawableHeight = h;
            float s = (float) drawableHeight / (float) drawable.getIntrinsicHeight();
            drawableWidth = (int) (s * drawable.getIntrinsicWidth());

            if (drawableWidth > w)
                ratioOfScales = (float) w / (float) drawableWidth;
        }

        //Scale new drawable width and height to center image if needed
        drawableWidth = (int) (drawableWidth * ratioOfScales);
        drawableHeight = (int) (drawableHeight * ratioOfScales);

        drawableX = (w - drawableWidth) / 2;
        drawableY = (h - drawableHeight) / 2;

        drawable.setBounds(drawableX, drawableY, drawableX + drawableWidth, drawableY + drawableHeight);

        // The band is as wide as the fitted drawable, so each sweep starts fully to the left of it
        // and ends fully to the right.
        shineWidth = drawableWidth;

        // Recreated on every size change so the offscreen canvas always matches the view's size.
        tempBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        tempBitmap.setHasAlpha(true);

        tempCanvas.setBitmap(tempBitmap);

        invalidate();
    }

    public void startAnimateLoading() {
        // Cancels any running loop first, so two animators never drive the same path.
        stopAnimateLoading(); //To stop if previous animator is running

        valueAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
        valueAnimator.setDuration(DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();

                // Maps 0..1000 onto -shineWidth..drawableWidth. For a 200 px drawable, the band's
                // left edge moves from -200 to 200 relative to drawableX.
                int offset = (int) MathUtils.normalizeValue(animatedValue, -shineWidth, drawableWidth, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);

                path.reset();
                path.moveTo(drawableX + offset, drawableY);
                path.lineTo(drawableX + offset + shineWidth, drawableY);
                path.lineTo(drawableX + offset + shineWidth, drawableY + drawableHeight);
                path.lineTo(drawableX + offset, drawableY + drawableHeight);
                path.lineTo(drawableX + offset, drawableY);

                invalidate();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            // Each animator gets its own flag. Cancelling also triggers the end callback, and this
            // flag keeps that end callback from restarting the loop.
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(!canceled) {
                    // Restarting from the end callback repeats the sweep indefinitely, with
                    // START_DELAY between passes.
                    valueAnimator.setStartDelay(START_DELAY);
                    valueAnimator.start();
                }
            }
        });
        valueAnimator.start();
    }

    public void stopAnimateLoading() {
        if (valueAnimator != null)
            valueAnimator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cleared every frame so the band's previous position does not linger.
        tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawable.draw(tempCanvas);
        tempCanvas.drawPath(path, maskPaint);
        // The plain drawable is drawn first, then the offscreen copy carrying the band is layered
        // on top of it.
        drawable.draw(canvas);
        canvas.drawBitmap(tempBitmap,0,0,null);

        super.onDraw(canvas);
    }
}
