/*
 * Robolectric tests of the intruder feature, from wrong PINs on the lock dialog through the
 * pictures on disk to the notification, IntrudersConfigActivity's list and PictureViewActivity.
 * The FrontCamera shadow answers takePicture with a 40×30 JPEG, and native graphics mode lets real
 * bitmaps be encoded and decoded. setUp grants the locker, camera and storage permissions,
 * registers camera 0 as front-facing and empties the intruders folder, so each test counts only
 * its own pictures. Tests either drive the lock through `shownLock` and `enterPin` after starting
 * the service, or write pictures directly with `storedPicture` and open the screen.
 */
package com.tools.bucket.lab.superapplock;

import static com.tools.bucket.lab.RxAwait.until;
import static com.tools.bucket.lab.superapplock.AppTestSupport.at;
import static com.tools.bucket.lab.superapplock.AppTestSupport.moveToForeground;
import static com.tools.bucket.lab.superapplock.AppTestSupport.row;
import static com.tools.bucket.lab.superapplock.AppTestSupport.saveApp;
import static com.tools.bucket.lab.superapplock.AppTestSupport.tap;
import static com.tools.bucket.lab.superapplock.AppTestSupport.shownLock;
import static com.tools.bucket.lab.superapplock.AppTestSupport.enterPin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.activities.MainActivity;
import com.tools.bucket.lab.superapplock.activities.PictureViewActivity;
import com.tools.bucket.lab.superapplock.activities.config_activities.IntrudersConfigActivity;
import com.tools.bucket.lab.superapplock.adapters.GeneralItemAdapter;
import com.tools.bucket.lab.superapplock.dialogs.LockerDialog;
import com.tools.bucket.lab.superapplock.fragments.LockConfigTabFragment;
import com.tools.bucket.lab.superapplock.models.LockerType;
import com.tools.bucket.lab.superapplock.models.PictureDateItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowDoubleItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowSingleItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.action_items.GeneralItem;
import com.tools.bucket.lab.superapplock.services.AppLockerService;
import com.tools.bucket.lab.superapplock.utils.PictureUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Intruders as the user meets them: wrong PINs on the lock screen up to the trigger make the front
 * camera take a picture, the notification after the next unlock opens the intruders screen, which
 * lists the pictures by day and opens them in the viewer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = IntrudersTest.FrontCamera.class, qualifiers = "w360dp-h640dp")
public class IntrudersTest {
    private static final String MAIL = "com.example.mail";
    private static final String MAIL_INBOX = "com.example.mail.Inbox";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder where the lock screen stores intruder pictures; it lives on disk between tests,
     * so setUp empties it.
     */
    private final File intruders = new File(PictureUtils.INTRUDERS_PATH);
    /**
     * Assigned by every test that starts the locker; tearDown ends it.
     */
    private ServiceController<AppLockerService> service;

    @Before
    public void setUp() {
        AppTestSupport.resetForegroundAppChecker();
        AppTestSupport.grantLockerPermissions();
        AppTestSupport.installApp(MAIL, MAIL_INBOX, "Mail", Color.BLUE);
        AppTestSupport.setLock(LockerType.PIN, "1-2-3-4");
        // All three permissions start granted; one test then denies the camera again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 is front-facing; one test clears it and registers a back-facing camera instead.
        ShadowCamera.addCameraInfo(0, front);
        // listFiles gives null while the folder does not exist yet; any files found are deleted so
        // picture counts start at zero.
        File[] left = intruders.listFiles();
        if (left != null) {
            for (File file : left) {
                file.delete();
            }
        }
    }

    @After
    public void tearDown() {
        AppTestSupport.endLockerServiceTest(service);
    }

