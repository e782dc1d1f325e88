/*
 * Holds a folder's name and path as one list row, fixed at construction, with getters only. Two
 * rows built from equal strings match and hash alike.
 */
package com.tools.bucket.lab.superapplock.models.picture;

/**
 * Folder header row: the folder's name and its full path. Equal when both match, with null
 * strings matching each other.
 */
public class PictureFolderItem {
    private String folderName;
    private String folderPath;

    public PictureFolderItem(String folderName, String folderPath) {
        this.folderName = folderName;
        this.folderPath = folderPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PictureFolderItem that = (PictureFolderItem) o;

        // A name mismatch returns false before the path is compared.
        if (folderName != null ? !folderName.equals(that.folderName) : that.folderName != null)
            return false;
        return folderPath != null ? folderPath.equals(that.folderPath) : that.folderPath == null;
    }

    @Override
    public int hashCode() {
        // A null name adds 0 here, so a row with a null name and a non-null path hashes to exactly
        // the path's own hash.
        int result = folderName != null ? folderName.hashCode() : 0;
        result = 31 * result + (folderPath != null ? folderPath.hashCode() : 0);
        return result;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }
}
