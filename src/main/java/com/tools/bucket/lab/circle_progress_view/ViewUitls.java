package com.tools.bucket.lab.circle_progress_view;

import android.content.Context;

public class ViewUitls {

    /**
     * Converts density-independent pixels to pixels for the context's display.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
