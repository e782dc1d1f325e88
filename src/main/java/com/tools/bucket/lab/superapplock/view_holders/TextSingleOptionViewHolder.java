/*
 * Binds one row of a single-choice list that has a description and a radio button. The base class
 * receives the adapter, the item and the full item list. This class then shows the description and
 * mirrors the item's selected flag on the radio button.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.adapters.TextSingleOptionItemAdapter;
import com.tools.bucket.lab.superapplock.models.recycler_view.SingleOptionItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.TextSingleOptionItem;

import java.util.List;

public class TextSingleOptionViewHolder
        extends BaseSingleOptionViewHolder {

    private TextView descriptionTextView;
    private RadioButton radioButton;

    public TextSingleOptionViewHolder(
            View itemView,
            TextSingleOptionItemAdapter textSingleOptionItemAdapter) {
        super(itemView, textSingleOptionItemAdapter);

        this.descriptionTextView = (TextView) itemView.findViewById(R.id.description_text_view);
        this.radioButton = (RadioButton) itemView.findViewById(R.id.radio_button);
        // The radio button cannot change its own checked state on a tap. It only shows the state
        // that updateModel sets.
        this.radioButton.setClickable(false);
    }

    public void updateModel(
            TextSingleOptionItem textSingleOptionItem,
            List<SingleOptionItem> singleOptionItems
    ) {
        // The base class gets the item and the whole list before this row's own views are
        // refreshed.
        super.updateModel(textSingleOptionItem, singleOptionItems);

        this.descriptionTextView.setText(textSingleOptionItem.getDescription());
        this.radioButton.setChecked(textSingleOptionItem.isSelected());
    }
}
