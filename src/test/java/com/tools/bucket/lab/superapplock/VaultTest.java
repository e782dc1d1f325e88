/*
 * Exercises the picture vault end to end under Robolectric with native graphics. setUp points the
 * device's external storage at the folder holding PictureUtils' vault path and empties it. It
 * installs MediaProvider as the media store and rebuilds the app's FileProvider for that storage.
 * Tests write real PNGs and add their paths to MediaProvider's tables. They then drive
 * MainActivity, ProtectedPictureSelectionActivity, LockPicturesActivity and PictureViewActivity
 * with taps sent through window roots. runUntil advances the main looper while background threads
 * catch up. SystemMediaScanner stands in for MediaScannerConnection.scanFile: on its own thread it
 * adds or drops provider rows as files appear in or leave their place, so galleryPaths reflects
 * moves into and out of the vault. holdWorkerPool blocks the app's worker pool on a latch that a
 * test or tearDown releases.
 */
package com.tools.bucket.lab.superapplock;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.activities.LockPicturesActivity;
import com.tools.bucket.lab.superapplock.activities.MainActivity;
import com.tools.bucket.lab.superapplock.activities.PictureViewActivity;
import com.tools.bucket.lab.superapplock.activities.ProtectedPictureSelectionActivity;
import com.tools.bucket.lab.superapplock.adapters.GeneralItemAdapter;
import com.tools.bucket.lab.superapplock.custom_views.ZoomImageView;
import com.tools.bucket.lab.superapplock.fragments.PicturesTabFragment;
import com.tools.bucket.lab.superapplock.fragments.StatsTabFragment;
import com.tools.bucket.lab.superapplock.listeners.ZoomImageViewTouchListener;
import com.tools.bucket.lab.superapplock.models.ExplanationItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureFolderItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowDoubleItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowSingleItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.action_items.GeneralItem;
import com.tools.bucket.lab.superapplock.models.stats.StatsPicturesAndVideosItem;
import com.tools.bucket.lab.superapplock.utils.FileUtils;
import com.tools.bucket.lab.superapplock.utils.PictureUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;
import com.tools.bucket.lab.superapplock.utils.ThreadController;
import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The picture vault as the user runs it: pictures and videos leave the gallery into the vault,
 * are viewed, renamed, shared, deleted and brought back. Files are real (PNGs that the test
 * encodes); the gallery is a MediaStore provider with rows that point at them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VaultTest.SystemMediaScanner.class)
public class VaultTest {

