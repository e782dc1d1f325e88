/*
 * Checks that PictureFitHelper loads a picture file into an ImageView asynchronously and places it
 * with an image matrix. The tests use a 200x100 PNG written in setUp and 100x100 views. Each
 * finished job reports its matrix through a callback that appends to results, so the tests wait on
 * the list's size and then read where the bitmap lands through shownBounds(). Native graphics mode
 * makes the bitmap really encode and decode its pixels.
 */
package com.tools.bucket.lab.superapplock.utils;

import static com.tools.bucket.lab.RxAwait.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureFitHelperTest {

    private String path;
    /**
     * Holds one matrix per finished fit, so its size tells how many jobs have reported.
     */
    private final List<Matrix> results = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // A 200x100 picture, shown in 100x100 views.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        path = file.getPath();
    }

    private ImageView laidOutView() {
        ImageView imageView = new ImageView(RuntimeEnvironment.getApplication());
        // Laying out the view without a parent is enough to give it its 100x100 size.
        imageView.layout(0, 0, 100, 100);
        return imageView;
    }

    /** Where the shown picture lands in the view: left, top, right, bottom. */
    private static float[] shownBounds(ImageView imageView) {
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Mapping the bitmap's own rectangle through the image matrix gives the edges of the
        // picture as shown.
        imageView.getImageMatrix().mapRect(bounds);
        return new float[]{bounds.left, bounds.top, bounds.right, bounds.bottom};
    }

    @Test
    public void fitShowsTheWholePictureAndFillCoversTheView() {
        ImageView fitView = laidOutView();
        ImageView fillView = laidOutView();

        PictureFitHelper.fitPictureInImageView(path, fitView, PictureFitHelper.FitType.FIT_XY, 0, (bitmap, matrix) -> results.add(matrix));
        PictureFitHelper.fitPictureInImageView(path, fillView, PictureFitHelper.FitType.FILL, 400, (bitmap, matrix) -> results.add(matrix));
        until(() -> results.size() == 2);

        assertEquals(ImageView.ScaleType.MATRIX, fitView.getScaleType());
        // With FIT_XY the scale 100 / 200 = 0.5 fits the width, so the picture becomes 100x50,
        // centred vertically from 25 to 75.
        assertArrayEquals(new float[]{0f, 25f, 100f, 75f}, shownBounds(fitView), 0.01f);
        // With FILL the scale 100 / 100 = 1 fills the height, so the 200-wide picture is centred
        // from -50 to 150.
        assertArrayEquals(new float[]{-50f, 0f, 150f, 100f}, shownBounds(fillView), 0.01f);
    }

    @Test
    public void aViewWithoutSizeWaitsForLayoutAndAStoppedJobShowsNothing() throws InterruptedException {
        ImageView waiting = new ImageView(RuntimeEnvironment.getApplication());
        ImageView stopped = laidOutView();

        // This view has no size yet, so its job is expected not to report until the view is laid
        // out.
        PictureFitHelper.fitPictureInImageView(path, waiting, PictureFitHelper.FitType.FIT_XY, 0, (bitmap, matrix) -> results.add(matrix));
        PictureFitHelper.fitPictureInImageView(path, stopped, PictureFitHelper.FitType.FIT_XY, 0, (bitmap, matrix) -> results.add(matrix));
        // This job is stopped right after it starts, so it is expected never to report or set a
        // drawable.
        PictureFitHelper.stopFitPictureInImageView(stopped);
        // The sleep gives both jobs time to report before the check that neither did.
        Thread.sleep(200);
        until(() -> true);
        assertTrue(results.isEmpty());

        // Laying out the waiting view lets its job finish, which gives exactly one result.
        waiting.layout(0, 0, 100, 100);
        until(() -> results.size() == 1);
        assertEquals(null, stopped.getDrawable());
    }
}
