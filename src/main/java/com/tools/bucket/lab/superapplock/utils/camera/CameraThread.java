/*
 * Wraps an android.hardware.Camera in a WorkerThread. Each public method only enqueues a Task
 * through addTask, and the camera work happens inside that task's execute. All the tasks share the
 * camera field, which the init task opens, so init must be called before any other operation.
 * takePicture sends the JPEG bytes back through a Handler bound to the thread that constructed
 * this object. release closes the camera and then disables the worker.
 */
package com.tools.bucket.lab.superapplock.utils.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;

import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;

public class CameraThread extends WorkerThread {

    public enum FacingDirection {
        FRONT, BACK
    }

    private Camera camera;
    /**
     * Holds the Camera.CameraInfo facing constant that findCamera compares against, not the enum
     * value.
     */
    private int facingDirection;
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so this object must be
     * created on a thread that has a Looper, such as the main thread.
     */
    private Handler handler = new Handler();

    public CameraThread(FacingDirection facingDirection) {
        // Only FRONT maps to the front constant; BACK and a null argument both select the back
        // camera.
        if (facingDirection == FacingDirection.FRONT) {
            this.facingDirection = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            this.facingDirection = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    public void init() {
        addTask(new Task() {
            @Override
            public void execute() {
                int cameraID = findCamera(facingDirection);
                // findCamera returns -1 when no camera faces this way, and camera then stays null.
                if (cameraID >= 0) {
                    camera = Camera.open(cameraID);
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void setSurfaceTexture(final SurfaceTexture surfaceTexture) {
        addTask(new Task() {
            @Override
            public void execute() {
                // setPreviewTexture can throw an IOException; it is printed and swallowed, and the
                // queue carries on.
                try {
                    camera.setPreviewTexture(surfaceTexture);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void startPreview() {
        addTask(new Task() {
            @Override
            public void execute() {
                // Init leaves the camera unopened when none faces this way.
                if (camera != null) {
                    camera.startPreview();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void stopPreview() {
        addTask(new Task() {
            @Override
            public void execute() {
                // Guarded because init leaves camera null when no matching camera exists.
                if (camera != null) {
                    camera.stopPreview();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void release() {
        addTask(new Task() {
            @Override
            public void execute() {
                if (camera != null) {
                    camera.release();
                }
                // Stops the worker once the camera has been released, or was never opened.
                setEnabled(false);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void takePicture(final Camera.PictureCallback callback) {
        addTask(new Task() {
            @Override
            public void execute() {
                // The shutter and raw callbacks are null, so only the JPEG callback, the third
                // argument, is delivered.
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(final byte[] data, final Camera camera) {
                        // Posting moves the caller's callback off the camera's callback thread and
                        // onto the handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPictureTaken(data, camera);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Scans camera indices from 0 and returns the first whose facing matches. It returns -1 when
     * none matches, including on a device with zero cameras.
     */
    private int findCamera(int facing) {
        int num = Camera.getNumberOfCameras();
        for (int i = 0; i < num; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);

            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }
}
