/*
 * Lets the user pick pictures and videos to move into or out of a vault, with a toolbar spinner
 * whose two labels act as the mode. onResume and each real mode change call updateData. It queues
 * a task that loads device or vaulted media, sorts it by path, carries over each file's vaulted
 * flag from the current rows, and groups the rows under folder headers, two per row. Its
 * onFinished swaps the rows into the adapter and the shared items field, which the select-all
 * button, the lock/unlock button and the preview callback all read through
 * shouldPictureItemBeSelected, so what the vaulted flag means flips with the mode.
 */
package com.tools.bucket.lab.superapplock.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.activities.base.BaseActivity;
import com.tools.bucket.lab.superapplock.adapters.GeneralItemAdapter;
import com.tools.bucket.lab.superapplock.custom_views.RippleView;
import com.tools.bucket.lab.superapplock.custom_views.SnackBar;
import com.tools.bucket.lab.superapplock.listeners.BaseButtonTouchListener;
import com.tools.bucket.lab.superapplock.listeners.PictureRowItemViewHolderListener;
import com.tools.bucket.lab.superapplock.listeners.RippleButtonTouchListener;
import com.tools.bucket.lab.superapplock.models.EmptyItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureFolderItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowDoubleItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowSingleItem;
import com.tools.bucket.lab.superapplock.utils.FileUtils;
import com.tools.bucket.lab.superapplock.utils.PictureUtils;
import com.tools.bucket.lab.superapplock.utils.ThreadController;
import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements PictureRowItemViewHolderListener so a row's select and preview clicks can refresh the
 * select-all icon and open the viewer.
 */
