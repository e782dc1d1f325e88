/*
 * Draws a horizontal progress track with a round thumb for a VideoView and lets touches seek the
 * video. setVideoView starts a background thread that, every 100 ms, stores position divided by
 * duration in progress and posts progressRunnable to the main thread. That runnable moves the
 * thumb and reports to the listener. Touches inside the track map x to a progress from 0 to 1,
 * seek the video to that share of its length and redraw. The thread runs until a later
 * setVideoView call or the video view's detach clears its execute flag.
 */
package com.tools.bucket.lab.superapplock.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.tools.bucket.lab.superapplock.utils.MathUtils;
import com.tools.bucket.lab.superapplock.utils.ViewUtils;

public class VideoNavigationView extends View {
    /**
     * Bound to the main looper, so posts from the polling thread run progressRunnable on the UI
     * thread, where drawing and the listener are called.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private VideoView videoView;
    private boolean touchEnabled = true;
    private VideoProgressThread progressThread;
    private float progress = 0.99f;
    private float unwatchedLineTop;
    private float unwatchedLineBottom;
    private float watchedLineTop;
    private float watchedLineBottom;
    private float unwatchedLineHeight;
    private float watchedLineHeight;
    private float lineStartX;
    private float lineEndX;
    private float circleRadius;
    private float circleCenterY;
    private float progressX;

    public static final int MAX_PROGRESS = 1;
    public static final int MIN_PROGRESS = 0;

    private Paint unwatchedPaint;
    private Paint watchedPaint;

    private Context context;
    private Runnable progressRunnable;
    private VideoProgressListener listener;

    public VideoNavigationView(Context context) {
        super(context);
        init();
    }

    public VideoNavigationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoNavigationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.context = getContext();

        unwatchedLineHeight = ViewUtils.dpToPx(context, 2);
        watchedLineHeight = ViewUtils.dpToPx(context, 4);
        circleRadius = ViewUtils.dpToPx(context, 7);

        unwatchedPaint = new Paint();
        unwatchedPaint.setStyle(Paint.Style.FILL);
        unwatchedPaint.setColor(Color.WHITE);
        unwatchedPaint.setAntiAlias(true);
        // Alpha 170 of 255 leaves the unwatched track partly see-through, while the watched track
        // stays opaque.
        unwatchedPaint.setAlpha(170);

        watchedPaint = new Paint();
        watchedPaint.setStyle(Paint.Style.FILL);
        watchedPaint.setColor(Color.WHITE);
        watchedPaint.setAntiAlias(true);

        progressRunnable = new Runnable() {
            @Override
            public void run() {
                setProgress(progress);
                if (listener != null)
                    listener.onVideoProgressChanged(progress, videoView.getCurrentPosition());
            }
        };
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Both tracks are centered vertically, with the 4 dp watched track twice as thick as the 2
        // dp unwatched one. The track ends are inset by the thumb radius so the circle is not cut
        // off at 0 or 1.
        float center = h / 2f;
        unwatchedLineTop = center - unwatchedLineHeight / 2f;
        watchedLineTop = center - watchedLineHeight / 2f;
        unwatchedLineBottom = unwatchedLineTop + unwatchedLineHeight;
        watchedLineBottom = watchedLineTop + watchedLineHeight;

        circleCenterY = center;

        lineStartX = circleRadius;
        lineEndX = w - circleRadius;

        computeProgressX();

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();

        // Touches outside the track, or while touch is disabled, return false so the event can go
        // elsewhere.
        if (!touchEnabled || x < lineStartX || x > lineEndX)
            return false;

        progress = MathUtils.normalizeValue(x, MIN_PROGRESS, MAX_PROGRESS, lineStartX, lineEndX);
        int time = ((int) (progress * videoView.getDuration()));
        // A computed time of 0 is raised to 1 ms, so seekTo is never given 0.
        if (time == 0)
            time = 1;
        videoView.seekTo(time);
        setProgress(progress);

        return true;
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
        // Clearing the old thread's flag makes its loop stop after at most one more pass, before
        // the new thread takes over polling.
        if (progressThread != null)
            progressThread.execute = false;
        progressThread = new VideoProgressThread();
        progressThread.start();
        final VideoProgressThread videoViewProgressThread = progressThread;
        videoView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching the video view ends the polling loop started for it.
                videoViewProgressThread.execute = false;
            }
        });
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        computeProgressX();
        invalidate();
    }

    private void computeProgressX() {
        // Width minus two radii equals lineEndX minus lineStartX. For width 200 and radius 14 the
        // track spans 172 px, and progress 0.5 puts the thumb at 14 + 86 = 100.
        progressX = lineStartX + (progress * (getWidth() - circleRadius * 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(lineStartX, unwatchedLineTop, lineEndX, unwatchedLineBottom, unwatchedPaint);
        canvas.drawRect(lineStartX, watchedLineTop, progressX, watchedLineBottom, watchedPaint);

        canvas.drawCircle(progressX, circleCenterY, circleRadius, watchedPaint);
    }

    public VideoProgressListener getListener() {
        return listener;
    }

    public void setListener(VideoProgressListener listener) {
        this.listener = listener;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return true;
    }

    public interface VideoProgressListener {
        void onVideoProgressChanged(float progress, int videoTime);
    }

    private class VideoProgressThread extends Thread {
        /**
         * Volatile, so a change made on the UI thread is seen by the polling loop at its next
         * check.
         */
        private volatile boolean execute = true;

        @Override
        public void run() {
            super.run();
            while (execute) {
                try {
                    progress = ((float) videoView.getCurrentPosition()) / (float) videoView.getDuration();
                    handler.post(progressRunnable);
                    sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
