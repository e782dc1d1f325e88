/*
 * Shows or hides the soft keyboard for a view. It acts only when the view's context is an
 * Activity, so a view with any other context is left alone.
 */
package com.tools.bucket.lab.superapplock.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    // Focuses the view and shows the keyboard after a short delay
    public static void showKeyboard(View view) {
        Context context = view.getContext();
        if (context instanceof Activity) {
            final InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                view.requestFocus();
                view.requestFocusFromTouch();
                // The show request runs 100 ms later on the view's own queue, after the focus
                // requests above.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 100);
            }
        }
    }

    public static void hideKeyboard(View view) {
        Context context = view.getContext();
        if (context instanceof Activity) {
            InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // Hiding needs only the view's window token, and flags 0 asks for no special
                // handling.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
