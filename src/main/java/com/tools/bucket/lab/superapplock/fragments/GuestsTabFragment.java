/*
 * Shows the guest profiles as a vertical list: an optional quick-guide card, then for each profile
 * a title, rows of up to four apps and a pair of open/customize buttons, and finally a spacer.
 * Profiles come from one of two sources. When the locker service is running, they arrive as a
 * local-broadcast reply to a request tagged with this class name; otherwise they are read from the
 * database. Both paths end in updateDataPart3, which builds a fresh list on a worker task and
 * hands it to the adapter in onFinished. The receiver is registered in onResume and removed in
 * onPause, and any pending rebuild is cancelled there too.
 */
package com.tools.bucket.lab.superapplock.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tools.bucket.lab.database_repository.DatabaseRepository;
import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.activities.EditGuestProfileActivity;
import com.tools.bucket.lab.superapplock.activities.config_activities.AppLockConfigActivity;
import com.tools.bucket.lab.superapplock.adapters.GeneralItemAdapter;
import com.tools.bucket.lab.superapplock.custom_views.RippleView;
import com.tools.bucket.lab.superapplock.listeners.BaseButtonTouchListener;
import com.tools.bucket.lab.superapplock.listeners.FABInitializedListener;
import com.tools.bucket.lab.superapplock.listeners.GuestInfoViewHolderListener;
import com.tools.bucket.lab.superapplock.listeners.RippleButtonTouchListener;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.models.EmptyItem;
import com.tools.bucket.lab.superapplock.models.LockerType;
import com.tools.bucket.lab.superapplock.models.guests.GuestsAppRowItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestsBottomButtonsItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestsInfoItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestsProfileItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestsTitleItem;
import com.tools.bucket.lab.superapplock.services.AppLockerService;
import com.tools.bucket.lab.superapplock.utils.AppUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;
import com.tools.bucket.lab.superapplock.utils.ThreadController;
import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GuestsTabFragment extends Fragment implements GuestInfoViewHolderListener {

    /**
     * Receives the list built by the last finished rebuild.
     */
    private RecyclerView recyclerView;
    private GeneralItemAdapter adapter;
    /**
     * Stays unset until the first rebuild finishes. onFinished replaces it as a whole, and
     * onGuestInfoButtonPressed removes the guide card from it in place.
     */
    private ArrayList<Object> itemList;
    private Resources resources;
    private EmptyItem emptyItem;
    private Activity activity;
    private BroadcastReceiver receiveStatsBroadcastReceiver;
    private IntentFilter statsIntentFilter;
    /**
     * Only the most recent rebuild is kept pending. It is removed before a new one is queued and
     * again when the fragment pauses.
     */
    private WorkerThread.Task updateTask;
    /**
     * Set in onAttach only when the host implements the interface, and cleared in onDetach.
     */
    private FABInitializedListener listener;
    private View addGuestButton;
    /**
     * Compared by identity in onGuestInfoButtonPressed, so only the guide card from the latest
     * rebuild can be dismissed.
     */
    private GuestsInfoItem quickGuideItem;
    /**
     * Starts empty, so a rebuild that runs before any load shows only the guide and the spacer.
     */
    private List<GuestsProfileItem> guestsProfileItems = new ArrayList<>();
    /**
     * Highest N among profiles titled with the unnamed-profile title plus one number. It is sent
     * to EditGuestProfileActivity from both the add button and the customize buttons.
     */
    private long unnamedTitleCurrentIndex;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guests_tab, container, false);

        activity = getActivity();
        resources = getResources();

        // Every broadcast with the stats action is passed on; updateDataPart2 drops replies that
        // are meant for another receiver.
        receiveStatsBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateDataPart2(intent);
            }
        };
        statsIntentFilter = new IntentFilter();
        statsIntentFilter.addAction(AppLockerService.ACTION_RECEIVE_STATS_BROADCAST);

        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // On the first creation itemList has not been built yet. The real list is supplied later
        // in onFinished.
        adapter = new GeneralItemAdapter(itemList);
        recyclerView.setAdapter(adapter);

        // The add button lives in the host activity's layout, not in this fragment's view. If the
        // activity has no such container, the ripple is looked up in the activity directly.
        addGuestButton = activity.findViewById(R.id.add_guest_profile);

        RippleView button;
        if (addGuestButton != null) {
            button = addGuestButton.findViewById(R.id.add_guest_profile_button_ripple);
        } else {
            button = activity.findViewById(R.id.add_guest_profile_button_ripple);
        }
        // The index is read at click time, so it reflects the last finished rebuild.
        RippleButtonTouchListener touchListener = RippleButtonTouchListener.attachTo(button, new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent e) {
                Intent intent = new Intent(getContext(), EditGuestProfileActivity.class);
                intent.putExtra(EditGuestProfileActivity.KEY_UNNAMED_TITLE_CURRENT_INDEX, unnamedTitleCurrentIndex);
                startActivity(intent);
            }
        });

        if (addGuestButton != null) {
            // The touch listener is stored on the button view before the view is handed to the
            // host.
            addGuestButton.setTag(touchListener);
            // onAttach runs before onCreateView, so the listener is already set here when the host
            // implements it.
            if (this.listener != null) {
                this.listener.onFabInitialized(addGuestButton);
            }
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement FABInitializedListener, the cast throws and is
            // caught. The listener then stays null and onCreateView skips the callback.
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

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager
                .getInstance(activity)
                .registerReceiver(receiveStatsBroadcastReceiver, statsIntentFilter);
        // Reloads on every resume, so edits made in EditGuestProfileActivity appear when this
        // screen returns.
        updateData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Replies that arrive while paused are lost, and a queued rebuild would read strings of a
        // detached fragment; onResume requests them again.
        LocalBroadcastManager
                .getInstance(activity)
                .unregisterReceiver(receiveStatsBroadcastReceiver);
        ThreadController.mainPool.removeTask(updateTask);
    }

    private void updateData() {
        // A running service is asked for its copy of the profiles; otherwise the database is read
        // straight away.
        boolean isLockerServiceRunning = AppUtils.isServiceRunning(activity, AppLockerService.class);

        if (isLockerServiceRunning) {
            updateDataPart1();
        } else {
            updateDataPart2(null);
        }
    }

    /**
     * Requests the stats broadcast and names this class as the receiver. The reply comes back
     * through receiveStatsBroadcastReceiver into updateDataPart2.
     */
    private void updateDataPart1(){
        Intent intent = new Intent();
        intent.setAction(AppLockerService.ACTION_REQUEST_STATS_BROADCAST);
        intent.putExtra(AppLockerService.KEY_RECEIVER, getClass().getName());
        LocalBroadcastManager
                .getInstance(activity)
                .sendBroadcast(intent);
    }

    /**
     * A non-null intent is treated as a service reply. A null intent means the data should be read
     * from the database.
     */
    private void updateDataPart2(Intent intent){
        if (intent != null){
            String action = intent.getAction();
            if (action != null && action.equals(AppLockerService.ACTION_RECEIVE_STATS_BROADCAST)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null){
                    String receiver = bundle.getString(AppLockerService.KEY_RECEIVER);

                    // Other listeners of the same action share the broadcast, so a reply is used
                    // only when its receiver name equals this class name.
                    if (getClass().getName().equals(receiver)) {
                        // The profiles come as a serialized array, and each element is cast to
                        // GuestsProfileItem. A missing array leaves an empty list, which produces
                        // the no-profiles guide.
                        Object[] guestItemsArr = (Object[]) bundle.getSerializable(AppLockerService.KEY_GUESTS_PROFILE_ITEM_LIST);
                        guestsProfileItems = new ArrayList<>();
                        if (guestItemsArr != null) {
                            for (Object object : guestItemsArr) {
                                guestsProfileItems.add((GuestsProfileItem) object);
                            }
                        }
                        updateDataPart3();
                    }
                }
            }
        } else {
            // Database path. Either outcome leads to a rebuild.
            DatabaseRepository
                    .getAll(GuestsProfileItem.class)
                    .subscribe(new SingleObserver<List<GuestsProfileItem>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(List<GuestsProfileItem> guestsProfileItems) {
                    // The loaded list replaces the field before the rebuild reads it.
                    GuestsTabFragment.this.guestsProfileItems = guestsProfileItems;
                    updateDataPart3();
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // After a failure the rebuild uses whatever list was loaded before; the first
                    // time, that is the initial empty list.
                    updateDataPart3();
                }
            });
        }
    }

    private void updateDataPart3(){
        // Cancels a rebuild that has not run yet, so two loads close together yield one rebuild
        // from the newest data.
        ThreadController.mainPool.removeTask(updateTask);
        updateTask = new WorkerThread.Task() {
            private ArrayList<Object> loadedItemList;

            @Override
            public void execute() {
                // Built apart from itemList, which a tap on the guide reads until onFinished.
                loadedItemList = new ArrayList<>();

                boolean viewedQuickGuide = (boolean) PrefsRepository.getValue(PrefsProvider.KEY_VIEWED_QUICK_GUIDE_ITEM);

                //Check and add the quick guide
                if (guestsProfileItems.size() == 0 || !viewedQuickGuide) {
                    String title = getString(R.string.item_guests_quick_guide_title);
                    String description;
                    String buttonTitle;
                    if (guestsProfileItems.size() == 0) {
                        description = getString(R.string.item_guests_quick_guide_description_no_profiles);
                        buttonTitle = "";
                    } else {
                        description = getString(R.string.item_guests_quick_guide_description);
                        buttonTitle = getString(R.string.item_guests_quick_guide_button);
                    }

                    quickGuideItem = new GuestsInfoItem(title, description, R.drawable.ic_guests_quick_quide, buttonTitle);
                    loadedItemList.add(quickGuideItem);
                }

                AppSettingsItem.LabelComparator labelComparator = new AppSettingsItem.LabelComparator(activity);
                String unnamedProfileTitle = getString(R.string.edit_guests_profile_menu_item_unnamed_profile);
                // Reset on every rebuild, then raised to the highest N among titles made of
                // exactly the unnamed-profile title and one number, e.g. "<unnamed> 2" and
                // "<unnamed> 5" give 5. It is passed to EditGuestProfileActivity. The field takes
                // the result only when it is complete, since a click may read it meanwhile.
                long currentIndex = 0;
                //Check other remaining profiles
                for (final GuestsProfileItem guestsProfileItem : guestsProfileItems){

                    //Find the current unnamed profile from previous saved profile
                    String [] titleWords = guestsProfileItem.getTitle().split("\\s+");
                    // For example, "<unnamed> 3" splits into two words and gives 3. "<unnamed>
                    // abc" fails to parse, is logged and skipped. "<unnamed> 3 copy" has three
                    // words and is ignored.
                    if (titleWords.length == 2 && titleWords[0].equals(unnamedProfileTitle)) {
                        try {
                            long existingIndex = Long.parseLong(titleWords[1]);
                            if (existingIndex > currentIndex){
                                currentIndex = existingIndex;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    List<AppSettingsItem> guestsProfileAppSettingsItems = guestsProfileItem.getAppSettingsItems();

                    // A profile with no app list still counts toward the index but adds no title,
                    // rows or buttons.
                    if (guestsProfileAppSettingsItems != null) {

                        // Sorts the profile's own list in place by label.
                        Collections.sort(guestsProfileAppSettingsItems, labelComparator);

                        //Add title
                        GuestsTitleItem titleItem = new GuestsTitleItem(guestsProfileItem.getTitle(),
                                guestsProfileItem.getColor());
                        loadedItemList.add(titleItem);

                        //Add rows
                        final int maxItemPerRow = 4;
                        // For example, 9 apps give ceil(9 / 4.0) = 3 rows holding 4, 4 and 1 apps.
                        int totalRow = (int) Math.ceil(guestsProfileAppSettingsItems.size() / (float) maxItemPerRow);
                        // index is shared across rows, so each row continues where the previous
                        // one stopped.
                        for (int i = 0, index = 0; i < totalRow; i++) {

                            //Init row then fill with items
                            GuestsAppRowItem rowItem = new GuestsAppRowItem();
                            List<AppSettingsItem> listRow = new ArrayList<>();
                            for (int j = 0; j < maxItemPerRow; j++, index++) {
                                if (index < guestsProfileAppSettingsItems.size()) {
                                    listRow.add(guestsProfileAppSettingsItems.get(index));
                                } else {
                                    // Only the last row can stop early, when the apps run out.
                                    break;
                                }
                            }
                            rowItem.setAppSettingsItems(listRow);
                            loadedItemList.add(rowItem);
                        }

                        //Add the bottom buttons
                        GuestsBottomButtonsItem guestsBottomButtonsItem = new GuestsBottomButtonsItem(
                                getString(R.string.item_guests_profile_open_button),
                                getString(R.string.item_guests_profile_customize_button),
                                new BaseButtonTouchListener.Action() {
                                    @Override
                                    public void onClicked(MotionEvent e) {

                                        // Opening a profile needs the service to be running and a
                                        // lock type to be chosen. Otherwise the user is sent to
                                        // AppLockConfigActivity.
                                        boolean appLockRunning = AppUtils.isServiceRunning(activity, AppLockerService.class);
                                        String currentLockerTypeStr = PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_TYPE).toString();
                                        LockerType currentLockerType = LockerType.valueOf(currentLockerTypeStr);

                                        if (!appLockRunning || currentLockerType == LockerType.NOT_SET) {
                                            Intent intent = new Intent(activity, AppLockConfigActivity.class);
                                            startActivity(intent);
                                        } else {
                                            // Asks the service, by local broadcast, to show the
                                            // dialog for this profile's id.
                                            Intent intent = new Intent(AppLockerService.ACTION_OPEN_GUEST_DIALOG);
                                            intent.putExtra(AppLockerService.KEY_GUESTS_PROFILE_ITEM_ID, guestsProfileItem.getId());
                                            LocalBroadcastManager
                                                    .getInstance(activity)
                                                    .sendBroadcast(intent);
                                        }
                                    }
                                },
                                new BaseButtonTouchListener.Action() {
                                    @Override
                                    public void onClicked(MotionEvent e) {
                                        Intent intent = new Intent(activity, EditGuestProfileActivity.class);
                                        intent.putExtra(EditGuestProfileActivity.KEY_GUEST_PROFILE, guestsProfileItem);
                                        // The index is read when clicked, not when the row was
                                        // built, so it reflects the newest rebuild.
                                        intent.putExtra(EditGuestProfileActivity.KEY_UNNAMED_TITLE_CURRENT_INDEX, unnamedTitleCurrentIndex);
                                        startActivity(intent);
                                    }
                                },
                                guestsProfileItem.getColor()
                        );

                        loadedItemList.add(guestsBottomButtonsItem);
                    }
                }
                // Written only after the loop finishes, so a click never sees a partly computed
                // maximum.
                unnamedTitleCurrentIndex = currentIndex;

                // The spacer equals the FAB height plus a margin above and below, so the last
                // buttons can scroll above the floating button. For example, a 56-pixel FAB with
                // 16-pixel margins gives 88.
                int height = (int) (resources.getDimension(R.dimen.fab_size) + (resources.getDimension(R.dimen.fab_margin) * 2));
                emptyItem = new EmptyItem(ViewGroup.LayoutParams.MATCH_PARENT, height);
                loadedItemList.add(emptyItem);
            }

            @Override
            public void onFinished() {
                // The finished list replaces itemList all at once, here in onFinished.
                itemList = loadedItemList;

                // Covers the case where no adapter has been created yet.
                if (adapter == null) {
                    adapter = new GeneralItemAdapter(itemList);
                }
                // Sets the adapter if the view has none; otherwise the existing adapter is given
                // the new list.
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setItemList(itemList);
                }
            }
        };
        ThreadController.mainPool.addTask(updateTask);
    }

    @Override
    public void onGuestInfoButtonPressed(GuestsInfoItem guestsInfoItem) {
        // Guide cards from earlier rebuilds are different objects and do not match.
        if (guestsInfoItem == quickGuideItem) {
            int index = itemList.indexOf(quickGuideItem);
            // The guide may be gone already, for example when a rebuild ran without it. In that
            // case nothing is changed.
            if (index != -1) {
                // Saving the flag keeps the guide out of later rebuilds as long as at least one
                // profile exists.
                PrefsRepository.setValue(PrefsProvider.KEY_VIEWED_QUICK_GUIDE_ITEM, true);
                itemList.remove(quickGuideItem);
                adapter.notifyItemRemoved(index);
            }
        }
    }
}
