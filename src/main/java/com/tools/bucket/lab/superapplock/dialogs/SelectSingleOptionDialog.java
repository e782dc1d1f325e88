/*
 * Base for full-screen dialogs that let the user pick one option from a RecyclerView and store it.
 * onCreateDialog inflates the layout, then asks the subclass in a fixed order for the title,
 * layout manager, item list and adapter. The item list may hold at most one preselected item. The
 * OK button saves the first selected item through its saveValue and dismisses, while Cancel only
 * dismisses. onDismiss passes the chosen item, or null, to the host context when that context
 * implements OnSingleOptionDialogDismissListener.
 */
package com.tools.bucket.lab.superapplock.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.adapters.BaseSingleOptionItemAdapter;
import com.tools.bucket.lab.superapplock.models.recycler_view.SingleOptionItem;

import java.util.List;

public abstract class SelectSingleOptionDialog extends DialogFragment
{
    /**
     * These fields are set in onCreateDialog before any subclass hook runs. Subclasses may
     * therefore use context and recyclerView inside their hooks, but not before onCreateDialog.
     */
    protected Context context;
    protected RecyclerView recyclerView;
    protected BaseSingleOptionItemAdapter adapter;
    /**
     * Holds the preselected item after onCreateDialog and the saved item after OK; stays null if
     * neither exists.
     */
    protected SingleOptionItem selectedSingleOptionItem;
    /**
     * The list returned by getSingleOptionItemList. It is stored before getAdapter is called, so
     * the adapter hook can read it.
     */
    protected List<SingleOptionItem> singleOptionItemList;

    public SelectSingleOptionDialog()
    {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the MATCH_PARENT params are set explicitly instead of
        // coming from a parent.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_single_option, null, false);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);

        if(dialog.getWindow() != null)
        {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A transparent background together with a MATCH_PARENT window lets the layout fill
            // the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Status bar colouring needs API 21; older devices keep the default bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            }
        }

        // Must precede the hooks below, since subclasses pass context to their items and layout
        // managers.
        context = this.getContext();

        TextView titleTextView = (TextView) contentView.findViewById(R.id.select_dialog_title);
        titleTextView.setText(getTitle());

        recyclerView = (RecyclerView) contentView.findViewById(R.id.select_dialog_recycler_view);

        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        singleOptionItemList = getSingleOptionItemList();

        for(SingleOptionItem item : singleOptionItemList)
        {
            if(item.isSelected())
            {
                // A second preselected item throws, so subclasses must select at most one.
                if(selectedSingleOptionItem == null)
                    selectedSingleOptionItem = item;
                else
                    throw new RuntimeException("The cannot be more than 1 selected items.");
            }
        }

        adapter = getAdapter();
        // The adapter is created only after the list exists, because a subclass such as the colour
        // dialog sizes it from singleOptionItemList.
        adapter.setSingleOptionItems(singleOptionItemList);

        recyclerView.setAdapter((RecyclerView.Adapter) adapter);

        // cancel
        View negativeButton = contentView.findViewById(R.id.select_dialog_negative_button);
        // Cancel saves nothing; selectedSingleOptionItem keeps whatever was preselected.
        negativeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SelectSingleOptionDialog.this.dismiss();
            }
        });

        // ok
        View positiveButton = contentView.findViewById(R.id.select_dialog_positive_button);
        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only the first selected item is saved. If none is selected, nothing is saved,
                // and the preselected item, if any, remains the reported result.
                for(SingleOptionItem item : singleOptionItemList)
                {
                    if(item.isSelected())
                    {
                        item.saveValue();
                        selectedSingleOptionItem = item;
                        break;
                    }
                }

                SelectSingleOptionDialog.this.dismiss();

            }
        });


        return dialog;
    }

    public abstract String getTitle();

    public abstract List<SingleOptionItem> getSingleOptionItemList();

    public abstract RecyclerView.LayoutManager getLayoutManager();

    public abstract BaseSingleOptionItemAdapter getAdapter();

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // context is the fragment's context taken in onCreateDialog. The host is notified only if
        // that context implements the listener, and it may receive null.
        if(context instanceof OnSingleOptionDialogDismissListener)
            ((OnSingleOptionDialogDismissListener) context).onSingleOptionDialogDismiss(selectedSingleOptionItem);

        try
        {
            // Exceptions from the framework's dismiss handling are printed and swallowed rather
            // than propagated.
            super.onDismiss(dialog);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public interface OnSingleOptionDialogDismissListener
    {
        void onSingleOptionDialogDismiss(SingleOptionItem item);
    }
}