    /**
     * The application under test, taken from Robolectric in setUp.
     */
    private Application app;
    /**
     * The external storage folder for this test, derived from the vault path so vaulted files and
     * gallery files share one tree.
     */
    private File storage;
    /** The list of the pictures tab that openFromPicturesTab opened the viewer from. */
    private RecyclerView tabList;
    /** The viewers a test opened; destroying them ends their video pages' progress threads. */
    private final List<ActivityController<PictureViewActivity>> viewers = new ArrayList<>();
    /** Holds the app's worker pool while it is not counted down; see holdWorkerPool. */
    private final CountDownLatch heldWorker = new CountDownLatch(1);

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // PictureUtils fixed its vault path when it was first loaded in this JVM; the device's
        // storage of this test is the folder that path lies in.
        storage = new File(PictureUtils.VAULT_PATH.substring(0,
                PictureUtils.VAULT_PATH.length() - PictureUtils.VAULT_DIRECTORY_NAME.length() - 1));
        // From here on, the app's external storage lookups return this folder.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // The folder is the same for every test in the JVM, so files left by earlier tests are
        // removed first; the folder itself is kept.
        deleteContents(storage);
        // Registers MediaProvider under the media store's authority, so resolver calls on
        // MediaStore URIs reach the rows kept by this test.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // FileProvider keeps its roots per authority for the whole JVM; it reads them again for
        // this test's storage.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Looks up the FileProvider that the app's manifest declares under the package name plus
        // ".fileprovider" and creates it, so the share test can read its content uri back.
        ProviderInfo fileProvider = app.getPackageManager().resolveContentProvider(app.getPackageName() + ".fileprovider", 0);
        Robolectric.buildContentProvider(FileProvider.class).create(fileProvider);
    }

    @After
    public void tearDown() {
        // Releases any task held on the worker pool before the activities are destroyed; counting
        // down an open latch again does nothing.
        heldWorker.countDown();
        for (ActivityController<PictureViewActivity> viewer : viewers) {
            viewer.destroy();
        }
        AppTestSupport.settle();
    }

    @Test
    public void hidingTwoPicturesMovesThemIntoTheVaultAndOutOfTheGallery() throws Exception {
        // a and b share the Camera folder and c is alone in Download; each is added as a row of
        // the images table.
        File a = addToGallery(png("DCIM/Camera/a.png", 40, 30));
        File b = addToGallery(png("DCIM/Camera/b.png", 30, 40));
        File c = addToGallery(png("Download/c.png", 20, 20));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = main.get().findViewById(R.id.tabs_view_pager);
        // The host draws no frames, so the pager's swipe animation would never end; it jumps.
        pager.setCurrentItem(1, false);
        RecyclerView tab = picturesTab(main.get()).getView().findViewById(R.id.recycler_view);

        // Without storage permission the tab asks for it and hides its button.
        runUntil(() -> items(tab).get(0) instanceof GeneralItem);
        View manageButton = main.get().findViewById(R.id.manage_pictures_button);
        assertEquals(View.INVISIBLE, manageButton.getVisibility());
        // Position 0 holds the permission request item, and its button asks for both storage
        // permissions.
        tap(tab.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.general_button_ripple_view));
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(main.get()).getLastRequestedPermission().requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pause and resume makes the tab check again now that the permissions are granted.
        main.pause().resume();
        runUntil(() -> items(tab).get(0) instanceof ExplanationItem);
        assertEquals(View.VISIBLE, manageButton.getVisibility());

        // The button opens the gallery grouped by folder; the user picks the two camera pictures.
        tap(main.get().findViewById(R.id.manage_pictures_button_ripple));
        // The intent the button started is replayed as a real activity, and main is paused as it
        // would be behind it.
        Intent selectionIntent = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        ActivityController<ProtectedPictureSelectionActivity> selection =
                Robolectric.buildActivity(ProtectedPictureSelectionActivity.class, selectionIntent).setup();
        RecyclerView gallery = selection.get().findViewById(R.id.recycler_view);
        // Waits for five list items and for row 1 to be bound, so its two buttons can be tapped.
        runUntil(() -> items(gallery).size() == 5 && gallery.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Camera", ((PictureFolderItem) items(gallery).get(0)).getFolderName());
        // The camera folder's two pictures share one double row, a on the left and b on the right.
        PictureRowDoubleItem cameraRow = (PictureRowDoubleItem) items(gallery).get(1);
        assertEquals(a.getPath(), cameraRow.getPictureRowItemLeft().getFileData().getFilePath());
        assertEquals(b.getPath(), cameraRow.getPictureRowItemRight().getFileData().getFilePath());
        assertEquals("Download", ((PictureFolderItem) items(gallery).get(2)).getFolderName());
        // c, alone in its folder, gets a single row.
        assertTrue(items(gallery).get(3) instanceof PictureRowSingleItem);
        View cameraRowView = gallery.findViewHolderForAdapterPosition(1).itemView;
        tap(cameraRowView.findViewById(R.id.item_picture_row_left_button));
        tap(cameraRowView.findViewById(R.id.item_picture_row_right_button));
        tap(selection.get().findViewById(R.id.lock_or_unlock_ripple_view));

        // The lock screen animates each picture into the vault and closes by itself.
        Intent lockIntent = shadowOf(selection.get()).getNextStartedActivity();
        // The lock screen's intent carries the picked paths in tap order.
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), lockIntent.getStringArrayListExtra(LockPicturesActivity.KEY_PICTURE_PATHS));
        selection.pause();
        ActivityController<LockPicturesActivity> lock = Robolectric.buildActivity(LockPicturesActivity.class, lockIntent).setup();
        runUntil(() -> lock.get().isFinishing());

        // A vaulted file keeps its full original path under the vault path; a at
        // <storage>/DCIM/Camera/a.png ends up at VAULT_PATH followed by that whole path.
        File vaultedA = new File(PictureUtils.VAULT_PATH + a.getPath());
        File vaultedB = new File(PictureUtils.VAULT_PATH + b.getPath());
        assertTrue(vaultedA.exists() && vaultedB.exists());
        assertFalse(a.exists() || b.exists());
        assertTrue(new File(PictureUtils.VAULT_PATH, ".nomedia").exists());
        // The scanner shadow dropped the rows of a and b because their files are gone, leaving c.
        assertEquals(Arrays.asList(c.getPath()), galleryPaths());
        // The record counter went up once per picture moved into the vault.
        assertEquals(2L, (long) PrefsRepository.getValue(PrefsProvider.KEY_RECORD_VAULTED_MEDIA_COUNT));

        // Back in the selection the gallery holds only c; the tab lists the two vaulted pictures.
        selection.resume();
        // After the selection reloads, the camera folder header and its row are gone, so five
        // items become three.
        runUntil(() -> items(gallery).size() == 3);
        selection.pause().stop().destroy();
        main.resume();
        runUntil(() -> items(tab).get(0) instanceof PictureFolderItem);
        // The tab's folder is the original camera folder's path under the vault path.
        assertEquals(new File(PictureUtils.VAULT_PATH + a.getParent()).getPath(),
                ((PictureFolderItem) items(tab).get(0)).getFolderPath());
        PictureRowDoubleItem vaultRow = (PictureRowDoubleItem) items(tab).get(1);
        assertEquals(vaultedA.getPath(), vaultRow.getPictureRowItemLeft().getFileData().getFilePath());
        assertEquals(vaultedB.getPath(), vaultRow.getPictureRowItemRight().getFileData().getFilePath());
        // Tiles built from vault files are flagged as vaulted.
        assertTrue(vaultRow.getPictureRowItemLeft().isVaulted());

        // The stats tab counts them: two in the vault (also the record), one left on the device.
        pager.setCurrentItem(3, false);
        runUntil(() -> statsItem(main.get()) != null);
        assertEquals(new StatsPicturesAndVideosItem(2, 2, 1), statsItem(main.get()));
    }

    @Test
    public void aVaultPictureIsRenamedSharedDeletedAndUnlockedInTheViewer() throws Exception {
        // Only the vault is filled here; a's original path is left empty and the gallery has no
        // rows, so the pictures are already hidden when the test starts.
        grantStorage();
        File a = new File(storage, "DCIM/Camera/a.png");
        File vaultedA = png(new File(PictureUtils.VAULT_PATH + a.getPath()), 40, 30);
        File vaultedB = png(new File(PictureUtils.VAULT_PATH + storage.getPath() + "/DCIM/Camera/b.png"), 30, 40);

        // The second picture of the tab opens in the viewer; a tap shows its controls.
        PictureViewActivity viewer = openFromPicturesTab(1, R.id.item_picture_row_right_button);
        // The title is the file name without its extension.
        runUntil(() -> "b".equals(title(viewer)));
        ViewPager pages = viewer.findViewById(R.id.view_pager);

        // A double tap zooms the picture to twice its size; a single tap then shows the controls.
        ZoomImageView zoom = null;
        // The shown page is the child whose left edge matches the pager's scroll offset; the other
        // children are neighbouring pages kept ready off screen.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                zoom = pages.getChildAt(i).findViewById(R.id.zoom_image_view);
            }
        }
        ZoomImageViewTouchListener zoomListener = zoom.getTouchListener();
        // Two taps in a row form the double tap, since each tap advances the looper only 10 ms.
        tap(pages);
        tap(pages);
        runUntil(() -> Math.abs(zoomListener.getScale() - 2f) < 0.01f);
        // The double tap zooms without bringing back the controls.
        assertFalse(viewer.isUiVisible());
        tap(pages);
        runUntil(viewer::isUiVisible);

        tap(viewer.findViewById(R.id.details_button));
        // The dialog's root view is reached through its name field so the other fields can be read
        // from it.
        View details = ShadowDialog.getLatestDialog().findViewById(R.id.name).getRootView();
        assertEquals("b", text(details, R.id.name));
        // The location shown is the folder holding the vault file.
        assertEquals(vaultedB.getParent(), text(details, R.id.location));
        // Resolution is width x height of the file; b was written 30 wide and 40 tall.
        assertEquals("30 x 40", text(details, R.id.resolution));
        // A picture has no duration, so its label is gone.
        assertEquals(View.GONE, details.findViewById(R.id.duration_label).getVisibility());
        tap(details.findViewById(R.id.copy_name));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("b", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // An empty name, a name with a slash, the name of another picture and one longer than the
        // storage takes are refused; a good one renames the file.
        ViewGroup renameSnackBarParent = viewer.findViewById(R.id.rename_snack_bar_parent);
        EditText name = null;
        // Each refused name is tried with a fresh rename: the menu item puts an EditText in the
        // toolbar and rename_completed submits it.
        for (String refused : new String[]{"", "x/y", "a", "n".repeat(300)}) {
            shadowOf(viewer).clickMenuItem(R.id.rename);
            name = findChild(viewer.findViewById(R.id.toolbar), EditText.class);
            name.setText(refused);
            // The snack bar parent is emptied before each try, so the wait below sees the snack
            // bar for this name and not an earlier one.
            renameSnackBarParent.removeAllViews();
            shadowOf(viewer).clickMenuItem(R.id.rename_completed);
            runUntil(() -> renameSnackBarParent.getChildCount() > 0);
            assertEquals(viewer.getString(R.string.picture_view_activity_menu_rename_invalid), snackBarText(renameSnackBarParent));
            // After every refusal the folder still holds exactly a.png and b.png; "a" is refused
            // because a.png is already there.
            String[] files = vaultedB.getParentFile().list();
            Arrays.sort(files);
            assertEquals(Arrays.asList("a.png", "b.png"), Arrays.asList(files));
        }
        name.setText("holiday");
        // The good name is submitted with the keyboard's done action, not the menu item.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The rename keeps the file's extension.
        File renamed = new File(vaultedB.getParent(), "holiday.png");
        runUntil(() -> "holiday".equals(title(viewer)));
        assertTrue(renamed.exists());
        assertFalse(vaultedB.exists());

        // Share hands the other app a content uri that reads the picture.
        tap(viewer.findViewById(R.id.share_button));
        // The share button starts a chooser; the send intent it wraps holds the stream uri.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The uri is read through the FileProvider created in setUp and must give back exactly the
        // renamed file's bytes.
        try (InputStream in = app.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(Files.readAllBytes(renamed.toPath()), in.readAllBytes());
        }

        // Delete asks first: cancelling keeps the file, confirming removes it from the viewer.
        tap(viewer.findViewById(R.id.delete_button));
        // Cancel in the confirmation dialog must leave the file in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(renamed.exists());
        tap(viewer.findViewById(R.id.delete_button));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Once confirmed, the file is deleted and the pager drops to the one page left.
        runUntil(() -> !renamed.exists() && pages.getAdapter().getCount() == 1);
        // The viewer moves on to the remaining picture, a.
        assertEquals("a", title(viewer));
        assertEquals(viewer.getString(R.string.picture_view_activity_picture_deleted), snackBarText(viewer.findViewById(R.id.main_layout)));

        // Unlock puts the picture back where it came from, into the gallery, once the snack bar
        // that covers the buttons has slid away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Unlocking a moves it from the vault back to its original path.
        tap(viewer.findViewById(R.id.lock_or_unlock_button));
        String unlocked = viewer.getString(R.string.picture_view_activity_picture_unlocked);
        runUntil(() -> unlocked.equals(snackBarText(viewer.findViewById(R.id.main_layout))));
        assertTrue(a.exists());
        assertFalse(vaultedA.exists());
        // The scanner shadow added a row for a because its file now exists at that path.
        assertEquals(Arrays.asList(a.getPath()), galleryPaths());
    }

    @Test
    public void aVaultVideoShowsItsLengthAndPlaysWithItsNavigation() throws Exception {
        // Robolectric's VideoView never gets prepared, so a video page's loading circle spins for
        // good; frames then run only as the test moves the clock, or idling would never end.
        ShadowChoreographer.setPaused(true);
        grantStorage();
        // The picture p sorts into the Camera folder and the clip into Movies, so the tab shows
        // Camera's header, its row, Movies' header and the clip's row at positions 0 to 3.
        png(new File(PictureUtils.VAULT_PATH + storage.getPath() + "/DCIM/Camera/p.png"), 40, 30);
        File clip = new File(PictureUtils.VAULT_PATH + storage.getPath() + "/Movies/clip.mp4");
        clip.getParentFile().mkdirs();
        // Writes a small file so the clip exists on disk; its content is never decoded.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // What Android's media retriever reads from a real clip; Robolectric decodes no media.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(clip)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // The duration is registered both for the file uri data source and for the plain path, and
        // the size only for the path, so a lookup either way finds it.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        // 3000 ms is three seconds, shown as hours, minutes and seconds.
        String length = "00:00:03";

        // The tab shows the clip's length on its tile, whose loading circle stops with the thumbnail.
        PictureViewActivity viewer = openFromPicturesTab(0, R.id.item_picture_row_left_button);
        // Position 3 is the Movies folder's row, whose left tile is the clip.
        View clipTile = tabList.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(length, text(clipTile, R.id.item_picture_row_left_video_length));
        View tileLoading = clipTile.findViewById(R.id.item_picture_row_left_loading);
        runUntil(() -> tileLoading.getVisibility() == View.INVISIBLE);
        // The loading view's animator is private, so reflection reads it to check that the
        // animation stopped along with the view being hidden.
        Field loadingAnimator = tileLoading.getClass().getDeclaredField("valueAnimator");
        loadingAnimator.setAccessible(true);
        assertFalse(((Animator) loadingAnimator.get(tileLoading)).isStarted());

        // The viewer opened on the picture; the next page is the clip, which the play button starts.
        runUntil(() -> "p".equals(title(viewer)));
        ViewPager pages = viewer.findViewById(R.id.view_pager);
        // The jump to page 1 has no animation because frames are paused, and the title follows at
        // once.
        pages.setCurrentItem(1, false);
        assertEquals("clip", title(viewer));
        View page = null;
        // The clip's page is the only child that holds a VideoView.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).findViewById(R.id.video_view) != null) {
                page = pages.getChildAt(i);
            }
        }
        VideoView video = page.findViewById(R.id.video_view);
        // The viewer hands the vault file's path to the VideoView.
        assertEquals(clip.getPath(), shadowOf(video).getVideoPath());
        assertEquals(length, text(page, R.id.duration));
        View playPause = page.findViewById(R.id.play_pause_button);
        tap(playPause);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        View shownPage = page;
        // The current time must show text once playback starts, and the play button must have
        // faded out.
        runUntil(() -> text(shownPage, R.id.current_time).length() > 0 && playPause.getAlpha() == 0);

        // A tap on the playing clip shows the controls; its details include the length.
        tap(pages);
        runUntil(viewer::isUiVisible);
        tap(viewer.findViewById(R.id.details_button));
        View details = ShadowDialog.getLatestDialog().findViewById(R.id.name).getRootView();
        // The size comes from the width and height registered for the clip's path.
        assertEquals("64 x 48", text(details, R.id.resolution));
        // Unlike a picture, a video's details show the duration label.
        assertEquals(View.VISIBLE, details.findViewById(R.id.duration_label).getVisibility());
        assertEquals(length, text(details, R.id.duration));
        ShadowDialog.getLatestDialog().dismiss();

        // The lock button hidden through the menu stays hidden when the viewer opens again.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.lock_or_unlock_button).getVisibility());
        shadowOf(viewer).clickMenuItem(R.id.hide_lock_button);
        viewer.finish();
        // A new viewer is opened with the first one's intent, so the hidden setting has to outlast
        // the activity that set it.
        PictureViewActivity again = openViewer(viewer.getIntent());
        assertEquals(View.GONE, again.findViewById(R.id.lock_or_unlock_button).getVisibility());
    }

    @Test
    public void theViewerOpensOnTheLastPictureForAnIndexPastTheVault() throws Exception {
        grantStorage();
        png(new File(PictureUtils.VAULT_PATH + storage.getPath() + "/DCIM/Camera/a.png"), 40, 30);
        // The tab counted a second picture, deleted since.
        Intent intent = new Intent(app, PictureViewActivity.class)
                .putExtra(PictureViewActivity.KEY_INIT_PICTURE_INDEX, 1)
                .putExtra(PictureViewActivity.KEY_PICTURE_SOURCE, PictureViewActivity.VALUE_PICTURE_SOURCE_VAULTED);
        // The intent asks for index 1 while the vault holds one picture, so index 0 is the only
        // valid one.
        PictureViewActivity viewer = openViewer(intent);
        runUntil(() -> "a".equals(title(viewer)));
    }

    @Test
    public void selectAllBeforeTheGalleryHasLoadedSelectsNothing() throws Exception {
        grantStorage();
        addToGallery(png("DCIM/Camera/a.png", 40, 30));
        // Blocks the worker pool before the selection screen starts, so the taps below come before
        // its work on that pool can run.
        holdWorkerPool();
        ActivityController<ProtectedPictureSelectionActivity> selection =
                Robolectric.buildActivity(ProtectedPictureSelectionActivity.class).setup();
        tap(selection.get().findViewById(R.id.select_all_ripple_view));
        // Tapping lock with nothing selected must start no lock screen, which the last assertion
        // checks.
        tap(selection.get().findViewById(R.id.lock_or_unlock_ripple_view));
        heldWorker.countDown();
        RecyclerView gallery = selection.get().findViewById(R.id.recycler_view);
        // Once released, the gallery shows its folder header and the picture's row plus one more
        // item, three in all.
        runUntil(() -> items(gallery).size() == 3);
        // Select all, tapped before the load, left the loaded picture unselected.
        assertFalse(((PictureRowSingleItem) items(gallery).get(1)).getPictureRowItemLeft().isVaulted());
        assertEquals(null, shadowOf(selection.get()).getNextStartedActivity());
    }

    /** A list's recycled tile: its video's thumbnail is still queued when it gets a picture. */
    @Test
    public void aTileThatShowedAVideoKeepsThePictureItShowsNow() throws Exception {
        File clip = new File(storage, "Movies/clip.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // This clip gets only a duration under its file uri data source.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(clip)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        File picture = png("DCIM/Camera/a.png", 40, 30);
        // A plain activity hosts the tiles directly, outside any RecyclerView.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout tiles = new FrameLayout(host);
        host.setContentView(tiles);
        // Each row type is listed twice: first with the clip, then with the picture at the next
        // position.
        GeneralItemAdapter adapter = new GeneralItemAdapter(Arrays.asList(
                new PictureRowSingleItem(new PictureRowItem(FileUtils.getFileData(clip.getPath()))),
                new PictureRowSingleItem(new PictureRowItem(FileUtils.getFileData(picture.getPath()))),
                new PictureRowDoubleItem(new PictureRowItem(FileUtils.getFileData(clip.getPath()))),
                new PictureRowDoubleItem(new PictureRowItem(FileUtils.getFileData(picture.getPath())))));
        // Holding the pool keeps any work queued for the clip's tiles waiting while the same
        // holders are bound to the picture.
        holdWorkerPool();
        List<ImageView> images = new ArrayList<>();
        for (int video : new int[]{0, 2}) {
            // For the video positions 0 and 2 one holder of that row type is created and bound to
            // the clip. It is then bound again to the picture that follows, as a recycled tile
            // would be.
            RecyclerView.ViewHolder tile = adapter.onCreateViewHolder(tiles, adapter.getItemViewType(video));
            tiles.addView(tile.itemView);
            adapter.onBindViewHolder(tile, video);
            adapter.onBindViewHolder(tile, video + 1);
            images.add(tile.itemView.findViewById(R.id.item_picture_row_left_picture_image));
        }
        // Each tile must show an image while the pool is still held.
        runUntil(() -> images.stream().allMatch(image -> image.getDrawable() != null));
        // Releases the pool so the held work runs, and settles everything it posted.
        heldWorker.countDown();
        AppTestSupport.settle();
        for (ImageView image : images) {
            // After that work has run, each tile must still have a drawable and must not have been
            // switched to the CENTER_CROP scale type.
            assertTrue(image.getDrawable() != null && image.getScaleType() != ImageView.ScaleType.CENTER_CROP);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Holds the app's worker pool until heldWorker is counted down: its queued tasks wait. */
    private void holdWorkerPool() {
        // The task's execute waits on heldWorker, so it keeps a pool worker busy and tasks queued
        // behind it wait; onFinished does nothing.
        ThreadController.mainPool.addTask(new WorkerThread.Task() {
            @Override
            public void execute() {
                try {
                    heldWorker.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void grantStorage() {
        // Grants both storage permissions up front, so the tabs skip their permission request
        // item.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the launcher on the pictures tab and taps a tile of the first row of the vault. */
    private PictureViewActivity openFromPicturesTab(int expectedIndex, int tileButton) {
        // The pager jumps to tab 1, the pictures tab, without the swipe animation that would need
        // drawn frames.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.tabs_view_pager)).setCurrentItem(1, false);
        // The tab's fragment may not be attached yet, so picturesTab returns null until it is.
        runUntil(() -> picturesTab(main) != null);
        // Kept in tabList so the video test can read other tiles of the same list afterwards.
        tabList = picturesTab(main).getView().findViewById(R.id.recycler_view);
        // Waits for the folder header at position 0 and for row 1 to be bound before tapping a
        // tile in it.
        runUntil(() -> items(tabList).get(0) instanceof PictureFolderItem && tabList.findViewHolderForAdapterPosition(1) != null);
        tap(tabList.findViewHolderForAdapterPosition(1).itemView.findViewById(tileButton));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A missing index extra reads as -1 and fails the check.
        assertEquals(expectedIndex, intent.getIntExtra(PictureViewActivity.KEY_INIT_PICTURE_INDEX, -1));
        return openViewer(intent);
    }

    private PictureViewActivity openViewer(Intent intent) {
        // The controller is kept so tearDown can destroy the viewer.
        viewers.add(Robolectric.buildActivity(PictureViewActivity.class, intent).setup());
        return viewers.get(viewers.size() - 1).get();
    }

    private static String title(PictureViewActivity viewer) {
        // String.valueOf turns a missing title into "null" rather than throwing, so polls can call
        // this before the title is set.
        return String.valueOf(viewer.getSupportActionBar().getTitle());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T extends View> T findChild(ViewGroup parent, Class<T> type) {
        // Looks only at the direct children and returns the first one of the given type; if none
        // matches, an AssertionError is thrown.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                return type.cast(parent.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The text of the SnackBar shown in parent, or null. */
    private static String snackBarText(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The snack bar view is matched by class simple name and must be visible; its text is
            // its first direct TextView child.
            if (child.getClass().getSimpleName().equals("SnackBarView") && child.getVisibility() == View.VISIBLE) {
                return ((TextView) findChild((ViewGroup) child, TextView.class)).getText().toString();
            }
        }
        return null;
    }

    private static PicturesTabFragment picturesTab(MainActivity activity) {
        // Returns null while the tab's fragment is not attached, for the polling callers.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PicturesTabFragment) {
                return (PicturesTabFragment) fragment;
            }
        }
        return null;
    }

    private static StatsPicturesAndVideosItem statsItem(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // A stats fragment without a view yet is skipped, so the result stays null until its
            // list exists.
            if (fragment instanceof StatsTabFragment && fragment.getView() != null) {
                for (Object item : items(fragment.getView().findViewById(R.id.recycler_view))) {
                    if (item instanceof StatsPicturesAndVideosItem) {
                        return (StatsPicturesAndVideosItem) item;
                    }
                }
            }
        }
        return null;
    }

    private static List<Object> items(RecyclerView recyclerView) {
        List<Object> items = ((GeneralItemAdapter) recyclerView.getAdapter()).getItemList();
        // A null item list reads as an empty one.
        return items != null ? items : new ArrayList<>();
    }

    /** A finger down and up on the middle of the view, sent through its window as the screen sends it. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre of the view in window coordinates: its window location plus half its width and
        // height.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up carry the same time for their start and their event, so they form a
            // quick tap.
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            // The events go to the root view, so the window's hierarchy hit-tests and routes them
            // as it would a real touch.
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        // Advances the looper 10 ms so the tap's handlers run; two taps in a row stay close enough
        // together to form a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Runs the main looper, clock included, until the condition holds (at most 20 s real time). */
    private static void runUntil(BooleanSupplier condition) {
        // The deadline is in real time, not looper time: a condition met after 300 ms of looper
        // time takes about 15 rounds.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (true) {
            // Each round advances the looper clock 20 ms and runs what falls due, then checks the
            // condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                // The short real sleep gives background threads, such as the scanner shadow's,
                // time to finish work the next round can see.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private File png(String relativePath, int width, int height) throws IOException {
        return png(new File(storage, relativePath), width, height);
    }

    private static File png(File file, int width, int height) throws IOException {
        // Parent folders are created as needed, so a test can write straight into a deep path such
        // as one under the vault.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Encodes a solid bitmap of the given size as a PNG, so decoders read back the real
            // width and height.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private File addToGallery(File file) {
        ContentValues values = new ContentValues();
        // One row holding only the file's path, in the images table or the video table as
        // galleryTable chooses.
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        app.getContentResolver().insert(galleryTable(file.getPath()), values);
        return file;
    }

    private List<String> galleryPaths() {
        List<String> paths = new ArrayList<>();
        // Images rows are listed before video rows, each table in insertion order.
        for (Uri table : new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI}) {
            try (Cursor cursor = app.getContentResolver().query(table, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                while (cursor.moveToNext()) {
                    paths.add(cursor.getString(0));
                }
            }
        }
        return paths;
    }

    private static Uri galleryTable(String path) {
        // Only an .mp4 extension counts as video; every other path goes to the images table.
        return path.endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    private static void deleteContents(File folder) throws IOException {
        if (!folder.exists()) {
            return;
        }
        try (Stream<java.nio.file.Path> walk = Files.walk(folder.toPath())) {
            // Reverse order puts each child before its folder, so folders are already empty when
            // they are deleted; the root folder is kept.
            walk.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(folder.toPath())).forEach(p -> p.toFile().delete());
        }
    }

    /** Android's media provider as far as the app reads it: per table, rows with an _id and a _data path. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Rows per table, keyed by the uri's path, each row stored only as its file path.
         */
        private final Map<String, List<String>> tables = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        private List<String> table(Uri uri) {
            return tables.computeIfAbsent(uri.getPath(), k -> new ArrayList<>());
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Selection and sort order are ignored. The _id and _data values are filled only into
            // columns that the projection names. Each _id is the row's position plus one.
            MatrixCursor cursor = new MatrixCursor(projection);
            List<String> rows = table(uri);
            for (int i = 0; i < rows.size(); i++) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add(MediaStore.MediaColumns._ID, i + 1);
                row.add(MediaStore.MediaColumns.DATA, rows.get(i));
            }
            return cursor;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            table(uri).add(values.getAsString(MediaStore.MediaColumns.DATA));
            // The returned id equals the new row count, which is the _id the query gives that last
            // row; the first insert into an empty table returns id 1.
            return ContentUris.withAppendedId(uri, table(uri).size());
        }

        /** Only "_data=?", as the media scanner removes a file's row. */
        @Override
        public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
            // The selection string is ignored; every row equal to the first argument is removed,
            // and the result is 1 if any was removed, otherwise 0.
            return table(uri).removeAll(Arrays.asList(selectionArgs[0])) ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME types are reported for any uri.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Updates change nothing and report zero rows.
            return 0;
        }
    }

    /**
     * The system's media scanner, which Robolectric lacks (its shadow only records the paths): on
     * its own thread it drops the row of a path whose file is gone, adds one for a file that is
     * there, and then calls back.
     */
    @Implements(MediaScannerConnection.class)
    public static class SystemMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // The work runs on a new thread, so callbacks reach the app off the main thread, much
            // as the real scanner's do.
            new Thread(() -> {
                for (String path : paths) {
                    Uri table = galleryTable(path);
                    // Removing the old row first means a file that is still there gets exactly one
                    // row after the rescan, not a duplicate.
                    context.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                    Uri uri = null;
                    if (new File(path).exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, path);
                        uri = context.getContentResolver().insert(table, values);
                    }
                    if (callback != null) {
                        // The callback gets the new row's uri, or null when the file is gone.
                        callback.onScanCompleted(path, uri);
                    }
                }
            }).start();
        }
    }
}
