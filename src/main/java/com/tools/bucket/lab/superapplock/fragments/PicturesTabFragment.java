/*
 * Shows the vaulted pictures and videos as a list grouped by folder, with a storage permission
 * card when access is missing. Each onResume queues a task through ThreadController.mainPool. Its
 * execute step builds the permission card, an explanation card, folder headers with one- or
 * two-picture rows, and a bottom spacer. Its onFinished step then swaps those into the item lists,
 * sets the manage button's visibility and hands the lists to the adapter. The manage button sits
 * in the host activity's layout and opens the picture selection screen, and the host is told about
 * it when it implements FABInitializedListener. Tapping the permission card requests the missing
 * storage permissions.
 */
package com.tools.bucket.lab.superapplock.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.activities.PictureViewActivity;
import com.tools.bucket.lab.superapplock.activities.ProtectedPictureSelectionActivity;
import com.tools.bucket.lab.superapplock.adapters.GeneralItemAdapter;
import com.tools.bucket.lab.superapplock.custom_views.RippleView;
import com.tools.bucket.lab.superapplock.listeners.BaseButtonTouchListener;
import com.tools.bucket.lab.superapplock.listeners.FABInitializedListener;
import com.tools.bucket.lab.superapplock.listeners.PictureRowItemViewHolderListener;
import com.tools.bucket.lab.superapplock.listeners.RippleButtonTouchListener;
import com.tools.bucket.lab.superapplock.models.EmptyItem;
import com.tools.bucket.lab.superapplock.models.ExplanationItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureFolderItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowDoubleItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowSingleItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.action_items.ActionItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.action_items.GeneralItem;
import com.tools.bucket.lab.superapplock.utils.FileUtils;
import com.tools.bucket.lab.superapplock.utils.PictureUtils;
import com.tools.bucket.lab.superapplock.utils.ThreadController;
import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment used to display the protected pictures and videos.
 */
public class PicturesTabFragment extends Fragment implements PictureRowItemViewHolderListener {

    // For Permission request result.
    private static final int REQUEST_CODE_STORAGE_PERMISSION = 0x0000;

    /**
     * Items the adapter shows, in order; each finished refresh replaces it with a new list, so the
     * one given to the adapter in onCreateView is only the first, empty one.
     */
    private ArrayList<Object> itemList = new ArrayList<>();
    /**
     * Items the adapter receives as disabled; this is filled only while read or write storage
     * permission is missing.
     */
    private ArrayList<Object> disabledItemList = new ArrayList<>();

    /**
     * Folder headers and picture rows from the latest finished refresh; preview taps look up their
     * index here.
     */
    private ArrayList<Object> pictureRowItemList = new ArrayList<>();
    /**
     * Explanation card plus every row, kept in one reused list and copied into disabledItemList
     * when permissions are missing.
     */
    private ArrayList<Object> storagePermissionDisabledList = new ArrayList<>();
    /**
     * Rebuilt by each refresh's execute step and read by its onFinished step.
     */
    private EmptyItem emptyItem;
    private GeneralItem storagePermissionItem;
    private ExplanationItem explanationItem;

    /**
     * Captured in onCreateView and read by the refresh task, so a refresh relies on onCreateView
     * having run first, which onResume's place in the lifecycle gives.
     */
    private Activity activity;
    private Resources resources;

    private GeneralItemAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Lives in the host activity's layout, not in this fragment's view; it is made invisible while
     * storage permissions are missing.
     */
    private View managePictureButton;

    /**
     * Host activity when it implements FABInitializedListener, otherwise null; it is cleared on
     * detach.
     */
    private FABInitializedListener listener;

    /**
     * Most recently queued refresh, kept so updateData and onPause can pass it to removeTask; it
     * is null before the first refresh.
     */
    private WorkerThread.Task updateTask;

