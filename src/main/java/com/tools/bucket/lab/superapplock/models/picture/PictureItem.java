/*
 * Models a picture file together with whether it is held in the vault, and supplies two orderings
 * for lists of such items. Equality and hash combine the file data with the vaulted flag, so the
 * same file inside and outside the vault counts as two distinct items. PathComparator groups items
 * by folder path and then by file path, while DateComparator reads each file's last-modified time
 * from disk on every comparison.
 */
package com.tools.bucket.lab.superapplock.models.picture;

import com.tools.bucket.lab.superapplock.utils.FileUtils;

import java.io.File;
import java.util.Comparator;

public class PictureItem {
  protected FileUtils.FileData fileData;
  protected boolean vaulted = false;

  public PictureItem(FileUtils.FileData fileData) {
    this.fileData = fileData;
  }

  public PictureItem(FileUtils.FileData fileData, boolean vaulted) {
    this.fileData = fileData;
    this.vaulted = vaulted;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PictureItem that = (PictureItem) o;

    // The vaulted flag is checked first as the cheap test, and the file data comparison is
    // null-safe, so two items with null file data are equal when their flags match.
    if (vaulted != that.vaulted) return false;
    return fileData != null ? fileData.equals(that.fileData) : that.fileData == null;
  }

  @Override public int hashCode() {
    int result = fileData != null ? fileData.hashCode() : 0;
    result = 31 * result + (vaulted ? 1 : 0);
    return result;
  }

  public FileUtils.FileData getFileData() {
    return fileData;
  }

  public void setFileData(FileUtils.FileData fileData) {
    this.fileData = fileData;
  }

  public boolean isVaulted() {
    return vaulted;
  }

  public void setVaulted(boolean vaulted) {
    this.vaulted = vaulted;
  }

  public static class PathComparator implements Comparator<PictureItem> {
    @Override public int compare(PictureItem o1, PictureItem o2) {
      FileUtils.FileData f1 = o1.getFileData();
      FileUtils.FileData f2 = o2.getFileData();

      String folderPath1 = f1.getFolderPath();
      String folderPath2 = f2.getFolderPath();

      // Within one folder the full file path decides; otherwise the folder path does, so files of
      // the same folder stay next to each other. Both comparisons are case-sensitive string
      // orderings, so "B" sorts before "a".
      if (folderPath1.equals(folderPath2))
        return f1.getFilePath().compareTo(f2.getFilePath());
      return folderPath1.compareTo(folderPath2);
    }
  }

  public static class DateComparator implements Comparator<PictureItem> {
    @Override public int compare(PictureItem o1, PictureItem o2) {
      FileUtils.FileData f1 = o1.getFileData();
      FileUtils.FileData f2 = o2.getFileData();

      String path1 = f1.getFilePath();
      String path2 = f2.getFilePath();

      File file1 = new File(path1);
      File file2 = new File(path2);

      // The sort is ascending, oldest first; File.lastModified returns 0 for a missing file, so
      // such items sort to the front.
      return Long.valueOf(file1.lastModified()).compareTo(file2.lastModified());
    }
  }
}
