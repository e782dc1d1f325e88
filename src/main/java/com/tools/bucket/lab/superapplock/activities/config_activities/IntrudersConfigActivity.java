/*
 * Builds the intruder settings screen, made of permission prompt cards, a card that sets after how
 * many mistakes an intruder is caught, and a date-grouped grid of intruder pictures. updateData
 * queues a task on ThreadController.mainPool. The task's execute step writes the card items and
 * pictureRowItemList into fields, and its onFinished step reads them back, decides which cards to
 * show from the current camera and storage grants, and hands the lists to the adapter. onResume
 * and the dismissal of a single-option dialog both rerun that task. Permissions the user has
 * permanently denied send the user to the app's system settings page. Gaining window focus sends a
 * delayed local broadcast asking AppLockerService to hide its intruders notification.
 */
package com.tools.bucket.lab.superapplock.activities.config_activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.activities.MainActivity;
import com.tools.bucket.lab.superapplock.activities.PictureViewActivity;
import com.tools.bucket.lab.superapplock.activities.base.BaseActivity;
import com.tools.bucket.lab.superapplock.adapters.GeneralItemAdapter;
import com.tools.bucket.lab.superapplock.dialogs.SelectIntruderTriggerDialog;
import com.tools.bucket.lab.superapplock.dialogs.SelectSingleOptionDialog;
import com.tools.bucket.lab.superapplock.listeners.PictureRowItemViewHolderListener;
import com.tools.bucket.lab.superapplock.models.PictureDateItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowDoubleItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowSingleItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.SingleOptionItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.action_items.ActionItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.action_items.GeneralItem;
import com.tools.bucket.lab.superapplock.services.AppLockerService;
import com.tools.bucket.lab.superapplock.utils.FileUtils;
import com.tools.bucket.lab.superapplock.utils.PictureUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;
import com.tools.bucket.lab.superapplock.utils.ThreadController;
import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Receives dialog dismissals so the trigger card can be refreshed, and picture row clicks so a
 * tapped picture opens full screen.
 */
