/*
 * Before each measure pass, gives every tab view a minimum width equal to its share of the
 * available width, so the tabs stretch across the whole bar. The first child is cast to the
 * ViewGroup that holds the tab views.
 */
package com.tools.bucket.lab.superapplock.custom_views;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FillTabLayout extends TabLayout {

    public FillTabLayout(Context context) {
        super(context);
    }

    public FillTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FillTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            ViewGroup layout = (ViewGroup) getChildAt(0);
            int numberOfTabs = layout.getChildCount();
            int realWidth = MeasureSpec.getSize(widthMeasureSpec);

            // Example: 1080 px across 4 tabs gives 270 each, and integer division drops any
            // remainder, so 1000 over 3 gives 333. With no tabs this throws ArithmeticException,
            // which the catch absorbs.
            int baseTabWidth = realWidth / numberOfTabs;

            for(int i = 0; i < numberOfTabs; i++) {
                View view = layout.getChildAt(i);
                view.setMinimumWidth(baseTabWidth);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the minimum widths are set, so this same pass already uses them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
