/*
 * Shows a guest profile as a full-screen system overlay window: a collapsing header in darker
 * shades of the profile's colour with the profile name, a clock and date refreshed every minute,
 * and a list of the profile's apps. onCreate builds all of it and is run again whenever the window
 * flips between portrait and landscape, swapping out the time-tick receiver that dismiss later
 * releases. Closing is gated: the back press and the close menu item only ask the listener to
 * exit, and dismiss does nothing until setCanDismiss(true) has been called. Params records whether
 * the app bar is expanded and is handed to the listener on dismissal, so a caller can pass it to a
 * new instance to restore that state.
 */
package com.tools.bucket.lab.superapplock.dialogs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.adapters.GeneralItemAdapter;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestApp;
import com.tools.bucket.lab.superapplock.models.guests.GuestsProfileItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class GuestDialog extends Dialog {
    /**
     * While false, every dismiss() call, from any caller, is ignored and the window stays up.
     */
    private boolean canDismiss = false;

    private Context context;
    private Window window;
    private ViewGroup rootView;
    private Toolbar toolbar;
    private MenuInflater inflater;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    private GeneralItemAdapter adapter;
    private List<Object> itemList;
    private GuestDialogListener listener;
    /**
     * Width over height of the root view at the last layout; 0 means no layout has been measured
     * yet.
     */
    private float aspectRatio;
    private GuestsProfileItem guestsProfileItem;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private TextView nameBigTextView;
    private TextView clockTextView;
    private TextView dateTextView;
    private TextView nameSmallTextView;
    private BroadcastReceiver timeTickReceiver;
    private DateFormat timeFormat;
    private DateFormat dateFormat;

    private Params params;
    /**
     * Being an inner class, outside code needs an existing GuestDialog to create one (dialog.new
     * Params()); passing null to the constructor gives a default with the app bar expanded.
     */
    public class Params {
        public boolean appBarLayoutExpanded = true;
    }

    public boolean canDismiss() {
        return canDismiss;
    }

    public void setCanDismiss(boolean canDismiss) {
        this.canDismiss = canDismiss;
    }

    /**
     * Only stores the inputs; the views are built later in onCreate.
     */
    public GuestDialog(@NonNull Context context, GuestsProfileItem guestsProfileItem, Params params) {
        super(context, R.style.LockerDialog);

        this.guestsProfileItem = guestsProfileItem;
        this.params = params;
        if (this.params == null) {
            this.params = new Params();
        }
    }

    public interface GuestDialogListener {
        void onGuestDialogDismissed(Params params);
        void onRequestExitGuestDialog();
    }

    public GuestDialogListener getListener() {
        return listener;
    }

    public void setListener(GuestDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        Resources resources = context.getResources();

        inflater = new MenuInflater(context);

        // generate colors
        int mainColor = guestsProfileItem.getColor();
        // Both shades keep the profile's hue and saturation and scale only the lightness: e.g.
        // lightness 0.60 gives 0.45 for the header and toolbar and 0.39 for the status bar, so the
        // status bar is the darkest.
        int darkColor;
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(mainColor, hsl);
        hsl[2] *= 0.75f;
        darkColor = ColorUtils.HSLToColor(hsl);
        int statusBarColor;
        float[] statusBarHsl = new float[3];
        ColorUtils.colorToHSL(mainColor, statusBarHsl);
        statusBarHsl[2] *= 0.65f;
        statusBarColor = ColorUtils.HSLToColor(statusBarHsl);

        // keep the status bar visible and show the dialog as an overlay
        window = getWindow();
        if (window != null) {
            // Keeps the status bar shown above the overlay instead of letting the window go
            // fullscreen.
            window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            int windowType;
            // From API 26 an app overlay has to use TYPE_APPLICATION_OVERLAY, while older releases
            // use TYPE_SYSTEM_ALERT; both need the draw-over-other-apps permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            window.setType(windowType);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This flag is what lets the status bar colour set below take effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(statusBarColor);
            }
        }

        setContentView(R.layout.dialog_guest);

        rootView = (ViewGroup) findViewById(R.id.root);
        rootView.setBackgroundColor(guestsProfileItem.getColor());

        int toolbarInitHeight;

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // getDimension returns pixels as a float, and the cast truncates the fraction.
        toolbarInitHeight = (int) resources.getDimension(R.dimen.guest_dialog_toolbar_init_height);
        AppBarLayout.LayoutParams collapsingToolbarLayoutLayoutParams = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        collapsingToolbarLayoutLayoutParams.height = toolbarInitHeight;
        // The header collapses as the list scrolls, stops at the toolbar's minimum height and
        // snaps to fully open or fully closed.
        collapsingToolbarLayoutLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        collapsingToolbarLayout.setLayoutParams(collapsingToolbarLayoutLayoutParams);
        collapsingToolbarLayout.setBackgroundColor(darkColor);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(darkColor);

        CollapsingToolbarLayout.LayoutParams toolbarLayoutParams = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        // Pinned, the toolbar stays in place while the header around it collapses.
        toolbarLayoutParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        toolbar.setLayoutParams(toolbarLayoutParams);

        String profileName = guestsProfileItem.getTitle();
        nameBigTextView = (TextView) findViewById(R.id.profile_name_big);
        nameBigTextView.setText(profileName);
        nameSmallTextView = (TextView) findViewById(R.id.profile_name_small);
        nameSmallTextView.setText(profileName);

        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        clockTextView = (TextView) findViewById(R.id.clock);
        dateTextView = (TextView) findViewById(R.id.date);
        // Filled now, because the first ACTION_TIME_TICK arrives only at the next minute boundary;
        // timeFormat, dateFormat and both text views must already be assigned, since updateTime
        // uses them.
        updateTime();

        // A rebuild on rotation runs onCreate again, so the earlier build's receiver goes first.
        if (timeTickReceiver != null) {
            context.unregisterReceiver(timeTickReceiver);
        }
        timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateTime();
            }
        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        // The receiver is kept in a field so that a rebuild or dismiss can unregister it.
        context.registerReceiver(timeTickReceiver, intentFilter);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GeneralItemAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(mainColor);

        // Each of the profile's AppSettingsItems becomes a GuestApp in the profile colour; a
        // profile with no apps gives an empty list.
        itemList = new ArrayList<>();
        List<AppSettingsItem> appSettingsItems = guestsProfileItem.getAppSettingsItems();
        for (AppSettingsItem appSettingsItem : appSettingsItems) {
            GuestApp guestApp = new GuestApp(appSettingsItem, guestsProfileItem.getColor());
            itemList.add(guestApp);
        }
        adapter.setItemList(itemList);


        //region listeners

        // rebuild the dialog when the orientation switches between portrait and landscape
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = rootView.getWidth();
                int height = rootView.getHeight();
                // Skipped until the view has a real size, which also keeps the division below from
                // dividing by zero.
                if (width == 0 || height == 0) {
                    return;
                }
                float newAspectRatio = ((float) width) / height;

                // Trace: the first layout at 1080x1920 finds aspectRatio 0, so neither branch
                // holds and only 0.5625 is stored; rotating to 1920x1080 gives 1.78 against a
                // stored value below 1, so the dialog is rebuilt, and rotating back to 0.5625
                // against 1.78 rebuilds it again.
                if ((aspectRatio != 0 && newAspectRatio >= 1 && aspectRatio < 1) || (newAspectRatio < 1 && aspectRatio >= 1)) {
                    // setContentView inside onCreate replaces every view and adds fresh listeners
                    // to them; aspectRatio is only updated after this returns, so the new root's
                    // first layout sees the same ratio and does not rebuild once more.
                    onCreate(null);
                    onStart();
                }
                aspectRatio = newAspectRatio;
            }
        });

        toolbar.inflateMenu(R.menu.menu_guest_dialog);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                // The close item only asks the listener to exit; the dialog stays up until
                // setCanDismiss(true) and dismiss() are called.
                if (id == R.id.close) {
                    if (listener != null) {
                        listener.onRequestExitGuestDialog();
                    }
                    return true;
                }
                return false;
            }
        });

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        // Restores the state saved in params without animation.
        appBarLayout.setExpanded(params.appBarLayoutExpanded, false);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The offset is 0 when fully expanded and grows negative as the bar collapses:
                // e.g. -300 with a scroll range of 400 gives 0.75, recorded as collapsed, and
                // anything under 0.5 counts as expanded.
                float offsetPercentage = Math.abs((float)offset) / (float)appBarLayout.getTotalScrollRange();
                params.appBarLayoutExpanded = (offsetPercentage < 0.5);
            }
        });

        //endregion listeners
    }

    @Override
    public void onBackPressed() {
        // super is not called, so a back press never closes the dialog by itself and only forwards
        // the request.
        if (listener != null) {
            listener.onRequestExitGuestDialog();
        }
    }

    @Override
    public void dismiss() {
        // The listener gets params first, then the receiver is unregistered and the window
        // removed; an exception from either step is printed and the next step still runs.
        if (canDismiss) {
            if (listener != null) {
                listener.onGuestDialogDismissed(params);
            }
            try {
                context.unregisterReceiver(timeTickReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                super.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One timestamp serves both views, so the time and the date always agree, even across
     * midnight; it runs on the main thread, where a receiver registered without a handler gets its
     * broadcasts.
     */
    private void updateTime() {
        long now = System.currentTimeMillis();
        String newTime = timeFormat.format(now);
        clockTextView.setText(newTime);
        String newDate = dateFormat.format(now);
        dateTextView.setText(newDate);
    }
}
