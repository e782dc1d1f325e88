/*
 * Shows the date of a picture group as a single header line, formatted in the default locale's
 * date style; the bound item is kept in a field, but only its date is read.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.view.View;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.models.PictureDateItem;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

import java.text.DateFormat;

/**
 * Picture date ViewHolder
 */

public class PictureDateItemViewHolder extends BaseStateViewHolder {

    private TextView dateTextView;

    private PictureDateItem pictureDateItem;

    public PictureDateItemViewHolder(View view) {
        super(view);
        dateTextView = (TextView) view.findViewById(R.id.item_picture_date_date);
    }

    public void updateModel(PictureDateItem pictureDateItem){
        this.pictureDateItem = pictureDateItem;

        // getDateInstance uses the default style and locale, so only the calendar date appears,
        // without a time of day.
        String dateText = DateFormat.getDateInstance().format(pictureDateItem.getDate());

        dateTextView.setText(dateText);
    }
}
