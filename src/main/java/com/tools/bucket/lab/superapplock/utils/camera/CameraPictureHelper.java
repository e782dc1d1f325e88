package com.tools.bucket.lab.superapplock.utils.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

public class CameraPictureHelper {

    /**
     * Fix bitmap picture taken from camera
     */
    public static Bitmap adjustCameraImage(byte[] data, int facing) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, null);

        bitmap.setHasAlpha(true);

        Matrix matrix = new Matrix();

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Both steps pivot on the centre, so the mirror flip after the rotation keeps the image in
        // place.
        float px = w / 2f;
        float py = h / 2f;

        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postRotate(-90, px, py); // fix rotation
            matrix.postScale(-1, 1, px, py); // fix mirror
        } else {
            matrix.postRotate(90, px, py); // fix rotation
        }

        // Half the side difference; for 640x480, offset = 80, which moves the rotated image's
        // top-left corner back to the origin.
        int offset = (Math.abs(w - h) / 2);

        if (w > h) {
            matrix.postTranslate(-offset, offset);
        } else {
            matrix.postTranslate(offset, -offset);
        }

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }
}
