/*
 * Fills four triangles with one paint. Two hang from the top edge and two rise from the bottom
 * edge, and each has one side on the vertical centre line. sizePercentage sets how far the
 * centre-line tip reaches, as a fraction of the view height. The paths are rebuilt on every layout
 * change and whenever sizePercentage changes, and onDraw only fills the cached paths.
 */
package com.tools.bucket.lab.superapplock.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class FourTrianglesView extends View {
    /**
     * At 1.0 the top tips reach the bottom edge and the bottom tips reach the top edge, so each
     * left or right pair overlaps over the full height; at 0 the triangles collapse to lines.
     */
    private float sizePercentage = 1.0f;
    private int color = Color.BLACK;

    private Paint paint;

    private Path topLeftPath;
    private Path topRightPath;
    private Path bottomLeftPath;
    private Path bottomRightPath;

    public FourTrianglesView(Context context) {
        super(context);
        init();
    }

    public FourTrianglesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FourTrianglesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        topLeftPath = new Path();
        topRightPath = new Path();
        bottomLeftPath = new Path();
        bottomRightPath = new Path();

        // The size is known only after layout, so rebuilding here keeps the paths matched to the
        // current bounds.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                refreshTriangles();
            }
        });
    }

    private void refreshTriangles() {
        // Before the first layout the width and height are 0, so the paths are degenerate and
        // nothing is visible.
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        float midWidth = viewWidth / 2.0f;

        topLeftPath.reset();
        topLeftPath.moveTo(0, 0);
        topLeftPath.lineTo(midWidth, 0);
        // Example: a 200x100 view with sizePercentage 0.5 gives the top-left triangle corners at
        // (0,0), (100,0) and (100,50).
        topLeftPath.lineTo(midWidth, sizePercentage * viewHeight);
        topLeftPath.lineTo(0, 0);

        topRightPath.reset();
        topRightPath.moveTo(viewWidth, 0);
        topRightPath.lineTo(midWidth, 0);
        topRightPath.lineTo(midWidth, sizePercentage * viewHeight);
        topRightPath.lineTo(viewWidth, 0);

        bottomLeftPath.reset();
        bottomLeftPath.moveTo(0, viewHeight);
        bottomLeftPath.lineTo(midWidth, viewHeight);
        // Mirrors the top tip: in the same example the bottom-left tip also lands at (100,50),
        // where it meets the top one.
        bottomLeftPath.lineTo(midWidth, viewHeight - sizePercentage * viewHeight);
        bottomLeftPath.lineTo(0, viewHeight);

        bottomRightPath.reset();
        bottomRightPath.moveTo(viewWidth, viewHeight);
        bottomRightPath.lineTo(midWidth, viewHeight);
        bottomRightPath.lineTo(midWidth, viewHeight - sizePercentage * viewHeight);
        bottomRightPath.lineTo(viewWidth, viewHeight);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(topLeftPath, paint);
        canvas.drawPath(topRightPath, paint);
        canvas.drawPath(bottomLeftPath, paint);
        canvas.drawPath(bottomRightPath, paint);
    }

    public float getSizePercentage() {
        return sizePercentage;
    }

    public void setSizePercentage(float sizePercentage) {
        this.sizePercentage = sizePercentage;
        refreshTriangles();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        // Only the paint changes and the cached paths still fit, so a redraw is enough.
        this.paint.setColor(color);
        invalidate();
    }
}
