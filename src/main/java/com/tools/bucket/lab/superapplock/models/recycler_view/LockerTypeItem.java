/*
 * Describes one selectable locker type in a list: its type, icon resource, title and selected
 * flag, which default to NOT_SET, 0, an empty string and false. Each item holds a reference to its
 * view holder, and setSelected passes the item back to that holder so the row redraws with the new
 * state.
 */
package com.tools.bucket.lab.superapplock.models.recycler_view;

import com.tools.bucket.lab.superapplock.models.LockerType;
import com.tools.bucket.lab.superapplock.view_holders.LockerTypeSelectViewHolder;

public class LockerTypeItem {
  private LockerType lockerType = LockerType.NOT_SET;
  private int iconResource;
  private String titleString = "";
  private boolean selected = false;
  private LockerTypeSelectViewHolder viewHolder;

  public LockerTypeItem() {
  }

  public LockerTypeItem(int iconResource, LockerType lockerType, String titleString) {
    this.iconResource = iconResource;
    this.lockerType = lockerType;
    this.titleString = titleString;
  }

  public LockerType getLockerType() {
    return lockerType;
  }

  public void setLockerType(LockerType lockerType) {
    this.lockerType = lockerType;
  }

  public int getIconResource() {
    return iconResource;
  }

  public void setIconResource(int iconResource) {
    this.iconResource = iconResource;
  }

  public String getTitleString() {
    return titleString;
  }

  public void setTitleString(String titleString) {
    this.titleString = titleString;
  }

  public boolean isSelected() {
    return selected;
  }

  /**
   * setViewHolder must run first, because the holder is dereferenced without a null check and a
   * missing holder throws NullPointerException after the flag is already stored.
   */
  public void setSelected(boolean selected) {
    this.selected = selected;
    this.viewHolder.updateModel(this);
  }

  public LockerTypeSelectViewHolder getViewHolder() {
    return viewHolder;
  }

  public void setViewHolder(LockerTypeSelectViewHolder viewHolder) {
    this.viewHolder = viewHolder;
  }
}
