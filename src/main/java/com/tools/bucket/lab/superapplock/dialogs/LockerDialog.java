/*
 * Shows a full-screen overlay over a locked app until the user enters the saved pattern or PIN or
 * passes a fingerprint check. onCreate sets the window up as a system overlay and finds the views.
 * onStart reads the preferences and calls updateUI, which builds the locker view, loads the stored
 * solution and queues an icon and title task on a static worker thread shared by every dialog.
 * Each finished input is compared as a string with the stored solution: a match dismisses the
 * dialog and reports the elapsed time, while a miss counts the try, shows the forgot button on the
 * third and, from a preference limit on, takes a front-camera photo, optionally using the screen
 * as a flash. dismiss sends the user to the launcher unless unlocked or told home/recents was
 * pressed, and stops the camera, any pending flash capture and fingerprint listening.
 */
package com.tools.bucket.lab.superapplock.dialogs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.activities.FingerprintActivity;
import com.tools.bucket.lab.superapplock.activities.LockerRecoveryActivity;
import com.tools.bucket.lab.superapplock.custom_views.RippleView;
import com.tools.bucket.lab.superapplock.custom_views.locker.Locker;
import com.tools.bucket.lab.superapplock.custom_views.locker.LockerListener;
import com.tools.bucket.lab.superapplock.custom_views.locker.pattern_lock.PatternLockView;
import com.tools.bucket.lab.superapplock.custom_views.locker.pin_lock.PinLockView;
import com.tools.bucket.lab.superapplock.listeners.BaseButtonTouchListener;
import com.tools.bucket.lab.superapplock.listeners.RippleButtonTouchListener;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.models.LockerType;
import com.tools.bucket.lab.superapplock.utils.AppLockerUtils;
import com.tools.bucket.lab.superapplock.utils.AppNameAndIconTask;
import com.tools.bucket.lab.superapplock.utils.AppUtils;
import com.tools.bucket.lab.superapplock.utils.LockerUtils;
import com.tools.bucket.lab.superapplock.utils.PictureUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;
import com.tools.bucket.lab.superapplock.utils.ResourceUtils;
import com.tools.bucket.lab.superapplock.utils.WriteSettingsUtils;
import com.tools.bucket.lab.superapplock.utils.camera.CameraPictureHelper;
import com.tools.bucket.lab.superapplock.utils.camera.CameraThread;
import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Registered as the locker view's listener in updateUI, so onLockerInputEnded receives every
 * finished pattern or PIN entry.
 */
