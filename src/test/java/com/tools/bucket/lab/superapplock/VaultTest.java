package com.tools.bucket.lab.superapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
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

import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.activities.LockPicturesActivity;
import com.tools.bucket.lab.superapplock.activities.MainActivity;
import com.tools.bucket.lab.superapplock.activities.ProtectedPictureSelectionActivity;
import com.tools.bucket.lab.superapplock.adapters.GeneralItemAdapter;
import com.tools.bucket.lab.superapplock.fragments.PicturesTabFragment;
import com.tools.bucket.lab.superapplock.models.ExplanationItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureFolderItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowDoubleItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowSingleItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.action_items.GeneralItem;
import com.tools.bucket.lab.superapplock.utils.PictureUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;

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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

    private Application app;
    private File storage;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // PictureUtils fixed its vault path when it was first loaded in this JVM; the device's
        // storage of this test is the folder that path lies in.
        storage = new File(PictureUtils.VAULT_PATH.substring(0,
                PictureUtils.VAULT_PATH.length() - PictureUtils.VAULT_DIRECTORY_NAME.length() - 1));
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        deleteContents(storage);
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
        ProviderInfo fileProvider = app.getPackageManager().resolveContentProvider(app.getPackageName() + ".fileprovider", 0);
        Robolectric.buildContentProvider(FileProvider.class).create(fileProvider);
    }

    @Test
    public void hidingTwoPicturesMovesThemIntoTheVaultAndOutOfTheGallery() throws Exception {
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
        tap(tab.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.general_button_ripple_view));
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(main.get()).getLastRequestedPermission().requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.pause().resume();
        runUntil(() -> items(tab).get(0) instanceof ExplanationItem);
        assertEquals(View.VISIBLE, manageButton.getVisibility());

        // The button opens the gallery grouped by folder; the user picks the two camera pictures.
        tap(main.get().findViewById(R.id.manage_pictures_button_ripple));
        Intent selectionIntent = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        ActivityController<ProtectedPictureSelectionActivity> selection =
                Robolectric.buildActivity(ProtectedPictureSelectionActivity.class, selectionIntent).setup();
        RecyclerView gallery = selection.get().findViewById(R.id.recycler_view);
        runUntil(() -> items(gallery).size() == 5 && gallery.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Camera", ((PictureFolderItem) items(gallery).get(0)).getFolderName());
        PictureRowDoubleItem cameraRow = (PictureRowDoubleItem) items(gallery).get(1);
        assertEquals(a.getPath(), cameraRow.getPictureRowItemLeft().getFileData().getFilePath());
        assertEquals(b.getPath(), cameraRow.getPictureRowItemRight().getFileData().getFilePath());
        assertEquals("Download", ((PictureFolderItem) items(gallery).get(2)).getFolderName());
        assertTrue(items(gallery).get(3) instanceof PictureRowSingleItem);
        View cameraRowView = gallery.findViewHolderForAdapterPosition(1).itemView;
        tap(cameraRowView.findViewById(R.id.item_picture_row_left_button));
        tap(cameraRowView.findViewById(R.id.item_picture_row_right_button));
        tap(selection.get().findViewById(R.id.lock_or_unlock_ripple_view));

        // The lock screen animates each picture into the vault and closes by itself.
        Intent lockIntent = shadowOf(selection.get()).getNextStartedActivity();
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), lockIntent.getStringArrayListExtra(LockPicturesActivity.KEY_PICTURE_PATHS));
        selection.pause();
        ActivityController<LockPicturesActivity> lock = Robolectric.buildActivity(LockPicturesActivity.class, lockIntent).setup();
        runUntil(() -> lock.get().isFinishing());

        File vaultedA = new File(PictureUtils.VAULT_PATH + a.getPath());
        File vaultedB = new File(PictureUtils.VAULT_PATH + b.getPath());
        assertTrue(vaultedA.exists() && vaultedB.exists());
        assertFalse(a.exists() || b.exists());
        assertTrue(new File(PictureUtils.VAULT_PATH, ".nomedia").exists());
        assertEquals(Arrays.asList(c.getPath()), galleryPaths());
        assertEquals(2L, (long) PrefsRepository.getValue(PrefsProvider.KEY_RECORD_VAULTED_MEDIA_COUNT));

        // Back in the selection the gallery holds only c; the tab lists the two vaulted pictures.
        selection.resume();
        runUntil(() -> items(gallery).size() == 3);
        selection.pause().stop().destroy();
        main.resume();
        runUntil(() -> items(tab).get(0) instanceof PictureFolderItem);
        assertEquals(new File(PictureUtils.VAULT_PATH + a.getParent()).getPath(),
                ((PictureFolderItem) items(tab).get(0)).getFolderPath());
        PictureRowDoubleItem vaultRow = (PictureRowDoubleItem) items(tab).get(1);
        assertEquals(vaultedA.getPath(), vaultRow.getPictureRowItemLeft().getFileData().getFilePath());
        assertEquals(vaultedB.getPath(), vaultRow.getPictureRowItemRight().getFileData().getFilePath());
        assertTrue(vaultRow.getPictureRowItemLeft().isVaulted());
    }

    // ---------------------------------------------------------------- helpers

    private static PicturesTabFragment picturesTab(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PicturesTabFragment) {
                return (PicturesTabFragment) fragment;
            }
        }
        throw new AssertionError("no pictures tab");
    }

    private static List<Object> items(RecyclerView recyclerView) {
        List<Object> items = ((GeneralItemAdapter) recyclerView.getAdapter()).getItemList();
        return items != null ? items : new ArrayList<>();
    }

    /** A finger down and up on the middle of the view, sent through its window as the screen sends it. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Runs the main looper, clock included, until the condition holds (at most 20 s real time). */
    private static void runUntil(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private File png(String relativePath, int width, int height) throws IOException {
        File file = new File(storage, relativePath);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private File addToGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        app.getContentResolver().insert(galleryTable(file.getPath()), values);
        return file;
    }

    private List<String> galleryPaths() {
        List<String> paths = new ArrayList<>();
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
        return path.endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    private static void deleteContents(File folder) throws IOException {
        if (!folder.exists()) {
            return;
        }
        try (Stream<java.nio.file.Path> walk = Files.walk(folder.toPath())) {
            walk.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(folder.toPath())).forEach(p -> p.toFile().delete());
        }
    }

    /** Android's media provider as far as the app reads it: per table, rows with an _id and a _data path. */
    public static class MediaProvider extends ContentProvider {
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
            return ContentUris.withAppendedId(uri, table(uri).size());
        }

        /** Only "_data=?", as the media scanner removes a file's row. */
        @Override
        public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
            return table(uri).removeAll(Arrays.asList(selectionArgs[0])) ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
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
            new Thread(() -> {
                for (String path : paths) {
                    Uri table = galleryTable(path);
                    context.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                    Uri uri = null;
                    if (new File(path).exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, path);
                        uri = context.getContentResolver().insert(table, values);
                    }
                    if (callback != null) {
                        callback.onScanCompleted(path, uri);
                    }
                }
            }).start();
        }
    }
}