public class IntrudersConfigActivity extends BaseActivity implements SelectSingleOptionDialog.OnSingleOptionDialogDismissListener,
                                                                     PictureRowItemViewHolderListener {
    /**
     * Used for the runtime camera request and again when starting the settings screen after a
     * permanent camera denial.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 0;
    /**
     * Used for the runtime read/write storage request and again when starting the settings screen
     * after a permanent storage denial.
     */
    private static final int REQUEST_CODE_STORAGE_PERMISSION = 1;

    private RecyclerView recyclerView;
    private GeneralItemAdapter adapter;
    /**
     * Everything the adapter displays, in this order: storage card, camera card, trigger card,
     * then picture rows. It is replaced with a new list on each refresh.
     */
    private ArrayList<Object> itemList = new ArrayList<>();
    /**
     * Passed to the adapter next to itemList. It is filled from the two per-permission lists below
     * whenever a permission is missing, so with both permissions missing every entry appears
     * twice.
     */
    private ArrayList<Object> disabledItemList = new ArrayList<>();
    /**
     * Date separators, single rows and double rows built in execute. It is cleared and rebuilt on
     * each refresh, and it is also the list searched when a picture is tapped.
     */
    private ArrayList<Object> pictureRowItemList = new ArrayList<>();
    private GeneralItem cameraPermissionItem;
    private GeneralItem storagePermissionItem;
    private GeneralItem intruderTriggerItem;
    /**
     * Kept so the next updateData call can remove it from the pool before queueing a new one.
     */
    private WorkerThread.Task updateTask;
    /**
     * Trigger card plus all picture rows, merged into disabledItemList when the camera permission
     * is missing.
     */
    private ArrayList<Object> cameraPermissionDisabledList = new ArrayList<>();
    /**
     * Same content as the camera list, merged into disabledItemList when read or write storage
     * permission is missing.
     */
    private ArrayList<Object> storagePermissionDisabledList = new ArrayList<>();
    /**
     * Created with the activity and used only to delay the hide-notification broadcast.
     */
    private Handler handler = new Handler();


    //region Override methods

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruders_config);

        //Init recycler view and layout manager
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                                                                          LinearLayoutManager.VERTICAL, false);
        // No data is loaded here; the adapter is attached later, in the first onFinished triggered
        // from onResume.
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    protected void onResume() {
        // Rebuilding on every resume makes the cards match the grants as they are now, including
        // after the user returns from the settings screen.
        super.onResume();

        //Update data asynchronously
        updateData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only gaining focus leads to a broadcast; losing focus is passed on but ignored there.
        super.onWindowFocusChanged(hasFocus);

        //Notify hide intruders notification.
        notifyHideIntrudersNotification(hasFocus);
    }

    /**
     * Only denials are handled here; the lists themselves are rebuilt in onResume.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //Camera permission
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION && grantResults.length > 0) {
            if ((grantResults[0] == PackageManager.PERMISSION_DENIED) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A denial with no rationale to show means the system dialog will not be shown
                // again, so the app details settings page is opened instead, where the user can
                // grant the permission by hand.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package:" URI with this app's package name points the settings action
                        // at this app's own page.
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, REQUEST_CODE_CAMERA_PERMISSION);
                    }
                    catch (Exception ex) {
                        // A failure to open settings is only logged, and the screen stays as it
                        // is.
                        ex.printStackTrace();
                    }
                }
            }
        }
        //Storage permissions
        else if (requestCode == REQUEST_CODE_STORAGE_PERMISSION && grantResults.length > 0) {
            // grantResults[i] belongs to permissions[i]. The first permanently denied entry opens
            // settings and returns, so the settings screen is started at most once even if both
            // read and write were denied.
            for (int i = 0; i < grantResults.length; i++) {
                if ((grantResults[i] == PackageManager.PERMISSION_DENIED) &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String permission = permissions[i];
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivityForResult(intent, REQUEST_CODE_STORAGE_PERMISSION);
                            return;
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                    }
                }
            }
        }
    }

    //endregion


    //region Logic methods

    private void updateData() {
        //Remove current task if no finished previously
        ThreadController.mainPool.removeTask(updateTask);

        //Update data items asynchronously
        updateTask = new WorkerThread.Task() {

            // Builds every card and the picture rows. It only writes fields and does not touch any
            // view; the results are applied in onFinished.
            @Override
            public void execute() {
                //Init concrete values
                int tintColor = ContextCompat.getColor(IntrudersConfigActivity.this,
                                                       R.color.colorPrimaryIntruders);
                // Button background uses the same intruders primary color as the icon tint.
                int buttonColor = ContextCompat.getColor(IntrudersConfigActivity.this,
                                                         R.color.colorPrimaryIntruders);

                //Init camera permission general item
                cameraPermissionItem = new GeneralItem();
                // Checks the camera grant at click time rather than when the card was built, so a
                // tap after an outside grant requests nothing.
                cameraPermissionItem.setAction(new ActionItem.Action() {
                    public void executeAction() {
                        //Request camera permission if necessary
                        int permissionCheckCamera = ContextCompat.checkSelfPermission(IntrudersConfigActivity.this,
                                                                                      Manifest.permission.CAMERA);
                        if (permissionCheckCamera != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(IntrudersConfigActivity.this,
                                                              new String[]{Manifest.permission.CAMERA},
                                                              REQUEST_CODE_CAMERA_PERMISSION);
                        }
                    }
                });
                String title = getString(R.string.permission_title);
                String insideTitle = getString(R.string.permission_inner_title);
                // The description text is a format string that takes the app name as its argument.
                String description = String.format(getString(R.string.permission_camera_intruders_description),
                                                   getString(R.string.app_name));
                String button = getString(R.string.permission_button);
                cameraPermissionItem.setIconResource(R.drawable.camera_icon);
                cameraPermissionItem.setIconTint(tintColor);
                cameraPermissionItem.setTitleString(title);
                cameraPermissionItem.setInsideTitleString(insideTitle);
                cameraPermissionItem.setDescriptionString(description);
                // Permission cards show no extra info, so an empty string is set rather than
                // leaving the field unset.
                cameraPermissionItem.setExtraInfoString("");
                cameraPermissionItem.setButtonString(button);
                cameraPermissionItem.setButtonBackgroundColor(buttonColor);

                //Init storage permission general item
                storagePermissionItem = new GeneralItem();
                // Requests only the storage permissions that are missing when the card's button is
                // tapped.
                storagePermissionItem.setAction(new ActionItem.Action() {
                    public void executeAction() {
                        //Read permission
                        boolean readPermission;
                        // Defaults to granted because READ_EXTERNAL_STORAGE only exists from API
                        // 16, so older devices count as having it.
                        int readCheck = PackageManager.PERMISSION_GRANTED;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            readCheck = ContextCompat.checkSelfPermission(IntrudersConfigActivity.this,
                                                                          Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                        readPermission = (readCheck == PackageManager.PERMISSION_GRANTED);

                        //Write permission
                        boolean writePermission;
                        int writeCheck = ContextCompat.checkSelfPermission(IntrudersConfigActivity.this,
                                                                           Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        writePermission = (writeCheck == PackageManager.PERMISSION_GRANTED);

                        //Request storage permissions if necessary
                        if (readPermission && writePermission) {
                            return;
                        }
                        else {
                            // The three conditions below are mutually exclusive, so exactly one
                            // fills the array. For example, with read missing and write granted
                            // the array is just READ_EXTERNAL_STORAGE.
                            String[] permissionArray = new String[]{};
                            if (!readPermission && writePermission) {
                                permissionArray = new String[1];
                                permissionArray[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
                            }
                            if (!readPermission && !writePermission) {
                                permissionArray = new String[2];
                                permissionArray[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
                                permissionArray[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                            }
                            if (readPermission && !writePermission) {
                                permissionArray = new String[1];
                                permissionArray[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                            }

                            // Activity.requestPermissions exists only from API 23, so older
                            // devices make no request here.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(permissionArray,
                                                   REQUEST_CODE_STORAGE_PERMISSION);
                            }
                        }
                    }
                });
                String title2 = getString(R.string.permission_title);
                String insideTitle2 = getString(R.string.permission_inner_title);
                String description2 = String.format(getString(R.string.permission_storage_pictures_description),
                                                    getString(R.string.app_name));
                String button2 = getString(R.string.permission_button);
                storagePermissionItem.setIconResource(R.drawable.folder_icon);
                storagePermissionItem.setIconTint(tintColor);
                storagePermissionItem.setTitleString(title2);
                storagePermissionItem.setInsideTitleString(insideTitle2);
                storagePermissionItem.setDescriptionString(description2);
                storagePermissionItem.setExtraInfoString("");
                storagePermissionItem.setButtonString(button2);
                storagePermissionItem.setButtonBackgroundColor(buttonColor);

                //Init intruders triggers config
                final String TRIGGERS_CONFIG_FORMAT = getString(R.string.intruders_config_intruder_trigger_description);
                // Tapping this card opens the trigger selection dialog; the card text is refreshed
                // after a single-option dialog is dismissed.
                intruderTriggerItem = new GeneralItem();
                intruderTriggerItem.setAction(new ActionItem.Action() {
                    @Override
                    public void executeAction() {
                        //Show select intruder trigger dialog
                        SelectIntruderTriggerDialog selectIntruderTriggerDialog = new SelectIntruderTriggerDialog();
                        selectIntruderTriggerDialog.show(getSupportFragmentManager(),
                                                         SelectIntruderTriggerDialog.class.getSimpleName());
                    }
                });
                String title3 = getString(R.string.intruders_config_intruder_trigger_title);
                String insideTitle3 = getString(R.string.intruders_config_intruder_trigger_inner_title);
                // The stored preference must be a non-null Long; the cast or the unboxing into
                // long would throw otherwise.
                long mistakesTriggerLimit = (Long) PrefsRepository.getValue(PrefsProvider.KEY_INTRUDERS_MISTAKES_TRIGGER_LIMIT);
                String extraInfo;
                String description3;
                // A positive limit such as 3 shows "3" as extra info and formats the description
                // with it. Zero or a negative value shows the disabled texts instead.
                if (mistakesTriggerLimit > 0) {
                    extraInfo = String.valueOf(mistakesTriggerLimit);
                    description3 = String.format(TRIGGERS_CONFIG_FORMAT, extraInfo);
                }
                else {
                    extraInfo = getString(R.string.intruders_config_intruder_trigger_disabled);
                    description3 = getString(R.string.intruders_config_intruder_trigger_description_disabled);
                }
                String button3 = getString(R.string.intruders_config_intruder_trigger_button);
                intruderTriggerItem.setIconResource(R.drawable.intruder_trigger_icon);
                intruderTriggerItem.setIconTint(tintColor);
                intruderTriggerItem.setTitleString(title3);
                intruderTriggerItem.setInsideTitleString(insideTitle3);
                intruderTriggerItem.setDescriptionString(description3);
                intruderTriggerItem.setExtraInfoString(extraInfo);
                intruderTriggerItem.setButtonString(button3);
                intruderTriggerItem.setButtonBackgroundColor(buttonColor);

                //Init picture row item list
                pictureRowItemList.clear();
                // The list was just cleared, so reruns don't append duplicates. Without read
                // permission it stays empty and no pictures are shown.
                int readPermissionCheck = PackageManager.PERMISSION_GRANTED;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    readPermissionCheck = ContextCompat.checkSelfPermission(IntrudersConfigActivity.this,
                                                                            Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                // Pictures are listed only when they can be read; the storage card is shown
                // separately in onFinished.
                if (readPermissionCheck == PackageManager.PERMISSION_GRANTED) {
                    //Get intruder picture list
                    List<PictureItem> pictureItemList = PictureUtils.getAllIntruderPictures();

                    //Sort picture list in descending order
                    Collections.sort(pictureItemList, new PictureItem.DateComparator());
                    // Reversing flips the order given by DateComparator, and the grouping below
                    // relies on pictures of the same day being adjacent.
                    Collections.reverse(pictureItemList);

                    //Get all picture row items from picture list
                    ArrayList<Object> pictureRowsTemporalList = new ArrayList<>();
                    for (PictureItem pictureItem : pictureItemList) {
                        //Init PictureRowItem and get path
                        PictureRowItem pictureRowItem = new PictureRowItem(pictureItem);
                        // Pictures on this screen can only be previewed, not selected, which
                        // matches the empty onSelectPictureItemClicked.
                        pictureRowItem.setSelectableMode(PictureRowItem.SelectableMode.NONE);
                        String path = pictureRowItem.getFileData().getFilePath();

                        //Set intruder date from the file's last modified date
                        pictureRowItem.setIntruderDate(getLastModifiedInMillis(path));

                        //Add item to list
                        pictureRowsTemporalList.add(pictureRowItem);
                    }

                    //Associate two PictureRowItems together if belong to same day
                    long currentDateInMillis = -1;
                    // Zero-based position of the current picture within its day; even positions
                    // open a new row.
                    int itemsSameDay = 0;
                    // Last double row opened, whose right slot the next odd-position picture
                    // fills.
                    PictureRowDoubleItem currentRowDoubleItem = null;
                    // Example for days A, A, A, B. The loop emits separator A, then a double row
                    // with pictures 0 and 1, then a double row holding only picture 2 (its next
                    // picture is day B but its previous is day A). It then emits separator B and a
                    // single row with picture 3.
                    for (int i = 0; i < pictureRowsTemporalList.size(); i++) {
                        //Get FileData from PictureRowItem and its last modified day as the current date
                        PictureRowItem currentRowItem = (PictureRowItem) pictureRowsTemporalList.get(i);
                        FileUtils.FileData currentFileData = currentRowItem.getFileData();
                        // Day values are truncated to midnight, so comparisons are per calendar
                        // day. Each picture's day is read from the file up to three times, as
                        // current, previous and next.
                        currentDateInMillis = getLastModifiedDayInMillis(currentFileData.getFilePath());

                        //Determine if previous item exists and get its FileData
                        int previousIndex = i - 1;
                        // -1 marks "no previous picture" and is never a real day, because
                        // truncated days are compared only after this check.
                        long previousDateInMillis = -1;
                        if (previousIndex >= 0) {
                            PictureRowItem previousRowItem = (PictureRowItem) pictureRowsTemporalList.get(previousIndex);
                            FileUtils.FileData previousFileData = previousRowItem.getFileData();
                            previousDateInMillis = getLastModifiedDayInMillis(previousFileData.getFilePath());
                        }

                        //Determine if date separator is needed and modify item count in this case
                        if ((previousDateInMillis == -1) || (currentDateInMillis != previousDateInMillis)) {
                            //Assemble new date separator
                            PictureDateItem pictureDateItem = new PictureDateItem(currentDateInMillis);
                            pictureRowItemList.add(pictureDateItem);

                            //Reset items same day
                            itemsSameDay = 0;
                        }
                        else {
                            //Increase items same day
                            itemsSameDay++;
                        }

                        //Test if row going to be double or single
                        if ((itemsSameDay % 2) == 0) {
                            //Detect if current row is part of row double item
                            int nextIndex = i + 1;
                            long nextDateInMillis = -1;
                            if (nextIndex < pictureRowsTemporalList.size()) {
                                PictureRowItem nextRowItem = (PictureRowItem) pictureRowsTemporalList.get(nextIndex);
                                FileUtils.FileData nextFileData = nextRowItem.getFileData();
                                nextDateInMillis = getLastModifiedDayInMillis(nextFileData.getFilePath());
                            }
                            // A picture at an even position greater than 0 always has a same-day
                            // predecessor, so it always opens a double row. The first picture of a
                            // day opens a double row only if the next picture falls on the same
                            // day.
                            if (((nextDateInMillis != -1) && (currentDateInMillis == nextDateInMillis)) ||
                                ((previousDateInMillis != -1) && (currentDateInMillis == previousDateInMillis))) {
                                //Assemble new row double item
                                currentRowDoubleItem = new PictureRowDoubleItem(currentRowItem);
                                pictureRowItemList.add(currentRowDoubleItem);
                            }
                            else {
                                //Assemble new single row item
                                PictureRowSingleItem singleRowItem = new PictureRowSingleItem(currentRowItem);
                                pictureRowItemList.add(singleRowItem);
                            }
                        }
                        else if (currentRowDoubleItem != null) {
                            currentRowDoubleItem.setPictureRowItemRight(currentRowItem);
                        }
                    }
                }
            }

            // Applies what execute built. Both disabled lists are cleared and refilled because
            // they are reused across refreshes.
            @Override
            public void onFinished() {
                //Init items lists
                itemList = new ArrayList<>();
                disabledItemList = new ArrayList<>();
                cameraPermissionDisabledList.clear();
                storagePermissionDisabledList.clear();
                // The trigger card and pictures are the entries tied to a missing permission.
                cameraPermissionDisabledList.add(intruderTriggerItem);
                cameraPermissionDisabledList.addAll(pictureRowItemList);
                storagePermissionDisabledList.add(intruderTriggerItem);
                storagePermissionDisabledList.addAll(pictureRowItemList);

                //Add storage permission item if not granted
                int readCheck = PackageManager.PERMISSION_GRANTED;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    readCheck = ContextCompat.checkSelfPermission(IntrudersConfigActivity.this,
                                                                      Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                int writeCheck = ContextCompat.checkSelfPermission(IntrudersConfigActivity.this,
                                                                   Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Missing either read or write shows the storage card and adds its entries to
                // disabledItemList.
                if ((readCheck != PackageManager.PERMISSION_GRANTED) ||
                    (writeCheck != PackageManager.PERMISSION_GRANTED)) {
                    disabledItemList.addAll(storagePermissionDisabledList);
                    itemList.add(storagePermissionItem);
                }

                //Add camera permission item if not granted
                int cameraCheck = ContextCompat.checkSelfPermission(IntrudersConfigActivity.this,
                                                                    Manifest.permission.CAMERA);
                // Added after the storage check, so when both are missing the storage card comes
                // first.
                if (cameraCheck != PackageManager.PERMISSION_GRANTED) {
                    disabledItemList.addAll(cameraPermissionDisabledList);
                    itemList.add(cameraPermissionItem);
                }

                //Add intruders trigger config
                itemList.add(intruderTriggerItem);

                //Add picture row item list to main list
                itemList.addAll(pictureRowItemList);

                //Show or update intruders trigger config list
                if (adapter == null) {
                    // Created once with the first lists and reused on later refreshes.
                    adapter = new GeneralItemAdapter(itemList, disabledItemList);
                }
                // The first refresh attaches the adapter, which already holds the lists. Later
                // refreshes push the new lists into the existing adapter instead.
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                }
                else {
                    adapter.setItemListAndDisabledItemsList(itemList, disabledItemList);
                }

                //Update toolbar
                updateBaseActivityUI();
            }
        };

        //Assign to main task pool
        ThreadController.mainPool.addTask(updateTask);
    }

    /**
     * Truncates the file's last-modified time to midnight of that day in the default time zone, so
     * pictures taken the same day compare equal. For example, 14:35:20.500 on some day becomes
     * 00:00:00.000 of that day. clear() must come before set(year, month, day), because otherwise
     * the hour, minute, second and millisecond fields would be kept. A missing file reports 0, which maps to
     * the local day containing the epoch.
     */
    private long getLastModifiedDayInMillis(String path) {
        File f = new File(path);
        GregorianCalendar dateCal = new GregorianCalendar();
        dateCal.setTimeInMillis(f.lastModified());
        int year = dateCal.get(Calendar.YEAR);
        int month = dateCal.get(Calendar.MONTH);
        int day = dateCal.get(Calendar.DAY_OF_MONTH);
        dateCal.clear();
        dateCal.set(year, month, day);
        return dateCal.getTimeInMillis();
    }

    /**
     * Exact last-modified time, used as the intruder date. For a file that does not exist
     * File.lastModified gives 0.
     */
    private long getLastModifiedInMillis(String path) {
        return new File(path).lastModified();
    }

    /**
     * Waits 250 ms after gaining focus. It then sends only if the window still has focus and the
     * activity is not finishing, so a brief focus gain sends nothing.
     */
    private void notifyHideIntrudersNotification(boolean hasFocus) {
        if (hasFocus) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (hasWindowFocus() && !isFinishing()) {
                            // LocalBroadcastManager delivers only inside this app's process, where
                            // AppLockerService defines this action.
                            Intent intent = new Intent(AppLockerService.ACTION_HIDE_INTRUDERS_NOTIFICATION);
                            LocalBroadcastManager.getInstance(IntrudersConfigActivity.this).sendBroadcast(intent);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 250);
        }
    }

    //endregion


    //region Listeners

    public void onPictureItemPreviewClicked(PictureRowItem pictureRowItem) {
        // Looks up the tapped row in pictureRowItemList, the mixed list of separators and rows
        // built in execute. The resulting index is what PictureViewActivity receives as its
        // starting picture.
        int index = PictureUtils.findPictureItemIndexInList(pictureRowItem, pictureRowItemList);
        Intent intent = new Intent(this, PictureViewActivity.class);
        intent.putExtra(PictureViewActivity.KEY_INIT_PICTURE_INDEX, index);
        intent.putExtra(PictureViewActivity.KEY_PICTURE_SOURCE, PictureViewActivity.VALUE_PICTURE_SOURCE_INTRUDERS);
        startActivity(intent);
    }

    /**
     * Intentionally empty, since rows here use SelectableMode.NONE.
     */
    public void onSelectPictureItemClicked(PictureRowItem pictureRowItem) {}

    //endregion


    //region Implemented methods

    @Override
    public Class getUpNavigationActivityClass() {
        // Up navigation from this screen always leads to MainActivity.
        return MainActivity.class;
    }

    @Override
    public String getToolbarText() {
        // Loads the intruder pictures again, independent of the read permission check in execute.
        // For example, with 3 pictures the title reads part 1, then ": 3 ", then part 2; with none
        // it is part 1 alone.
        String title = getString(R.string.activity_intruders_config_title_part_1);
        List<PictureItem> pictureItemList = PictureUtils.getAllIntruderPictures();
        if (pictureItemList.size() > 0) {
            title += ": " + pictureItemList.size() + " " + getString(R.string.activity_intruders_config_title_part_2);
        }
        return title;
    }

    @Override
    public int getToolbarTextColor() {
        return ContextCompat.getColor(this, R.color.colorTextLight);
    }

    @Override
    public int getToolbarBackgroundColor() {
        return ContextCompat.getColor(this, R.color.colorPrimaryIntruders);
    }

    @Override
    public int getStatusBarBackgroundColor() {
        return ContextCompat.getColor(this, R.color.colorPrimaryIntrudersDark);
    }

    /**
     * Rebuilds everything so the trigger card shows the limit chosen in the dialog.
     */
    @Override
    public void onSingleOptionDialogDismiss(SingleOptionItem singleOptionItem) {
        updateData();
    }

    //endregion
}
