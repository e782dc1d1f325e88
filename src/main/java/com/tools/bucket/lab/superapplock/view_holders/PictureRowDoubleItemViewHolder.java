/*
 * Renders a grid row of two media tiles, left and right, each showing a picture or a video
 * according to its file extension. updateModel rebinds the reused holder: it detaches the old
 * items' selection views, loads pictures through PictureFitHelper or queues a video thumbnail task
 * on ThreadController.mainPool, and then sets the selection, preview and intruder overlays. The
 * right item may be null, in which case its tile is cleared. Taps are reported to the hosting
 * Context when it implements PictureRowItemViewHolderListener: in a selectable mode a tile tap
 * toggles the item's vaulted flag, otherwise it requests a preview, and the separate preview
 * buttons always request a preview.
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
import com.tools.bucket.lab.superapplock.models.picture.PictureRowDoubleItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowItem;
import com.tools.bucket.lab.superapplock.utils.FileUtils;
import com.tools.bucket.lab.superapplock.utils.PictureFitHelper;
import com.tools.bucket.lab.superapplock.utils.PictureUtils;
import com.tools.bucket.lab.superapplock.utils.ThreadController;
import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;
import com.tools.bucket.lab.superapplock.view_holders.base.BaseStateViewHolder;

import java.text.DateFormat;

/**
 * Picture item ViewHolder
 */

public class PictureRowDoubleItemViewHolder extends BaseStateViewHolder {

    /**
     * Used to build the video length text and as the click callback target; clicks are reported
     * only when this Context implements PictureRowItemViewHolderListener.
     */
    private Context context;

    private ImageLoadingView leftImageLoadingView;
    private ImageView leftImageView;
    private View leftVideoLayout;
    private TextView leftVideoLengthTextView;
    private RippleView leftButton;
    private View leftSelectedView;
    private ImageView leftCheckboxImageView;

    private RippleView leftPreviewButton;
    private View leftPreviewLayout;

    private ImageLoadingView rightImageLoadingView;
    private ImageView rightImageView;
    private View rightVideoLayout;
    private TextView rightVideoLengthTextView;
    private RippleView rightButton;
    private View rightSelectedView;

    private View leftIntruderLayout;
    private TextView leftIntruderTextView;

    private View rightIntruderLayout;
    private TextView rightIntruderTextView;

    private ImageView rightCheckboxImageView;

    /**
     * Row model whose two halves the tile buttons read again at tap time.
     */
    private PictureRowDoubleItem pictureRowItem;
    /**
     * Left and right items from the last bind, kept so the next bind can detach their selected
     * status views and so the preview buttons know which item to open.
     */
    private PictureRowItem leftPictureRowItem;
    private PictureRowItem rightPictureRowItem;

    private RippleView rightPreviewButton;
    private View rightPreviewLayout;

    /**
     * Pending thumbnail task for each tile, kept so a later bind can remove it from mainPool
     * before queueing another task or loading a picture.
     */
    private WorkerThread.Task leftVideoTask;
    private WorkerThread.Task rightVideoTask;

