/*
 * Image view that hands all touch handling to a ZoomImageViewTouchListener created at construction
 * and exposes that listener to callers. Horizontal scroll checks and zoom reset are forwarded to
 * it.
 */
package com.tools.bucket.lab.superapplock.custom_views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.tools.bucket.lab.superapplock.listeners.ZoomImageViewTouchListener;

public class ZoomImageView extends AppCompatImageView {
    private ZoomImageViewTouchListener touchListener;

    public ZoomImageView(Context context) {
        super(context);
        init();
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        touchListener = new ZoomImageViewTouchListener();
        setOnTouchListener(touchListener);
    }

    public ZoomImageViewTouchListener getTouchListener() {
        return touchListener;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // The direction is passed negated, so a query for -1 asks the listener about 1, and the
        // reverse.
        return touchListener.canScrollHorizontally(-direction);
    }

    public void resetZoom() {
        touchListener.reset();
    }

}
