/*
 * Extends a picture item with its selection mode, an optional intruder timestamp and the views
 * that show whether it is selected. Changing the vaulted flag also repaints those views: the
 * status view is shown and the checkbox checked when the flag matches the mode's target state.
 * setSelectedStatusView binds the views and replays the current flag so they show the right state
 * at once. Equality adds the mode and intruder date to the inherited fields and leaves the views
 * out.
 */
package com.tools.bucket.lab.superapplock.models.picture;

import android.view.View;
import android.widget.ImageView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.utils.FileUtils;

public class PictureRowItem extends PictureItem {
  private View selectedStatusView;
  private ImageView checkboxImageView;
  private SelectableMode selectableMode;
  /**
   * -1 marks an item that is not an intruder; isIntruder is true for any value of 0 or more.
   */
  private long intruderDate = -1;

  public PictureRowItem(PictureItem pictureItem) {
    super(pictureItem.getFileData(), pictureItem.isVaulted());
  }

  public PictureRowItem(FileUtils.FileData fileData) {
    super(fileData);
  }

  public PictureRowItem(FileUtils.FileData fileData, boolean vaulted) {
    super(fileData, vaulted);
  }


  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    PictureRowItem that = (PictureRowItem) o;

    if (intruderDate != that.intruderDate) return false;
    return selectableMode == that.selectableMode;
  }

  @Override public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (selectableMode != null ? selectableMode.hashCode() : 0);
    // Folds the 64-bit date into an int by XOR-ing its high and low halves, the same way
    // Long.hashCode does.
    result = 31 * result + (int) (intruderDate ^ (intruderDate >>> 32));
    return result;
  }

  @Override public void setVaulted(boolean vaulted) {
    super.setVaulted(vaulted);

    if (this.selectedStatusView != null) {
      // Example: with mode TO_BE_VAULTED, vaulted true counts as selected, while vaulted false,
      // mode NONE or a null mode count as unselected.
      boolean selected =
        (vaulted && this.selectableMode == SelectableMode.TO_BE_VAULTED) ||
        (!vaulted && this.selectableMode == SelectableMode.TO_BE_UNVAULTED);

      this.selectedStatusView.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    if (this.checkboxImageView != null) {
      boolean selected =
        (vaulted && this.selectableMode == SelectableMode.TO_BE_VAULTED) ||
        (!vaulted && this.selectableMode == SelectableMode.TO_BE_UNVAULTED);

      this.checkboxImageView.setImageResource(
        selected ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
    }
  }

  public View getSelectedStatusView() {
    return selectedStatusView;
  }

  /**
   * Both views may be null, since setVaulted checks each one before touching it.
   */
  public void setSelectedStatusView(View selectedStatusView, ImageView checkboxImageView) {
    this.selectedStatusView = selectedStatusView;
    this.checkboxImageView = checkboxImageView;

    // Update view
    this.setVaulted(this.vaulted);
  }

  public SelectableMode getSelectableMode() {
    return selectableMode;
  }

  /**
   * Changing the mode does not repaint the views; the change only shows on the next setVaulted or
   * setSelectedStatusView call.
   */
  public void setSelectableMode(SelectableMode selectableMode) {
    this.selectableMode = selectableMode;
  }

  public boolean isIntruder() {
    return this.intruderDate >= 0;
  }

  public long getIntruderDate() {
    return intruderDate;
  }

  public void setIntruderDate(long intruderDate) {
    this.intruderDate = intruderDate;
  }

  public enum SelectableMode {
    TO_BE_VAULTED,
    TO_BE_UNVAULTED,
    NONE
  }
}
