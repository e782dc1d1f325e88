/*
 * Builds the stats tab, a vertical list of up to four cards: unlock counts, most unlocked apps,
 * unlock speed, and pictures and videos. updateData picks the data source. If AppLockerService is
 * running, it sends a local broadcast request and waits for the reply; otherwise it reads stored
 * preferences and the database. updateDataPart2 fills the shared count fields and app list, then
 * updateDataPart3 queues a WorkerThread.Task. The task's execute builds either a real or an empty
 * card per stat, and its onFinished hands them to GeneralItemAdapter. The reply receiver is active
 * between onResume and onPause, and regaining window focus triggers a refresh.
 */
package com.tools.bucket.lab.superapplock.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tools.bucket.lab.database_repository.DatabaseRepository;
import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.adapters.GeneralItemAdapter;
import com.tools.bucket.lab.superapplock.listeners.OnWindowFocusChangedListener;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureItem;
import com.tools.bucket.lab.superapplock.models.stats.StatsEmptyItem;
import com.tools.bucket.lab.superapplock.models.stats.StatsMostUnlockedItem;
import com.tools.bucket.lab.superapplock.models.stats.StatsPicturesAndVideosItem;
import com.tools.bucket.lab.superapplock.models.stats.StatsUnlockSpeedItem;
import com.tools.bucket.lab.superapplock.models.stats.StatsUnlocksItem;
import com.tools.bucket.lab.superapplock.services.AppLockerService;
import com.tools.bucket.lab.superapplock.utils.AppUtils;
import com.tools.bucket.lab.superapplock.utils.PictureUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;
import com.tools.bucket.lab.superapplock.utils.ThreadController;
import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * This class presents {@code Stats Tab Fragment}
 */
public class StatsTabFragment extends Fragment implements OnWindowFocusChangedListener {

    /**
     * Captured in onCreateView and used as the context for the service check, the permission
     * check, media queries and the LocalBroadcastManager lookup, so nothing below works before
     * onCreateView runs.
     */
    private Activity activity;

    private GeneralItemAdapter adapter;

    /**
     * Replaced wholesale by each update, from the broadcast array or the database list; the task
     * then removes zero-count apps from it and sorts it in place.
     */
    private List<AppSettingsItem> appSettingsItemList = new ArrayList<>();

    /**
     * Real stat cards; the task resets all eight card fields to null, then sets at most one card
     * of each real/empty pair.
     */
    private StatsUnlocksItem statsUnlocksItem;
    private StatsMostUnlockedItem statsMostUnlockedItem;
    private StatsUnlockSpeedItem statsUnlockSpeedItem;
    private StatsPicturesAndVideosItem statsPicturesAndVideosItem;

    /**
     * Placeholder cards shown when a stat has no data or the media permission is missing.
     */
    private StatsEmptyItem statsEmptyUnlocksItem;
    private StatsEmptyItem statsEmptyMostUnlockedItem;
    private StatsEmptyItem statsEmptyUnlockSpeedItem;
    private StatsEmptyItem statsEmptyPicturesAndVideosItem;

    /**
     * Stat values copied from broadcast extras or preferences and read by the task; a duration of
     * -1 makes the task show the empty unlock-speed card instead of real numbers.
     */
    private long successfulUnlocksCount;
    private long failedUnlocksCount;
    private long fastestUnlockDuration;
    private long slowestUnlockDuration;
    private long averageUnlockDuration;

    private RecyclerView recyclerView;

    /**
     * Rebuilt from scratch in every onFinished, so the adapter always gets a fresh list.
     */
    private ArrayList<Object> itemList;

    private IntentFilter receiveStatsActionFilter;
    private BroadcastReceiver receiveStatsBroadcastReceiver;

    /**
     * The most recently queued task, kept so a newer update or onDestroyView can remove it from
     * ThreadController.mainPool before it runs.
     */
    private WorkerThread.Task updateTask;

