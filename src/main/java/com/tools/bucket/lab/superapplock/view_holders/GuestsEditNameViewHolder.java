/*
 * Binds an editable guest-name field under a colored title strip. A TextWatcher registered once in
 * the constructor writes every edit straight back into whichever GuestsEditNameItem is currently
 * bound. The strip stays invisible until updateModel supplies the item's color.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.models.guests.GuestsEditNameItem;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

public class GuestsEditNameViewHolder extends BaseStateViewHolder {

    private View titleView;
    private TextView titleTextView;
    private View titleBackgroundView;

    private EditText nameEditText;

    private GuestsEditNameItem guestsEditNameItem;

    public GuestsEditNameViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.item_guests_title);
        titleTextView = (TextView) titleView.findViewById(R.id.title);
        titleTextView.setText(R.string.item_guests_edit_name_title);
        titleBackgroundView = titleView.findViewById(R.id.background);

        nameEditText = (EditText) itemView.findViewById(R.id.name);
        // Registered once per holder rather than per bind. It always writes to the
        // guestsEditNameItem field as it stands when the text changes.
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs for programmatic setText as well as typing. Before the first updateModel
                // the field is null, so a text change at that point would throw
                // NullPointerException.
                guestsEditNameItem.setNameString(editable.toString());
            }
        });

        titleBackgroundView.setVisibility(View.INVISIBLE);
    }

    public void updateModel(GuestsEditNameItem guestsEditNameItem) {
        this.guestsEditNameItem = guestsEditNameItem;
        // The field is assigned before setText, so the watcher's write-back triggered by setText
        // lands on the new item, rewriting it with its own name. If the order were reversed, the
        // new name would be written into the previously bound item.
        nameEditText.setText(guestsEditNameItem.getNameString());

        titleBackgroundView.setBackgroundColor(guestsEditNameItem.getColor());
        titleBackgroundView.setVisibility(View.VISIBLE);
    }
}