    public PictureRowDoubleItemViewHolder(View view) {
        super(view);
        context = view.getContext();

        leftImageLoadingView = (ImageLoadingView) view.findViewById(R.id.item_picture_row_left_loading);
        leftImageView = (ImageView) view.findViewById(R.id.item_picture_row_left_picture_image);

        rightImageLoadingView = (ImageLoadingView) view.findViewById(R.id.item_picture_row_right_loading);
        rightImageView = (ImageView) view.findViewById(R.id.item_picture_row_right_picture_image);

        leftButton = (RippleView) view.findViewById(R.id.item_picture_row_left_button);
        rightButton = (RippleView) view.findViewById(R.id.item_picture_row_right_button);

        leftSelectedView = view.findViewById(R.id.item_picture_row_left_selected_view);
        rightSelectedView = view.findViewById(R.id.item_picture_row_right_selected_view);

        leftVideoLayout = view.findViewById(R.id.item_picture_row_left_video);
        rightVideoLayout = view.findViewById(R.id.item_picture_row_right_video);

        leftVideoLengthTextView = (TextView) view.findViewById(R.id.item_picture_row_left_video_length);
        rightVideoLengthTextView = (TextView) view.findViewById(R.id.item_picture_row_right_video_length);

        leftCheckboxImageView = (ImageView) view.findViewById(R.id.item_picture_row_checkbox_left);
        rightCheckboxImageView = (ImageView) view.findViewById(R.id.item_picture_row_checkbox_right);

        leftPreviewButton = (RippleView) view.findViewById(R.id.item_picture_row_left_preview_button);
        leftPreviewLayout = view.findViewById(R.id.item_picture_row_left_preview_layout);

        rightPreviewButton = (RippleView) view.findViewById(R.id.item_picture_row_right_preview_button);
        rightPreviewLayout = view.findViewById(R.id.item_picture_row_right_preview_layout);

        leftIntruderLayout = view.findViewById(R.id.item_picture_row_left_intruder_layout);
        leftIntruderTextView = (TextView) view.findViewById(R.id.item_picture_row_left_intruder_text);

        rightIntruderLayout = view.findViewById(R.id.item_picture_row_right_intruder_layout);
        rightIntruderTextView = (TextView) view.findViewById(R.id.item_picture_row_right_intruder_text);

        // Tile tap: in any mode other than NONE it flips the vaulted flag and reports a selection
        // click; in NONE it acts as a preview tap. For example, a selectable item with vaulted
        // false becomes true, and then onSelectPictureItemClicked fires.
        RippleButtonTouchListener.attachTo(leftButton, new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent event) {
                if (pictureRowItem != null) {
                    PictureRowItem pictureRowItemLeft = pictureRowItem.getPictureRowItemLeft();
                    if (pictureRowItemLeft != null) {
                        if (pictureRowItemLeft.getSelectableMode() != PictureRowItem.SelectableMode.NONE) {
                            pictureRowItemLeft.setVaulted(!pictureRowItemLeft.isVaulted());
                            notifyOnSelectPictureItemClicked(pictureRowItemLeft);
                        } else {
                            notifyOnPictureItemPreviewClicked(pictureRowItemLeft);
                        }
                    }
                }
            }
        });

        // Same rule as the left tile, applied to the right half; when the row has no right item
        // the tap is ignored.
        RippleButtonTouchListener.attachTo(rightButton, new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent event) {
                if (pictureRowItem != null) {
                    PictureRowItem pictureRowItemRight = pictureRowItem.getPictureRowItemRight();
                    if (pictureRowItemRight != null) {
                        if (pictureRowItemRight.getSelectableMode() != PictureRowItem.SelectableMode.NONE) {
                            pictureRowItemRight.setVaulted(!pictureRowItemRight.isVaulted());
                            notifyOnSelectPictureItemClicked(pictureRowItemRight);
                        } else {
                            notifyOnPictureItemPreviewClicked(pictureRowItemRight);
                        }
                    }
                }
            }
        });

        // Preview buttons use the items cached by updateModel instead of re-reading the row, and
        // they request a preview whatever the selectable mode.
        RippleButtonTouchListener.attachTo(leftPreviewButton, new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent event) {
                if (leftPictureRowItem != null) {
                    notifyOnPictureItemPreviewClicked(leftPictureRowItem);
                }
            }
        });

        RippleButtonTouchListener.attachTo(rightPreviewButton, new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent event) {
                if (rightPictureRowItem != null) {
                    notifyOnPictureItemPreviewClicked(rightPictureRowItem);
                }
            }
        });
    }

    /**
     * Touches views, so it runs on the UI thread. The row's left item must be non-null, because
     * its mode and file data are read directly; only the right item may be null.
     */
    public void updateModel(PictureRowDoubleItem pictureRowItem) {

        this.pictureRowItem = pictureRowItem;

        // Detach selected status views from the previously bound items
        if (leftPictureRowItem != null) {
            leftPictureRowItem.setSelectedStatusView(null, null);
        }
        if (rightPictureRowItem != null) {
            rightPictureRowItem.setSelectedStatusView(null, null);
        }

        // Set items
        leftPictureRowItem = pictureRowItem.getPictureRowItemLeft();
        rightPictureRowItem = pictureRowItem.getPictureRowItemRight();

        // Set general states
        if (leftPictureRowItem.getSelectableMode() != PictureRowItem.SelectableMode.NONE) {
            // Only selectable items get the overlay views; in NONE mode nothing is attached, and
            // the checkbox visibility is set further down in this method.
            leftPictureRowItem.setSelectedStatusView(leftSelectedView, leftCheckboxImageView);
        }

        // Load image if can
        final FileUtils.FileData leftFileData = leftPictureRowItem.getFileData();
        String filePath = leftFileData.getFilePath();
        // The spinner is shown and the old drawable cleared before loading starts, so a reused
        // tile does not keep showing the previous image while the new one loads.
        leftImageLoadingView.setVisibility(View.VISIBLE);
        leftImageLoadingView.startAnimateLoading();
        leftImageView.setImageDrawable(null);
        // The file kind is decided by extension alone: anything without a picture extension is
        // handled as a video.
        if (PictureUtils.hasPictureExtension(leftFileData.getExtension())) {

            leftVideoLayout.setVisibility(View.GONE);
            // A thumbnail task of a video bound earlier would paint over this picture.
            ThreadController.mainPool.removeTask(leftVideoTask);

            // Fills the view with the picture; the completion callback only stops and hides the
            // spinner and does not set the bitmap itself.
            PictureFitHelper.fitPictureInImageView(filePath, leftImageView, PictureFitHelper.FitType.FILL
                    , 400, new PictureFitHelper.OnPictureFitFinishedListener() {
                        @Override
                        public void onPictureFitFinished(Bitmap bitmap, Matrix matrix) {
                            leftImageLoadingView.stopAnimateLoading();
                            leftImageLoadingView.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            leftVideoLayout.setVisibility(View.VISIBLE);

            // The length text is computed synchronously here, before the thumbnail task is queued.
            String videoLengthText = PictureUtils.getVideoLengthText(context, filePath);
            leftVideoLengthTextView.setText(videoLengthText);

            // Removes this tile's thumbnail task, or picture fit, from the earlier binding before
            // queueing the new one, so the old bitmap is not applied to this tile.
            PictureFitHelper.stopFitPictureInImageView(leftImageView);
            ThreadController.mainPool.removeTask(leftVideoTask);
            // execute creates a MICRO_KIND thumbnail and keeps it in the task's own field;
            // onFinished then applies it with CENTER_CROP and hides the spinner. If ThumbnailUtils
            // returns null, the tile stays empty but the spinner is still hidden.
            leftVideoTask = new WorkerThread.Task() {

                private Bitmap thumbnail;

                @Override
                public void execute() {
                    // Reads the path from the final leftFileData captured at bind time, so a later
                    // rebind cannot change which file this task decodes.
                    thumbnail = ThumbnailUtils.createVideoThumbnail(leftFileData.getFilePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                }

                @Override
                public void onFinished() {
                    // The scale type is set every time because this ImageView also shows fitted
                    // pictures on the picture path.
                    leftImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    leftImageView.setImageBitmap(thumbnail);
                    leftImageLoadingView.stopAnimateLoading();
                    leftImageLoadingView.setVisibility(View.INVISIBLE);
                }
            };
            // Queued only after the old task has been removed, so leftVideoTask refers to at most
            // one live thumbnail task for this tile.
            ThreadController.mainPool.addTask(leftVideoTask);
        }

        // Check right null
        if (rightPictureRowItem != null) {

            // Set general status
            if (rightPictureRowItem.getSelectableMode() != PictureRowItem.SelectableMode.NONE) {
                rightPictureRowItem.setSelectedStatusView(rightSelectedView, rightCheckboxImageView);
            }

            // Load image
            final FileUtils.FileData rightFileData = rightPictureRowItem.getFileData();
            String rightFilePath = rightFileData.getFilePath();

            // Same loading sequence as the left tile: show the spinner, clear the old drawable,
            // then choose a picture fit or a video thumbnail by extension.
            rightImageLoadingView.setVisibility(View.VISIBLE);
            rightImageLoadingView.startAnimateLoading();
            rightImageView.setImageDrawable(null);
            if (PictureUtils.hasPictureExtension(rightFileData.getExtension())) {

                rightVideoLayout.setVisibility(View.GONE);
                // Drops any pending right thumbnail task so it cannot overwrite the picture loaded
                // next.
                ThreadController.mainPool.removeTask(rightVideoTask);

                PictureFitHelper.fitPictureInImageView(rightFilePath, rightImageView, PictureFitHelper.FitType.FILL
                        , 400, new PictureFitHelper.OnPictureFitFinishedListener() {
                            @Override
                            public void onPictureFitFinished(Bitmap bitmap, Matrix matrix) {
                                rightImageLoadingView.stopAnimateLoading();
                                rightImageLoadingView.setVisibility(View.INVISIBLE);
                            }
                        });
            } else {

                rightVideoLayout.setVisibility(View.VISIBLE);

                String videoLengthText = PictureUtils.getVideoLengthText(context, rightFilePath);
                rightVideoLengthTextView.setText(videoLengthText);

                // Cancels any picture fit left on this view from the earlier binding, and the old
                // thumbnail task, before a new task is queued.
                PictureFitHelper.stopFitPictureInImageView(rightImageView);
                ThreadController.mainPool.removeTask(rightVideoTask);
                // Mirrors leftVideoTask, capturing rightFileData for the decode.
                rightVideoTask = new WorkerThread.Task() {

                    private Bitmap thumbnail;

                    @Override
                    public void execute() {
                        thumbnail = ThumbnailUtils.createVideoThumbnail(rightFileData.getFilePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                    }

                    @Override
                    public void onFinished() {
                        rightImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        rightImageView.setImageBitmap(thumbnail);
                        rightImageLoadingView.stopAnimateLoading();
                        rightImageLoadingView.setVisibility(View.INVISIBLE);
                    }
                };
                ThreadController.mainPool.addTask(rightVideoTask);
            }

            // The preview button and the checkbox appear together only in selectable modes; in
            // NONE the whole tile acts as the preview control.
            if (rightPictureRowItem.getSelectableMode() != PictureRowItem.SelectableMode.NONE) {
                rightPreviewLayout.setVisibility(View.VISIBLE);
                rightCheckboxImageView.setVisibility(View.VISIBLE);
            } else {
                rightPreviewLayout.setVisibility(View.GONE);
                rightCheckboxImageView.setVisibility(View.GONE);
            }

            // Intruder items get a time-of-day label built from their intruder date; other items
            // hide that layout.
            if (rightPictureRowItem.isIntruder()) {
                rightIntruderLayout.setVisibility(View.VISIBLE);
                String intruderDateText = getIntruderDateText(rightPictureRowItem);
                rightIntruderTextView.setText(intruderDateText);
            } else {
                rightIntruderLayout.setVisibility(View.GONE);
            }

        }

        // Is null
        else {
            // Stop any fit or thumbnail still pending from an earlier binding, or it could fill
            // this now-empty tile.
            PictureFitHelper.stopFitPictureInImageView(rightImageView);
            ThreadController.mainPool.removeTask(rightVideoTask);

            // The spinner is hidden with GONE here, unlike the INVISIBLE used after a load, and
            // each right-tile overlay is hidden so nothing from the earlier binding stays on the
            // empty tile.
            rightImageLoadingView.setVisibility(View.GONE);
            rightImageView.setImageDrawable(null);
            rightVideoLayout.setVisibility(View.GONE);
            rightSelectedView.setVisibility(View.GONE);
            rightCheckboxImageView.setVisibility(View.GONE);
            rightPreviewLayout.setVisibility(View.GONE);
            rightIntruderLayout.setVisibility(View.GONE);
        }

        // Set selectable
        if (leftPictureRowItem.getSelectableMode() != PictureRowItem.SelectableMode.NONE) {
            // The left overlays are set after the right tile, following the same selectable and
            // intruder rules.
            leftPreviewLayout.setVisibility(View.VISIBLE);
            leftCheckboxImageView.setVisibility(View.VISIBLE);
        } else {
            leftPreviewLayout.setVisibility(View.GONE);
            leftCheckboxImageView.setVisibility(View.GONE);
        }

        if (leftPictureRowItem.isIntruder()) {
            leftIntruderLayout.setVisibility(View.VISIBLE);
            String intruderDateText = getIntruderDateText(leftPictureRowItem);
            leftIntruderTextView.setText(intruderDateText);
        } else {
            leftIntruderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses only the default locale's time format, so the date part of the intruder date is not
     * shown; for example, an afternoon capture shows something like 3:15:00 PM in a US locale.
     */
    private String getIntruderDateText(PictureRowItem pictureRowItem) {
        return DateFormat.getTimeInstance().format(pictureRowItem.getIntruderDate());
    }

    /**
     * Does nothing when the Context does not implement the listener, so the holder also works in
     * hosts that take no clicks.
     */
    private void notifyOnSelectPictureItemClicked(PictureRowItem pictureRowItem) {
        if (context instanceof PictureRowItemViewHolderListener) {
            ((PictureRowItemViewHolderListener) context).onSelectPictureItemClicked(pictureRowItem);
        }
    }

    /**
     * Same dispatch as notifyOnSelectPictureItemClicked, used for preview requests.
     */
    private void notifyOnPictureItemPreviewClicked(PictureRowItem pictureRowItem) {
        if (context instanceof PictureRowItemViewHolderListener) {
            ((PictureRowItemViewHolderListener) context).onPictureItemPreviewClicked(pictureRowItem);
        }
    }
}
