/*
 * Helpers for file names, paths and background file operations. copyFile and deleteFile each run
 * on a new thread and post their listener to the main looper. moveFile chains them: a copy, then,
 * only if the copy succeeded, a delete of the source, reporting the delete's result. getFileData
 * splits a slash-separated path into a FileData value, and the other methods check names, list
 * files recursively and format byte counts.
 */
package com.tools.bucket.lab.superapplock.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * Rejects a name holding any character in the list, checking each character against each
     * entry. An empty name passes.
     */
    public static boolean isFileNameValid(String fileName) {
        char[] invalidChars = {'/', '\n', '\r', '\t', '\0', '\f', '`', '?', '*', '\\', '<', '>', '|', '\"', ':'};
        for (int i = 0; i < fileName.length(); i++) {
            char ch = fileName.charAt(i);
            for (int j = 0; j < invalidChars.length; j++) {
                if (ch == invalidChars[j]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Holds the path pieces that getFileData fills in, and equals and hashCode compare all six
     * fields. The five-argument constructor leaves extension at its empty default.
     */
    public static class FileData {
        private String filePath = "";
        private String folderPath = "";
        private String fileNameWithExtension = "";
        private String fileNameWithoutExtension = "";
        private String folderName = "";
        private String extension = "";

        public FileData() {
        }

        public FileData(String filePath, String folderPath, String fileNameWithExtension,
                        String fileNameWithoutExtension,
                        String folderName) {
            this.filePath = filePath;
            this.folderPath = folderPath;
            this.fileNameWithExtension = fileNameWithExtension;
            this.fileNameWithoutExtension = fileNameWithoutExtension;
            this.folderName = folderName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FileData fileData = (FileData) o;

            if (filePath != null ? !filePath.equals(fileData.filePath) : fileData.filePath != null)
                return false;
            if (folderPath != null ? !folderPath.equals(fileData.folderPath) : fileData.folderPath != null)
                return false;
            if (fileNameWithExtension != null ? !fileNameWithExtension.equals(fileData.fileNameWithExtension) : fileData.fileNameWithExtension != null)
                return false;
            if (fileNameWithoutExtension != null ? !fileNameWithoutExtension.equals(fileData.fileNameWithoutExtension) : fileData.fileNameWithoutExtension != null)
                return false;
            if (folderName != null ? !folderName.equals(fileData.folderName) : fileData.folderName != null)
                return false;
            return extension != null ? extension.equals(fileData.extension) : fileData.extension == null;
        }

        @Override
        public int hashCode() {
            int result = filePath != null ? filePath.hashCode() : 0;
            result = 31 * result + (folderPath != null ? folderPath.hashCode() : 0);
            result = 31 * result + (fileNameWithExtension != null ? fileNameWithExtension.hashCode() : 0);
            result = 31 * result + (fileNameWithoutExtension != null ? fileNameWithoutExtension.hashCode() : 0);
            result = 31 * result + (folderName != null ? folderName.hashCode() : 0);
            result = 31 * result + (extension != null ? extension.hashCode() : 0);
            return result;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getFolderPath() {
            return folderPath;
        }

        public void setFolderPath(String folderPath) {
            this.folderPath = folderPath;
        }

        public String getFileNameWithExtension() {
            return fileNameWithExtension;
        }

        public void setFileNameWithExtension(String fileNameWithExtension) {
            this.fileNameWithExtension = fileNameWithExtension;
        }

        public String getFileNameWithoutExtension() {
            return fileNameWithoutExtension;
        }

        public void setFileNameWithoutExtension(String fileNameWithoutExtension) {
            this.fileNameWithoutExtension = fileNameWithoutExtension;
        }

        public String getFolderName() {
            return folderName;
        }

        public void setFolderName(String folderName) {
            this.folderName = folderName;
        }

        public String getExtension() {
            return extension;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }
    }

    /**
     * Splits on the last slash and the last dot. For "/sdcard/Pictures/cat.jpg" this gives
     * folderPath "/sdcard/Pictures", name "cat.jpg", folderName "Pictures", base name "cat" and
     * extension ".jpg" with its dot. A path with no slash leaves both folder fields empty.
     */
    public static FileData getFileData(String filePath) {
        FileData fileData = new FileData();
        fileData.filePath = filePath;
        int directoryIndex = filePath.lastIndexOf("/");
        if (directoryIndex != -1) {
            fileData.folderPath = filePath.substring(0, directoryIndex);
            fileData.fileNameWithExtension = filePath.substring(directoryIndex + 1, filePath.length());
            int parentDirectoryIndex = fileData.folderPath.lastIndexOf("/");
            if (parentDirectoryIndex != -1) {
                // parentDirectoryIndex is found in folderPath but used on filePath, which works
                // because folderPath is a prefix of filePath. For "a/b.txt" there is no second
                // slash, so folderName is the whole folderPath "a". For "/b.txt", folderPath and
                // folderName are both empty.
                fileData.folderName = filePath.substring(parentDirectoryIndex + 1, directoryIndex);
            } else {
                fileData.folderName = fileData.folderPath;
            }
        } else {
            fileData.fileNameWithExtension = filePath;
        }

        // Only the last dot counts, so "archive.tar.gz" yields "archive.tar" and ".gz". A name
        // like ".hidden" yields an empty base name with ".hidden" as the extension.
        int extensionIndex = fileData.fileNameWithExtension.lastIndexOf(".");
        if (extensionIndex != -1) {
            fileData.fileNameWithoutExtension = fileData.fileNameWithExtension
                    .substring(0, extensionIndex);
            fileData.extension = fileData.fileNameWithExtension.substring(extensionIndex, fileData.fileNameWithExtension.length());
        } else {
            fileData.fileNameWithoutExtension = fileData.fileNameWithExtension;
            fileData.extension = "";
        }
        return fileData;
    }

    public interface OnFileMovedListener {
        void onFileMoved(boolean moved, String fromPath, String toPath);
    }

    /**
     * The outer thread only starts copyFile, whose callback arrives on the main thread. deleteFile
     * then runs on another thread, and its result is posted back again. moved is the delete
     * result, so false can also mean the copy exists at toPath while the source could not be
     * removed.
     */
    public static void moveFile(final String fromPath, final String toPath, final OnFileMovedListener listener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                final Handler handler = new Handler(Looper.getMainLooper());

                copyFile(fromPath, toPath, new OnFileCopiedListener() {
                    @Override
                    public void onFileCopied(boolean copied, String fromPath, String toPath) {
                        if (copied) {
                            deleteFile(fromPath, new OnFileDeletedListener() {
                                @Override
                                public void onFileDeleted(boolean deleted, String path) {
                                    if (listener != null) {
                                        final boolean finalDeleted = deleted;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onFileMoved(finalDeleted, fromPath, toPath);
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            if (listener != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFileMoved(false, fromPath, toPath);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }.start();
    }

    public interface OnFileCopiedListener {
        void onFileCopied(boolean copied, String fromPath, String toPath);
    }

    /**
     * Runs on its own thread and reports on the main thread. Any existing file at toPath is
     * deleted first, and missing parent folders are created. A toPath that names the source file
     * itself fails the copy and leaves the file as it was.
     */
    public static void copyFile(final String fromPath, final String toPath, final OnFileCopiedListener listener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                boolean copied = false;
                File src = new File(fromPath);
                File dst = new File(toPath);
                // Parent folders are created before the try, so they stay even if the copy fails
                // later.
                String parentPath = dst.getParent();
                if (parentPath != null) {
                    File parent = new File(parentPath);
                    if (!parent.exists()){
                        parent.mkdirs();
                    }
                }
                // getCanonicalFile resolves "." and ".." segments and links, so two spellings of
                // one file still compare equal. It can itself throw IOException, which lands in
                // the outer catch with copied still false.
                try {
                    // Deleting a destination that is the source itself would lose its contents.
                    if (src.getCanonicalFile().equals(dst.getCanonicalFile())) {
                        throw new IOException("Source and destination are the same file: " + toPath);
                    }
                    if (dst.exists()) {
                        dst.delete();
                    }
                    dst.createNewFile();
                    // copied turns true once the empty destination exists. The inner catch turns
                    // it back to false on an open, read or write error, such as a missing source,
                    // which leaves the new empty destination in place.
                    copied = true;
                    FileInputStream inputStream = null;
                    FileOutputStream outputStream = null;
                    // Copies in 1024-byte chunks. read returns -1 at the end of the stream, which
                    // stops the loop.
                    byte[] buffer = new byte[1024];

                    try {
                        inputStream = new FileInputStream(src);
                        outputStream = new FileOutputStream(dst);
                        int count;

                        while ((count = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, count);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        copied = false;
                    } finally {
                        // Each stream is closed in its own try, so a failure closing the input
                        // does not skip closing the output.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The result is posted even when listener is null; the null check happens on the
                // main thread.
                final boolean finalCopied = copied;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFileCopied(finalCopied, fromPath, toPath);
                        }
                    }
                });
            }
        }.start();
    }

    public interface OnFileDeletedListener {
        void onFileDeleted(boolean deleted, String path);
    }

    /**
     * Reports false both for a missing file and for a failed delete. A directory is removed only
     * if it is empty, as File.delete requires.
     */
    public static void deleteFile(final String path, final OnFileDeletedListener listener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                boolean deleted = false;
                File file = new File(path);
                if (file.exists()) {
                    deleted = file.delete();
                }
                final boolean finalDeleted = deleted;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFileDeleted(finalDeleted, path);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Walks depth-first and returns regular files only, never folders. A path that is not a
     * directory, or one listFiles cannot read, adds nothing.
     */
    public static List<File> getFilesInFolderAndSubfolders(String folderPath) {
        File folder = new File(folderPath);
        List<File> list = new ArrayList<>();
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        list.add(file);
                    } else if (file.isDirectory()) {
                        list.addAll(getFilesInFolderAndSubfolders(file.getAbsolutePath()));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Picks the largest unit whose value is strictly above 1 and shows it with two decimals. 1536
     * bytes gives 1536/1024 = 1.5, shown as "1.50 KB". Exactly 1024 bytes gives size_k of 1, which
     * is not above 1, so it shows "1024.00 Bytes". DecimalFormat follows the default locale, so
     * the separator may be a comma.
     */
    public static String formatFileSize(long sizeInBytes) {
        double size = sizeInBytes;
        double size_k = size / 1024;
        double size_m = size_k / 1024;
        double size_g = size_m / 1024;
        double size_t = size_g / 1024;

        DecimalFormat df = new DecimalFormat("0.00");
        if (size_t > 1) {
            return df.format(size_t).concat(" TB");
        } else if (size_g > 1) {
            return df.format(size_g).concat(" GB");
        } else if (size_m > 1) {
            return df.format(size_m).concat(" MB");
        } else if (size_k > 1) {
            return df.format(size_k).concat(" KB");
        } else {
            return df.format(size).concat(" Bytes");
        }
    }
}
