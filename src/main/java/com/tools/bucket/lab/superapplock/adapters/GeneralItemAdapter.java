/*
 * Feeds a RecyclerView from one mixed list of model objects. Each model class maps to a view-type
 * number, a layout and a view holder, and a second list names entries to draw in a disabled state.
 * The setters and notifyDataSetChangedIfNecessary keep copies of the lists as they were at the
 * last refresh, and call notifyDataSetChanged only when the content differs. RecyclerView then
 * calls getItemCount, getItemViewType, onCreateViewHolder and onBindViewHolder. One instanceof
 * order picks both the view type and the bind branch, and app rows get a top, middle, bottom or
 * single background from their neighbours.
 */
package com.tools.bucket.lab.superapplock.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.models.EmptyItem;
import com.tools.bucket.lab.superapplock.models.ExplanationItem;
import com.tools.bucket.lab.superapplock.models.PictureDateItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestApp;
import com.tools.bucket.lab.superapplock.models.guests.GuestsAppRowItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestsBottomButtonsItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestsEditColorItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestsEditNameItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestsInfoItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestsSelectableAppRowItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestsTitleItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureFolderItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowDoubleItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowSingleItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.action_items.GeneralItem;
import com.tools.bucket.lab.superapplock.models.stats.StatsEmptyItem;
import com.tools.bucket.lab.superapplock.models.stats.StatsMostUnlockedItem;
import com.tools.bucket.lab.superapplock.models.stats.StatsPicturesAndVideosItem;
import com.tools.bucket.lab.superapplock.models.stats.StatsUnlockSpeedItem;
import com.tools.bucket.lab.superapplock.models.stats.StatsUnlocksItem;
import com.tools.bucket.lab.superapplock.view_holders.EmptyItemViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.ExplanationItemViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.GeneralItemViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.GuestAppViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.GuestsAppsRowViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.GuestsBottomButtonsViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.GuestsEditColorViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.GuestsEditNameViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.GuestsInfoViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.GuestsSelectableAppRowViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.GuestsTitleViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.PictureDateItemViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.PictureFolderItemViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.PictureRowDoubleItemViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.PictureRowSingleItemViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.SelectableAppViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.StatsEmptyViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.StatsMostUnlockedViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.StatsPicturesAndVideosViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.StatsUnlockSpeedViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.StatsUnlocksViewHolder;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the caller's list objects, not copies. Edits made through getItemList or the caller's own
 * references are what the next bind reads.
 */
public class GeneralItemAdapter extends RecyclerView.Adapter
{
    /**
     * Null until a constructor or setter supplies it; getItemCount treats null as zero rows.
     * getItemViewType and onBindViewHolder assume it is set, since RecyclerView calls them only
     * for positions below that count.
     */
    private List<Object> itemList;
    /**
     * Starts empty, so with the no-arg or one-arg constructor every row is enabled. Entries are
     * matched by equals, not identity, and must be non-null because equals is called on each entry
     * during bind.
     */
    private List<Object> disabledItemsList = new ArrayList<>();
    /**
     * Copy of the item list taken at the last refresh or by a setter. It is null at first, and
     * itemList.equals(null) is false, so the first comparison after construction always counts as
     * a change.
     */
    private List<Object> oldItemList;
    /**
     * Same role as oldItemList, for the disabled list.
     */
    private List<Object> oldDisabledItemsList;