    @Test
    public void wrongPinsUpToTheTriggerGiveOnePictureThatTheIntrudersScreenLists() throws Exception {
        service = AppTestSupport.startLockerServiceAtBoot();
        saveApp(MAIL, MAIL_INBOX, true);
        moveToForeground(MAIL, MAIL_INBOX);
        Dialog lock = shownLock();

        // The trigger is 3 mistakes at first: two wrong PINs take no picture, the third does.
        enterPin(lock, 1, 1, 1, 1);
        enterPin(lock, 2, 2, 2, 2);
        // The pictures after the first two mistakes: none.
        assertEquals(0, pictures().size());
        enterPin(lock, 3, 3, 3, 3);
        // The picture is written asynchronously, so the test polls for it and then until it can be
        // decoded.
        until(() -> pictures().size() == 1);
        File picture = pictures().get(0);
        until(() -> BitmapFactory.decodeFile(picture.getPath()) != null);
        Bitmap stored = BitmapFactory.decodeFile(picture.getPath());
        // The sensor's landscape frame is turned upright.
        assertEquals(FrontCamera.HEIGHT, stored.getWidth());
        assertEquals(FrontCamera.WIDTH, stored.getHeight());
        // A .nomedia file sits beside the pictures; pictures() counts only .jpg files, so it is
        // not included.
        assertTrue(new File(intruders, ".nomedia").exists());
        until(() -> (boolean) PrefsRepository.getValue(PrefsProvider.KEY_INTRUDERS_NEW_INTRUDERS));
        // The new-intruder flag is set while the lock still shows, but the notification waits for
        // the unlock.
        assertNull(intrudersNotification());

        // The owner unlocks; the notification tells of the intruder and opens the intruders screen.
        enterPin(lock, 1, 2, 3, 4);
        assertFalse(lock.isShowing());
        Notification notification = intrudersNotification();
        assertNotNull(notification);
        // The notification's content intent starts the intruders screen, and the notification is
        // gone after that.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(IntrudersConfigActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(intrudersNotification());

        ActivityController<IntrudersConfigActivity> screen = Robolectric.buildActivity(IntrudersConfigActivity.class, opened).setup().visible();
        RecyclerView list = screen.get().findViewById(R.id.recycler_view);
        // Three items, a header GeneralItem, a date and one single row; the view holder at
        // position 2 must exist before its button is tapped.
        until(() -> items(list).size() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        assertTrue(items(list).get(0) instanceof GeneralItem);
        assertTrue(items(list).get(1) instanceof PictureDateItem);
        PictureRowSingleItem row = (PictureRowSingleItem) items(list).get(2);
        assertEquals(picture.getPath(), row.getPictureRowItemLeft().getFileData().getFilePath());

        tap(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_picture_row_left_button));
        Intent view = shadowOf(screen.get()).getNextStartedActivity();
        // The only picture opens at index 0.
        assertEquals(0, view.getIntExtra(PictureViewActivity.KEY_INIT_PICTURE_INDEX, -1));
        PictureViewActivity viewer = Robolectric.buildActivity(PictureViewActivity.class, view).setup().get();
        // The viewer's title is the file name without ".jpg".
        until(() -> name(picture).equals(String.valueOf(viewer.getSupportActionBar().getTitle())));
    }

    @Test
    public void triggerChosenOnTheIntrudersScreenTakesThePictureAtTheFirstMistakeUnderTheScreenFlash() {
        // Flash enabled, WRITE_SETTINGS allowed through app ops, and brightness set to automatic
        // at 80, so the changes and the restore to these values can be checked.
        PrefsRepository.setValue(PrefsProvider.KEY_INTRUDERS_CAMERA_FLASH_ENABLED, true);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ContentResolver settings = app.getContentResolver();
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 80);

