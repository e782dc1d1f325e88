/*
 * Lets the user create a new guest profile or edit one passed in the launching intent, choosing a
 * name, a colour and a set of apps, then saving or deleting it through AppLockerUtils. onCreate
 * picks the mode from the extras and wires the save button. updateData then queues a task: its
 * execute step maps every app in AppUtils' list to whether the profile holds it, and its
 * onFinished step turns that map into RecyclerView items (name field, colour field, a title, rows
 * of three apps and a bottom spacer). A colour change reruns onFinished, and a selection change
 * re-checks whether the save button should show. On save, the selections in the row items are
 * gathered back into the profile.
 */
package com.tools.bucket.lab.superapplock.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.activities.base.BaseActivity;
import com.tools.bucket.lab.superapplock.adapters.GeneralItemAdapter;
import com.tools.bucket.lab.superapplock.custom_views.RippleView;
import com.tools.bucket.lab.superapplock.dialogs.ConfirmDialog;
import com.tools.bucket.lab.superapplock.dialogs.SelectColorDialog;
import com.tools.bucket.lab.superapplock.listeners.BaseButtonTouchListener;
import com.tools.bucket.lab.superapplock.listeners.RippleButtonTouchListener;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.models.EmptyItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestsEditColorItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestsEditNameItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestsProfileItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestsSelectableAppRowItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestsTitleItem;
import com.tools.bucket.lab.superapplock.utils.AppLockerUtils;
import com.tools.bucket.lab.superapplock.utils.AppUtils;
import com.tools.bucket.lab.superapplock.utils.ScaleAnimatedViewHelper;
import com.tools.bucket.lab.superapplock.utils.ThreadController;
import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;
import com.tools.bucket.lab.superapplock.view_holders.GuestsSelectableAppRowViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the colour dialog callback and the app row callback; both feed into the same profile,
 * row items and map that the save path and the list rebuild read.
 */
