/*
 * Holds the left picture of a grid row; equality and hash depend only on that picture, compared by
 * value and null-safe, with a null picture hashing to 0.
 */
package com.tools.bucket.lab.superapplock.models.picture;

public class PictureRowSingleItem {
  private PictureRowItem pictureRowItemLeft;

  public PictureRowSingleItem(PictureRowItem pictureRowItemLeft) {
    this.pictureRowItemLeft = pictureRowItemLeft;
  }

  public PictureRowItem getPictureRowItemLeft() {
    return pictureRowItemLeft;
  }

  public void setPictureRowItemLeft(PictureRowItem pictureRowItemLeft) {
    this.pictureRowItemLeft = pictureRowItemLeft;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    // The exact-class check stops a double row from equalling a single row that has the same left
    // picture.
    if (o == null || getClass() != o.getClass()) return false;

    PictureRowSingleItem that = (PictureRowSingleItem) o;

    return pictureRowItemLeft != null ? pictureRowItemLeft.equals(that.pictureRowItemLeft) : that.pictureRowItemLeft == null;
  }

  @Override public int hashCode() {
    return pictureRowItemLeft != null ? pictureRowItemLeft.hashCode() : 0;
  }
}