        // The Lock config tab's card tells the trigger and opens the intruders screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView tab = AppTestSupport.openTab(main, 0, LockConfigTabFragment.class).getView().findViewById(R.id.recycler_view);
        until(() -> row(tab, string(R.string.intruders_title)) != null);
        View card = row(tab, string(R.string.intruders_title));
        // Three lines: pictures caught (0), the trigger (3 mistakes) and the status (enabled).
        assertEquals(string(R.string.intruders_intruders_caught) + " 0\n"
                        + string(R.string.intruders_take_picture) + " " + String.format(string(R.string.intruders_take_picture_mistakes), "3") + "\n"
                        + string(R.string.intruders_status) + " " + string(R.string.intruders_status_enabled),
                text(card, R.id.item_general_description));
        tap(card.findViewById(R.id.general_button_ripple_view));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(IntrudersConfigActivity.class.getName(), opened.getComponent().getClassName());
        RecyclerView list = Robolectric.buildActivity(IntrudersConfigActivity.class, opened).setup().visible().get().findViewById(R.id.recycler_view);
        String trigger = string(R.string.intruders_config_intruder_trigger_title);
        until(() -> row(list, trigger) != null);
        assertEquals("3", text(row(list, trigger), R.id.item_general_extra_info));

        tap(row(list, trigger).findViewById(R.id.general_button_ripple_view));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Chooses the entry "1" followed by the mistake string in the trigger dialog.
        tap(row(dialog.findViewById(R.id.select_dialog_recycler_view), "1 " + string(R.string.dialog_select_intruder_trigger_mistake)));
        tap(dialog.findViewById(R.id.select_dialog_positive_button));
        // Stored as the Long 1; the cast to Object makes assertEquals compare the two as objects.
        assertEquals((Object) 1L, PrefsRepository.getValue(PrefsProvider.KEY_INTRUDERS_MISTAKES_TRIGGER_LIMIT));
        until(() -> "1".equals(text(row(list, trigger), R.id.item_general_extra_info)));

