package com.tools.bucket.lab.superapplock.utils;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a picture file into an ImageView. The file is decoded on a background thread, subsampled
 * to about the view's size, and shown through an image matrix (ScaleType.MATRIX) in a
 * BitmapDrawable, which is what ZoomImageViewTouchListener works with.
 * <p>
 * Both public methods must be called on the main thread. Each view has at most one pending job;
 * a new request for the same view replaces the old one.
 */
public class PictureFitHelper {

    /**
     * FILL covers the whole view and crops the overflow, centred. FIT_XY shows the whole picture
     * as large as fits, centred, keeping its aspect ratio.
     */
    public enum FitType {
        FILL,
        FIT_XY
    }

    public interface OnPictureFitFinishedListener {
        /**
         * Called on the main thread once the picture is shown. Both values are null when the
         * file could not be decoded, in which case the view is left as it was.
         */
        void onPictureFitFinished(Bitmap bitmap, Matrix matrix);
    }

    private static final int ALPHA_MIN = 0;
    private static final int ALPHA_MAX = 255;

    /**
     * Decodes one picture at a time, apart from the app's main task pool.
     */
    private static WorkerThread decoderThread = new WorkerThread();

    /**
     * Pending jobs by view. Only touched on the main thread.
     */
    private static Map<ImageView, FitJob> jobs = new HashMap<>();

    static {
        decoderThread.start();
    }

    /**
     * Decodes path and shows it in imageView with the given fit. When the view has no size yet,
     * decoding waits for its first layout. The new picture fades in over fadeInDuration ms; 0
     * shows it at once. The listener is called on the main thread when done.
     */
    public static void fitPictureInImageView(String path, ImageView imageView, FitType fitType,
                                             int fadeInDuration, OnPictureFitFinishedListener listener) {
        stopFitPictureInImageView(imageView);

        FitJob job = new FitJob(path, imageView, fitType, fadeInDuration, listener);
        jobs.put(imageView, job);
        job.start();
    }

    /**
     * Cancels the pending job of this view, if any: its picture is not shown and its listener is
     * not called. A picture already shown stays.
     */
    public static void stopFitPictureInImageView(ImageView imageView) {
        FitJob job = jobs.remove(imageView);
        if (job != null) {
            job.cancel();
        }
    }

    private static class FitJob implements WorkerThread.Task {
        private final String path;
        private final ImageView imageView;
        private final FitType fitType;
        private final int fadeInDuration;
        private final OnPictureFitFinishedListener listener;
        private View.OnLayoutChangeListener layoutChangeListener;
        /**
         * The view's content size, read on the main thread before decoding starts.
         */
        private int viewWidth;
        private int viewHeight;
        private Bitmap bitmap;
        private Matrix matrix;

        FitJob(String path, ImageView imageView, FitType fitType, int fadeInDuration,
               OnPictureFitFinishedListener listener) {
            this.path = path;
            this.imageView = imageView;
            this.fitType = fitType;
            this.fadeInDuration = fadeInDuration;
            this.listener = listener;
        }

        void start() {
            if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
                queue();
            } else {
                layoutChangeListener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (right - left > 0 && bottom - top > 0) {
                            imageView.removeOnLayoutChangeListener(this);
                            layoutChangeListener = null;
                            queue();
                        }
                    }
                };
                imageView.addOnLayoutChangeListener(layoutChangeListener);
            }
        }

        private void queue() {
            // Padding is outside the area the image matrix maps into.
            viewWidth = Math.max(imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight(), 1);
            viewHeight = Math.max(imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom(), 1);
            decoderThread.addTask(this);
        }

        void cancel() {
            if (layoutChangeListener != null) {
                imageView.removeOnLayoutChangeListener(layoutChangeListener);
                layoutChangeListener = null;
            }
            decoderThread.removeTask(this);
        }

        @Override
        public void execute() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return;
            }

            // The picture is shown at this scale of its full size, so decoding can skip pixels
            // down to it. For example, a 4000x3000 picture filling a 500x500 view is shown at
            // 1/6, and a sample size of 4 decodes it at 1000x750.
            float shownScale = getScale(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (shownScale * options.inSampleSize * 2 <= 1f) {
                options.inSampleSize *= 2;
            }

            Bitmap decodedBitmap;
            try {
                decodedBitmap = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                decodedBitmap = null;
            }
            if (decodedBitmap == null) {
                return;
            }

            float scale = getScale(decodedBitmap.getWidth(), decodedBitmap.getHeight());
            Matrix fitMatrix = new Matrix();
            fitMatrix.setScale(scale, scale);
            // Centres the scaled picture. With FILL the overflow is cut equally on both sides.
            fitMatrix.postTranslate((viewWidth - decodedBitmap.getWidth() * scale) / 2f,
                    (viewHeight - decodedBitmap.getHeight() * scale) / 2f);

            bitmap = decodedBitmap;
            matrix = fitMatrix;
        }

        /**
         * The larger of the two axis ratios covers the view (FILL); the smaller one fits inside
         * it (FIT_XY).
         */
        private float getScale(int width, int height) {
            float scaleX = (float) viewWidth / width;
            float scaleY = (float) viewHeight / height;
            if (fitType == FitType.FILL) {
                return Math.max(scaleX, scaleY);
            } else {
                return Math.min(scaleX, scaleY);
            }
        }

        @Override
        public void onFinished() {
            if (jobs.get(imageView) == this) {
                jobs.remove(imageView);
            }

            if (bitmap != null) {
                final BitmapDrawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                imageView.setImageDrawable(drawable);
                imageView.setImageMatrix(matrix);

                if (fadeInDuration > 0) {
                    // The drawable fades, not the view, so the view's own alpha stays free for
                    // its owner.
                    drawable.setAlpha(ALPHA_MIN);
                    ValueAnimator alphaAnimator = ValueAnimator.ofInt(ALPHA_MIN, ALPHA_MAX);
                    alphaAnimator.setDuration(fadeInDuration);
                    alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            drawable.setAlpha((int) animation.getAnimatedValue());
                        }
                    });
                    alphaAnimator.start();
                }
            }

            if (listener != null) {
                listener.onPictureFitFinished(bitmap, matrix);
            }
        }
    }
}
