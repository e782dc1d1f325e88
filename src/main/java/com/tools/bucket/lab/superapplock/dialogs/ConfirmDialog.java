/*
 * Shows a full-screen confirmation dialog with a message and two text buttons, built as a support
 * DialogFragment whose texts travel in its arguments Bundle. newInstance packs the three strings,
 * and onCreateDialog reads them back, fills the views and wires the buttons. A button press sets
 * answered and reports onConfirmed or onCanceled itself, while a dismissal from anything else,
 * such as a back press, reaches onDismiss and is reported there as onCanceled.
 */
package com.tools.bucket.lab.superapplock.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;

public class ConfirmDialog extends DialogFragment {
    private static final String KEY_MESSAGE = "KEY_MESSAGE";
    private static final String KEY_POSITIVE_BUTTON = "KEY_POSITIVE_BUTTON";
    private static final String KEY_NEGATIVE_BUTTON = "KEY_NEGATIVE_BUTTON";

    /**
     * The texts go into the arguments Bundle rather than fields, so the framework hands them back
     * when it re-creates the fragment; a null string later reads back as empty text, because
     * getString with a default returns that default for a null value.
     */
    public static ConfirmDialog newInstance(String message, String positiveButton,
                                            String negativeButton) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_POSITIVE_BUTTON, positiveButton);
        bundle.putString(KEY_NEGATIVE_BUTTON, negativeButton);
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setArguments(bundle);
        return confirmDialog;
    }

    /**
     * Held only in this instance, not in the arguments, so a fragment re-created by the system has
     * no listener until setListener is called again, and the null checks below then skip every
     * callback.
     */
    private Listener listener;
    /**
     * Set by either button, so the dismiss that follows is not reported as a cancel too.
     */
    private boolean answered;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // inflate the dialog layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_confirm, null, false);
        // Inflating with a null parent drops the layout root's own size attributes, so full-size
        // layout params are set here by hand.
        dialogView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // create our dialog
        Dialog ourDialog = new Dialog(getActivity());
        // set no title
        ourDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ourDialog.setContentView(dialogView);
        if (ourDialog.getWindow() != null) {
            // The transparent background and full-screen layout leave only the inflated layout
            // visible, stretched over the whole window.
            ourDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ourDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Status bar colouring exists only from API 21, and the flag is what lets
            // setStatusBarColor take effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ourDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                ourDialog.getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            }
        }

        TextView messageTextView = (TextView) dialogView.findViewById(R.id.message);
        TextView positiveButtonTextView = (TextView) dialogView.findViewById(R.id.positive_button);
        TextView negativeButtonTextView = (TextView) dialogView.findViewById(R.id.negative_button);
        // Empty defaults mean that a missing Bundle or key shows blank text instead of failing.
        String message = "", positiveButton = "", negativeButton = "";

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(KEY_MESSAGE)) {
                message = bundle.getString(KEY_MESSAGE, "");
            }
            if (bundle.containsKey(KEY_POSITIVE_BUTTON)) {
                positiveButton = bundle.getString(KEY_POSITIVE_BUTTON, "");
            }
            if (bundle.containsKey(KEY_NEGATIVE_BUTTON)) {
                negativeButton = bundle.getString(KEY_NEGATIVE_BUTTON, "");
            }
        }

        messageTextView.setText(message);
        positiveButtonTextView.setText(positiveButton);
        negativeButtonTextView.setText(negativeButton);

        positiveButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answered = true;
                dismiss();
                // dismiss() is requested before the callback; the negative button keeps the same
                // order with onCanceled.
                if (listener != null) {
                    listener.onConfirmed();
                }
            }
        });
        negativeButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answered = true;
                dismiss();
                if (listener != null) {
                    listener.onCanceled();
                }
            }
        });

        // finish build the dialog
        return ourDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only dismissals that came from neither button get here with answered false, e.g. a back
        // press, which then yields a single onCanceled.
        if (listener != null && !answered) {
            listener.onCanceled();
        }
        // An exception from the framework's onDismiss is caught and dropped, and the callback
        // above has already run by then.
        try {
            super.onDismiss(dialog);
        } catch (Exception e) { }
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Receives exactly one of the two methods per button press.
     */
    public interface Listener {
        void onConfirmed();
        void onCanceled();
    }
}
