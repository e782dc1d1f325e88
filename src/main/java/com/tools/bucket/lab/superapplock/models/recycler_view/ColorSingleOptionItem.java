/*
 * A single-choice option that carries a color value and its display name, and is serializable so
 * it can be passed around whole. Equality and hash use only the color and the name.
 */
package com.tools.bucket.lab.superapplock.models.recycler_view;

import java.io.Serializable;

public class ColorSingleOptionItem extends SingleOptionItem implements Serializable {
  private int color;
  private String nameString;

  public ColorSingleOptionItem() {
  }

  public ColorSingleOptionItem(int color, String nameString) {
    this.color = color;
    this.nameString = nameString;
  }

  public ColorSingleOptionItem(boolean isChecked, int color, String nameString) {
    super(isChecked);
    this.color = color;
    this.nameString = nameString;
  }

  /**
   * The superclass equals is not called, so any checked state set through the isChecked
   * constructor argument is ignored; a checked and an unchecked item with the same color and name
   * are equal.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ColorSingleOptionItem that = (ColorSingleOptionItem) o;

    if (color != that.color) return false;
    return nameString != null ? nameString.equals(that.nameString) : that.nameString == null;
  }

  @Override public int hashCode() {
    // The color int seeds the hash directly, and a null name adds 0.
    int result = color;
    result = 31 * result + (nameString != null ? nameString.hashCode() : 0);
    return result;
  }

  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public String getNameString() {
    return nameString;
  }

  public void setNameString(String nameString) {
    this.nameString = nameString;
  }
}
