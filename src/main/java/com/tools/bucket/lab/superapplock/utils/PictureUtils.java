/*
 * Finds pictures and videos, either through the device media store or by walking the vault and
 * intruder folders, and wraps each file found as a PictureItem. Vaulting moves a file under
 * VAULT_PATH and keeps its full original path as a suffix, so restoring only has to cut that
 * prefix off again. After each move the media scanner is run on the path the file left or reached,
 * and then the caller's listener is called on the main thread. The class also keeps a .nomedia
 * marker in folders and turns an item's place in a list of one- or two-item rows into a flat
 * index.
 */
package com.tools.bucket.lab.superapplock.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.tools.bucket.lab.superapplock.models.picture.PictureItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowDoubleItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowSingleItem;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import lombok.SneakyThrows;

public class PictureUtils {

    /**
     * Relative to the external storage root; the leading dots give hidden folder names.
     */
    public static final String VAULT_DIRECTORY_NAME = ".SuperAppLock/.media";
    /**
     * Built once when the class loads. Restoring relies on every vaulted path starting with
     * exactly this prefix.
     */
    public static final String VAULT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + VAULT_DIRECTORY_NAME;
    public static final String INTRUDERS_DIRECTORY_NAME = ".SuperAppLock/.intruders";
    public static final String INTRUDERS_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + INTRUDERS_DIRECTORY_NAME;

    /**
     * Entries carry the leading dot and are compared without regard to case.
     */
    private static final String[] pictureExtensions = {
            ".bmp",
            ".gif", ".jpg", ".jpeg",
            ".png", ".webp"};

    private static final String[] videoExtensions = {
            ".3gp",
            ".mp4", ".ts", ".webm", ".mkv"};

    /**
     * A file with this name tells media scanners to skip the folder's contents.
     */
    private static final String NO_MEDIA_FILE_NAME = ".nomedia";

    public static List<PictureItem> getAllPicturesOnDevice(final Context context) {
        List<PictureItem> allPictures = new ArrayList<>();
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        // Rows come back sorted by _ID. A null cursor yields an empty list.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media._ID);
        if (cursor != null) {
            int count = cursor.getCount();
            String[] arrPath = new String[count];

            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                arrPath[i] = cursor.getString(dataColumnIndex);

                File file = new File(arrPath[i]);
                // Each path from the DATA column is checked on disk, so media-store entries whose
                // file no longer exists are dropped.
                if (file.exists()) {
                    FileUtils.FileData fileData = FileUtils.getFileData(arrPath[i]);
                    allPictures.add(new PictureItem(fileData));
                }
            }
            cursor.close();
        }

