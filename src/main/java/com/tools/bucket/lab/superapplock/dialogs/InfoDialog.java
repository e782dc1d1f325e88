/*
 * Shows a full-screen information dialog with a title, description, tinted icon and up to two
 * buttons, built as a support DialogFragment whose content travels in its arguments Bundle.
 * newInstance packs the values, and onCreateDialog reads them back, hiding any button whose text
 * is empty and the whole button row when both are. A button press calls its own Listener method
 * and then dismisses the dialog. onDismiss then reports every close, including ones that came from
 * no button, so a button press ends in two callbacks.
 */
package com.tools.bucket.lab.superapplock.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;

public class InfoDialog extends DialogFragment {
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_DESCRIPTION = "KEY_DESCRIPTION";
    private static final String KEY_CONFIRM_BUTTON = "KEY_CONFIRM_BUTTON";
    private static final String KEY_CANCEL_BUTTON = "KEY_CANCEL_BUTTON";
    private static final String KEY_ICON_RESOURCE = "KEY_ICON_RESOURCE";
    private static final String KEY_ICON_TINT = "KEY_ICON_TINT";

    /**
     * iconResource names the drawable, and iconTint is a packed colour value, not a colour
     * resource id, applied over the whole icon.
     */
    public static InfoDialog newInstance(String title, String description,
                                          String confirmButton, String cancelButton,
                                          @DrawableRes int iconResource, @ColorInt int iconTint) {
        // Kept in the arguments so the framework restores them when it re-creates the fragment;
        // getString with a default turns a null text into an empty one on the way back.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_DESCRIPTION, description);
        bundle.putString(KEY_CONFIRM_BUTTON, confirmButton);
        bundle.putString(KEY_CANCEL_BUTTON, cancelButton);
        bundle.putInt(KEY_ICON_RESOURCE, iconResource);
        bundle.putInt(KEY_ICON_TINT, iconTint);
        InfoDialog infoDialog = new InfoDialog();
        infoDialog.setArguments(bundle);
        return infoDialog;
    }

    /**
     * Not stored in the arguments, so a re-created fragment has no listener until setListener is
     * called again.
     */
    private Listener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // inflate the dialog layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_info, null, false);
        // Inflating with a null parent drops the layout root's own size attributes, so the
        // full-size layout params are set by hand.
        dialogView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // create our dialog
        Dialog ourDialog = new Dialog(getActivity());
        // set no title
        ourDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ourDialog.setContentView(dialogView);
        if (ourDialog.getWindow() != null) {
            // A transparent background and full-screen layout leave only the inflated layout
            // visible; the status bar is coloured only on API 21 and later.
            ourDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ourDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ourDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                ourDialog.getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            }
        }

        TextView titleTextView = (TextView) dialogView.findViewById(R.id.title);
        TextView descriptionTextView = (TextView) dialogView.findViewById(R.id.description);
        ImageView iconImageView = (ImageView) dialogView.findViewById(R.id.icon);
        TextView confirmButtonTextView = (TextView) dialogView.findViewById(R.id.confirm_button);
        TextView cancelButtonTextView = (TextView) dialogView.findViewById(R.id.cancel_button);
        View buttonsLayout = dialogView.findViewById(R.id.buttons_layout);

        String title = "", description = "", confirmButton = "", cancelButton = "";
        // A missing Bundle or key leaves empty texts, icon resource 0 and tint 0.
        int iconResource = 0, iconTint = 0;

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(KEY_TITLE)) {
                title = bundle.getString(KEY_TITLE, "");
            }
            if (bundle.containsKey(KEY_DESCRIPTION)) {
                description = bundle.getString(KEY_DESCRIPTION, "");
            }
            if (bundle.containsKey(KEY_CONFIRM_BUTTON)) {
                confirmButton = bundle.getString(KEY_CONFIRM_BUTTON, "");
            }
            if (bundle.containsKey(KEY_CANCEL_BUTTON)) {
                cancelButton = bundle.getString(KEY_CANCEL_BUTTON, "");
            }
            if (bundle.containsKey(KEY_ICON_RESOURCE)) {
                iconResource = bundle.getInt(KEY_ICON_RESOURCE, 0);
            }
            if (bundle.containsKey(KEY_ICON_TINT)) {
                iconTint = bundle.getInt(KEY_ICON_TINT, 0);
            }
        }

        titleTextView.setText(title);
        descriptionTextView.setText(description);
        confirmButtonTextView.setText(confirmButton);
        cancelButtonTextView.setText(cancelButton);

        Drawable drawable = ContextCompat.getDrawable(getContext(), iconResource);
        if (drawable != null) {
            // SRC_ATOP keeps the icon's own alpha as its shape and paints the tint over every
            // visible pixel, so the icon shows as a flat silhouette in the tint colour.
            drawable.setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);
            iconImageView.setImageDrawable(drawable);
        }

        boolean confirmEnabled = false, cancelEnabled = false;

        // e.g. newInstance(title, description, "OK", "", icon, tint) shows only the confirm
        // button, and passing "" for both removes the button row below.
        if (confirmButton == null || confirmButton.equals("")) {
            confirmButtonTextView.setVisibility(View.GONE);
        } else {
            confirmEnabled = true;
            confirmButtonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback runs while the dialog is still showing, and dismiss() follows;
                    // onDismiss then reports the close as well.
                    if (listener != null) {
                        listener.onConfirmPressed();
                    }
                    dismiss();
                }
            });
        }

        if (cancelButton == null || cancelButton.equals("")) {
            cancelButtonTextView.setVisibility(View.GONE);
        } else {
            cancelEnabled = true;
            cancelButtonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCancelPressed();
                    }
                    dismiss();
                }
            });
        }

        // With both buttons gone the row is hidden too, so the dialog can only be closed without a
        // button, e.g. by a back press.
        if (!confirmEnabled && !cancelEnabled) {
            buttonsLayout.setVisibility(View.GONE);
        }

        // finish build the dialog
        return ourDialog;
    }

    @Override
    public void dismiss() {
        // An exception from the framework's dismiss is printed rather than thrown back into the
        // click handler.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The framework's dismissal runs first, then the listener is told; this happens for button
        // presses and for every other way the dialog closes.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * onDismiss follows onConfirmPressed or onCancelPressed whenever a button closes the dialog.
     */
    public interface Listener {
        void onConfirmPressed();
        void onCancelPressed();
        void onDismiss();
    }
}
