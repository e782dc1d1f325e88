/*
 * Binds a picture folder entry by writing its name and its path into two text views; each
 * updateModel call stores the new item, replacing the previous one when the holder is reused.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.view.View;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.models.picture.PictureFolderItem;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

/**
 * Picture folder ViewHolder
 */

public class PictureFolderItemViewHolder extends BaseStateViewHolder {

    private TextView folderNameTextView;
    private TextView folderPathTextView;

    private PictureFolderItem pictureFolderItem;

    public PictureFolderItemViewHolder(View view) {
        super(view);
        folderNameTextView = (TextView) view.findViewById(R.id.item_picture_folder_name);
        folderPathTextView = (TextView) view.findViewById(R.id.item_picture_folder_path);
    }

    public void updateModel(PictureFolderItem pictureFolderItem){
        this.pictureFolderItem = pictureFolderItem;

        // Both texts are overwritten on every bind, so a reused holder never keeps the previous
        // folder's values.
        folderNameTextView.setText(pictureFolderItem.getFolderName());
        folderPathTextView.setText(pictureFolderItem.getFolderPath());
    }
}