    /**
     * Inflates the layout, wires the RecyclerView to a new adapter, creates and registers the
     * stats reply receiver, then starts the first load.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_stats_tab, container, false);

        activity = getActivity();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new GeneralItemAdapter();
        recyclerView.setAdapter(adapter);

        // Reacts only to the stats reply action; updateDataPart2 then also checks that the reply
        // names this class as its receiver.
        receiveStatsBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(AppLockerService.ACTION_RECEIVE_STATS_BROADCAST)) {
                        updateDataPart2(intent);
                    }
                }
            }
        };

        receiveStatsActionFilter = new IntentFilter();
        receiveStatsActionFilter.addAction(AppLockerService.ACTION_RECEIVE_STATS_BROADCAST);
        // Registered before updateData below runs, so a reply to the request it sends has a
        // receiver to reach.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(receiveStatsBroadcastReceiver, receiveStatsActionFilter);

        updateData();

        return view;
    }

    /**
     * Registers the reply receiver again because onPause removes it.
     */
    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(receiveStatsBroadcastReceiver, receiveStatsActionFilter);
    }

    /**
     * While paused, replies from the service are not delivered here; the view refreshes again when
     * the window regains focus.
     */
    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(receiveStatsBroadcastReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A task still queued would read strings of a detached fragment. A new view loads again.
        ThreadController.mainPool.removeTask(updateTask);
    }

    /**
     * Only gaining focus refreshes the stats; losing focus does nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            updateData();
        }
    }

    /**
     * This method starts the {@code Update Data} routine : requests data from the running service or reads stored data
     */
    private void updateData() {
        // A running service is asked for its stats, since it holds them; otherwise the stored
        // values are read directly, signalled by a null intent.
        if (AppUtils.isServiceRunning(activity, AppLockerService.class)) {
            updateDataPart1();
        } else {
            updateDataPart2(null);
        }
    }

    /**
     * This method presents part 1 of {@code Update Data} routine : Request Stats data from {@code App Locker Service}
     */
    private void updateDataPart1() {
        Intent actionIntent = new Intent(AppLockerService.ACTION_REQUEST_STATS_BROADCAST);
        // The class name travels with the request and comes back in the reply, letting
        // updateDataPart2 drop replies meant for other receivers.
        actionIntent.putExtra(AppLockerService.KEY_RECEIVER, this.getClass().getName());
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(actionIntent);
    }

    /**
     * This method presents part 2 of {@code Update Data} routine : Receive Stats data from {@code App Locker Service}
     *
     * @param intent {@code Intent} containing Stats data
     */
    private void updateDataPart2(Intent intent) {
        // A null intent means the service is not running, so the else branch loads stored data
        // instead of reading extras.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                final String receiver = extras.getString(AppLockerService.KEY_RECEIVER);
                // A reply whose receiver extra names another class is ignored and leaves the
                // current cards unchanged.
                if (this.getClass().getName().equals(receiver)) {
                    // Bundle.getLong returns 0 for a missing key, so missing counts produce the
                    // empty unlocks card.
                    successfulUnlocksCount = extras.getLong("KEY_SUCCESSFUL_UNLOCKS_COUNT");
                    failedUnlocksCount = extras.getLong("KEY_FAILED_UNLOCKS_COUNT");

                    fastestUnlockDuration = extras.getLong("KEY_FASTEST_UNLOCK_DURATION");
                    slowestUnlockDuration = extras.getLong("KEY_SLOWEST_UNLOCK_DURATION");
                    averageUnlockDuration = extras.getLong("KEY_AVERAGE_UNLOCK_DURATION");

                    // The list arrives as a serialized Object array and each element is cast to
                    // AppSettingsItem. A null array leaves the list empty, and the task then adds
                    // no most-unlocked card at all.
                    final Object[] array = (Object[]) extras.getSerializable(AppLockerService.KEY_APP_SETTINGS_ITEM_LIST);
                    appSettingsItemList = new ArrayList<>();
                    if (array != null) {
                        for (Object object : array) {
                            appSettingsItemList.add((AppSettingsItem) object);
                        }
                    }

                    updateDataPart3();
                }
            }
        } else {
            // Each stored preference value is unboxed from Long, so the stored values must be Long
            // objects.
            successfulUnlocksCount = (Long) PrefsRepository.getValue(PrefsProvider.KEY_SUCCESSFUL_UNLOCKS_COUNT);
            failedUnlocksCount = (Long) PrefsRepository.getValue(PrefsProvider.KEY_FAILED_UNLOCKS_COUNT);

            fastestUnlockDuration = (Long) PrefsRepository.getValue(PrefsProvider.KEY_FASTEST_UNLOCK_DURATION);
            slowestUnlockDuration = (Long) PrefsRepository.getValue(PrefsProvider.KEY_SLOWEST_UNLOCK_DURATION);
            averageUnlockDuration = (Long) PrefsRepository.getValue(PrefsProvider.KEY_AVERAGE_UNLOCK_DURATION);

            // onSuccess replaces the app list. onError keeps the previous list and still runs part
            // 3, so the count, speed and media cards refresh anyway.
            DatabaseRepository.<AppSettingsItem>getAll(AppSettingsItem.class).subscribe(new
                                                                                                SingleObserver<List<AppSettingsItem>>() {
                                                                                                    @Override
                                                                                                    public void onSubscribe(Disposable d) {

                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onSuccess(@NonNull List<AppSettingsItem> list) {
                                                                                                        appSettingsItemList = list;

                                                                                                        updateDataPart3();
                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onError(@NonNull Throwable e) {
                                                                                                        e.printStackTrace();

                                                                                                        updateDataPart3();
                                                                                                    }
                                                                                                });
        }
    }

    /**
     * This method presents part 3 of {@code Update Data} routine : Process {@code Stats Items} and show data to the screen
     */
    private void updateDataPart3() {
        //Remove previous task
        ThreadController.mainPool.removeTask(updateTask);

        //Create a new task
        updateTask = new WorkerThread.Task() {
            // Computes every card from the shared fields; onFinished only assembles what this
            // method produced.
            @Override
            public void execute() {
                // Clears cards from the previous run so a stat that changed between real and empty
                // never shows both variants.
                statsUnlocksItem = null;
                statsMostUnlockedItem = null;
                statsUnlockSpeedItem = null;
                statsPicturesAndVideosItem = null;

                statsEmptyUnlocksItem = null;
                statsEmptyMostUnlockedItem = null;
                statsEmptyUnlockSpeedItem = null;
                statsEmptyPicturesAndVideosItem = null;

                //Prepare Stats Unlocks Item data
                final long totalUnlocksCount = successfulUnlocksCount + failedUnlocksCount;
                // For example, 3 successful plus 1 failed gives a total of 4 and a real card; 0
                // plus 0 gives the empty unlocks card.
                if (totalUnlocksCount > 0) {
                    statsUnlocksItem = new StatsUnlocksItem(successfulUnlocksCount, failedUnlocksCount, totalUnlocksCount);
                } else {
                    statsEmptyUnlocksItem = new StatsEmptyItem(getString(R.string.item_stats_unlocks_title), getString(R.string
                            .item_stats_empty_description), R.drawable.ic_stats_unlocks);
                }

                //Prepare Stats Unlock Speed Item data
                if (fastestUnlockDuration != -1 && slowestUnlockDuration != -1 && averageUnlockDuration != -1) {
                    // All three durations must differ from -1; a single -1 switches the whole
                    // speed stat to its empty card.
                    statsUnlockSpeedItem = new StatsUnlockSpeedItem(fastestUnlockDuration, slowestUnlockDuration, averageUnlockDuration);
                } else {
                    statsEmptyUnlockSpeedItem = new StatsEmptyItem(getString(R.string.item_stats_unlock_speed_title), getString(R.string
                            .item_stats_empty_description), R.drawable.ic_stats_unlock_speed);
                }

                //Prepare Stats Pictures and Videos Item data
                int permissionStatus = PackageManager.PERMISSION_GRANTED;

                // Below Jelly Bean the status stays PERMISSION_GRANTED, so media is counted
                // without a check; READ_EXTERNAL_STORAGE is only defined from API 16.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    permissionStatus = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                }

                if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                    final List<PictureItem> vaultedPicturesList = PictureUtils.getAllVaultedPictures();
                    final List<PictureItem> vaultedVideosList = PictureUtils.getAllVaultedVideos();
                    // Vaulted pictures and videos are summed into one count, and device media is
                    // summed the same way below.
                    long totalVaultedMediaCount = vaultedPicturesList.size() + vaultedVideosList.size();

                    final List<PictureItem> allPicturesOnDeviceList = PictureUtils.getAllPicturesOnDevice(activity);
                    final List<PictureItem> allVideosOnDeviceList = PictureUtils.getAllVideosOnDevice(activity);
                    long totalDeviceMediaCount = allPicturesOnDeviceList.size() + allVideosOnDeviceList.size();

                    long recordVaultedMediaCount = (Long) PrefsRepository.getValue(PrefsProvider.KEY_RECORD_VAULTED_MEDIA_COUNT);
                    // The record is the larger of the stored record and the current vaulted count.
                    // With a stored record of 7, 4 vaulted items show a record of 7 and 9 vaulted
                    // items show 9. The value is not written back here.
                    recordVaultedMediaCount = Math.max(totalVaultedMediaCount, recordVaultedMediaCount);

                    statsPicturesAndVideosItem = new StatsPicturesAndVideosItem(totalVaultedMediaCount, recordVaultedMediaCount, totalDeviceMediaCount);
                } else {
                    statsEmptyPicturesAndVideosItem = new StatsEmptyItem(getString(R.string.item_stats_pictures_and_videos_title), getString(R
                            .string.item_stats_empty_description), R.drawable.ic_stats_pictures_and_videos);
                }

                // AppSettingsItem.LockCountComparator sets the sort order, and so decides which
                // five apps the card shows.
                final Comparator lockCountComparator = new AppSettingsItem.LockCountComparator();

                //Prepare Stats Most Unlocked Item data
                if (appSettingsItemList.size() > 0) {
                    //Remove items with zero lock count
                    for (Iterator<AppSettingsItem> iterator = appSettingsItemList.iterator(); iterator.hasNext(); ) {
                        // Items are removed through the iterator, mutating the shared list in
                        // place; apps never locked do not take a slot in the card.
                        final AppSettingsItem appSettingsItem = iterator.next();
                        if (appSettingsItem.getLockCount() == 0) {
                            iterator.remove();
                        }

                    }

                    // Sorted after pruning, so only apps with a nonzero lock count are ordered.
                    Collections.sort(appSettingsItemList, lockCountComparator);

                    //Show at most 5 apps
                    int size = Math.min(5, appSettingsItemList.size());
                    // The sublist is copied so the card does not keep a view of the shared list
                    // that the next run prunes and sorts. With 8 remaining apps it takes the first
                    // 5; with 3 it takes all 3.
                    final List<AppSettingsItem> mostUnlockedAppsList = new ArrayList<>(appSettingsItemList.subList(0, size));
                    // This size is zero when every app was pruned, which gives the empty
                    // most-unlocked card; when the list was empty before pruning, neither card is
                    // set.
                    if (mostUnlockedAppsList.size() > 0) {
                        statsMostUnlockedItem = new StatsMostUnlockedItem(mostUnlockedAppsList);
                    } else {
                        statsEmptyMostUnlockedItem = new StatsEmptyItem(getString(R.string.item_stats_most_unlocked_title), getString(R
                                .string.item_stats_empty_description), R.drawable.ic_stats_most_unlocked);
                    }
                }
            }

            // Adds the cards in a fixed order: unlocks, most unlocked, unlock speed, then pictures
            // and videos. A pair with both cards null is skipped, which can happen only for most
            // unlocked.
            @Override
            public void onFinished() {
                //Prepare Items list
                itemList = new ArrayList<>();

                if (statsUnlocksItem != null) {
                    itemList.add(statsUnlocksItem);
                } else if (statsEmptyUnlocksItem != null) {
                    itemList.add(statsEmptyUnlocksItem);
                }

                if (statsMostUnlockedItem != null) {
                    itemList.add(statsMostUnlockedItem);
                } else if (statsEmptyMostUnlockedItem != null) {
                    itemList.add(statsEmptyMostUnlockedItem);
                }

                if (statsUnlockSpeedItem != null) {
                    itemList.add(statsUnlockSpeedItem);
                } else if (statsEmptyUnlockSpeedItem != null) {
                    itemList.add(statsEmptyUnlockSpeedItem);
                }

                if (statsPicturesAndVideosItem != null) {
                    itemList.add(statsPicturesAndVideosItem);
                } else if (statsEmptyPicturesAndVideosItem != null) {
                    itemList.add(statsEmptyPicturesAndVideosItem);
                }

                // Replaces the adapter's whole content with the freshly built list.
                adapter.setItemList(itemList);
            }
        };

        //Run task
        ThreadController.mainPool.addTask(updateTask);
    }
}
