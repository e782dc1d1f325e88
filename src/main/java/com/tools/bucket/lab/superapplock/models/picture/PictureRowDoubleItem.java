/*
 * Represents a grid row of up to two pictures: the left one is kept by the parent row type and the
 * right one here. The right picture stays null after the one-argument constructor.
 */
package com.tools.bucket.lab.superapplock.models.picture;

public class PictureRowDoubleItem extends PictureRowSingleItem {
  private PictureRowItem pictureRowItemRight;

  public PictureRowDoubleItem(PictureRowItem pictureRowItemLeft) {
    super(pictureRowItemLeft);
  }

  public PictureRowDoubleItem(PictureRowItem pictureRowItemLeft, PictureRowItem pictureRowItemRight) {
    super(pictureRowItemLeft);
    this.pictureRowItemRight = pictureRowItemRight;
  }

  public PictureRowItem getPictureRowItemRight() {
    return pictureRowItemRight;
  }

  public void setPictureRowItemRight(PictureRowItem pictureRowItemRight) {
    this.pictureRowItemRight = pictureRowItemRight;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // The getClass check above means a single row never equals a double row, even with the same
    // left picture; after it, the parent compares the left picture and this method compares the
    // right one null-safely.
    if (!super.equals(o)) return false;

    PictureRowDoubleItem that = (PictureRowDoubleItem) o;

    return pictureRowItemRight != null ? pictureRowItemRight.equals(that.pictureRowItemRight) : that.pictureRowItemRight == null;
  }

  @Override public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (pictureRowItemRight != null ? pictureRowItemRight.hashCode() : 0);
    return result;
  }
}
