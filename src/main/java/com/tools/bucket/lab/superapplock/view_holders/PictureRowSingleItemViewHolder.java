/*
 * Binds one row model to a grid cell that shows a single picture or video. A picture is loaded
 * with PictureFitHelper, and a video gets its length text and a thumbnail job on the shared
 * ThreadController pool. The loading spinner stays until either path finishes. Overlays for
 * selection, preview and intruder time are set from the item's mode and flags. Taps toggle the
 * vaulted flag or ask for a preview, and are passed to the host context when it implements
 * PictureRowItemViewHolderListener. Clicks do nothing until updateModel has bound a row.
 */
package com.tools.bucket.lab.superapplock.view_holders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.custom_views.ImageLoadingView;
import com.tools.bucket.lab.superapplock.custom_views.RippleView;
import com.tools.bucket.lab.superapplock.listeners.BaseButtonTouchListener;
import com.tools.bucket.lab.superapplock.listeners.PictureRowItemViewHolderListener;
import com.tools.bucket.lab.superapplock.listeners.RippleButtonTouchListener;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowSingleItem;
import com.tools.bucket.lab.superapplock.utils.FileUtils;
import com.tools.bucket.lab.superapplock.utils.PictureFitHelper;
import com.tools.bucket.lab.superapplock.utils.PictureUtils;
import com.tools.bucket.lab.superapplock.utils.ThreadController;
import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

import java.text.DateFormat;

/**
 * The fields pictureRowSingleItem and leftPictureRowItem hold the current binding. Every click
 * handler reads them when the click happens, not when the handler is attached.
 */
public class PictureRowSingleItemViewHolder extends BaseStateViewHolder {
    private Context context;

    private PictureRowSingleItem pictureRowSingleItem;

    /**
     * This is the left item of the bound row. It is kept so the next bind can detach this cell's
     * selection views from it.
     */
    private PictureRowItem leftPictureRowItem;

    private ImageLoadingView leftImageLoadingView;
    private ImageView leftImageView;
    private RippleView leftButton;
    private View leftSelectedView;
    private View leftVideoLayout;
    private TextView leftVideoLengthTextView;
    private ImageView leftCheckboxImageView;
    private RippleView leftPreviewButton;
    private View leftPreviewLayout;
    private View leftIntruderLayout;
    private TextView leftIntruderTextView;

    /**
     * This is the thumbnail job from the last video bind. It is kept so a later bind can take it
     * off the pool before it finishes.
     */
    private WorkerThread.Task leftVideoTask;

