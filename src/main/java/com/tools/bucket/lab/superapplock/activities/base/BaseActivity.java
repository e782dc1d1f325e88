package com.tools.bucket.lab.superapplock.activities.base;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.tools.bucket.lab.superapplock.R;

/**
 * Common parent of the app's activities. It sets up the layout's toolbar (R.id.toolbar, which may
 * be absent) as the action bar, colours it and the status bar from the getters below, and handles
 * up navigation.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;

    /**
     * The toolbar is set up here, after the subclass's onCreate has set the content view and
     * prepared whatever the getters read. getSupportActionBar() is therefore still null during
     * onCreate.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow shows only when there is a screen to go up to.
            actionBar.setDisplayHomeAsUpEnabled(getUpNavigationActivityClass() != null);
        }
        updateBaseActivityUI();
    }

    /**
     * Applies the toolbar text, its colours and the status bar colour again. Subclasses call it
     * when what the getters return has changed.
     */
    public void updateBaseActivityUI() {
        if (toolbar != null) {
            toolbar.setTitle(getToolbarText());
            int textColor = getToolbarTextColor();
            toolbar.setTitleTextColor(textColor);
            // The up arrow and the overflow icon take the text colour too.
            tintDrawable(toolbar.getNavigationIcon(), textColor);
            tintDrawable(toolbar.getOverflowIcon(), textColor);
            toolbar.setBackgroundColor(getToolbarBackgroundColor());
        }
        setStatusBarColor(getStatusBarBackgroundColor());
    }

    /**
     * Status bar colours exist only from Lollipop onward. Older releases ignore the call.
     */
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Starts the up activity on top of its existing instance, clearing the screens above it, and
     * finishes this one. Without an up activity it only finishes.
     */
    public void navigateUp() {
        Class upNavigationActivityClass = getUpNavigationActivityClass();
        if (upNavigationActivityClass != null) {
            Intent intent = new Intent(this, upNavigationActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateUp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate keeps the tint from reaching other users of the same drawable.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Activity that up navigation leads to, or null for no up arrow.
     */
    public abstract Class getUpNavigationActivityClass();

    /**
     * Toolbar title. Null leaves the toolbar without a title.
     */
    public abstract String getToolbarText();

    public abstract int getToolbarTextColor();

    public abstract int getToolbarBackgroundColor();

    public abstract int getStatusBarBackgroundColor();
}
