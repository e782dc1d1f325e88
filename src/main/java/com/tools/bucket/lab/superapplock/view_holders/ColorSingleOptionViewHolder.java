/*
 * Single-choice row that shows a color swatch and a check mark. Binding passes the item up to the
 * base class so clicks can select it, tints the circle with the item's color, and shows the check
 * only for the selected item. After a click, notifyDataSetChanged rebinds the rows and the check
 * moves.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.view.View;
import android.widget.ImageView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.adapters.BaseSingleOptionItemAdapter;
import com.tools.bucket.lab.superapplock.models.recycler_view.ColorSingleOptionItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.SingleOptionItem;

import java.util.List;

public class ColorSingleOptionViewHolder extends BaseSingleOptionViewHolder {

    private ImageView colorCircleImageView;
    private ImageView checkImageView;

    public ColorSingleOptionViewHolder(View itemView, BaseSingleOptionItemAdapter adapter) {
        super(itemView, adapter);

        colorCircleImageView = (ImageView) itemView.findViewById(R.id.color_circle);
        checkImageView = (ImageView) itemView.findViewById(R.id.check);
    }

    /**
     * This is an overload, not an override, because the first parameter type differs. A call made
     * through a SingleOptionItem reference runs only the base version and skips the tint and the
     * check.
     */
    public void updateModel(ColorSingleOptionItem colorSingleOptionItem, List<SingleOptionItem> singleOptionItemList) {
        super.updateModel(colorSingleOptionItem, singleOptionItemList);

        colorCircleImageView.setColorFilter(colorSingleOptionItem.getColor());

        // INVISIBLE keeps the check's layout space, so the swatch does not shift when the
        // selection changes.
        int checkVisibility = View.INVISIBLE;
        if (colorSingleOptionItem.isSelected()) {
            checkVisibility = View.VISIBLE;
        }
        checkImageView.setVisibility(checkVisibility);
    }
}
