/*
 * Shows a grid of colour choices passed in through newInstance, marks the one equal to the initial
 * colour, and hands the chosen colour to a registered listener when the dialog closes.
 * onCreateDialog first picks 4 or 5 columns from the screen orientation and reads the item list
 * and initial colour from the arguments. It then lets the base dialog build the view. The base
 * dialog calls getSingleOptionItemList, getLayoutManager and getAdapter, which depend on those
 * fields. The result is reported in onDismiss, after which the base class notifies its own dismiss
 * listener.
 */
package com.tools.bucket.lab.superapplock.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.adapters.BaseSingleOptionItemAdapter;
import com.tools.bucket.lab.superapplock.adapters.ColorSingleOptionItemAdapter;
import com.tools.bucket.lab.superapplock.adapters.RigidRecyclerViewAdapter;
import com.tools.bucket.lab.superapplock.models.recycler_view.ColorSingleOptionItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.SingleOptionItem;

import java.util.ArrayList;
import java.util.List;

public class SelectColorDialog extends SelectSingleOptionDialog
{
    /**
     * Argument keys written by newInstance and read back in onCreateDialog.
     */
    public  static final String KEY_COLORS     = "KEY_COLORS";
    public  static final String KEY_INIT_COLOR = "KEY_INIT_COLOR";

    private List<SingleOptionItem> singleOptionItems;
    private final int COLUMN_COUNT_PORTRAIT  = 4;
    private final int COLUMN_COUNT_LANDSCAPE = 5;
    private int columnCount;
    private int initColor;

    private OnColorSelectedListener listener;
    
    /**
     * Use this factory rather than the bare constructor: getSingleOptionItemList iterates the list
     * read from these arguments and throws a NullPointerException when it is absent.
     */
    public static SelectColorDialog newInstance(ArrayList<SingleOptionItem> singleOptionItems,
                                                int initColor)
    {
        Bundle args = new Bundle();
        args.putSerializable(KEY_COLORS, singleOptionItems);
        args.putInt(KEY_INIT_COLOR, initColor);

        SelectColorDialog dialog = new SelectColorDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Configuration config = getContext().getResources().getConfiguration();
        // Any orientation other than portrait, including an undefined one, gets the landscape
        // column count.
        if(config.orientation == Configuration.ORIENTATION_PORTRAIT)
            columnCount = COLUMN_COUNT_PORTRAIT;
        else
            columnCount = COLUMN_COUNT_LANDSCAPE;

        Bundle args = getArguments();
        if(args != null)
        {
            if(args.containsKey(KEY_COLORS))
                singleOptionItems = (List<SingleOptionItem>)args.getSerializable(KEY_COLORS);

            if(args.containsKey(KEY_INIT_COLOR))
                initColor = args.getInt(KEY_INIT_COLOR);
        }

        // Must run last, because the base implementation calls the overridden hooks below, which
        // read columnCount, singleOptionItems and initColor.
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public String getTitle()
    {
        return this.getString(R.string.dialog_select_color_tile);
    }

    @Override
    public List<SingleOptionItem> getSingleOptionItemList()
    {
        for(SingleOptionItem item : singleOptionItems)
        {
            ColorSingleOptionItem colorItem = (ColorSingleOptionItem)item;
            // Every item gets its selection assigned, so earlier selections are cleared. If two
            // items share the initial colour, both are selected and the base dialog throws.
            colorItem.setSelected(colorItem.getColor() == initColor);
        }
        return singleOptionItems;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager()
    {
        return new GridLayoutManager(context, columnCount);
    }

    @Override
    public BaseSingleOptionItemAdapter getAdapter()
    {
        // The base dialog fills singleOptionItemList before calling getAdapter. Integer division
        // drops a partial last row: 10 colours in 4 columns give 2 rows, not 3.
        int rowCount = singleOptionItemList.size() / columnCount;

        return new ColorSingleOptionItemAdapter(RigidRecyclerViewAdapter.PrimaryAxis.X,
                                                null,
                                                this.recyclerView,
                                                columnCount,
                                                rowCount,
                                                0.01f,
                                                1f);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // The base dialog also sets selectedSingleOptionItem from the preselected item. Closing
        // without pressing OK therefore still reports the initial colour when one matched. With no
        // match and no OK press, nothing is reported.
        if(listener != null && selectedSingleOptionItem != null)
        {
            ColorSingleOptionItem colorItem = (ColorSingleOptionItem)selectedSingleOptionItem;
            listener.onColorSelected(colorItem.getColor());
        }
        // Runs the base dismiss handling, which notifies a host context that implements
        // OnSingleOptionDialogDismissListener.
        super.onDismiss(dialog);
    }

    public OnColorSelectedListener getListener() {
        return listener;
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnColorSelectedListener
    {
        void onColorSelected(int color);
    }
}
