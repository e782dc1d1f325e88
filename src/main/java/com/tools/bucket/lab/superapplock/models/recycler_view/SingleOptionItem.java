package com.tools.bucket.lab.superapplock.models.recycler_view;

import java.io.Serializable;

/**
 * One row of a single-choice dialog. It only holds the selected flag; subclasses add what the row
 * shows. Serializable because the color dialog passes its items in the fragment arguments.
 */
public class SingleOptionItem implements Serializable {
    private boolean selected;

    public SingleOptionItem() {

    }

    public SingleOptionItem(boolean isSelected) {
        this.selected = isSelected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Called on the selected item when the dialog is confirmed. The base item has nothing to
     * store, so this does nothing unless a subclass overrides it.
     */
    public void saveValue() {

    }
}