        // The first wrong PIN lights the screen up fully for half a second, then the camera fires.
        service = AppTestSupport.startLockerServiceAtBoot();
        saveApp(MAIL, MAIL_INBOX, true);
        moveToForeground(MAIL, MAIL_INBOX);
        Dialog lock = shownLock();
        // Unpaused, every frame of a key's ripple moves the clock on by itself (some 400 ms a key),
        // so the half second would pass while the PIN is entered: time moves only as told here.
        ShadowChoreographer.setPaused(true);
        enterPin(lock, 9, 9, 9, 9);
        View flash = lock.findViewById(R.id.flash);
        assertEquals(View.VISIBLE, flash.getVisibility());
        // While flashing, system brightness is 255 in manual mode and the lock window's own
        // brightness is 1.
        assertEquals(255, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(1f, lock.getWindow().getAttributes().screenBrightness, 0f);
        // No picture yet, because the capture waits for the half second to pass.
        assertEquals(0, pictures().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After 500 ms the picture is taken, the flash hidden, the flag set and the saved
        // brightness and mode put back.
        until(() -> pictures().size() == 1 && flash.getVisibility() == View.INVISIBLE
                && (boolean) PrefsRepository.getValue(PrefsProvider.KEY_INTRUDERS_NEW_INTRUDERS));
        assertEquals(80, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        // A negative window brightness leaves the window to follow the system setting.
        assertTrue(lock.getWindow().getAttributes().screenBrightness < 0);

        // The owner's PIN within the next flash's half second closes the lock, with the screen's
        // brightness back and no picture of the owner.
        enterPin(lock, 9, 9, 9, 9);
        assertEquals(View.VISIBLE, flash.getVisibility());
        enterPin(lock, 1, 2, 3, 4);
        assertFalse(lock.isShowing());
        assertEquals(80, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        // After another 500 ms there is still one picture, so the capture pending when the lock
        // closed took nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, pictures().size());
    }

    @Test
    public void withoutTheCameraNoPictureIsTakenNorToldAndTheIntrudersScreenAsksForIt() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // At a trigger of one, the wrong PIN would have taken a picture had the camera been
        // allowed.
        Dialog lock = mailLockAfterAWrongPinAtATriggerOfOne();
        enterPin(lock, 1, 2, 3, 4);
        assertFalse(lock.isShowing());
        assertTrue(pictures().isEmpty());
        assertNull(intrudersNotification());

        RecyclerView list = Robolectric.buildActivity(IntrudersConfigActivity.class).setup().visible().get().findViewById(R.id.recycler_view);
        // The permission row's text has the app name formatted into it.
        String camera = String.format(string(R.string.permission_camera_intruders_description), string(R.string.app_name));
        until(() -> row(list, camera) != null);
        tap(row(list, camera).findViewById(R.id.general_button_ripple_view));
        // The row asks for the camera permission alone.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf((Activity) list.getContext()).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void onADeviceWithoutAFrontCameraNoPictureIsTakenAndTheCameraWorkerEnds() throws Exception {
        // Only a back-facing camera remains, so no front camera is found.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Dialog lock = mailLockAfterAWrongPinAtATriggerOfOne();
        // Reads LockerDialog's private cameraThread after the wrong PIN; once the lock closes the
        // test waits for that thread to end.
        Field worker = LockerDialog.class.getDeclaredField("cameraThread");
        worker.setAccessible(true);
        Thread cameraThread = (Thread) worker.get(lock);
        enterPin(lock, 1, 2, 3, 4);
        assertFalse(lock.isShowing());
        until(() -> !cameraThread.isAlive());
        assertTrue(pictures().isEmpty());
    }

    @Test
    public void picturesAreListedByDayAndOneDeletedInTheViewerLeavesTheScreen() throws Exception {
        // Two pictures on May 2 and one on May 1; the file names and last-modified times carry the
        // times.
        File yesterday = storedPicture(2024, Calendar.MAY, 1, 9);
        File morning = storedPicture(2024, Calendar.MAY, 2, 10);
        File noon = storedPicture(2024, Calendar.MAY, 2, 12);
        ActivityController<IntrudersConfigActivity> screen = Robolectric.buildActivity(IntrudersConfigActivity.class).setup().visible();
        RecyclerView list = screen.get().findViewById(R.id.recycler_view);
        // Five items: header, May 2, a double row, May 1, a single row.
        until(() -> items(list).size() == 5 && at(list, 2) != null);
        // The title counts the pictures, 3 here.
        assertEquals(string(R.string.activity_intruders_config_title_part_1) + ": 3 " + string(R.string.activity_intruders_config_title_part_2),
                screen.get().getSupportActionBar().getTitle());
        // Newest first: the day of two pictures in one row, then the day before.
        assertEquals(new PictureDateItem(day(2024, Calendar.MAY, 2)), items(list).get(1));
        PictureRowDoubleItem both = (PictureRowDoubleItem) items(list).get(2);
        // Within a row the newer picture is on the left, so noon is left and morning right.
        assertEquals(noon.getPath(), both.getPictureRowItemLeft().getFileData().getFilePath());
        assertEquals(morning.getPath(), both.getPictureRowItemRight().getFileData().getFilePath());
        assertEquals(new PictureDateItem(day(2024, Calendar.MAY, 1)), items(list).get(3));
        assertEquals(yesterday.getPath(), ((PictureRowSingleItem) items(list).get(4)).getPictureRowItemLeft().getFileData().getFilePath());

        // The morning picture opens in the viewer, which deletes it after asking.
        tap(at(list, 2).findViewById(R.id.item_picture_row_right_button));
        Intent view = shadowOf(screen.get()).getNextStartedActivity();
        // Indexes run over all pictures newest first: noon 0, morning 1, May 1 2.
        assertEquals(1, view.getIntExtra(PictureViewActivity.KEY_INIT_PICTURE_INDEX, -1));
        // Pausing the screen lets resume load the list again after the viewer deletes.
        screen.pause();
        PictureViewActivity viewer = Robolectric.buildActivity(PictureViewActivity.class, view).setup().visible().get();
        until(() -> name(morning).equals(String.valueOf(viewer.getSupportActionBar().getTitle())));
        tap(viewer.findViewById(R.id.delete_button));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // After deleting, the viewer moves to the next picture, the May 1 one.
        until(() -> !morning.exists() && name(yesterday).equals(String.valueOf(viewer.getSupportActionBar().getTitle())));

        screen.resume();
        // The row of two is a PictureRowSingleItem too: wait for the list loaded again.
        until(() -> items(list).size() == 5 && items(list).get(2).getClass() == PictureRowSingleItem.class);
        assertEquals(noon.getPath(), ((PictureRowSingleItem) items(list).get(2)).getPictureRowItemLeft().getFileData().getFilePath());
        // The title now counts 2 pictures.
        assertEquals(string(R.string.activity_intruders_config_title_part_1) + ": 2 " + string(R.string.activity_intruders_config_title_part_2),
                screen.get().getSupportActionBar().getTitle());
    }

    /** A picture as the lock screen stores it, taken at that hour of that day. */
    private File storedPicture(int year, int month, int dayOfMonth, int hour) throws IOException {
        // Named by the taken time in millis plus ".jpg", with the same time as last-modified.
        Calendar taken = new GregorianCalendar(year, month, dayOfMonth, hour, 0);
        File file = new File(intruders, taken.getTimeInMillis() + ".jpg");
        intruders.mkdirs();
        // Upright size, HEIGHT wide by WIDTH tall, the same as a turned camera frame.
        Bitmap bitmap = Bitmap.createBitmap(FrontCamera.HEIGHT, FrontCamera.WIDTH, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        file.setLastModified(taken.getTimeInMillis());
        return file;
    }

    private static long day(int year, int month, int dayOfMonth) {
        // Midnight local time of that day, in millis.
        return new GregorianCalendar(year, month, dayOfMonth).getTimeInMillis();
    }

    private static String name(File picture) {
        // Strips the ".jpg" ending, which leaves the time in millis.
        return picture.getName().substring(0, picture.getName().length() - ".jpg".length());
    }

    private String string(int id) {
        return app.getString(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** With pictures at the first mistake, the locked Mail's lock screen after one wrong PIN. */
    private Dialog mailLockAfterAWrongPinAtATriggerOfOne() {
        // Trigger limit stored as a Long, the type the trigger dialog stores.
        PrefsRepository.setValue(PrefsProvider.KEY_INTRUDERS_MISTAKES_TRIGGER_LIMIT, 1L);
        service = AppTestSupport.startLockerServiceAtBoot();
        saveApp(MAIL, MAIL_INBOX, true);
        moveToForeground(MAIL, MAIL_INBOX);
        Dialog lock = shownLock();
        // One wrong PIN reaches the trigger of one.
        enterPin(lock, 9, 9, 9, 9);
        return lock;
    }

    private List<File> pictures() {
        List<File> pictures = new ArrayList<>();
        File[] files = intruders.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only .jpg files count, which leaves out .nomedia; the list is empty while the
                // folder is missing.
                if (file.getName().endsWith(".jpg")) {
                    pictures.add(file);
                }
            }
        }
        return pictures;
    }

    private Notification intrudersNotification() {
        String title = app.getString(R.string.intruders_notification_title);
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Matched by the notification's title extra; null when none has that title.
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        return null;
    }



    private static List<Object> items(RecyclerView list) {
        GeneralItemAdapter adapter = (GeneralItemAdapter) list.getAdapter();
        // Empty while the adapter or its list is not set yet, so polls through until don't throw.
        return adapter == null || adapter.getItemList() == null ? new ArrayList<>() : adapter.getItemList();
    }

    /** The device's front camera: its sensor takes a landscape frame, which it hands over as JPEG. */
    @Implements(Camera.class)
    public static class FrontCamera extends ShadowCamera {
        /**
         * A landscape frame, 40 wide by 30 high.
         */
        static final int WIDTH = 40;
        static final int HEIGHT = 30;
        /**
         * The Camera this shadow stands in for, handed back to the callback.
         */
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // A dark grey frame compressed at quality 90 and handed to the jpeg callback straight
            // away; the shutter and raw callbacks are never called.
            Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.DKGRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