        return allPictures;
    }

    public static List<PictureItem> getAllVideosOnDevice(final Context context) {
        List<PictureItem> allPictures = new ArrayList<>();
        String[] projection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};
        // Same walk as for pictures, over the video table.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media._ID);
        if (cursor != null) {
            int count = cursor.getCount();
            String[] arrPath = new String[count];

            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                int dataColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                arrPath[i] = cursor.getString(dataColumnIndex);

                File file = new File(arrPath[i]);
                if (file.exists()) {
                    FileUtils.FileData fileData = FileUtils.getFileData(arrPath[i]);
                    allPictures.add(new PictureItem(fileData));
                }
            }
            cursor.close();
        }

        return allPictures;
    }

    @SneakyThrows
    public static long getVideoLength(Context context, String filePath) {
        // Returns the duration in milliseconds from the file's metadata. @SneakyThrows lets
        // checked exceptions from the retriever escape undeclared. release runs in finally whether
        // or not reading succeeds, and a file without duration metadata makes parseLong throw.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Uri uri = Uri.fromFile(new File(filePath));
        String time;
        try {
            retriever.setDataSource(context, uri);
            time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            retriever.release();
        }

        return Long.parseLong(time);
    }

    public static String getVideoLengthText(Context context, String filePath) {
        // Reads the file's duration, then formats it with the overload below.
        return getVideoLengthText(getVideoLength(context, filePath));
    }

    public static String getVideoLengthText(long videoDuration) {
        // The duration is formatted as an instant after the epoch in UTC, so the clock fields read
        // as elapsed time: 3725000 ms gives 01:02:05. HH runs from 00 to 23, so 25 hours shows as
        // 01:00:00.
        DateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        return df.format(videoDuration);
    }

    public static List<PictureItem> getAllVaultedPictures() {
        List<PictureItem> vaultedPictures = getPicturesFromPath(VAULT_PATH);

        for (PictureItem vaultedPicture : vaultedPictures) {
            // Only the vault loaders set this flag; intruder pictures are returned without it.
            vaultedPicture.setVaulted(true);
        }

        return vaultedPictures;
    }

    public static List<PictureItem> getAllVaultedVideos() {
        List<PictureItem> vaultedPictures = getVideosFromPath(VAULT_PATH);

        for (PictureItem vaultedPicture : vaultedPictures) {
            vaultedPicture.setVaulted(true);
        }

        return vaultedPictures;
    }

    public static List<PictureItem> getAllIntruderPictures() {
        return getPicturesFromPath(INTRUDERS_PATH);
    }

    public static List<PictureItem> getPicturesFromPath(String path) {
        List<PictureItem> pictures = new ArrayList<>();
        List<File> pictureFiles = FileUtils.getFilesInFolderAndSubfolders(path);

        for (File file : pictureFiles) {
            FileUtils.FileData fileData = FileUtils.getFileData(file.getAbsolutePath());
            // Keeps only files whose extension is in pictureExtensions, so videos in the same
            // folder are left out.
            if (hasPictureExtension(fileData.getExtension())) {
                pictures.add(new PictureItem(fileData));
            }
        }

        return pictures;
    }

    public static List<PictureItem> getVideosFromPath(String path) {
        List<PictureItem> videos = new ArrayList<>();
        List<File> videoFiles = FileUtils.getFilesInFolderAndSubfolders(path);

        for (File file : videoFiles) {
            FileUtils.FileData fileData = FileUtils.getFileData(file.getAbsolutePath());
            // Same filter as for pictures, with videoExtensions.
            if (hasVideoExtension(fileData.getExtension())) {
                videos.add(new PictureItem(fileData));
            }
        }

        return videos;
    }

    public static boolean hasPictureExtension(String extension) {
        for (String pictureExtension : pictureExtensions) {
            // extension must be non-null and include the dot: ".JPG" matches ".jpg", but "jpg"
            // matches nothing.
            if (extension.toLowerCase().equals(pictureExtension.toLowerCase())) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasVideoExtension(String extension) {
        for (String videoExtension : videoExtensions) {
            if (extension.toLowerCase().equals(videoExtension.toLowerCase())) {
                return true;
            }
        }

        return false;
    }

    public static void movePictureToVault(final Context context, PictureItem pictureItem, final FileUtils.OnFileMovedListener listener) {
        final FileUtils.FileData pictureFileData = pictureItem.getFileData();

        final String fromPath = pictureFileData.getFilePath();
        // The full original path is appended, so /storage/emulated/0/DCIM/a.jpg lands at
        // VAULT_PATH followed by that same path, which mirrors its folders inside the vault.
        final String toPath = VAULT_PATH + pictureFileData.getFilePath();

        // Rescans the original path so the picture drops out of the media content provider,
        // then notifies the listener on the main thread.
        FileUtils.moveFile(fromPath, toPath, new FileUtils.OnFileMovedListener() {
            @Override
            public void onFileMoved(final boolean success, final String fromPath, final String toPath) {

                // The scan and the notification run whether or not the move succeeded; success is
                // handed on unchanged.
                MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{fromPath}, null,
                        new MediaScannerConnection.MediaScannerConnectionClient() {

                            // Left empty because scanFile itself issues the scan once connected.
                            public void onMediaScannerConnected() {
                            }

                            public void onScanCompleted(String path, Uri uri) {

                                // The call back comes on a background thread so post it to the main thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFileMoved(success, fromPath, toPath);
                                    }
                                });

                            }
                        }
                );
            }
        });
    }

    //Moves files out of their vaulted directory
    public static void movePictureToOriginalLocation(final Context context, PictureItem pictureItem, final FileUtils.OnFileMovedListener listener) {
        final String fromPath = pictureItem.getFileData().getFilePath();
        // Inverse of the vault move: removing the VAULT_PATH prefix gives back the original
        // absolute path. fromPath must start with VAULT_PATH; a path shorter than that prefix
        // makes substring throw.
        final String toPath = fromPath.substring(VAULT_PATH.length());

        FileUtils.moveFile(fromPath, toPath, new FileUtils.OnFileMovedListener() {
            @Override
            public void onFileMoved(final boolean success, final String fromPath, final String toPath) {
                // Here the destination is scanned so the restored file shows up in the media store
                // again. As with vaulting, the listener runs on the main thread after the scan,
                // whatever the move's outcome.
                MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{toPath}, null,
                        new MediaScannerConnection.MediaScannerConnectionClient() {

                            public void onMediaScannerConnected() {
                            }

                            public void onScanCompleted(String path, Uri uri) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFileMoved(success, fromPath, toPath);
                                    }
                                });
                            }
                        }
                );
            }
        });
    }

    public static void createNoMediaFileIfNecessary(String path) {
        // Make sure folder exists
        File folder = new File(path);
        // mkdirs also creates any missing parent folders. If the folder still cannot be read,
        // listFiles returns null and the search is skipped.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Search for .nomedia file in folder and return if it already exists
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                FileUtils.FileData fileData = FileUtils.getFileData(file.getAbsolutePath());
                // Any file whose name contains .nomedia counts, so a name such as x.nomedia.bak
                // also stops creation.
                if (fileData.getFileNameWithExtension().contains(NO_MEDIA_FILE_NAME)) {
                    return;
                }
            }
        }

        // Create .nomedia file in folder
        File noMediaFile;

        try {
            noMediaFile = new File(path + "/" + NO_MEDIA_FILE_NAME);
            // createNewFile returns false without error if the file already exists; other I/O
            // failures are printed and swallowed.
            noMediaFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the picture items before the given one. Returns -1 when the list does not hold it.
     */
    public static int findPictureItemIndexInList(PictureRowItem pictureRowItem, List<Object> list) {
        // index starts at -1 so the first counted item gets 0. Example: for rows Double(A,B),
        // Single(C), looking for C counts A as 0, B as 1 and C as 2, and returns 2. Empty slots
        // are not counted, rows of other types are skipped, and matching uses equals.
        int index = -1;
        boolean found = false;

        for (Object pictureRowObject : list) {
            if (pictureRowObject instanceof PictureRowDoubleItem) {
                PictureRowDoubleItem doubleRowItem = (PictureRowDoubleItem) pictureRowObject;

                PictureRowItem pictureItemLeft = doubleRowItem.getPictureRowItemLeft();
                if (pictureItemLeft != null) {
                    index++;
                    if (pictureItemLeft.equals(pictureRowItem)) {
                        found = true;
                        break;
                    }
                }

                // The right slot is checked even when the left one is empty, so a row holding only
                // a right item still counts it.
                PictureRowItem pictureItemRight = doubleRowItem.getPictureRowItemRight();
                if (pictureItemRight == null) {
                    continue;
                }

                index++;

                if (pictureItemRight.equals(pictureRowItem)) {
                    found = true;
                    break;
                }
            } else if (pictureRowObject instanceof PictureRowSingleItem) {
                PictureRowSingleItem singleRowItem = (PictureRowSingleItem) pictureRowObject;

                PictureRowItem pictureItemLeft = singleRowItem.getPictureRowItemLeft();
                if (pictureItemLeft == null) {
                    continue;
                }

                index++;

                if (pictureItemLeft.equals(pictureRowItem)) {
                    found = true;
                    break;
                }
            }
        }

        // When no match is found, index holds the item count minus one, so the found flag is
        // needed to return -1.
        return found ? index : -1;
    }
}