public class LockerDialog extends Dialog implements LockerListener {
    /**
     * Static, so it can belong to an earlier dialog; each new authentication cancels it before
     * replacing it, so only one fingerprint request runs at a time.
     */
    private static CancellationSignal fingerprintCancellationSignal;
    /**
     * One worker thread for every instance, started once by the static block; applyResources
     * removes its own previous task before adding a new one.
     */
    private static WorkerThread uiThread = new WorkerThread();
    private View contentView;
    private RippleView forgotRippleView;
    private ImageView iconImageView, fingerprintImageView;
    private TextView titleTextView;
    private FrameLayout lockerContainerView;
    private View flashView;
    private Locker locker;
    private Resources resources;
    private Context context;
    private AppSettingsItem appSettingsItem;
    private String correctPointsIdsString;
    private LockerDialogListener lockerDialogListener;
    private String packageName;
    private WorkerThread.Task updateUITask;
    private Window window;
    /**
     * Main-looper handler used only for the delayed flash capture; dismiss clears all of its
     * callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only by onUnlockSuccessful, before it calls dismiss, so dismiss knows not to send the
     * user to the launcher.
     */
    private boolean canEnterLockedApp = false;
    private boolean homeOrRecentsPressed = false;
    /**
     * Failed inputs for this dialog instance; it is kept across the orientation rebuild because
     * that rebuild reruns onCreate and onStart, not the constructor.
     */
    private int triesCount = 0;
    /**
     * The forgot button appears when triesCount equals this value exactly, so it is attached once,
     * on the third failure.
     */
    private final int FORGOT_TRIGGER = 3;
    private boolean intrudersCameraFlashEnabled;
    private ContentResolver contentResolver;
    private WindowManager.LayoutParams windowAttributes;
    /**
     * initBrightnessInt, initBrightnessMode and initBrightnessFloat hold the system and window
     * brightness saved just before the screen flash, for restoreScreenBrightness.
     */
    private int initBrightnessInt;
    private int initBrightnessMode;
    private float initBrightnessFloat;
    /**
     * The system brightness setting uses a 0 to 255 scale while the window attribute uses 0.0 to
     * 1.0, hence the two maximums.
     */
    private final int MAX_BRIGHTNESS_INT = 255;
    private final float MAX_BRIGHTNESS_FLOAT = 1.0f;
    private boolean writeSettingsGranted;
    private CameraThread cameraThread;
    private Camera.PictureCallback cameraPictureListener;
    private SurfaceTexture surfaceTexture;
    /**
     * Number of failures from which each further failure triggers a photo; zero or less disables
     * photos.
     */
    private long intruderMistakesTriggerLimit;
    private View fingerprintTopSeparator, fingerprintBottomSeparator;
    /**
     * Width divided by height from the last layout pass; 0.0 means no layout has been measured
     * yet.
     */
    private float aspectRatio;
    /**
     * Set when the app icon is shown; onUnlockSuccessful subtracts it from the unlock time.
     */
    private long shownTime;

    static {
        uiThread.start();
    }

    /**
     * Only stores the item and its package name; views and preferences are read later in onCreate
     * and onStart.
     */
    public LockerDialog(@NonNull Context context, AppSettingsItem appSettingsItem) {
        super(context, R.style.LockerDialog);

        this.appSettingsItem = appSettingsItem;

        packageName = appSettingsItem.getPackageName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        resources = context.getResources();

        window = getWindow();
        if (window != null) {
            // Keeps the status bar visible so the color set in setColors shows on it.
            window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            int windowType;
            // From Android O apps can no longer add TYPE_SYSTEM_ALERT windows and must use
            // TYPE_APPLICATION_OVERLAY instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            window.setType(windowType);

            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Needed for setStatusBarColor in setColors to have an effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }

        // A rebuild through onCreate(null) inflates a fresh layout here and re-fetches every view
        // field below, so old references are replaced.
        setContentView(R.layout.dialog_app_locker);

        contentView = findViewById(R.id.content_view);

        forgotRippleView = (RippleView) findViewById(R.id.forgot_button);

        iconImageView = (ImageView) findViewById(R.id.activity_icon);
        titleTextView = (TextView) findViewById(R.id.activity_title);
        lockerContainerView = (FrameLayout) findViewById(R.id.locker_container);

        fingerprintImageView = (ImageView) findViewById(R.id.fingerprint);
        fingerprintTopSeparator = findViewById(R.id.fingerprint_top_separator);
        fingerprintBottomSeparator = findViewById(R.id.fingerprint_bottom_separator);

        flashView = findViewById(R.id.flash);

        // Rebuild the dialog when the orientation switches between portrait and landscape
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = contentView.getWidth();
                int height = contentView.getHeight();

                // A zero size, e.g. before the first measure, is skipped so the ratio is never
                // computed from a zero dimension.
                if (width != 0 && height != 0) {
                    float localAspectRatio = ((float) width) / height;

                    // Example: 1080 by 1920 gives 0.5625; after rotating to 1920 by 1080 the ratio
                    // is about 1.78, which crosses 1, so the dialog rebuilds. The first layout
                    // finds aspectRatio 0.0 and only records the ratio.
                    if ((aspectRatio != 0.0f &&
                            ((localAspectRatio >= 1 && aspectRatio < 1) || (localAspectRatio < 1 && aspectRatio >= 1)))) {
                        // The rebuilt content view gets its own listener from this same onCreate,
                        // and onStart reloads preferences and the locker.
                        onCreate(null);
                        onStart();
                    }

                    aspectRatio = localAspectRatio;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On a rebuilt layout, shows the forgot button again if three failures were already
        // counted.
        enableForgotButtonIfNecessary();

        // The preference must hold a Long; any other boxed type fails this cast with a
        // ClassCastException.
        intruderMistakesTriggerLimit = ((long) PrefsRepository.getValue(PrefsProvider.KEY_INTRUDERS_MISTAKES_TRIGGER_LIMIT));

        // Needed later to change the system brightness for the screen flash.
        writeSettingsGranted = WriteSettingsUtils.isWriteSettingsPermissionEnabled(context);
        intrudersCameraFlashEnabled = (boolean) PrefsRepository.getValue(PrefsProvider.KEY_INTRUDERS_CAMERA_FLASH_ENABLED);

        // Read here so it is ready when the window gains focus and startFingerprintIfNecessary
        // checks it.
        fingerprintEnabled = ((boolean) PrefsRepository.getValue(PrefsProvider.KEY_FINGERPRINT_ENABLED));

        updateUI();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Runs on every focus gain; a repeated start cancels the previous request once the
            // fingerprint activity is created.
            startFingerprintIfNecessary();
        }
    }