    public PictureRowSingleItemViewHolder(View itemView) {
        super(itemView);

        // The context is read once and used for the video length text and for calls to the host
        // listener.
        context = itemView.getContext();

        this.leftImageLoadingView = itemView.findViewById(R.id.item_picture_row_left_loading);
        this.leftImageView = itemView.findViewById(R.id.item_picture_row_left_picture_image);
        this.leftButton = itemView.findViewById(R.id.item_picture_row_left_button);
        this.leftSelectedView = itemView.findViewById(R.id.item_picture_row_left_selected_view);
        this.leftVideoLayout = itemView.findViewById(R.id.item_picture_row_left_video);
        this.leftVideoLengthTextView = itemView.findViewById(R.id.item_picture_row_left_video_length);
        this.leftCheckboxImageView = itemView.findViewById(R.id.item_picture_row_checkbox_left);
        this.leftPreviewButton = itemView.findViewById(R.id.item_picture_row_left_preview_button);
        this.leftPreviewLayout = itemView.findViewById(R.id.item_picture_row_left_preview_layout);
        this.leftIntruderLayout = itemView.findViewById(R.id.item_picture_row_left_intruder_layout);
        this.leftIntruderTextView = itemView.findViewById(R.id.item_picture_row_left_intruder_text);

        // The handler returns early until a row with a left item has been bound.
        RippleButtonTouchListener.attachTo(this.leftButton, new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent event) {
                if (pictureRowSingleItem == null) {
                    return;
                }
                PictureRowItem leftPictureRowItem = pictureRowSingleItem.getPictureRowItemLeft();
                if (leftPictureRowItem == null) {
                    return;
                }
                PictureRowItem.SelectableMode selectableMode = leftPictureRowItem.getSelectableMode();
                // In a selectable mode a tap flips the vaulted flag and reports the item. In NONE
                // mode the same tap asks for a preview instead.
                if (selectableMode != PictureRowItem.SelectableMode.NONE) {
                    leftPictureRowItem.setVaulted(!leftPictureRowItem.isVaulted());
                    notifyOnSelectPictureItemClicked(leftPictureRowItem);

                } else {
                    // This passes the item stored by the last updateModel.
                    notifyOnPictureItemPreviewClicked(PictureRowSingleItemViewHolder.this.leftPictureRowItem);
                }
            }
        });
        // The preview button works in any mode. It only needs a bound item.
        RippleButtonTouchListener.attachTo(this.leftPreviewButton, new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent event) {
                if (leftPictureRowItem != null) {
                    notifyOnPictureItemPreviewClicked(leftPictureRowItem);
                }
            }
        });

    }

    /**
     * The row, its left item and that item's file data must all be non-null, because nothing here
     * checks them.
     */
    public void updateModel(PictureRowSingleItem pictureRowSingleItem) {
        this.pictureRowSingleItem = pictureRowSingleItem;
        // The previous item stops holding this cell's selected view and checkbox before the cell
        // is given to the new item.
        if (leftPictureRowItem != null) {
            leftPictureRowItem.setSelectedStatusView(null, null);
        }

        leftPictureRowItem = pictureRowSingleItem.getPictureRowItemLeft();
        // Only items in a selectable mode get the views. In NONE mode the new item gets none.
        if (leftPictureRowItem.getSelectableMode() != PictureRowItem.SelectableMode.NONE) {
            leftPictureRowItem.setSelectedStatusView(leftSelectedView, leftCheckboxImageView);
        }

        final FileUtils.FileData leftFileData = leftPictureRowItem.getFileData();
        String leftFilePath = leftFileData.getFilePath();

        // The spinner is shown and the old image cleared on both paths, so a reused cell does not
        // keep the previous item's image while loading.
        leftImageLoadingView.setVisibility(View.VISIBLE);
        leftImageLoadingView.startAnimateLoading();
        leftImageView.setImageDrawable(null);
        // Any file without a picture extension goes down the video path.
        if (PictureUtils.hasPictureExtension(leftFileData.getExtension())) {
            leftVideoLayout.setVisibility(View.GONE);
            // A thumbnail job of a video bound earlier would paint over this picture.
            ThreadController.mainPool.removeTask(leftVideoTask);

            // The callback only hides the spinner. The bitmap and matrix it receives are not used
            // here.
            PictureFitHelper.fitPictureInImageView(leftFilePath, this.leftImageView, PictureFitHelper.FitType.FILL, 400, new PictureFitHelper.OnPictureFitFinishedListener() {
                @Override
                public void onPictureFitFinished(Bitmap bitmap, Matrix matrix) {
                    leftImageLoadingView.stopAnimateLoading();
                    leftImageLoadingView.setVisibility(View.INVISIBLE);
                }
            });

        } else {
            leftVideoLayout.setVisibility(View.VISIBLE);

            // The length text is computed right here, on the binding call, from the file path.
            String videoLength = PictureUtils.getVideoLengthText(context, leftFilePath);
            this.leftVideoLengthTextView.setText(videoLength);

            // Takes any earlier thumbnail job off the pool, and any picture fit off its thread, so
            // that neither can later put another item's image into this cell.
            PictureFitHelper.stopFitPictureInImageView(leftImageView);
            ThreadController.mainPool.removeTask(leftVideoTask);
            // A new task is built on every video bind. execute stores a micro-size thumbnail in
            // the task's own field, and onFinished puts that thumbnail into the view.
            leftVideoTask = new WorkerThread.Task() {
                private Bitmap thumbnail;

                @Override
                public void execute() {
                    thumbnail = ThumbnailUtils.createVideoThumbnail(leftFileData.getFilePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                }

                @Override
                public void onFinished() {
                    // The scale type is set again each time because the picture path also uses
                    // this ImageView.
                    leftImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    leftImageView.setImageBitmap(thumbnail);
                    leftImageLoadingView.stopAnimateLoading();
                    leftImageLoadingView.setVisibility(View.INVISIBLE);
                }
            };
            ThreadController.mainPool.addTask(leftVideoTask);
        }

        // The preview layout and checkbox appear only in selectable modes, the same test that
        // decides whether the item got the selection views.
        if (this.leftPictureRowItem.getSelectableMode() != PictureRowItem.SelectableMode.NONE) {
            leftPreviewLayout.setVisibility(View.VISIBLE);
            leftCheckboxImageView.setVisibility(View.VISIBLE);
        } else {
            leftPreviewLayout.setVisibility(View.GONE);
            leftCheckboxImageView.setVisibility(View.GONE);
        }

        // Intruder items show a time stamp overlay. All other items hide it.
        if (this.leftPictureRowItem.isIntruder()) {
            leftIntruderLayout.setVisibility(View.VISIBLE);

            String leftIntruderDateText = getIntruderDateText(this.leftPictureRowItem);
            leftIntruderTextView.setText(leftIntruderDateText);
        } else {
            leftIntruderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * DateFormat.format treats the long as epoch milliseconds and uses the default locale's
     * time-only style, so the date is left out. For example, in a US locale it gives something
     * like "3:45:12 PM".
     */
    private String getIntruderDateText(PictureRowItem pictureRowItem) {
        long leftIntruderDate = pictureRowItem.getIntruderDate();
        DateFormat dateFormat = DateFormat.getTimeInstance();
        return dateFormat.format(leftIntruderDate);
    }

    /**
     * If the host context does not implement the listener, the click is dropped silently. The same
     * holds for the preview method below.
     */
    private void notifyOnSelectPictureItemClicked(PictureRowItem pictureRowItem) {
        if (context instanceof PictureRowItemViewHolderListener) {
            ((PictureRowItemViewHolderListener) context).onSelectPictureItemClicked(pictureRowItem);
        }
    }

    private void notifyOnPictureItemPreviewClicked(PictureRowItem pictureRowItem) {
        if (context instanceof PictureRowItemViewHolderListener) {
            ((PictureRowItemViewHolderListener) context).onPictureItemPreviewClicked(pictureRowItem);
        }
    }

}