public class ProtectedPictureSelectionActivity extends BaseActivity implements PictureRowItemViewHolderListener {
    private Toolbar toolbar;
    private Resources resources;
    private ViewGroup mainLayout;
    private RecyclerView recyclerView;
    private GeneralItemAdapter adapter;
    private EmptyItem emptyItem;
    /**
     * Holds the displayed entries: PictureFolderItem headers, PictureRowDoubleItem and
     * PictureRowSingleItem rows, and a trailing EmptyItem. After each reload it points at the
     * adapter's own list, so every loop here filters rows with instanceof.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Last queued load task, kept so updateData can remove it from mainPool before queuing a new
     * one.
     */
    private WorkerThread.Task updateTask;
    private AppCompatSpinner modeSpinner;
    /**
     * Spinner value seen last, so onItemSelected can ignore callbacks that report the current mode
     * again.
     */
    private Object previouslySelectedItem;
    /**
     * The spinner labels double as mode keys: every mode check compares getSelectedItem() to
     * addToVaultItem with equals, and any other value counts as remove mode.
     */
    private String addToVaultItem;
    private String removeFromVaultItem;
    private ImageView selectAllImageView;
    private int colorTextLight;
    private int colorPrimary;
    private int colorPrimaryDark;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_protected_picture_selection);

        resources = getResources();
        mainLayout = (ViewGroup) findViewById(R.id.main_layout);

        // Set colors
        colorTextLight = ContextCompat.getColor(this, R.color.colorTextLight);
        colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
        colorPrimaryDark = ContextCompat.getColor(this, R.color.colorPrimaryDark);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // items is still empty at this point, so select-all and lock find nothing to do. The rows
        // arrive through updateData, which onResume calls.
        adapter = new GeneralItemAdapter(items);
        recyclerView.setAdapter(adapter);

        View selectAllButton = findViewById(R.id.select_all_button);
        selectAllImageView = (ImageView) findViewById(R.id.select_all_image_view);
        RippleView selectAllRippleView = (RippleView) selectAllButton.findViewById(R.id.select_all_ripple_view);
        RippleButtonTouchListener.attachTo(selectAllRippleView, new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent event) {
                // Both modes toggle. In add mode with every flag true (all selected), selectAll
                // becomes false and clears every flag. In remove mode, where selected means not
                // vaulted, one row flagged true makes selectAll false, so every flag is set false
                // and all rows become selected.
                boolean selectAll = areAllItemsSelected();
                if(modeSpinner.getSelectedItem().equals(addToVaultItem)) {
                    selectAll = !selectAll;
                }

                Object item;
                PictureRowDoubleItem doubleItem;
                PictureRowItem leftItem;
                PictureRowItem rightItem;

                for(int i=0; i<items.size(); i++) {
                    item = items.get(i);
                    if(item instanceof PictureRowDoubleItem) {
                        doubleItem = (PictureRowDoubleItem) item;
                        leftItem = doubleItem.getPictureRowItemLeft();
                        rightItem = doubleItem.getPictureRowItemRight();

                        leftItem.setVaulted(selectAll);
                        if(rightItem != null) {
                            rightItem.setVaulted(selectAll);
                        }
                    } else if(item instanceof PictureRowSingleItem) {
                        leftItem = ((PictureRowSingleItem) item).getPictureRowItemLeft();
                        leftItem.setVaulted(selectAll);
                    }
                }

                // Recomputed by a scan rather than taken from selectAll, because in remove mode
                // writing true means deselecting.
                manageSelectAllButtonDrawable(areAllItemsSelected());
            }
        });

        final ImageView lockOrUnlockImage = (ImageView) findViewById(R.id.lock_or_unlock_image);
        View lockOrUnlockButton = findViewById(R.id.lock_or_unlock_button);
        RippleView lockOrUnlockRippleView = (RippleView) lockOrUnlockButton.findViewById(R.id.lock_or_unlock_ripple_view);
        RippleButtonTouchListener.attachTo(lockOrUnlockRippleView, new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent event) {
                final ArrayList<PictureItem> pictureItemsToBeVaulted = new ArrayList<>();
                ArrayList<String> vaultPaths = new ArrayList<>();

                Object item;
                PictureRowItem leftItem;
                PictureRowItem rightItem;
                PictureRowDoubleItem doubleItem;
                PictureRowSingleItem singleItem;
                // Walks the rows in display order, keeping vaultPaths and pictureItemsToBeVaulted
                // index-aligned; header and spacer entries are skipped.
                for(int i=0; i<items.size(); i++) {
                    item = items.get(i);
                    if(item instanceof PictureRowDoubleItem) {
                        doubleItem = (PictureRowDoubleItem) item;

                        leftItem = doubleItem.getPictureRowItemLeft();
                        rightItem = doubleItem.getPictureRowItemRight();

                        if(shouldPictureItemBeSelected(leftItem)) {
                            vaultPaths.add(leftItem.getFileData().getFilePath());
                            pictureItemsToBeVaulted.add(leftItem);
                        }

                        if(rightItem != null) {
                            if(shouldPictureItemBeSelected(rightItem)) {
                                vaultPaths.add(rightItem.getFileData().getFilePath());
                                pictureItemsToBeVaulted.add(rightItem);
                            }
                        }
                    } else if(item instanceof PictureRowSingleItem) {
                        singleItem = (PictureRowSingleItem) item;
                        leftItem = singleItem.getPictureRowItemLeft();

                        if(shouldPictureItemBeSelected(leftItem)) {
                            vaultPaths.add(leftItem.getFileData().getFilePath());
                            pictureItemsToBeVaulted.add(leftItem);
                        }
                    }
                }

                final int picturesToBeVaultedCount = vaultPaths.size();

                // With nothing selected the click does nothing.
                if(picturesToBeVaultedCount > 0) {
                    if(modeSpinner.getSelectedItem().equals(addToVaultItem)) {
                        // Add mode hands only the file paths and this class's name to
                        // LockPicturesActivity; when the user returns, onResume reloads the list.
                        Intent intent = new Intent(ProtectedPictureSelectionActivity.this, LockPicturesActivity.class);
                        intent.putStringArrayListExtra(LockPicturesActivity.KEY_PICTURE_PATHS, vaultPaths);
                        intent.putExtra(LockPicturesActivity.KEY_PARENT_ACTIVITY, ProtectedPictureSelectionActivity.this.getClass().getName());
                        startActivity(intent);
                    } else {
                        // One listener is shared by every move. It counts callbacks without
                        // looking at success, so with 3 items the snackbar shows 3 and the list
                        // reloads after the third callback, whatever the outcome of each move.
                        final class PictureMovedListener implements FileUtils.OnFileMovedListener {
                            int unvaultedPictureItemsCount = 0;

                            @Override
                            public void onFileMoved(boolean success, final String oldPath, String newPath) {
                                ++unvaultedPictureItemsCount;

                                if(unvaultedPictureItemsCount == pictureItemsToBeVaulted.size()) {
                                    Drawable drawable = ContextCompat.getDrawable(ProtectedPictureSelectionActivity.this, R.drawable.completed_icon);
                                    drawable.setColorFilter(colorTextLight, PorterDuff.Mode.SRC_ATOP);

                                    SnackBar.show(getString(R.string.vault_pictures_unvaulted, String.valueOf(picturesToBeVaultedCount)),
                                            drawable, colorPrimary, colorTextLight, mainLayout);

                                    updateData();
                                }
                            }
                        }

                        PictureMovedListener pictureMovedListener = new PictureMovedListener();
                        PictureItem pictureItem;
                        // Starts each move in list order, all reporting to the same counter.
                        for(int i=0; i<pictureItemsToBeVaulted.size(); i++) {
                            pictureItem = pictureItemsToBeVaulted.get(i);
                            PictureUtils.movePictureToOriginalLocation(ProtectedPictureSelectionActivity.this, pictureItem, pictureMovedListener);
                        }
                    }
                }
            }
        });

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Inflated without a parent and then added to the toolbar, where it sits in place of title
        // text.
        modeSpinner = (AppCompatSpinner) getLayoutInflater().inflate(R.layout.layout_vault_mode_spinner, null, false);
        toolbar.addView(modeSpinner);

        View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Recomputed only when the bounds actually differ. It stretches the spinner from
                // its left edge to the toolbar's right edge: a 1080 px toolbar with the spinner at
                // left 168 gives a minimum width of 912.
                if(left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {
                    modeSpinner.setMinimumWidth(toolbar.getWidth() - modeSpinner.getLeft());
                }
            }
        };
        // Attached to both views, since either one moving changes the width needed.
        toolbar.addOnLayoutChangeListener(layoutChangeListener);
        modeSpinner.addOnLayoutChangeListener(layoutChangeListener);

        // The order fixes the positions: index 0 is add mode, index 1 is remove mode.
        List<String> spinnerArray =  new ArrayList<>();
        addToVaultItem = getString(R.string.activity_protected_pictures_selection_title_add);
        spinnerArray.add(addToVaultItem);
        removeFromVaultItem = getString(R.string.activity_protected_pictures_selection_title_remove);
        spinnerArray.add(removeFromVaultItem);

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.item_vault_mode_spinner, spinnerArray);

        modeSpinner.setAdapter(spinnerAdapter);
        // The screen therefore opens in add mode.
        modeSpinner.setSelection(0);

        // Recorded before the listener is set, so a callback that repeats the current label causes
        // no extra reload.
        previouslySelectedItem = modeSpinner.getSelectedItem();
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object selectedItem = modeSpinner.getSelectedItem();
                if(!selectedItem.equals(previouslySelectedItem)) {
                    previouslySelectedItem = selectedItem;

                    // The action button shows a lock in add mode and an unlock in remove mode, and
                    // the rows are reloaded because they now come from a different source.
                    int resId = selectedItem.equals(addToVaultItem) ? R.drawable.lock_icon : R.drawable.unlock_icon;
                    lockOrUnlockImage.setImageResource(resId);

                    updateData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Tints the spinner's background drawable with the light text colour and sets it back on
        // the spinner.
        Drawable spinnerBackground = modeSpinner.getBackground();
        spinnerBackground.setColorFilter(colorTextLight, PorterDuff.Mode.SRC_ATOP);
        modeSpinner.setBackgroundDrawable(spinnerBackground);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every load, including the first, starts here, so returning from LockPicturesActivity or
        // PictureViewActivity shows files that have since moved.
        updateData();
    }

    @Override
    public String getToolbarText() {
        // No text is returned; the mode spinner added to the toolbar in onCreate shows the current
        // mode.
        return null;
    }

    @Override
    public Class getUpNavigationActivityClass() {
        return MainActivity.class;
    }

    @Override
    public int getToolbarTextColor() {
        return colorTextLight;
    }

    @Override
    public int getToolbarBackgroundColor() {
        return colorPrimary;
    }

    @Override
    public int getStatusBarBackgroundColor() {
        return colorPrimaryDark;
    }

    /**
     * Rebuilds the rows for the current mode as a WorkerThread.Task. execute builds a separate
     * loadedItems list and onFinished publishes it, replacing any load still queued.
     */
    private void updateData() {
        // Drops the pending load so only the newest one applies its rows.
        ThreadController.mainPool.removeTask(updateTask);
        updateTask = new WorkerThread.Task() {
            private List<Object> loadedItems;

            @Override
            public void execute() {
                Object selectedItem = modeSpinner.getSelectedItem();
                List<PictureItem> pictures;
                if(selectedItem.equals(addToVaultItem)) {
                    // Add mode lists device pictures and appends videos to the same list; remove
                    // mode does the same with vaulted media. The sort below interleaves the two
                    // kinds.
                    pictures = PictureUtils.getAllPicturesOnDevice(ProtectedPictureSelectionActivity.this);
                    pictures.addAll(PictureUtils.getAllVideosOnDevice(ProtectedPictureSelectionActivity.this));
                } else {
                    pictures = PictureUtils.getAllVaultedPictures();
                    pictures.addAll(PictureUtils.getAllVaultedVideos());
                }
                // Sorting by path puts files of one folder next to each other. The grouping below
                // relies on that, because it starts a header whenever the folder path changes.
                Collections.sort(pictures, new PictureItem.PathComparator());

                List<PictureRowItem> pictureRowItems = new ArrayList<>();
                PictureRowItem pictureRowItem;
                for(int i=0; i<pictures.size(); i++) {
                    PictureItem pictureItem = pictures.get(i);
                    pictureRowItem = new PictureRowItem(pictureItem);
                    // Each row records the mode, so one row type serves both directions.
                    pictureRowItem.setSelectableMode(
                            selectedItem.equals(addToVaultItem) ? PictureRowItem.SelectableMode.TO_BE_VAULTED : PictureRowItem.SelectableMode.TO_BE_UNVAULTED);

                    // Keep the selection state from the previous item list
                    if(items != null) {
                        // Linear search of the old rows for an entry with equal FileData, checking
                        // the left slot before the right. A file with no match keeps the flag
                        // PictureRowItem starts with, and after a mode switch few or no paths
                        // match.
                        for (int j=0; j<items.size(); j++) {
                            Object item = items.get(j);
                            PictureRowDoubleItem doubleItem;
                            PictureRowItem otherPictureRowItem;

                            if (item instanceof PictureRowDoubleItem) {
                                doubleItem = (PictureRowDoubleItem) item;

                                otherPictureRowItem = doubleItem.getPictureRowItemLeft();
                                if (pictureRowItem.getFileData().equals(otherPictureRowItem.getFileData())) {
                                    pictureRowItem.setVaulted(otherPictureRowItem.isVaulted());
                                    break;
                                } else {
                                    otherPictureRowItem = doubleItem.getPictureRowItemRight();
                                    if (otherPictureRowItem != null) {
                                        if (pictureRowItem.getFileData().equals(otherPictureRowItem.getFileData())) {
                                            pictureRowItem.setVaulted(otherPictureRowItem.isVaulted());
                                            break;
                                        }
                                    }
                                }
                            }

                            if (item instanceof PictureRowSingleItem) {
                                otherPictureRowItem = ((PictureRowSingleItem) item).getPictureRowItemLeft();
                                if(pictureRowItem.getFileData().equals(otherPictureRowItem.getFileData())) {
                                    pictureRowItem.setVaulted(otherPictureRowItem.isVaulted());
                                    break;
                                }
                            }
                        }
                    }

                    pictureRowItems.add(pictureRowItem);
                }

                // The rows are built apart from the field, which the screen keeps reading until
                // onFinished hands them to the adapter and re-reads them from there.
                loadedItems = new ArrayList<>();

                String folderName;
                String folderPath;

                PictureFolderItem pictureFolderItem;
                int counter = 0;
                PictureRowDoubleItem pictureRowDoubleItem = null;
                // Worked example: folder A with three files, then folder B with one. This gives
                // header A, double(a0), a1 as its right, double(a2) with an empty right slot,
                // header B, then single(b0).
                for(int i=0; i<pictureRowItems.size(); i++) {
                    pictureRowItem = pictureRowItems.get(i);
                    final FileUtils.FileData fileData = pictureRowItem.getFileData();

                    folderPath = fileData.getFolderPath();

                    String previousFolderPath = null;
                    if(i-1 >= 0) {
                        previousFolderPath = pictureRowItems.get(i-1).getFileData().getFolderPath();
                    }

                    // A header opens on the first item and at each folder change, and the counter
                    // restarts at 0 for that folder.
                    if(previousFolderPath == null || !folderPath.equals(previousFolderPath)) {
                        folderName = fileData.getFolderName();

                        pictureFolderItem = new PictureFolderItem(folderName, folderPath);
                        loadedItems.add(pictureFolderItem);

                        counter = 0;
                    } else {
                        ++counter;
                    }

                    // An even counter starts a new row; an odd one fills the right slot of the
                    // double row made on the previous step, which is always in the same folder.
                    if(counter%2 == 0) {
                        String nextFolderPath = null;
                        if(i+1 < pictureRowItems.size()) {
                            nextFolderPath = pictureRowItems.get(i + 1).getFileData().getFolderPath();
                        }

                        // Any folder with two or more files uses double rows, even for a trailing
                        // odd file, which leaves the right slot null; hence the null checks
                        // elsewhere. Only a one-file folder gets a single row.
                        if((nextFolderPath != null && folderPath.equals(nextFolderPath))
                                || (previousFolderPath != null && folderPath.equals(previousFolderPath))) {
                            pictureRowDoubleItem = new PictureRowDoubleItem(pictureRowItem);
                            loadedItems.add(pictureRowDoubleItem);
                        } else {
                            PictureRowSingleItem pictureRowSingleItem = new PictureRowSingleItem(pictureRowItem);
                            loadedItems.add(pictureRowSingleItem);
                        }
                    } else if(pictureRowDoubleItem != null) {
                        pictureRowDoubleItem.setPictureRowItemRight(pictureRowItem);
                    }
                }

                // The final entry is a full-width spacer whose height is the sum of the two fab
                // sizes plus twice each fab margin.
                int emptyItemHeight = (int) (resources.getDimension(R.dimen.fab_size) + resources.getDimension(R.dimen.fab_size_small)
                        + 2*resources.getDimension(R.dimen.fab_margin) + 2*resources.getDimension(R.dimen.fab_margin_small));
                emptyItem = new EmptyItem(ViewGroup.LayoutParams.MATCH_PARENT, emptyItemHeight);
                loadedItems.add(emptyItem);
            }

            @Override
            public void onFinished() {
                // With no adapter attached, the one from onCreate is set back. Otherwise the new
                // rows replace the adapter's list and items is re-pointed at it, so the buttons
                // and the preview act on the rows on screen.
                if(recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setItemList(loadedItems);
                    items = adapter.getItemList();
                }
            }
        };
        ThreadController.mainPool.addTask(updateTask);
    }

    @Override
    public void onSelectPictureItemClicked(PictureRowItem pictureRowItem) {
        // Only the select-all icon is refreshed here, from a full scan of items.
        boolean selectAll = areAllItemsSelected();
        manageSelectAllButtonDrawable(selectAll);
    }

    @Override
    public void onPictureItemPreviewClicked(PictureRowItem pictureRowItem) {
        // The index is found within items, and the viewer is told to read unvaulted or vaulted
        // media to match the mode, so the two lists agree.
        int pictureIndex = PictureUtils.findPictureItemIndexInList(pictureRowItem, items);
        Intent intent = new Intent(this, PictureViewActivity.class);
        intent.putExtra(PictureViewActivity.KEY_INIT_PICTURE_INDEX, pictureIndex);
        intent.putExtra(PictureViewActivity.KEY_PICTURE_SOURCE,
                modeSpinner.getSelectedItem().equals(addToVaultItem) ? PictureViewActivity.VALUE_PICTURE_SOURCE_UNVAULTED : PictureViewActivity.VALUE_PICTURE_SOURCE_VAULTED);
        startActivity(intent);
    }

    /**
     * Returns true for a list with no picture rows, such as before the first load, and stops at
     * the first unselected item found.
     */
    private boolean areAllItemsSelected() {
        PictureRowDoubleItem doubleItem;
        PictureRowItem leftItem;
        PictureRowItem rightItem;

        boolean selectAll = true;
        for(Object item : items) {
            if(item instanceof PictureRowDoubleItem) {
                doubleItem = (PictureRowDoubleItem) item;
                leftItem = doubleItem.getPictureRowItemLeft();
                rightItem = doubleItem.getPictureRowItemRight();

                if(!shouldPictureItemBeSelected(leftItem)) {
                    selectAll = false;
                    break;
                }

                if(rightItem != null) {
                    if(!shouldPictureItemBeSelected(rightItem)) {
                        selectAll = false;
                        break;
                    }
                }
            } else if(item instanceof PictureRowSingleItem) {
                leftItem = ((PictureRowSingleItem)item).getPictureRowItemLeft();
                if(!shouldPictureItemBeSelected(leftItem)) {
                    selectAll = false;
                    break;
                }
            }
        }

        return selectAll;
    }

    private void manageSelectAllButtonDrawable(boolean selectAll) {
        // The icon offers the opposite action: unselect-all while everything is selected,
        // select-all otherwise.
        int resId = selectAll ? R.drawable.unselect_all_icon : R.drawable.select_all_icon;
        selectAllImageView.setImageResource(resId);
    }

    private boolean shouldPictureItemBeSelected(PictureItem pictureItem) {
        Object selectedItem = modeSpinner.getSelectedItem();

        // Add mode counts an item as selected when its flag is true, and remove mode when it is
        // false. A vaulted file with the flag false is therefore picked for removal.
        return selectedItem.equals(addToVaultItem) ? pictureItem.isVaulted() : !pictureItem.isVaulted();
    }
}
