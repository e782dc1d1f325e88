/*
 * Base adapter that sizes every item view so a set number of groups fill the RecyclerView along a
 * primary axis, while the item size along the other axis follows a ratio. A layout listener
 * records the recycler's width and height on each size change and posts a full rebind. New and
 * recycled item views are then fitted from those sizes, the list length and the group counts.
 * Subclasses supply the item view, its holder and the binding.
 */
package com.tools.bucket.lab.superapplock.adapters;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class RigidRecyclerViewAdapter extends RecyclerView.Adapter {

    private PrimaryAxis primaryAxis;
    protected List dataList;
    protected RecyclerView recyclerView;
    private int primaryAxisGroupsCount;
    private int secondaryAxisGroupsCount;
    private float marginPrimaryAxisPercentage;
    private float ratioAxisSize;
    /**
     * Zero until the first layout change, so views fitted before then get sizes computed from
     * zero.
     */
    private int primaryAxisRecyclerSize;
    private int secondaryAxisRecyclerSize;
    private View.OnLayoutChangeListener recyclerViewOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Skips layout passes that did not move or resize the recycler; otherwise every pass
            // would post a rebind.
            if (left == oldLeft && right == oldRight && top == oldTop && bottom == oldBottom) {
                return;
            }
            if (primaryAxis == PrimaryAxis.X) {
                primaryAxisRecyclerSize = recyclerView.getWidth();
                secondaryAxisRecyclerSize = recyclerView.getHeight();
            } else {
                primaryAxisRecyclerSize = recyclerView.getHeight();
                secondaryAxisRecyclerSize = recyclerView.getWidth();
            }
            // Posted rather than called directly, because RecyclerView rejects change
            // notifications while it is computing a layout.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeChanged(0, getItemCount());
                }
            });
        }
    };

    public RigidRecyclerViewAdapter(PrimaryAxis primaryAxis, List dataList, RecyclerView recyclerView, int primaryAxisGroupsCount, int secondaryAxisGroupsCount, float marginPrimaryAxisPercentage, float ratioAxisSize) {
        this.primaryAxis = primaryAxis;
        this.dataList = dataList;
        this.recyclerView = recyclerView;
        this.primaryAxisGroupsCount = primaryAxisGroupsCount;
        this.secondaryAxisGroupsCount = secondaryAxisGroupsCount;
        this.marginPrimaryAxisPercentage = marginPrimaryAxisPercentage;
        this.ratioAxisSize = ratioAxisSize;
        // The recycler holds this listener from construction on, and nothing here removes it.
        recyclerView.addOnLayoutChangeListener(recyclerViewOnLayoutChangeListener);
    }

    public void setDataList(List dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = createView(parent, viewType);
        fitViewItemInRecyclerView(view);
        return createViewHolder(view, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Refits the view before reuse so it picks up the current recycler size and item count.
        fitViewItemInRecyclerView(holder.itemView);
    }

    protected abstract View createView(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder createViewHolder(View view, int viewType);

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * Needs a non-null dataList and a non-zero secondaryAxisGroupsCount. Example: a 1000 by 400
     * recycler with primary axis X, margin 0.02, 3 primary and 2 secondary groups, ratio 1 and 7
     * items. The margin is 20, and 7 items over 2 rows need 4 columns, which is more than 3, so
     * the width is (1000 - 7 * 20) / 3.5 = 245. A height of 245 would need 490 of the 400
     * available, so it becomes 200, leaving 0 for the vertical margins.
     */
    private void fitViewItemInRecyclerView(View view) {
        int primaryAxisMargin = (int) (marginPrimaryAxisPercentage * primaryAxisRecyclerSize);
        // Ceiling of items per secondary group: integer division, plus one if there is a
        // remainder.
        int primaryAxisItemsCount = (int) ((float) dataList.size() / (float) secondaryAxisGroupsCount);
        if (dataList.size() % secondaryAxisGroupsCount != 0) {
            primaryAxisItemsCount++;
        }
        int primaryAxisSize;
        if (primaryAxisItemsCount > primaryAxisGroupsCount) {
            // More items than fit: size them so that half an extra item remains visible
            primaryAxisSize = (int) ((primaryAxisRecyclerSize - (primaryAxisGroupsCount * 2 + 1) * primaryAxisMargin) / (primaryAxisGroupsCount + 0.5f));
        } else {
            float primaryAxisAvailableSpace = primaryAxisRecyclerSize - primaryAxisGroupsCount * 2 * primaryAxisMargin;
            primaryAxisSize = (int) ((primaryAxisAvailableSpace) / primaryAxisGroupsCount);
        }
        int secondaryAxisSize = (int) (primaryAxisSize * ratioAxisSize);
        // Caps the ratio-derived size so all secondary groups fit; the space left over is split
        // into equal margins on both sides of each group.
        if (secondaryAxisGroupsCount * secondaryAxisSize > secondaryAxisRecyclerSize) {
            secondaryAxisSize = secondaryAxisRecyclerSize / secondaryAxisGroupsCount;
        }
        float secondaryAxisAvailableSpace = secondaryAxisRecyclerSize - secondaryAxisGroupsCount * secondaryAxisSize;
        int secondaryAxisMargin = (int) (secondaryAxisAvailableSpace / (2 * secondaryAxisGroupsCount));
        // Values are computed as width/horizontal first; swap them for a vertical primary axis
        if (primaryAxis != PrimaryAxis.X) {
            int tempMargin = primaryAxisMargin;
            primaryAxisMargin = secondaryAxisMargin;
            secondaryAxisMargin = tempMargin;
            int tempSize = primaryAxisSize;
            primaryAxisSize = secondaryAxisSize;
            secondaryAxisSize = tempSize;
        }
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(primaryAxisSize, secondaryAxisSize);
        layoutParams.setMargins(primaryAxisMargin, secondaryAxisMargin, primaryAxisMargin, secondaryAxisMargin);
        view.setLayoutParams(layoutParams);
    }

    public enum PrimaryAxis {
        X,
        Y;
    }


}
