/*
 * Base row holder that keeps an enabled flag and shows that state by shrinking and fading the
 * whole row view.
 */
package com.tools.bucket.lab.superapplock.view_holders.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseStateViewHolder
        extends RecyclerView.ViewHolder {

    private static final float SCALE_ENABLED = 1f;
    private static final float SCALE_DISABLED = 0.95f;

    private static final float ALPHA_ENABLED = 1f;
    private static final float ALPHA_DISABLED = 0.4f;

    private boolean enabled;

    public BaseStateViewHolder(View itemView) {
        super(itemView);

        // Rows start out enabled, but the view's scale and alpha stay as they are until setEnabled
        // is called.
        this.enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        // A disabled row is drawn at 95% size and 40% opacity. Enabling it sets both back to 1, so
        // the toggle can be reversed.
        float scale = enabled ? SCALE_ENABLED : SCALE_DISABLED;
        float alpha = enabled ? ALPHA_ENABLED : ALPHA_DISABLED;

        this.itemView.setScaleX(scale);
        this.itemView.setScaleY(scale);

        this.itemView.setAlpha(alpha);
    }
}
