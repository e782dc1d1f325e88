/*
 * Shows a list of single-option rows in a RecyclerView. Each row uses the item_text_single_option
 * layout and a TextSingleOptionViewHolder, which also receives this adapter. Binding passes the
 * holder both its own item and the whole list.
 */
package com.tools.bucket.lab.superapplock.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.models.recycler_view.SingleOptionItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.TextSingleOptionItem;
import com.tools.bucket.lab.superapplock.view_holders.TextSingleOptionViewHolder;

import java.util.List;

public class TextSingleOptionItemAdapter extends RecyclerView.Adapter<TextSingleOptionViewHolder>
        implements BaseSingleOptionItemAdapter {

    private List<SingleOptionItem> singleOptionItems;

    @Override
    public TextSingleOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_text_single_option, parent, false);

        return new TextSingleOptionViewHolder(view, this);
    }

    /**
     * The cast requires every element at this position to be a TextSingleOptionItem; any other
     * SingleOptionItem throws ClassCastException here.
     */
    @Override
    public void onBindViewHolder(TextSingleOptionViewHolder holder, int position) {
        holder.updateModel((TextSingleOptionItem) singleOptionItems.get(position), singleOptionItems);
    }

    /**
     * A null list counts as empty, so nothing is bound before setSingleOptionItems is called.
     */
    @Override
    public int getItemCount() {
        return singleOptionItems != null ? singleOptionItems.size() : 0;
    }

    /**
     * Only stores the reference; rows already on screen change only after the caller issues a
     * notify call.
     */
    @Override
    public void setSingleOptionItems(List<SingleOptionItem> singleOptionItems) {
        this.singleOptionItems = singleOptionItems;
    }
}
