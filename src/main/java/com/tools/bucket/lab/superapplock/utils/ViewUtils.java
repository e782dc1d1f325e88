package com.tools.bucket.lab.superapplock.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

    /**
     * Rounds to whole pixels: 30 dp at density 2 gives 60, and 7 dp at density 1.5 gives 11.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Returns every descendant of root whose tag equals the given one, in layout order (depth
     * first, children in the order they were added). root itself is not checked.
     */
    public static List<View> findViewsWithTag(ViewGroup root, String tag) {
        List<View> views = new ArrayList<>();
        addViewsWithTag(root, tag, views);
        return views;
    }

    private static void addViewsWithTag(ViewGroup parent, String tag, List<View> views) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (tag.equals(child.getTag())) {
                views.add(child);
            }
            if (child instanceof ViewGroup) {
                addViewsWithTag((ViewGroup) child, tag, views);
            }
        }
    }

    /**
     * Height of an action bar in px, as ?android:attr/actionBarSize of the context's theme. 0 when
     * the theme does not define it.
     */
    public static int getActionBarSize(Context context) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data,
                    context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Height of the status bar in px, read from the system dimen status_bar_height. 0 when the
     * system does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