    /**
     * getItemViewType returns these numbers and onCreateViewHolder switches on them, so the values
     * must stay distinct. Zero is also what the base Adapter's getItemViewType returns, so models
     * of any unlisted class land on the general-item layout.
     */
    private final int VIEW_TYPE_GENERAL_ITEM = 0;
    private final int VIEW_TYPE_SELECTABLE_APP_ITEM = 1;
    private final int VIEW_TYPE_PICTURE_ROW_SINGLE_ITEM = 2;
    private final int VIEW_TYPE_PICTURE_ROW_DOUBLE_ITEM = 3;
    private final int VIEW_TYPE_PICTURE_FOLDER_ITEM = 4;
    private final int VIEW_TYPE_PICTURE_DATE_ITEM = 5;
    private final int VIEW_TYPE_EMPTY_ITEM = 6;
    private final int VIEW_TYPE_EXPLANATION_ITEM = 7;
    private final int VIEW_TYPE_STATS_UNLOCKS_ITEM = 8;
    private final int VIEW_TYPE_STATS_MOST_UNLOCKED_ITEM = 9;
    private final int VIEW_TYPE_STATS_UNLOCK_SPEED_ITEM = 10;
    private final int VIEW_TYPE_STATS_PICTURES_AND_VIDEOS_ITEM = 11;
    private final int VIEW_TYPE_STATS_EMPTY_ITEM = 12;
    private final int VIEW_TYPE_GUESTS_INFO_ITEM = 13;
    private final int VIEW_TYPE_GUESTS_TITLE_ITEM = 14;
    private final int VIEW_TYPE_GUESTS_APP_ROW_ITEM = 15;
    private final int VIEW_TYPE_GUESTS_SELECTABLE_APP_ROW_ITEM = 16;
    private final int VIEW_TYPE_GUESTS_BOTTOM_BUTTONS_ITEM = 17;
    private final int VIEW_TYPE_GUESTS_EDIT_NAME_ITEM = 18;
    private final int VIEW_TYPE_GUESTS_EDIT_COLOR_ITEM = 19;
    private final int VIEW_TYPE_GUEST_APP = 20;

    /**
     * Leaves itemList null, so the list shows zero rows until setItemList or
     * setItemListAndDisabledItemsList supplies one.
     */
    public GeneralItemAdapter()
    {
    }

    public GeneralItemAdapter(List<Object> itemList)
    {
        // No refresh is requested here. The snapshots stay null, so the first
        // notifyDataSetChangedIfNecessary after construction always calls notifyDataSetChanged.
        this.itemList = itemList;
    }

    public GeneralItemAdapter(List<Object> itemList, List<Object> disabledItemsList)
    {
        this.itemList = itemList;
        // onBindViewHolder tolerates a null disabled list, but every notify path calls equals on
        // it, so it must be non-null before any setter or notify call.
        this.disabledItemsList = disabledItemsList;
    }

    /**
     * Returns the live list, not a copy. After editing it in place, call the no-argument
     * notifyDataSetChangedIfNecessary, which compares against the last-refresh snapshot and so
     * sees the edit.
     */
    public List<Object> getItemList()
    {
        return itemList;
    }

    /**
     * Both snapshots are replaced with the currently held contents before comparing, so the new
     * lists are diffed against what is held now, not against what the last refresh drew. Example:
     * the held list was edited in place from [A, B] to [A, B, C] with no refresh, and then [A, B,
     * C] is passed in; nothing is redrawn.
     */
    public void setItemListAndDisabledItemsList(List<Object> itemList, List<Object> disabledItemsList)
    {
        if (this.itemList != null)
        {
            // Copied so that later in-place edits to the held list cannot shift this baseline.
            oldItemList = new ArrayList<>(this.itemList);
        }
        if (this.disabledItemsList != null)
        {
            oldDisabledItemsList = new ArrayList<>(this.disabledItemsList);
        }
        notifyDataSetChangedIfNecessary(itemList, disabledItemsList);
    }

    /**
     * Only the item snapshot is retaken here. The disabled list is still compared with its
     * snapshot from the last refresh, so in-place edits to it since then do trigger a redraw.
     */
    public void setItemList(List<Object> itemList)
    {
        // If the caller passes the very list object already held, after editing it in place, this
        // copy already holds the edits and the comparison finds no change. The no-argument
        // notifyDataSetChangedIfNecessary covers that case.
        if (this.itemList != null)
        {
            oldItemList = new ArrayList<>(this.itemList);
        }
        notifyDataSetChangedIfNecessary(itemList, disabledItemsList);
    }

    public List<Object> getDisabledItemsList()
    {
        return disabledItemsList;
    }

    /**
     * Mirror of setItemList: only the disabled snapshot is retaken, and the item list is compared
     * against its last-refresh snapshot.
     */
    public void setDisabledItemsList(List<Object> disabledItemsList)
    {
        if (this.disabledItemsList != null)
        {
            oldDisabledItemsList = new ArrayList<>(this.disabledItemsList);
        }
        notifyDataSetChangedIfNecessary(itemList, disabledItemsList);
    }

    /**
     * Compares the held lists with the snapshots from the last refresh. This is the call to use
     * after editing getItemList or getDisabledItemsList in place.
     */
    public void notifyDataSetChangedIfNecessary()
    {
        notifyDataSetChangedIfNecessary(itemList, disabledItemsList);
    }

