/*
 * Two callbacks from a picture row view holder, one for selection and one for preview, each
 * receiving the PictureRowItem concerned.
 */
package com.tools.bucket.lab.superapplock.listeners;

import com.tools.bucket.lab.superapplock.models.picture.PictureRowItem;

public interface PictureRowItemViewHolderListener
{
    void onSelectPictureItemClicked(PictureRowItem item);
    void onPictureItemPreviewClicked(PictureRowItem item);
}
