/*
 * Contract for adapters that take a list of single-option items and can redraw their whole
 * display.
 */
package com.tools.bucket.lab.superapplock.adapters;

import com.tools.bucket.lab.superapplock.models.recycler_view.SingleOptionItem;

import java.util.List;

public interface BaseSingleOptionItemAdapter {

    void setSingleOptionItems(List<SingleOptionItem> singleOptionItems);

    void notifyDataSetChanged();
}