    /**
     * Inflates the list, gives the adapter the initial empty itemList and wires the manage button,
     * which requires the host activity's layout to contain R.id.manage_pictures_button.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pictures_tab, container, false);
        activity = getActivity();
        resources = getResources();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GeneralItemAdapter(itemList);
        recyclerView.setAdapter(adapter);

        // Looked up on the activity because the button is outside this fragment's layout.
        managePictureButton = activity.findViewById(R.id.manage_pictures_button);
        BaseButtonTouchListener.Action action = new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent event) {
                Intent intent = new Intent(getContext(), ProtectedPictureSelectionActivity.class);
                startActivity(intent);
            }
        };

        RippleView rippleView = (RippleView) managePictureButton.findViewById(R.id.manage_pictures_button_ripple);
        RippleButtonTouchListener touchListener = RippleButtonTouchListener
                .attachTo(rippleView, action);
        managePictureButton.setTag(touchListener);

        // onAttach runs before onCreateView, so the host listener, if any, is already set and is
        // told about the button each time the view is created.
        if (listener != null) {
            listener.onFabInitialized(managePictureButton);
        }

        return view;
    }

    /**
     * The cast throws when the host does not implement FABInitializedListener; the exception is
     * printed and listener is left as it was, so the fragment works without the callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (FABInitializedListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Rebuilds the list on every resume, so changes made in the settings page or the selection
     * screen appear when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A refresh still queued would read strings of a detached fragment. onResume queues a new
        // one.
        ThreadController.mainPool.removeTask(updateTask);
    }

    /**
     * Handles the request sent by the permission card. For the first denied permission whose
     * rationale is no longer offered, it opens this app's system settings page so the user can
     * grant it there. A cancelled request gives empty arrays, and then the loop does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CODE_STORAGE_PERMISSION:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // shouldShowRequestPermissionRationale is only called from API 23, so
                        // older versions never redirect to settings.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean showRationale = shouldShowRequestPermissionRationale(permissions[i]);
                            if (!showRationale) {
                                try {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, REQUEST_CODE_STORAGE_PERMISSION);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Leaves the for loop after the first redirect, so a denial of
                                // both permissions opens settings only once.
                                break;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any queued refresh with a new one. The new task's execute step builds every item,
     * and its onFinished step publishes them to the lists and the adapter.
     */
    private void updateData() {
        ThreadController.mainPool.removeTask(updateTask);
        WorkerThread.Task task = new WorkerThread.Task() {
            // A fresh list per task, so the rows of one task are published only by that task's
            // onFinished.
            private ArrayList<Object> loadedPictureRowItemList = new ArrayList<>();

            @Override
            public void execute() {
                int darkPrimaryColor = ContextCompat.getColor(activity, (R.color.colorPrimaryDark));
                int colorPrimary = ContextCompat.getColor(activity, (R.color.colorPrimary));

                //*********************** All Items *************************//
                storagePermissionItem = new GeneralItem();
                // Runs when the card's button is pressed and asks only for the storage permissions
                // not yet granted. Below JELLY_BEAN read access counts as granted, so only write
                // can be requested there.
                ActionItem.Action storagePermissionAction = new ActionItem.Action() {
                    @Override
                    public void executeAction() {
                        boolean isJellyBeanOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

                        // 1 means granted and 0 means missing, for both values.
                        int readPermission = (!isJellyBeanOrLater || ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) ? 1 : 0;

                        int writePermission = ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED ? 1 : 0;

                        // For example, read missing and write granted gives {READ}, and both
                        // missing gives {READ, WRITE}. The starting empty array is never sent,
                        // because inside this branch at least one value is 0 and the three cases
                        // cover every such pair.
                        if (readPermission == 0 || writePermission == 0) {
                            String[] permissions = new String[]{};
                            if (readPermission == 0 && writePermission != 0) {
                                permissions = new String[]
                                        {
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                        };

                            } else if (readPermission == 0 && writePermission == 0) {
                                permissions = new String[]
                                        {
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        };

                            } else if (readPermission != 0 && writePermission == 0) {
                                permissions = new String[]
                                        {
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        };
                            }

                            // The fragment's own requestPermissions delivers the outcome to
                            // onRequestPermissionsResult above under this request code.
                            requestPermissions(permissions, REQUEST_CODE_STORAGE_PERMISSION);
                        }
                    }
                };
                storagePermissionItem.setAction(storagePermissionAction);

                String title = getString(R.string.permission_title);
                String insideTitle = getString(R.string.permission_inner_title);
                // The description template is filled with the app name.
                String description = String.format(getString(R.string.permission_storage_pictures_description)
                        , getString(R.string.app_name));
                String buttonText = getString(R.string.permission_button);

                storagePermissionItem.setIconResource(R.drawable.folder_icon);
                storagePermissionItem.setIconTint(darkPrimaryColor);
                storagePermissionItem.setTitleString(title);
                storagePermissionItem.setInsideTitleString(insideTitle);
                storagePermissionItem.setDescriptionString(description);
                storagePermissionItem.setExtraInfoString("");
                storagePermissionItem.setButtonString(buttonText);
                storagePermissionItem.setButtonBackgroundColor(colorPrimary);

                explanationItem = new ExplanationItem(
                        R.drawable.picture_vault_empty_icon,
                        getString(R.string.vault_empty_explanation_title),
                        getString(R.string.vault_empty_explanation_description));

                //*********************** Populate the vaulted pictures *****************//
                // The rows are built apart from pictureRowItemList, which a preview tap reads
                // until onFinished takes them.

                //Check permissions
                boolean isJellyBeanOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

                // The same read rule as the card action: granted by default below JELLY_BEAN.
                // Without it the vault is not scanned and no rows are built.
                int readPermission = isJellyBeanOrLater ? ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        : PackageManager.PERMISSION_GRANTED;

                if (readPermission == PackageManager.PERMISSION_GRANTED) {
                    List<PictureItem> pictureList = PictureUtils.getAllVaultedPictures();
                    List<PictureItem> videoList = PictureUtils.getAllVaultedVideos();
                    // Videos are merged with pictures and then sorted by path. The grouping loop
                    // starts a new header whenever an item's folder differs from the previous
                    // item's, so it relies on this order to keep each folder's files together.
                    pictureList.addAll(videoList);
                    Collections.sort(pictureList, new PictureItem.PathComparator());

                    List<PictureRowItem> pictureRowItems = new ArrayList<>();

                    for (PictureItem item : pictureList) {
                        PictureRowItem pictureRowItem = new PictureRowItem(item);
                        // Selection is off in this tab, which is why onSelectPictureItemClicked
                        // has no work.
                        pictureRowItem.setSelectableMode(PictureRowItem.SelectableMode.NONE);
                        pictureRowItems.add(pictureRowItem);
                    }

                    // The last double row started; an item at an odd position in its folder fills
                    // this row's right slot.
                    PictureRowDoubleItem doubleRow = null;
                    // Position of the current item within its folder, counted from 0.
                    int samePathCounter = 0;
                    for (int i = 0; i < pictureRowItems.size(); i++) {
                        PictureRowItem currentItem = pictureRowItems.get(i);
                        FileUtils.FileData data = currentItem.getFileData();
                        String currentPath = data.getFolderPath();

                        String previousPath = null;
                        if (i - 1 >= 0) {
                            previousPath = pictureRowItems.get(i - 1).getFileData().getFolderPath();
                        }

                        // The first item, or a change of folder, adds a header before the item's
                        // row and restarts the count.
                        if (previousPath == null || !currentPath.equals(previousPath)) {
                            String folderName = data.getFolderName();
                            PictureFolderItem folderItem = new PictureFolderItem(folderName, currentPath);
                            loadedPictureRowItemList.add(folderItem);
                            samePathCounter = 0;
                        } else {
                            samePathCounter++;
                        }

                        // Even positions start a row. With a neighbour in the same folder it is a
                        // double row, otherwise a single row, so a lone picture gets a single row.
                        // For a folder of three, position 0 starts a double row and position 1
                        // fills its right slot. Position 2 then starts another double row whose
                        // right slot stays empty, because its previous item shares the folder.
                        if (samePathCounter % 2 == 0) {
                            String nextPath = null;
                            if (i + 1 < pictureRowItems.size()) {
                                nextPath = pictureRowItems.get(i + 1).getFileData().getFolderPath();
                            }

                            if ((nextPath != null && currentPath.equals(nextPath)) ||
                                    (previousPath != null && currentPath.equals(previousPath))) {
                                doubleRow = new PictureRowDoubleItem(currentItem);
                                loadedPictureRowItemList.add(doubleRow);
                            } else {
                                PictureRowSingleItem singleRow = new PictureRowSingleItem(currentItem);
                                loadedPictureRowItemList.add(singleRow);
                            }
                        } else if (doubleRow != null) {
                            // Odd positions go into the right slot of the row started one item
                            // earlier.
                            doubleRow.setPictureRowItemRight(currentItem);
                        }
                    }
                }

                // Spacer height is the button size plus a margin above and below. For example, 56
                // + 16 * 2 = 88 in the dimension's units.
                int emptyHeight = (int) (resources.getDimension(R.dimen.fab_size)
                        + resources.getDimension(R.dimen.fab_margin) * 2);
                emptyItem = new EmptyItem(ViewGroup.LayoutParams.MATCH_PARENT, emptyHeight);
            }

            // Publishes the result. Each refresh gives the adapter new itemList and
            // disabledItemList objects instead of changing the old ones.
            @Override
            public void onFinished() {
                pictureRowItemList = loadedPictureRowItemList;
                itemList = new ArrayList<>();
                disabledItemList = new ArrayList<>();
                // This list is reused, so it is cleared first to drop the previous refresh's
                // items.
                storagePermissionDisabledList.clear();

                storagePermissionDisabledList.add(explanationItem);
                storagePermissionDisabledList.addAll(pictureRowItemList);

                boolean isJellyBeanOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

                // Permissions are read again here, so the card and the button follow the state at
                // publish time even if it changed while execute ran.
                int readPermission = isJellyBeanOrLater ? ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        : PackageManager.PERMISSION_GRANTED;

                int writePermission = ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // Add items according to permissions the app has
                if (readPermission == PackageManager.PERMISSION_GRANTED
                        && writePermission == PackageManager.PERMISSION_GRANTED) {
                    // With both permissions granted there is no card and the manage button is
                    // shown.
                    managePictureButton.setVisibility(View.VISIBLE);
                } else {
                    // Otherwise the permission card goes first, and the explanation and every row
                    // are marked disabled; the explanation is in the disabled list even when it is
                    // not shown.
                    disabledItemList.addAll(storagePermissionDisabledList);
                    itemList.add(storagePermissionItem);
                    // INVISIBLE rather than GONE, so the button keeps its place in the layout.
                    managePictureButton.setVisibility(View.INVISIBLE);
                }

                // The explanation card appears only when there are no rows. For example, with no
                // permission and nothing loaded, the list is the card, the explanation and the
                // spacer.
                if (pictureRowItemList.size() == 0) {
                    itemList.add(explanationItem);
                }
                itemList.addAll(pictureRowItemList);

                // Add empty item to avoid FAB displace the last item of the list.
                itemList.add(emptyItem);

                // adapter is created in onCreateView, so this builds one only if that has not
                // happened.
                if (adapter == null) {
                    adapter = new GeneralItemAdapter(itemList, disabledItemList);
                }

                // Without an attached adapter the adapter is attached; otherwise the existing
                // adapter receives both new lists.
                RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
                if (recyclerAdapter == null) {
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setItemListAndDisabledItemsList(itemList, disabledItemList);
                }
            }
        };

        // Stored before queuing so that the next updateData or onPause can remove it.
        updateTask = task;
        ThreadController.mainPool.addTask(task);
    }

    /**
     * Opens the full-screen viewer at the tapped item. The index is looked up in the last
     * published rows, and the source is set to the vault.
     */
    @Override
    public void onPictureItemPreviewClicked(PictureRowItem item) {
        int index = PictureUtils.findPictureItemIndexInList(item, pictureRowItemList);

        Intent intent = new Intent(getContext(), PictureViewActivity.class);
        intent.putExtra(PictureViewActivity.KEY_INIT_PICTURE_INDEX, index);
        intent.putExtra(PictureViewActivity.KEY_PICTURE_SOURCE, PictureViewActivity.VALUE_PICTURE_SOURCE_VAULTED);
        startActivity(intent);
    }

    /**
     * Rows here are built with selection off, so this callback has nothing to do.
     */
    @Override
    public void onSelectPictureItemClicked(PictureRowItem item) {
        // Do nothing
    }
}
