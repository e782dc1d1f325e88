/*
 * Clips everything the layout draws, background and children included, to a rounded rectangle of
 * the view's size. The clip path is rebuilt whenever the size or radius changes and is applied in
 * draw before normal drawing runs.
 */
package com.tools.bucket.lab.superapplock.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

import com.tools.bucket.lab.superapplock.R;

public class RoundedCornersConstraintLayout extends ConstraintLayout {

    private float radius;
    private RectF rect = new RectF();
    private Path path = new Path();

    public RoundedCornersConstraintLayout(Context context) {
        super(context);
        init(null);
    }

    public RoundedCornersConstraintLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundedCornersConstraintLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Path clipping is not hardware accelerated before API 18, so older devices draw this view
        // in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Without this, a ViewGroup with no background may skip draw and go straight to
        // dispatchDraw, which would bypass the clip.
        setWillNotDraw(false);

        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.RoundedCornersConstraintLayout, 0, 0);
            try {
                // Without the attribute the radius is 0 and the corners stay square.
                radius = a.getDimension(R.styleable.RoundedCornersConstraintLayout_radius, 0);
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateView();
    }

    /**
     * Every corner gets the same radius. The array holds an x and a y radius for each of the four
     * corners, eight values in all.
     */
    private void updateView() {
        path.reset();
        float[] radii = new float[8];
        for (int i = 0; i < radii.length; i++) {
            radii[i] = radius;
        }
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radii, Path.Direction.CW);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping in draw rather than onDraw also covers the background and the children, since
        // draw paints all of them.
        canvas.clipPath(path);
        super.draw(canvas);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        updateView();
    }
}
