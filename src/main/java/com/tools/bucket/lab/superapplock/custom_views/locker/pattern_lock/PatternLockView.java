/*
 * Draws a square grid of dots, lets the user drag a finger across them to build a pattern, and
 * reports the ids of the visited dots to listeners. Touch handling grows touchedPoints, adds each
 * fixed segment to a history path, and keeps a rubber-band segment to the finger; onDraw paints
 * both paths under the dots. On lift the dots shrink back, and after a short delay on the
 * handler's thread the listeners get the ids. Input stays off until that runnable runs, and stays
 * off afterwards unless resetting after each try is on. setNumberOfPoints builds the grid,
 * onSizeChanged sizes it and positionPoints lays it out.
 */
package com.tools.bucket.lab.superapplock.custom_views.locker.pattern_lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tools.bucket.lab.superapplock.custom_views.locker.Locker;
import com.tools.bucket.lab.superapplock.custom_views.locker.LockerListener;
import com.tools.bucket.lab.superapplock.utils.MathUtils;
import com.tools.bucket.lab.superapplock.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View implements Locker {

    private static final int DEFAULT_NUMBER_OF_POINTS = 9;

    /**
     * Alpha out of 255 that setColor applies to the line colour, so the lines are translucent.
     */
    private static final int CONNECT_LINE_ALPHA = 120;

    /**
     * Milliseconds between lift and notifying listeners; touch input is disabled while this is
     * pending.
     */
    private static final int DELAY_TO_POST_RESULT = 100;

    private Paint pointsPaint;

    private Paint connectLinePaint;

    /**
     * Indexed [row][column], with pointsPerSide entries on each side.
     */
    private PatternLockPoint[][] points;

    /**
     * Visited points in visit order; the contains() check keeps a point from being added twice in
     * one attempt.
     */
    private List<PatternLockPoint> touchedPoints = new ArrayList<>();

    private int numberOfPoints;

    private int pointsPerSide;

    /**
     * Smaller of width and height minus one selected-dot diameter, so edge dots drawn at selected
     * size still fit inside the view.
     */
    private int referenceSize;

    /**
     * These sizes start in dp and are converted in place to pixels by init.
     */
    private int pointTouchThreshold = 30;

    private int connectLineRadius = 3;

    private int radiusPointUnselected = 8;

    private int radiusPointSelected = 13;

    private boolean isResettingAfterTry = true;

    /**
     * Last point joined and origin of the rubber-band segment; null while no point has been hit in
     * the current gesture.
     */
    private PatternLockPoint currentTouchedPoint;

    /**
     * Segment currently shown: either the rubber band to the finger or the segment just fixed.
     */
    private Path connectLinePath = new Path();

    /**
     * Scratch rectangle that updateConnectLinePath rebuilds and then transforms into
     * connectLinePath.
     */
    private Path connectLineTempPath = new Path();

    /**
     * Accumulates every fixed segment between visited points for the current attempt.
     */
    private Path connectedLinesHistoryPath = new Path();

    private Matrix connectLineMatrix = new Matrix();

    /**
     * Set false by a lift that visited points, until the delayed result runnable turns it back on.
     */
    private boolean inputEnabled = true;

    private List<LockerListener> listeners;

    private Handler handler;

    public PatternLockView(Context context) {
        super(context);
        init();
    }

    public PatternLockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PatternLockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A no-argument Handler posts to the looper of the constructing thread, and the result
        // runnable runs there.
        handler = new Handler();

        listeners = new ArrayList<>();

        connectLineRadius = ViewUtils.dpToPx(getContext(), connectLineRadius);
        radiusPointUnselected = ViewUtils.dpToPx(getContext(), radiusPointUnselected);
        radiusPointSelected = ViewUtils.dpToPx(getContext(), radiusPointSelected);
        pointTouchThreshold = ViewUtils.dpToPx(getContext(), pointTouchThreshold);

        pointsPaint = new Paint();
        pointsPaint.setStyle(Paint.Style.FILL);
        pointsPaint.setColor(Color.RED);

        connectLinePaint = new Paint();
        connectLinePaint.setStyle(Paint.Style.FILL);
        connectLinePaint.setColor(Color.RED);

        setNumberOfPoints(DEFAULT_NUMBER_OF_POINTS);
    }

    public void setNumberOfPoints(int numberOfPoints) {
        try {
            // The grid side is the floored square root: 9 gives 3x3, and 10 also gives 3x3 while
            // getNumberOfPoints still returns 10.
            this.pointsPerSide = (int)Math.sqrt(numberOfPoints);
            this.numberOfPoints = numberOfPoints;

            // Resets the shared static counter on PatternLockPoint before the new points are
            // constructed.
            PatternLockPoint.currentId = 0;

            points = new PatternLockPoint[pointsPerSide][pointsPerSide];
            for (int i = 0; i < pointsPerSide; i++) {
                for (int j = 0; j < pointsPerSide; j++) {
                    PatternLockPoint point = new PatternLockPoint();
                    point.setRadius(radiusPointUnselected);
                    points[i][j] = point;
                }
            }
            // Before the first layout, width, height and referenceSize are zero; onSizeChanged
            // repositions the points later.
            positionPoints();

            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setColor(int color) {
        pointsPaint.setColor(color);

        connectLinePaint.setColor(ColorUtils.setAlphaComponent(color, CONNECT_LINE_ALPHA));

        invalidate();
    }

    public boolean isResettingAfterTry() {
        return isResettingAfterTry;
    }

    @Override
    public void setResettingAfterTry(boolean resettingAfterTry) {
        isResettingAfterTry = resettingAfterTry;
    }

    public int getNumberOfPoints() {
        return numberOfPoints;
    }

    @Override
    public void addListener(LockerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(LockerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void removeAllListeners() {
        listeners.clear();
    }

    @Override
    public void notifyOnLockerInputEndedListeners() {
        // The same id list goes to every listener, in registration order.
        List<Integer> touchedPointsIds = getTouchedPointsIds();

        for (LockerListener listener : listeners) {
            listener.onLockerInputEnded(touchedPointsIds);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: a 600x800 view with a 26 px selected radius gives referenceSize 600 - 52 = 548.
        if (w < h) {
            referenceSize = w;
        } else {
            referenceSize = h;
        }
        referenceSize -= radiusPointSelected * 2;

        positionPoints();

        invalidate();
    }

    private void positionPoints() {
        int startX, startY;
        int referenceSizeWithoutPadding;
        // Padding is subtracted along the axis that sets the reference size.
        if (getWidth() <= getHeight()) {
            referenceSizeWithoutPadding = referenceSize - getPaddingLeft() - getPaddingRight();
        } else {
            referenceSizeWithoutPadding = referenceSize - getPaddingTop() - getPaddingBottom();
        }

        // With 3 dots per side and no padding, delta = 548 / 2 = 274 px between neighbouring dots.
        float delta = referenceSizeWithoutPadding / ((float)(pointsPerSide - 1));

        if (getHeight() <= getWidth()) {
            startY = (int)(getHeight() / 2f - referenceSize / 2f + getPaddingTop());
        } else {
            startY = (int)(getHeight() / 2f - referenceSizeWithoutPadding / 2f);
        }
        // Continuing the example: startX = 300 - 274 = 26, so columns fall at 26, 300, 574; startY
        // = 400 - 274 = 126, so rows fall at 126, 400, 674.
        for (int i = 0; i < pointsPerSide; i++) {
            // startX is recomputed for each row because the inner loop advances it.
            if (getWidth() <= getHeight()) {
                startX = (int)(getWidth() / 2f - referenceSize / 2f + getPaddingLeft());
            } else {
                startX = (int)(getWidth() / 2f - referenceSizeWithoutPadding / 2f);
            }
            for (int j = 0; j < pointsPerSide; j++) {
                PatternLockPoint point = points[i][j];
                point.setX(startX);
                point.setY(startY);
                // The compound assignment truncates the int position to whole pixels at each step.
                startX += delta;
            }
            startY += delta;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paths are drawn first so the dots are painted over the line ends.
        canvas.drawPath(connectedLinesHistoryPath, connectLinePaint);
        canvas.drawPath(connectLinePath, connectLinePaint);

        for (int i = 0; i < pointsPerSide; i++) {
            for (int j = 0; j < pointsPerSide; j++) {
                PatternLockPoint point = points[i][j];
                canvas.drawCircle(point.getX(), point.getY(), point.getRadius(), pointsPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (inputEnabled) {
            // A press away from every dot leaves currentTouchedPoint null, and later MOVE events
            // then draw nothing for this gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                currentTouchedPoint = getTouchedPoint(event.getX(), event.getY());

                if (currentTouchedPoint != null) {
                    currentTouchedPoint.setRadius(radiusPointSelected);
                    touchedPoints.add(currentTouchedPoint);
                }

                // Returning true on the press is what lets the view receive the following MOVE and
                // UP events.
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                PatternLockPoint newPoint;

                if (currentTouchedPoint != null) {

                    newPoint = getTouchedPoint(event.getX(), event.getY());

                    // Reaching a new dot fixes the segment from the previous dot into the history
                    // path and makes the new dot the origin; a revisited dot or empty space only
                    // redraws the rubber band to the finger.
                    if (newPoint != null && !touchedPoints.contains(newPoint)) {
                        newPoint.setRadius(radiusPointSelected);
                        touchedPoints.add(newPoint);

                        updateConnectLinePath(
                                (int)currentTouchedPoint.getX(),
                                (int)currentTouchedPoint.getY(),
                                (int)newPoint.getX(),
                                (int)newPoint.getY());
                        connectedLinesHistoryPath.addPath(connectLinePath);

                        currentTouchedPoint = newPoint;
                    } else {
                        updateConnectLinePath(
                                (int)currentTouchedPoint.getX(),
                                (int)currentTouchedPoint.getY(),
                                (int)event.getX(),
                                (int)event.getY());
                    }

                    invalidate();
                }

                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                // Dots shrink back at once, before listeners hear the result.
                for (int i = 0; i < pointsPerSide; i++) {
                    for (int j = 0; j < pointsPerSide; j++) {
                        PatternLockPoint point = points[i][j];
                        point.setRadius(radiusPointUnselected);
                    }
                }

                // A gesture that hit no dot posts nothing and leaves input enabled.
                if (touchedPoints.size() > 0) {
                    inputEnabled = false;

                    Runnable postResultRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Listeners run before touchedPoints is cleared, so they get this
                            // attempt's ids.
                            notifyOnLockerInputEndedListeners();

                            // Without resetting, input stays disabled and the pattern lines stay
                            // drawn.
                            if (isResettingAfterTry) {
                                touchedPoints.clear();
                                connectedLinesHistoryPath.reset();
                                inputEnabled = true;
                            }

                            // The rubber band is removed and the origin cleared whether or not the
                            // attempt resets.
                            connectLinePath.reset();
                            currentTouchedPoint = null;

                            invalidate();
                        }
                    };
                    handler.postDelayed(postResultRunnable, DELAY_TO_POST_RESULT);
                }

                return true;
            }
        }
        // Disabled input and other actions, such as cancel, fall through to View's default
        // handling.
        return super.onTouchEvent(event);
    }

    /**
     * Builds a bar 2*connectLineRadius wide and distance long that runs from the origin down the y
     * axis. It then shifts the bar so it is centred horizontally on (x, y) with its top edge
     * there, and rotates it about (x, y) by 90 + angle degrees, since Matrix.postRotate takes
     * degrees. The result replaces connectLinePath.
     */
    private void updateConnectLinePath(int x0, int y0, int x, int y) {
        float angle = (float)MathUtils.getAngleBetweenTwoPoints(x0, y0, x, y);
        float distance = (float)MathUtils.getDistanceBetweenTwoPoints(x0, y0, x, y);

        connectLineTempPath.reset();
        connectLineTempPath.moveTo(0, 0);
        connectLineTempPath.lineTo(connectLineRadius * 2, 0);
        connectLineTempPath.lineTo(connectLineRadius * 2, distance);
        connectLineTempPath.lineTo(0, distance);
        connectLineTempPath.moveTo(0, 0);

        connectLineMatrix.reset();
        connectLineMatrix.postTranslate(x - connectLineRadius, y);
        connectLineMatrix.postRotate(90 + angle, x, y);

        connectLinePath.reset();
        connectLinePath.addPath(connectLineTempPath, connectLineMatrix);
    }

    /**
     * Scans rows top to bottom and returns the first dot whose centre lies within
     * pointTouchThreshold of (x, y) on both axes, which makes a square hit box rather than a
     * circle; returns null if there is none.
     */
    private PatternLockPoint getTouchedPoint(float x, float y) {
        for (int i = 0; i < pointsPerSide; i++) {
            for (int j = 0; j < pointsPerSide; j++) {
                PatternLockPoint point = points[i][j];
                if (point.getX() >= x - pointTouchThreshold && point.getX() <= x + pointTouchThreshold &&
                        point.getY() >= y - pointTouchThreshold && point.getY() <= y + pointTouchThreshold) {
                    return point;
                }
            }
        }

        return null;
    }

    /**
     * Builds a new list in visit order, so listeners do not receive touchedPoints itself.
     */
    private List<Integer> getTouchedPointsIds() {
        List<Integer> ids = new ArrayList<>();

        for (PatternLockPoint point : touchedPoints) {
            ids.add(point.getId());
        }

        return ids;
    }
}