    /**
     * Both arguments must be non-null. Equality is List.equals, so the item classes' equals
     * methods decide whether a refresh happens. Identical content means no redraw, but the given
     * lists are held all the same, so items that the caller changes later are the ones shown.
     */
    public void notifyDataSetChangedIfNecessary(List<Object> itemList, List<Object> disabledItemsList)
    {
        // A difference in either list counts. Example: items equal their snapshot, but the
        // disabled list goes from [] to [X]; changed is true, every row rebinds, and X's row is
        // drawn disabled.
        boolean changed = !itemList.equals(oldItemList) || !disabledItemsList.equals(oldDisabledItemsList);
        this.itemList = itemList;
        this.disabledItemsList = disabledItemsList;
        if (changed)
        {
            // Copies, not the lists themselves. If the snapshot were the held object, any later
            // in-place edit would change both sides and every comparison would come out equal.
            oldItemList = new ArrayList<>(itemList);
            oldDisabledItemsList = new ArrayList<>(disabledItemsList);
            // One whole-set notification rather than per-position ones, so every visible row
            // rebinds.
            notifyDataSetChanged();
        }
    }

    /**
     * Each branch inflates one layout with attachToRoot false, as RecyclerView expects, and wraps
     * it in the holder that the matching bind branch casts to. A new model type needs four parts
     * that agree: a constant, a branch here, a check in getItemViewType and a bind branch.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflating with the parent's context gives the rows the parent's theme.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == VIEW_TYPE_GENERAL_ITEM)
        {
            View view = inflater.inflate(R.layout.item_general, parent, false);
            return new GeneralItemViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_SELECTABLE_APP_ITEM)
        {
            View view = inflater.inflate(R.layout.item_selectable_app_long_layout, parent, false);
            return new SelectableAppViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_PICTURE_ROW_DOUBLE_ITEM)
        {
            View view = inflater.inflate(R.layout.item_picture_row_double, parent, false);
            return new PictureRowDoubleItemViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_PICTURE_ROW_SINGLE_ITEM)
        {
            View view = inflater.inflate(R.layout.item_picture_row_single, parent, false);
            return new PictureRowSingleItemViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_PICTURE_FOLDER_ITEM)
        {
            View view = inflater.inflate(R.layout.item_picture_folder_name, parent, false);
            return new PictureFolderItemViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_PICTURE_DATE_ITEM)
        {
            View view = inflater.inflate(R.layout.item_picture_date, parent, false);
            return new PictureDateItemViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_EMPTY_ITEM)
        {
            View view = inflater.inflate(R.layout.item_empty, parent, false);
            return new EmptyItemViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_EXPLANATION_ITEM)
        {
            View view = inflater.inflate(R.layout.item_explanation, parent, false);
            return new ExplanationItemViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_STATS_UNLOCKS_ITEM)
        {
            View view = inflater.inflate(R.layout.item_stats_unlocks, parent, false);
            return new StatsUnlocksViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_STATS_MOST_UNLOCKED_ITEM)
        {
            View view = inflater.inflate(R.layout.item_stats_most_unlocked, parent, false);
            return new StatsMostUnlockedViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_STATS_UNLOCK_SPEED_ITEM)
        {
            View view = inflater.inflate(R.layout.item_stats_unlock_speed, parent, false);
            return new StatsUnlockSpeedViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_STATS_PICTURES_AND_VIDEOS_ITEM)
        {
            View view = inflater.inflate(R.layout.item_stats_pictures_and_videos, parent, false);
            return new StatsPicturesAndVideosViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_STATS_EMPTY_ITEM)
        {
            View view = inflater.inflate(R.layout.item_stats_empty, parent, false);
            return new StatsEmptyViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_GUESTS_INFO_ITEM)
        {
            View view = inflater.inflate(R.layout.item_guests_info, parent, false);
            return new GuestsInfoViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_GUESTS_TITLE_ITEM)
        {
            View view = inflater.inflate(R.layout.item_guests_title, parent, false);
            return new GuestsTitleViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_GUESTS_APP_ROW_ITEM)
        {
            View view = inflater.inflate(R.layout.item_guests_apps_row, parent, false);
            return new GuestsAppsRowViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_GUESTS_SELECTABLE_APP_ROW_ITEM)
        {
            View view = inflater.inflate(R.layout.item_guests_edit_apps_row, parent, false);
            return new GuestsSelectableAppRowViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_GUESTS_BOTTOM_BUTTONS_ITEM)
        {
            View view = inflater.inflate(R.layout.item_guests_bottom_buttons, parent, false);
            return new GuestsBottomButtonsViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_GUESTS_EDIT_NAME_ITEM)
        {
            View view = inflater.inflate(R.layout.item_guests_edit_name, parent, false);
            return new GuestsEditNameViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_GUESTS_EDIT_COLOR_ITEM)
        {
            View view = inflater.inflate(R.layout.item_guests_edit_color, parent, false);
            return new GuestsEditColorViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_GUEST_APP)
        {
            View view = inflater.inflate(R.layout.item_guest_app, parent, false);
            return new GuestAppViewHolder(view);
        }

        // Every value getItemViewType can return has a branch above, so null comes back only if a
        // type is added there without a branch here.
        return null;
    }

    /**
     * First works out the enabled flag for the row, then hands the model to its holder. Each
     * branch checks both the model class and the holder class, so a holder of another type is
     * skipped rather than cast, and gets no model.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        Object object = itemList.get(position);
        // A row is enabled unless some entry in the disabled list equals its model. The scan is
        // linear, so each bind costs one pass over the disabled list and stops at the first match.
        boolean enabled = true;
        if (disabledItemsList != null)
        {
            for (Object disabledObject : disabledItemsList)
            {
                if (disabledObject.equals(object))
                {
                    enabled = false;
                    break;
                }
            }
        }

        // The flag is applied before the model update that follows. Holders that do not extend
        // BaseStateViewHolder never show the disabled state.
        if (holder instanceof BaseStateViewHolder)
        {
            ((BaseStateViewHolder) holder).setEnabled(enabled);
        }

        // This chain must test classes in the same order as getItemViewType. If a model is an
        // instance of two listed classes, the first match wins in both places; a different order
        // would pair the model with a holder that this method then skips.
        if (object instanceof GeneralItem)
        {
            GeneralItem item = ((GeneralItem) object);
            if (holder instanceof GeneralItemViewHolder)
            {
                ((GeneralItemViewHolder) holder).updateModel(item);
            }
        }
        else if (object instanceof AppSettingsItem)
        {
            // App settings rows also receive a background drawable from getBackgroundResource, so
            // adjacent rows of this class are drawn as one grouped block.
            AppSettingsItem item = ((AppSettingsItem) object);
            if (holder instanceof SelectableAppViewHolder)
            {
                ((SelectableAppViewHolder) holder).startUpdateModel(item, getBackgroundResource(position, AppSettingsItem.class));
            }
        }
        else if (object instanceof PictureRowDoubleItem)
        {
            PictureRowDoubleItem item = ((PictureRowDoubleItem) object);
            if (holder instanceof PictureRowDoubleItemViewHolder)
            {
                ((PictureRowDoubleItemViewHolder) holder).updateModel(item);
            }
        }
        else if (object instanceof PictureRowSingleItem)
        {
            PictureRowSingleItem item = ((PictureRowSingleItem) object);
            if (holder instanceof PictureRowSingleItemViewHolder)
            {
                ((PictureRowSingleItemViewHolder) holder).updateModel(item);
            }
        }
        else if (object instanceof PictureFolderItem)
        {
            PictureFolderItem item = ((PictureFolderItem) object);
            if (holder instanceof PictureFolderItemViewHolder)
            {
                ((PictureFolderItemViewHolder) holder).updateModel(item);
            }
        }
        else if (object instanceof PictureDateItem)
        {
            PictureDateItem item = ((PictureDateItem) object);
            if (holder instanceof PictureDateItemViewHolder)
            {
                ((PictureDateItemViewHolder) holder).updateModel(item);
            }
        }
        else if (object instanceof EmptyItem)
        {
            EmptyItem item = ((EmptyItem) object);
            if (holder instanceof EmptyItemViewHolder)
            {
                ((EmptyItemViewHolder) holder).updateModel(item);
            }
        }
        else if (object instanceof ExplanationItem)
        {
            ExplanationItem item = ((ExplanationItem) object);
            if (holder instanceof ExplanationItemViewHolder)
            {
                ((ExplanationItemViewHolder) holder).updateModel(item);
            }
        }
        else if (object instanceof StatsUnlocksItem)
        {
            StatsUnlocksItem item = ((StatsUnlocksItem) object);
            if (holder instanceof StatsUnlocksViewHolder)
            {
                ((StatsUnlocksViewHolder) holder).updateModel(item);
            }
        }
        else if (object instanceof StatsMostUnlockedItem)
        {
            StatsMostUnlockedItem item = ((StatsMostUnlockedItem) object);
            if (holder instanceof StatsMostUnlockedViewHolder)
            {
                ((StatsMostUnlockedViewHolder) holder).updateModel(item);
            }
        }
        else if (object instanceof StatsUnlockSpeedItem)
        {
            StatsUnlockSpeedItem item = ((StatsUnlockSpeedItem) object);
            if (holder instanceof StatsUnlockSpeedViewHolder)
            {
                ((StatsUnlockSpeedViewHolder) holder).updateModel(item);
            }
        }
        else if (object instanceof StatsPicturesAndVideosItem)
        {
            StatsPicturesAndVideosItem item = ((StatsPicturesAndVideosItem) object);
            if (holder instanceof StatsPicturesAndVideosViewHolder)
            {
                ((StatsPicturesAndVideosViewHolder) holder).updateModel(item);
            }
        }
        else if (object instanceof StatsEmptyItem)
        {
            StatsEmptyItem item = ((StatsEmptyItem) object);
            if (holder instanceof StatsEmptyViewHolder)
            {
                ((StatsEmptyViewHolder) holder).updateModel(item);
            }
        }
        else if (object instanceof GuestsInfoItem)
        {
            GuestsInfoItem item = ((GuestsInfoItem) object);
            if (holder instanceof GuestsInfoViewHolder)
            {
                ((GuestsInfoViewHolder) holder).updateModel(item);
            }
        }
        else if (object instanceof GuestsTitleItem)
        {
            GuestsTitleItem item = ((GuestsTitleItem) object);
            if (holder instanceof GuestsTitleViewHolder)
            {
                ((GuestsTitleViewHolder) holder).updateModel(item);
            }
        }
        else if (object instanceof GuestsAppRowItem)
        {
            GuestsAppRowItem item = ((GuestsAppRowItem) object);
            if (holder instanceof GuestsAppsRowViewHolder)
            {
                ((GuestsAppsRowViewHolder) holder).updateModel(item);
            }
        }
        else if (object instanceof GuestsSelectableAppRowItem)
        {
            // Grouped the same way as app settings rows, but matched on GuestsSelectableAppRowItem
            // neighbours.
            GuestsSelectableAppRowItem item = ((GuestsSelectableAppRowItem) object);
            if (holder instanceof GuestsSelectableAppRowViewHolder)
            {
                ((GuestsSelectableAppRowViewHolder) holder).updateModel(item, getBackgroundResource(position, GuestsSelectableAppRowItem.class));
            }
        }
        else if (object instanceof GuestsBottomButtonsItem)
        {
            GuestsBottomButtonsItem item = ((GuestsBottomButtonsItem) object);
            if (holder instanceof GuestsBottomButtonsViewHolder)
            {
                ((GuestsBottomButtonsViewHolder) holder).updateModel(item);
            }
        }
        else if (object instanceof GuestsEditNameItem)
        {
            GuestsEditNameItem item = ((GuestsEditNameItem) object);
            if (holder instanceof GuestsEditNameViewHolder)
            {
                ((GuestsEditNameViewHolder) holder).updateModel(item);
            }
        }
        else if (object instanceof GuestsEditColorItem)
        {
            // This holder's entry point is updateData, not updateModel like the other holders.
            GuestsEditColorItem item = ((GuestsEditColorItem) object);
            if (holder instanceof GuestsEditColorViewHolder)
            {
                ((GuestsEditColorViewHolder) holder).updateData(item);
            }
        }
        else if (object instanceof GuestApp)
        {
            GuestApp item = ((GuestApp) object);
            if (holder instanceof GuestAppViewHolder)
            {
                ((GuestAppViewHolder) holder).updateModel(item);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // Treating a null list as zero rows means RecyclerView never calls the position-based
        // methods before a list is set.
        return itemList != null ? itemList.size() : 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        // RecyclerView calls this before creating or reusing a holder, and the number returned
        // decides which holder type this position gets.
        Object object = itemList.get(position);
        if (object instanceof GeneralItem) return VIEW_TYPE_GENERAL_ITEM;
        else if (object instanceof AppSettingsItem) return VIEW_TYPE_SELECTABLE_APP_ITEM;
        else if (object instanceof PictureRowDoubleItem) return VIEW_TYPE_PICTURE_ROW_DOUBLE_ITEM;
        else if (object instanceof PictureRowSingleItem) return VIEW_TYPE_PICTURE_ROW_SINGLE_ITEM;
        else if (object instanceof PictureFolderItem) return VIEW_TYPE_PICTURE_FOLDER_ITEM;
        else if (object instanceof PictureDateItem) return VIEW_TYPE_PICTURE_DATE_ITEM;
        else if (object instanceof EmptyItem) return VIEW_TYPE_EMPTY_ITEM;
        else if (object instanceof ExplanationItem) return VIEW_TYPE_EXPLANATION_ITEM;
        else if (object instanceof StatsUnlocksItem) return VIEW_TYPE_STATS_UNLOCKS_ITEM;
        else if (object instanceof StatsMostUnlockedItem) return VIEW_TYPE_STATS_MOST_UNLOCKED_ITEM;
        else if (object instanceof StatsUnlockSpeedItem) return VIEW_TYPE_STATS_UNLOCK_SPEED_ITEM;
        else if (object instanceof StatsPicturesAndVideosItem) return VIEW_TYPE_STATS_PICTURES_AND_VIDEOS_ITEM;
        else if (object instanceof StatsEmptyItem) return VIEW_TYPE_STATS_EMPTY_ITEM;
        else if (object instanceof GuestsInfoItem) return VIEW_TYPE_GUESTS_INFO_ITEM;
        else if (object instanceof GuestsTitleItem) return VIEW_TYPE_GUESTS_TITLE_ITEM;
        else if (object instanceof GuestsAppRowItem) return VIEW_TYPE_GUESTS_APP_ROW_ITEM;
        else if (object instanceof GuestsSelectableAppRowItem) return VIEW_TYPE_GUESTS_SELECTABLE_APP_ROW_ITEM;
        else if (object instanceof GuestsBottomButtonsItem) return VIEW_TYPE_GUESTS_BOTTOM_BUTTONS_ITEM;
        else if (object instanceof GuestsEditNameItem) return VIEW_TYPE_GUESTS_EDIT_NAME_ITEM;
        else if (object instanceof GuestsEditColorItem) return VIEW_TYPE_GUESTS_EDIT_COLOR_ITEM;
        else if (object instanceof GuestApp) return VIEW_TYPE_GUEST_APP;

        // Unmatched models get the base default, 0, which is the general-item type. Their holder
        // is created, but onBindViewHolder finds no model branch and only applies the enabled flag
        // where the holder supports it.
        return super.getItemViewType(position);
    }

    // Chooses top, middle, bottom or single background depending on whether the neighbouring items are of the same type
    private int getBackgroundResource(int position, Class itemClass)
    {
        // Either or both indices may fall outside the list. The branches below cover both inside,
        // only the one below inside, and only the one above inside; a one-item list matches none
        // of them and gets the plain background.
        int aboveItemIndex = position - 1;
        int belowItemIndex = position + 1;

        // Example: with [GeneralItem, App, App, App, ExplanationItem] and AppSettingsItem.class,
        // position 1 has a non-matching row above and a matching one below, so it gets top.
        // Position 2 gets middle, and position 3 gets bottom.
        if (aboveItemIndex >= 0 && belowItemIndex <= (itemList.size() - 1))
        {
            // isAssignableFrom is called on the neighbour's runtime class. A neighbour matches
            // when its class is itemClass or a superclass of it, but not when it is a subclass of
            // itemClass.
            if (itemList.get(aboveItemIndex).getClass().isAssignableFrom(itemClass))
            {
                if (itemList.get(belowItemIndex).getClass().isAssignableFrom(itemClass))
                {
                    return R.drawable.general_item_background_middle;
                }
                else
                {
                    return R.drawable.general_item_background_bottom;
                }
            }
            else
            {
                // If neither neighbour matches, control falls out of this branch to the plain
                // single-row background.
                if (itemList.get(belowItemIndex).getClass().isAssignableFrom(itemClass))
                {
                    return R.drawable.general_item_background_top;
                }
            }
        }
        else if (aboveItemIndex < 0 && belowItemIndex <= (itemList.size() - 1))
        {
            if (itemList.get(belowItemIndex).getClass().isAssignableFrom(itemClass))
            {
                return R.drawable.general_item_background_top;
            }
        }
        else if (aboveItemIndex >= 0 && belowItemIndex > (itemList.size() - 1))
        {
            if (itemList.get(aboveItemIndex).getClass().isAssignableFrom(itemClass))
            {
                return R.drawable.general_item_background_bottom;
            }
        }

        // Background for an isolated row, for a one-item list, and for any row with no matching
        // neighbour.
        return R.drawable.general_item_background;
    }
}