public class EditGuestProfileActivity extends BaseActivity
        implements
        SelectColorDialog.OnColorSelectedListener,
        GuestsSelectableAppRowViewHolder.OnAppSelectedStatusChangedListener
{

    /**
     * Extra key for the profile to edit; its presence alone switches the screen to EDIT mode, and
     * the value is cast to GuestsProfileItem.
     */
    public static final String KEY_GUEST_PROFILE = "KEY_GUEST_PROFILE";
    /**
     * Extra key for a long that numbers the default title given to a profile saved with no name.
     */
    public static final String KEY_UNNAMED_TITLE_CURRENT_INDEX = "KEY_UNNAMED_TITLE_CURRENT_INDEX";

    /**
     * CREATE builds a blank profile in the update task and shows no options menu; EDIT uses the
     * profile from the extras and offers delete.
     */
    private enum Mode
    {
        CREATE,
        EDIT
    }

    private Resources resources;

    private Toolbar toolbar;
    private String toolbarText;
    private RecyclerView recyclerView;
    /**
     * Rebuilt from scratch on every onFinished run, in this order: name item, colour item, then
     * the optional title and app rows, then the spacer.
     */
    private List<Object> itemList;
    private GeneralItemAdapter adapter;
    private EmptyItem emptyItem;
    private GuestsEditNameItem editNameItem;
    private GuestsEditColorItem editColorItem;

    private GuestsProfileItem guestsProfileItem;
    /**
     * One item per row of up to three apps; the save button state and the save path read
     * selections from these, not from the map below.
     */
    private List<GuestsSelectableAppRowItem> guestsSelectableAppRowItems;

    /**
     * Every app from AppUtils' list mapped to whether it belongs to the profile; onColorSelected
     * refreshes it from the rows so that a rebuild keeps the user's choices.
     */
    private HashMap<AppSettingsItem, Boolean> selectedAppSettingsItems;
    private Mode mode = Mode.CREATE;

    private View saveButtonView;
    /**
     * Last queued update task, kept so updateData can remove it before queueing another and so
     * onColorSelected can rerun its onFinished step.
     */
    private WorkerThread.Task updateTask;

    /**
     * Stays 0 unless the extras carry a value; the unnamed title uses this value plus one.
     */
    private long unnamedTitleCurrentIndex = 0;

    /**
     * Save button scale when shown (1) and hidden (0); the duration is passed for both axes of the
     * scale animation.
     */
    private final float FAB_SCALE_MAX = 1;
    private final float FAB_SCALE_MIN = 0;
    private final int DURATION_FAB_STATE_CHANGE_ANIMATION = 100;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_guest_profile);
        resources = getResources();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);


        // Without the profile extra the mode stays CREATE, and guestsProfileItem stays null until
        // the update task creates one.
        Intent intent = getIntent();
        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                if (bundle.containsKey(KEY_GUEST_PROFILE))
                {
                    mode = Mode.EDIT;
                    guestsProfileItem = (GuestsProfileItem) bundle.get(KEY_GUEST_PROFILE);
                }


                if (bundle.containsKey(KEY_UNNAMED_TITLE_CURRENT_INDEX))
                {
                    unnamedTitleCurrentIndex = bundle.getLong(KEY_UNNAMED_TITLE_CURRENT_INDEX, 0);
                }
            }
        }

        // Chosen once here; getToolbarText returns this cached string.
        toolbarText = getString(mode == Mode.CREATE
                ? R.string.activity_edit_guests_profile_mode_create
                : R.string.activity_edit_guests_profile_mode_edit);


        saveButtonView = findViewById(R.id.save_button);

        RippleView saveButton = (RippleView) saveButtonView.findViewById(R.id.save_button_ripple);
        // The save action reads the name item, the colour item and the app rows, so it depends on
        // onFinished having built them before the button is pressed.
        RippleButtonTouchListener saveButtonListener = RippleButtonTouchListener.attachTo
                (saveButton, new BaseButtonTouchListener.Action()
        {
            @Override
            public void onClicked(MotionEvent motionEvent)
            {
                String nameString = editNameItem.getNameString();

                // A null or empty name gets the default unnamed title plus a number: with index 4
                // the title ends in " 5". At Long.MAX_VALUE the index is used as it is, so adding
                // one cannot wrap to a negative number.
                if (nameString == null || nameString.equals(""))
                {
                    nameString = getString(R.string.edit_guests_profile_menu_item_unnamed_profile);
                    nameString += " ";
                    nameString += unnamedTitleCurrentIndex < Long.MAX_VALUE
                            ? unnamedTitleCurrentIndex + 1
                            : unnamedTitleCurrentIndex;
                }

                guestsProfileItem.setTitle(nameString);

                guestsProfileItem.setColor(editColorItem.getColor());

                // Only apps whose flag is true are kept, gathered row by row; this list replaces
                // the profile's previous apps.
                List<AppSettingsItem> selectedAppSettingsItems = new ArrayList<>();

                HashMap<AppSettingsItem, Boolean> tmpSelectedAppSettingsItems;
                for (GuestsSelectableAppRowItem rowItem : guestsSelectableAppRowItems)
                {
                    tmpSelectedAppSettingsItems = rowItem.getSelectedAppSettingsItems();
                    for (AppSettingsItem appSettingsItem : tmpSelectedAppSettingsItems.keySet())
                    {
                        if (tmpSelectedAppSettingsItems.get(appSettingsItem))
                        {
                            selectedAppSettingsItems.add(appSettingsItem);
                        }
                    }
                }

                guestsProfileItem.setAppSettingsItems(selectedAppSettingsItems);

                // The screen closes only when AppLockerUtils reports that the save has completed.
                AppLockerUtils.OnSaveGuestsProfileItemCompletedListener listener =
                        new AppLockerUtils.OnSaveGuestsProfileItemCompletedListener()
                {
                    @Override
                    public void onSaveGuestsProfileItemCompleted(GuestsProfileItem profileItem)
                    {
                        finish();
                    }
                };
                AppLockerUtils.saveGuestsProfileItem
                        (EditGuestProfileActivity.this, guestsProfileItem, listener);

            }
        });


        // The tag lets setFABEnabledStatus find this listener later and switch touch
        // handling on or off.
        saveButtonView.setTag(saveButtonListener);


        // Loads the app data and builds the list; the save button's shown or hidden state is set
        // at the end of that build.
        updateData();
    }

    private void updateData()
    {
        // Removes any earlier update task from the pool before adding the new one, and the field
        // then points to the new task.
        ThreadController.mainPool.removeTask(updateTask);
        updateTask = new WorkerThread.Task()
        {
            @Override
            public void execute()
            {
                // In CREATE mode a new profile starts with an empty title, the default colour, no
                // apps and the current time in milliseconds.
                if (mode == Mode.CREATE)
                {
                    guestsProfileItem = new GuestsProfileItem("",
                            ContextCompat.getColor(EditGuestProfileActivity.this,
                                    R.color.colorDeluge), new ArrayList<AppSettingsItem>(),
                            System.currentTimeMillis());
                }

                // The map is built only from this list, so apps held by the profile but missing
                // here get no entry; membership is tested with contains, which relies on
                // AppSettingsItem's equals.
                List<AppSettingsItem> appSettingsItems = AppUtils.getAppSettingsInfoList
                        (EditGuestProfileActivity.this);

                List<AppSettingsItem> selectedAppSettingsItems =
                        guestsProfileItem.getAppSettingsItems();

                EditGuestProfileActivity.this.selectedAppSettingsItems = new HashMap<>();

                boolean isSelected;
                for (AppSettingsItem appSettingsItem : appSettingsItems)
                {
                    isSelected = selectedAppSettingsItems.contains(appSettingsItem);
                    EditGuestProfileActivity.this.selectedAppSettingsItems.put
                            (appSettingsItem, isSelected);
                }
            }

            @Override
            public void onFinished()
            {
                // Rebuilds every item from the profile and the map, which is why it can run again
                // after a colour change.
                itemList = new ArrayList<>();

                int color = guestsProfileItem.getColor();

                float[] hsl = new float[3];
                // The array holds hue, saturation and lightness. Scaling index 2 by 0.75 darkens
                // the status bar, for example lightness 0.6 becomes 0.45.
                ColorUtils.colorToHSL(color, hsl);

                hsl[2] *= 0.75f; //Lightness component
                int statusBarColor = ColorUtils.HSLToColor(hsl);

                // The toolbar takes the profile colour directly, which is why
                // getToolbarBackgroundColor does not supply one.
                toolbar.setBackgroundColor(color);
                setStatusBarColor(statusBarColor);

                editNameItem = new GuestsEditNameItem();
                editNameItem.setColor(color);
                editNameItem.setNameString(guestsProfileItem.getTitle());
                itemList.add(editNameItem);

                editColorItem = new GuestsEditColorItem();
                editColorItem.setColor(color);
                itemList.add(editColorItem);


                // With an empty map no title or app rows are added.
                if (selectedAppSettingsItems != null && selectedAppSettingsItems.size() > 0)
                {
                    String titleText = getString(R.string.item_guests_edit_apps_title);
                    GuestsTitleItem titleItem = new GuestsTitleItem(titleText, color);
                    itemList.add(titleItem);

                    // Three apps per row
                    int numOfRows = (int) Math.ceil(selectedAppSettingsItems.size() / 3.0f);

                    guestsSelectableAppRowItems = new ArrayList<>();
                    int currentIndex = 0;
                    HashMap<AppSettingsItem, Boolean> map;

                    // Sorting a copy of the keys by label gives the rows a fixed order, since a
                    // HashMap's iteration order is not defined.
                    List<AppSettingsItem> sortedSelectableApps =
                            new ArrayList<>(EditGuestProfileActivity.this.selectedAppSettingsItems
                                    .keySet());

                    Collections.sort(sortedSelectableApps, new AppSettingsItem.LabelComparator
                            (EditGuestProfileActivity.this));

                    // Rows are filled from the sorted list in steps of three. With 7 apps, ceil(7
                    // / 3.0) gives 3 rows holding 3, 3 and 1 apps, and the inner loop stops once
                    // currentIndex reaches the map size.
                    for (int i = 0; i < numOfRows; i++)
                    {
                        map = new HashMap<>();
                        for (int j = 0; j < 3
                                && currentIndex < EditGuestProfileActivity.this.selectedAppSettingsItems.size(); currentIndex++, j++)
                        {
                            AppSettingsItem appSettingsItem = sortedSelectableApps.get
                                    (currentIndex);

                            // Each row gets its own new map holding the flags for just its apps,
                            // taken from the shared map.
                            boolean selected = EditGuestProfileActivity.this.selectedAppSettingsItems
                                    .get(appSettingsItem);
                            map.put(appSettingsItem, selected);
                        }

                        GuestsSelectableAppRowItem guestsSelectableAppRowItem =
                                new GuestsSelectableAppRowItem(map);
                        guestsSelectableAppRowItems.add(guestsSelectableAppRowItem);
                    }

                    itemList.addAll(guestsSelectableAppRowItems);
                }

                // The spacer is as tall as the save button plus its margin on both sides, leaving
                // room at the end of the list for that button.
                float fabHeight = resources.getDimension(R.dimen.fab_size) +
                        (resources.getDimension(R.dimen.fab_margin) * 2);

                emptyItem = new EmptyItem(ViewGroup.LayoutParams.MATCH_PARENT, (int) fabHeight);
                itemList.add(emptyItem);


                // The adapter is created once; on later runs the RecyclerView already has it and
                // only receives the new list.
                if (adapter == null)
                {
                    adapter = new GeneralItemAdapter(itemList);
                }

                if (recyclerView.getAdapter() == null)
                {
                    recyclerView.setAdapter(adapter);
                } else
                {
                    adapter.setItemList(itemList);
                }

                // Runs last so that the button state matches the rows just built.
                manageFABButton();
            }
        };
        ThreadController.mainPool.addTask(updateTask);
    }

    /**
     * Returns 0 here, because the toolbar is coloured from the profile in onFinished instead.
     */
    @Override
    public int getToolbarBackgroundColor()
    {
        return 0;
    }

    @Override
    public void onColorSelected(int color)
    {
        // Reruns only the UI half of the last task on the calling thread, so the app list is not
        // reloaded. The name typed and the apps picked so far are kept for the rebuild.
        guestsProfileItem.setColor(color);
        // The typed name is copied into the profile because onFinished sets the name item from the
        // profile title; without this, the edit would be lost on rebuild.
        guestsProfileItem.setTitle(editNameItem.getNameString());
        for (GuestsSelectableAppRowItem rowItem : guestsSelectableAppRowItems)
        {
            // Row selections are merged into the map, which onFinished reads when it rebuilds the
            // rows.
            selectedAppSettingsItems.putAll(rowItem.getSelectedAppSettingsItems());
        }
        updateTask.onFinished();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Only an existing profile offers the delete menu; returning false shows no menu in CREATE
        // mode.
        if (mode == Mode.EDIT)
        {
            getMenuInflater().inflate(R.menu.menu_edit_guest_profile, menu);
            return true;
        } else
        {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        switch (itemId)
        {
            case R.id.delete:

                // Deletion waits for confirmation. Cancelling changes nothing, and the screen
                // closes only after AppLockerUtils reports that the delete has completed.
                ConfirmDialog confirmDialog = ConfirmDialog.newInstance(
                        getString(R.string.edit_guests_profile_menu_item_delete_message),
                        getString(R.string.edit_guests_profile_menu_item_delete_positive_button),
                        getString(R.string.edit_guests_profile_menu_item_delete_negative_button));

                confirmDialog.setListener(new ConfirmDialog.Listener()
                {
                    @Override
                    public void onConfirmed()
                    {
                        AppLockerUtils.OnDeleteGuestsProfileItemCompletedListener listener =
                                new AppLockerUtils.OnDeleteGuestsProfileItemCompletedListener()
                        {
                            @Override
                            public void onDeleteGuestsProfileItemCompleted
                                    (GuestsProfileItem profileItem)
                            {
                                finish();
                            }
                        };

                        AppLockerUtils.deleteGuestsProfileItem
                                (EditGuestProfileActivity.this, guestsProfileItem, listener);
                    }

                    @Override
                    public void onCanceled()
                    {

                    }
                });

                confirmDialog.show(getSupportFragmentManager(), ConfirmDialog.class.getName());

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public Class getUpNavigationActivityClass()
    {
        // Up navigation leads to MainActivity.
        return MainActivity.class;
    }

    @Override
    public String getToolbarText()
    {
        return toolbarText;
    }

    @Override
    public int getToolbarTextColor()
    {
        return ContextCompat.getColor(this, R.color.colorTextLight);
    }

    @Override
    public int getStatusBarBackgroundColor()
    {
        return ContextCompat.getColor(this, R.color.colorPrimaryDark);
    }

    /**
     * Called when an app row's selection changes; re-checks whether the save button should show.
     */
    @Override
    public void onAppSelectedStatusChanged(AppSettingsItem appSettingsItem)
    {
        manageFABButton();
    }


    /**
     * Shows the save button at full scale and enables its touches when any row has at least one
     * app flagged true; otherwise it shrinks the button to zero and disables touches. The
     * animation starts from the current scale, so a call with no change animates from 1 to 1 or
     * from 0 to 0.
     */
    private void manageFABButton()
    {
        float xBefore = saveButtonView.getScaleX();
        float yBefore = saveButtonView.getScaleY();


        float xAfter;
        float yAfter;


        boolean hasSelectedAppSettingsItem = false;

        HashMap<AppSettingsItem, Boolean> selectedAppSettingsItems;
        // Stops scanning at the first true flag found.
        for (GuestsSelectableAppRowItem rowItem : guestsSelectableAppRowItems)
        {
            selectedAppSettingsItems = rowItem.getSelectedAppSettingsItems();
            for (AppSettingsItem appSettingsItem : selectedAppSettingsItems.keySet())
            {
                if (selectedAppSettingsItems.get(appSettingsItem))
                {
                    hasSelectedAppSettingsItem = true;
                    break;
                }
            }

            if (hasSelectedAppSettingsItem)
            {
                break;
            }
        }


        if (hasSelectedAppSettingsItem)
        {
            xAfter = FAB_SCALE_MAX;
            yAfter = FAB_SCALE_MAX;
        } else
        {
            xAfter = FAB_SCALE_MIN;
            yAfter = FAB_SCALE_MIN;
        }

        setFABEnabledStatus(saveButtonView, hasSelectedAppSettingsItem);

        ScaleAnimatedViewHelper helper = new ScaleAnimatedViewHelper(saveButtonView);
        helper.startScaleAnimation(xBefore, xAfter, yBefore, yAfter,
                DURATION_FAB_STATE_CHANGE_ANIMATION, DURATION_FAB_STATE_CHANGE_ANIMATION);
    }

    /**
     * Looks up the touch listener that onCreate stored in the view's tag; a view without such a
     * tag is left as it is.
     */
    private void setFABEnabledStatus(View fabButton, boolean isEnabled)
    {
        Object tag = fabButton.getTag();
        if (tag != null && tag instanceof RippleButtonTouchListener)
        {
            RippleButtonTouchListener touchListener = (RippleButtonTouchListener) tag;
            touchListener.setTouchEnabled(isEnabled);
        }
    }
}