    @Override
    public void dismiss() {
        // Closing without unlocking, e.g. through the forgot button, sends the user home so the
        // locked app is not left showing.
        if (!canEnterLockedApp && !homeOrRecentsPressed) {
            AppUtils.openLauncher(context);
        }
        // A capture still waiting for the screen flash would never run once the camera is
        // released, so it is dropped and the brightness it raised is put back here.
        handler.removeCallbacksAndMessages(null);
        if (flashView.getVisibility() == View.VISIBLE) {
            restoreScreenBrightness();
        }
        // The camera thread exists only after a photo was attempted; releasing it lets the next
        // failure in a new dialog create its own.
        if (cameraThread != null) {
            cameraThread.release();
        }
        cancelFingerprint();
        try {
            // Exceptions from the base dismiss are printed and not rethrown, so cleanup above has
            // already run.
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLockerInputEnded(List<Integer> pointsIds) {
        // Both sides are compared as strings built the same way, so the stored solution must have
        // been produced by LockerUtils in the same format.
        String pointsIdsString = LockerUtils.lockerSolutionToString(pointsIds);

        if (correctPointsIdsString.equals(pointsIdsString)) {
            onUnlockSuccessful();
        } else {

            onUnlockUnsuccessful();
        }
    }

    /**
     * dismiss runs first with canEnterLockedApp already true, so it closes without opening the
     * launcher. Example: shown at 10000 ms and unlocked at 12500 ms reports 2500.
     */
    private void onUnlockSuccessful() {
        canEnterLockedApp = true;
        dismiss();

        if (lockerDialogListener != null) {
            final long millis = System.currentTimeMillis() - shownTime;
            lockerDialogListener.onUnlockSuccessful(millis);
        }
    }

    private void onUnlockUnsuccessful() {
        // Incremented before the checks, so the third failure is the one that shows the forgot
        // button.
        triesCount++;

        enableForgotButtonIfNecessary();

        // Example with a limit of 2: the first failure reports (false, false); the second and
        // every later one attempt a photo.
        if (intruderMistakesTriggerLimit > 0 && triesCount >= intruderMistakesTriggerLimit) {
            final boolean isWriteExternalPermissionEnabled =  ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            // READ_EXTERNAL_STORAGE exists only from Jelly Bean, so older versions count it as
            // granted.
            final boolean isReadExternalPermissionEnabled = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED : true;
            final boolean isCameraPermissionEnabled =  ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

            // Without all three permissions no photo is taken, and the listener receives (true,
            // false).
            if (isWriteExternalPermissionEnabled && isReadExternalPermissionEnabled && isCameraPermissionEnabled) {
                // Created once and reused for every later failure of this dialog.
                if (cameraPictureListener == null) {
                    cameraPictureListener = new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(final byte[] data, Camera camera) {
                            // Runs only when the flash was raised under the same condition, so the
                            // brightness saved before the flash is what gets restored.
                            cameraThread.stopPreview();

                            if (intrudersCameraFlashEnabled && writeSettingsGranted) {
                                restoreScreenBrightness();
                            }

                            // JPEG decoding and writing run on a new thread, off the thread that
                            // delivered the picture, so the listener is also called from this
                            // background thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    FileOutputStream fileOutputStream = null;

                                    try {
                                        File directory = new File(PictureUtils.INTRUDERS_PATH);

                                        if (!directory.exists()) {
                                            directory.mkdirs();
                                        }

                                        PictureUtils.createNoMediaFileIfNecessary(PictureUtils.INTRUDERS_PATH);

                                        // Names come from the current time in milliseconds, so
                                        // photos sort by capture time.
                                        String pictureFileName = PictureUtils.INTRUDERS_PATH + "/" + System.currentTimeMillis() + ".jpg";
                                        fileOutputStream = new FileOutputStream(pictureFileName);

                                        Bitmap bitmap = CameraPictureHelper.adjustCameraImage(data, 1);
                                        // Quality 100 is the highest JPEG quality.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

                                        // Success is reported only after compress returns; any
                                        // exception on the way reports (true, false) instead.
                                        if (lockerDialogListener != null) {
                                            lockerDialogListener.onUnlockUnsuccessful(true, true);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (lockerDialogListener != null) {
                                            lockerDialogListener.onUnlockUnsuccessful(true, false);
                                        }
                                    }finally {
                                        // The stream is closed on both paths; a failing close is
                                        // only printed.
                                        if (fileOutputStream != null) {
                                            try {
                                                fileOutputStream.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }.start();
                        }
                    };
                }

                // Started and initialised once, then kept for later failures until dismiss
                // releases it.
                if (cameraThread == null) {
                    cameraThread = new CameraThread(CameraThread.FacingDirection.FRONT);
                    cameraThread.start();
                    cameraThread.init();
                }

                if (surfaceTexture == null) {
                    // The camera preview needs a surface to render to even though nothing is
                    // displayed; texture name 0 is used for this hidden target. The preview must
                    // run before takePicture.
                    surfaceTexture = new SurfaceTexture(0);
                }
                cameraThread.setSurfaceTexture(surfaceTexture);
                cameraThread.startPreview();

                // Use the screen at full brightness as a flash for the front camera
                if (intrudersCameraFlashEnabled && writeSettingsGranted) {
                    // Gives the screen time to reach full brightness before the capture.
                    final long WAIT_SCREEN_FLASH_IN_MILLIS = 500;

                    contentResolver = context.getContentResolver();
                    windowAttributes = window.getAttributes();
                    // Window brightness is saved too; a negative value means the window follows
                    // the system setting.
                    initBrightnessFloat = (windowAttributes.screenBrightness);

                    initBrightnessMode = -1;

                    // Falls back to manual mode if the setting is absent.
                    initBrightnessMode = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

                    initBrightnessInt = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0);

                    // Switched to manual first because automatic mode would override the value
                    // written next.
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, MAX_BRIGHTNESS_INT);

                    // The window override raises this window's brightness at once, alongside the
                    // system settings.
                    windowAttributes.screenBrightness = MAX_BRIGHTNESS_FLOAT;
                    window.setAttributes(windowAttributes);

                    // Its visibility also tells dismiss that brightness must be restored.
                    flashView.setVisibility(View.VISIBLE);

                    // Posted on the handler so dismiss can drop it if the dialog closes within the
                    // delay.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cameraThread.takePicture(cameraPictureListener);
                        }
                    }, WAIT_SCREEN_FLASH_IN_MILLIS);
                } else {
                    // Without the flash the picture is taken at once, right after the preview
                    // starts.
                    cameraThread.takePicture(cameraPictureListener);
                }
            } else {
                if (lockerDialogListener != null) {
                    lockerDialogListener.onUnlockUnsuccessful(true, false);
                }
            }
        } else {
            if (lockerDialogListener != null) {
                // Below the limit no photo is attempted.
                lockerDialogListener.onUnlockUnsuccessful(false, false);
            }
        }
    }

    /**
     * Puts back the brightness mode, the system brightness and the window brightness saved before
     * the screen flash, and hides the flash overlay.
     */
    private void restoreScreenBrightness() {
        // Relies on contentResolver, windowAttributes and the saved values set in the flash
        // branch, so it is only called after that branch ran: from onPictureTaken under the same
        // condition, or from dismiss while the flash overlay is visible.
        if (initBrightnessMode != -1) {
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, initBrightnessMode);
        }
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, initBrightnessInt);

        windowAttributes.screenBrightness = initBrightnessFloat;
        window.setAttributes(windowAttributes);

        flashView.setVisibility(View.INVISIBLE);
    }

    private void updateUI() {
        // Enum.valueOf throws IllegalArgumentException if the stored name matches no constant.
        LockerType lockerType = LockerType.valueOf((String) PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_TYPE));

        // With no lock type set, no locker view is built and the solution is not loaded.
        if (lockerType != LockerType.NOT_SET) {
            View createdView = null;

            if (lockerType == LockerType.PATTERN) {
                createdView = new PatternLockView(context);
                // The pattern view is a fixed square. The unspecified gravity is replaced by CENTER
                // on the next line.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(((int) resources.getDimension(R.dimen.pattern_locker_size)), ((int) resources.getDimension(R.dimen.pattern_locker_size)), FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY);
                // The pattern view is a fixed square taken from the pattern_locker_size dimension.
                layoutParams.gravity = Gravity.CENTER;
                createdView.setLayoutParams(layoutParams);
            } else if (lockerType == LockerType.PIN) {
                createdView = new PinLockView(context);
                // The PIN view fills the container.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                createdView.setLayoutParams(layoutParams);
            }

            // A rebuild after a failed icon load replaces the locker instead of adding a second.
            lockerContainerView.removeAllViews();
            lockerContainerView.addView(createdView);

            // Both view types implement Locker, which is how this dialog listens to them and
            // colors them.
            locker = (Locker) createdView;
            locker.addListener(this);
            locker.setResettingAfterTry(true);

            // Read on every rebuild, so the latest stored solution is used.
            correctPointsIdsString = (String) PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_SOLUTION);

            // Without a package name the locker still works, but no title, colors or icon are
            // applied and shownTime is not set.
            if (packageName == null || packageName.equals("")) {
                return;
            }

            applyResources();
        }
    }

    private void applyResources() {
        titleTextView.setText(appSettingsItem.getTitle());

        setColors();

        // Drops a task still queued from an earlier call so only the latest one updates the views.
        uiThread.removeTask(updateUITask);
        updateUITask = new AppNameAndIconTask(context, appSettingsItem, new AppNameAndIconTask.AppIconAndDrawableListener() {
            @Override
            public void onAppIconAndDrawableReady(String iconName, Drawable drawable) {
                boolean isSuccessful = true;

                // A null drawable falls back to a local drawable found by the item's resource name
                // and tinted with its color.
                if (drawable != null) {
                    iconImageView.setImageDrawable(drawable);
                } else {
                    int resourceId = ResourceUtils.getResourcesIdWithName(R.drawable.class, appSettingsItem.getLocalIconResourceName());

                    if (resourceId != 0) {
                        Drawable iconResourceDrawable = ContextCompat.getDrawable(context, resourceId);
                        if (iconResourceDrawable != null) {
                            // Mutating first keeps the tint from changing other users of the same
                            // drawable.
                            iconResourceDrawable = iconResourceDrawable.mutate();

                            iconResourceDrawable.setColorFilter(appSettingsItem.getLocalIconResourceTint(), PorterDuff.Mode.SRC_ATOP);
                            iconImageView.setImageDrawable(iconResourceDrawable);
                        } else {
                            isSuccessful = false;
                        }
                    } else {
                        isSuccessful = false;
                    }
                }

                // If neither icon source works, the item is saved and the UI rebuilt, which queues
                // this task again.
                if (isSuccessful) {
                    updateShownTime();
                }else {
                    AppLockerUtils.saveAppSettingsItem(context, appSettingsItem, new AppLockerUtils.OnSaveAppSettingsItemCompletedListener() {
                        @Override
                        public void onSaveAppSettingsItemCompleted(AppSettingsItem appSettingsItem) {
                            updateUI();
                        }
                    });
                }
            }
        });
        uiThread.addTask(updateUITask);
    }

    private void setColors() {
        int backgroundColor = appSettingsItem.getBackgroundColor();
        contentView.setBackgroundColor(backgroundColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar color can only be set from Lollipop on.
            window.setStatusBarColor(backgroundColor);
        }

        int textColor = appSettingsItem.getTextColor();

        // The icon's background and the fingerprint icon are tinted with the text color; the
        // fingerprint icon only if it is already visible.
        iconImageView.getBackground().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        if (fingerprintImageView.getVisibility() == View.VISIBLE) {
            fingerprintImageView.getDrawable().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }

        // Relies on updateUI having created the locker before applyResources runs.
        locker.setColor(textColor);
        titleTextView.setTextColor(textColor);

        if (window != null) {
            // The decor view gets the background color too so no other color shows behind the
            // content.
            window.getDecorView().setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Read from preferences in onStart and checked on each focus gain.
     */
    private boolean fingerprintEnabled;
    private boolean isDeviceSecureKeyguard;

    /**
     * The fingerprint and keyguard calls below are guarded by the runtime SDK check.
     */
    @SuppressLint("NewApi")
    private void startFingerprintIfNecessary() {
        final FingerprintManager fingerprintManager;

        if (fingerprintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyguardManager keyguardManager;

            fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            isDeviceSecureKeyguard = keyguardManager.isDeviceSecure();

            // Fingerprint unlock is skipped without hardware or enrolled fingers, and from Android
            // O also when the device has no secure lock screen.
            if (fingerprintManager == null ||
                    !fingerprintManager.isHardwareDetected() ||
                    !fingerprintManager.hasEnrolledFingerprints()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isDeviceSecureKeyguard)
                    ) {
                return;
            }
        } else {
            return;
        }

        // The row takes its weight from the locker only when it first shows. Later focus gains,
        // e.g. after the notification shade, find it shown already.
        boolean fingerprintRowShown = fingerprintImageView.getVisibility() == View.VISIBLE;
        fingerprintImageView.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams topSeparatorLayoutParams = (LinearLayout.LayoutParams) fingerprintTopSeparator.getLayoutParams();

        LinearLayout.LayoutParams bottomSeparatorLayoutParams = (LinearLayout.LayoutParams) fingerprintBottomSeparator.getLayoutParams();
        LinearLayout.LayoutParams fingerprintLayoutParams = (LinearLayout.LayoutParams) fingerprintImageView.getLayoutParams();

        LinearLayout.LayoutParams lockerContainerLayoutParams = (LinearLayout.LayoutParams) lockerContainerView.getLayoutParams();
        if (!fingerprintRowShown) {
            // The fingerprint row's weights are moved out of the locker's weight, so the total
            // stays the same. Example: locker 7, separators 1 and 1, fingerprint 2 leaves the
            // locker 3.
            lockerContainerLayoutParams.weight = lockerContainerLayoutParams.weight - topSeparatorLayoutParams.weight - bottomSeparatorLayoutParams.weight - fingerprintLayoutParams.weight;
        }

        lockerContainerView.setLayoutParams(lockerContainerLayoutParams);

        // Authentication starts only once FingerprintActivity is created, so this listener must be
        // set before startFingerprintActivity runs.
        FingerprintActivity.setOnCreatedListener(new FingerprintActivity.OnFingerprintActivityListener() {
            @Override
            public void onFingerprintActivityCreated(AppCompatActivity fingerprintAppCompatActivity) {
                // Stops any request still running, from this or an earlier dialog, before the
                // shared signal is replaced.
                cancelFingerprint();

                fingerprintCancellationSignal = new CancellationSignal();

                fingerprintManager.authenticate(null, fingerprintCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationFailed() {
                        // A rejected finger is reported as (false, false) but does not count
                        // toward triesCount or the photo limit.
                        if (lockerDialogListener != null) {
                            lockerDialogListener.onUnlockUnsuccessful(false, false);
                        }
                        super.onAuthenticationFailed();
                    }

                    @Override
                    public void onAuthenticationSucceeded(
                            FingerprintManager.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        // A matching finger takes the same path as a correct pattern or PIN.
                        onUnlockSuccessful();
                    }
                }, null);
            }

            @Override
            public void onFingerprintActivityStopped(AppCompatActivity fingerprintAppCompatActivity) {

            }
        });

        startFingerprintActivity();
    }

    private void cancelFingerprint() {
        // The shared signal is null until the first authentication starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fingerprintCancellationSignal != null) {
            fingerprintCancellationSignal.cancel();
        }
    }

    private void enableForgotButtonIfNecessary() {
        if (triesCount == FORGOT_TRIGGER) {
            forgotRippleView.setVisibility(View.VISIBLE);

            RippleButtonTouchListener.attachTo(forgotRippleView, new BaseButtonTouchListener.Action() {
                @Override
                public void onClicked(MotionEvent motionEvent) {
                    // Dismissing first sends the user to the launcher, because the app was not
                    // unlocked, before the recovery screen opens.
                    dismiss();

                    Intent intent = new Intent(context, LockerRecoveryActivity.class);
                    // NEW_TASK is needed to start an activity from a non-activity context; the
                    // other two flags keep recovery out of recents and the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startActivity(intent);
                }
            }, RippleView.RippleType.FIT);
        }
    }

    /**
     * Failure flags: (false, false) below the photo limit or for a rejected finger, (true, true)
     * when the photo was saved, and (true, false) when permissions were missing or saving failed.
     */
    public interface LockerDialogListener {
        void onUnlockSuccessful(long timeTaken);

        /**
         * May be called from a background thread when a photo was attempted.
         */
        void onUnlockUnsuccessful(boolean photoTaken, boolean isPhotoSavedCorrectly);
    }

    public LockerDialogListener getLockerDialogListener() {
        return lockerDialogListener;
    }

    public void setLockerDialogListener(LockerDialogListener lockerDialogListener) {
        this.lockerDialogListener = lockerDialogListener;
    }

    public void startFingerprintActivity() {
        // NEW_TASK with CLEAR_TASK starts FingerprintActivity in a fresh task, clearing any
        // existing one, so its creation callback runs again on each call.
        Intent intent = new Intent(context, FingerprintActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public boolean isHomeOrRecentsPressed() {
        return homeOrRecentsPressed;
    }

    /**
     * Set by the caller when the user leaves with home or recents, so dismiss does not also open
     * the launcher.
     */
    public void setHomeOrRecentsPressed(boolean homeOrRecentsPressed) {
        this.homeOrRecentsPressed = homeOrRecentsPressed;
    }

    /**
     * Called only once the app icon is shown, so the time reported on unlock counts from that
     * point.
     */
    private void updateShownTime() {
        shownTime = System.currentTimeMillis();
    }
}
