/*
 * Shows pictures and videos from one of three sources, chosen by an intent extra, in a pager with
 * a fading toolbar, bottom buttons and video controls. onCreate wires the pager, the bottom
 * buttons and a details sheet, and onPostCreate sets up the toolbar, the rename field and tap
 * handling. Each onResume reloads the items on a worker task; its onFinished swaps in the new
 * list, applies the start index once and refreshes the title and lock icon. currentItemIndex is
 * the shared cursor that every button, menu action and tap reads, and a page listener registered
 * in onPostCreate moves it. An empty list finishes the activity.
 */
package com.tools.bucket.lab.superapplock.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.activities.base.BaseActivity;
import com.tools.bucket.lab.superapplock.activities.config_activities.IntrudersConfigActivity;
import com.tools.bucket.lab.superapplock.adapters.PictureViewAdapter;
import com.tools.bucket.lab.superapplock.custom_views.ClickableFrameLayout;
import com.tools.bucket.lab.superapplock.custom_views.RippleView;
import com.tools.bucket.lab.superapplock.custom_views.SnackBar;
import com.tools.bucket.lab.superapplock.custom_views.ZoomImageView;
import com.tools.bucket.lab.superapplock.dialogs.ConfirmDialog;
import com.tools.bucket.lab.superapplock.listeners.BaseButtonTouchListener;
import com.tools.bucket.lab.superapplock.listeners.RippleButtonTouchListener;
import com.tools.bucket.lab.superapplock.listeners.ZoomImageViewTouchListener;
import com.tools.bucket.lab.superapplock.models.picture.PictureItem;
import com.tools.bucket.lab.superapplock.utils.ClipboardUtils;
import com.tools.bucket.lab.superapplock.utils.FileUtils;
import com.tools.bucket.lab.superapplock.utils.KeyboardUtils;
import com.tools.bucket.lab.superapplock.utils.MathUtils;
import com.tools.bucket.lab.superapplock.utils.PictureUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;
import com.tools.bucket.lab.superapplock.utils.ShareUtils;
import com.tools.bucket.lab.superapplock.utils.ThreadController;
import com.tools.bucket.lab.superapplock.utils.ViewUtils;
import com.tools.bucket.lab.superapplock.utils.thread.WorkerThread;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PictureViewActivity extends BaseActivity
{
    /**
     * Intent extra with the position to open first; it may point past the loaded items, and
     * onFinished clamps it.
     */
    public static final String KEY_INIT_PICTURE_INDEX = "KEY_INIT_PICTURE_INDEX";
    /**
     * Intent extra naming the source; the three VALUE constants below select the loader, the menu
     * and the up-navigation target.
     */
    public static final String KEY_PICTURE_SOURCE = "KEY_PICTURE_SOURCE";
    public static final String VALUE_PICTURE_SOURCE_UNVAULTED = "VALUE_PICTURE_SOURCE_UNVAULTED";
    public static final String VALUE_PICTURE_SOURCE_VAULTED = "VALUE_PICTURE_SOURCE_VAULTED";
    public static final String VALUE_PICTURE_SOURCE_INTRUDERS = "VALUE_PICTURE_SOURCE_INTRUDERS";
    /**
     * Fade lengths in milliseconds: showing the UI takes 200 ms and hiding it 50 ms.
     */
    private final int DURATION_UI_VISIBILITY_ON_ANIMATION = 200;
    private final int DURATION_UI_VISIBILITY_OFF_ANIMATION = 50;
    /**
     * End alphas of the fade. Play/pause and navigation controls count as usable only when their
     * alpha is exactly MAX.
     */
    private final int MIN_ALPHA_UI_ANIMATION = 0;
    private final int MAX_ALPHA_UI_ANIMATION = 1;//Used for PlayPause button too
    /**
     * Milliseconds a single tap on a picture waits for a second tap before it toggles the UI.
     */
    private final int THRESHOLD_DURATION_IMAGE_DOUBLE_TAP = 350;
    /**
     * A double tap zooms to 2 only from a scale of exactly 1, and returns to 1 from any other
     * scale.
     */
    private final float MIN_IMAGE_DOUBLE_TAP_SCALE = 1f;
    private final float MAX_IMAGE_DOUBLE_TAP_SCALE = 2f;
    /**
     * The fade animator runs integers from 0 to 1000, which normalizeValue turns into alphas
     * between a start and an end value.
     */
    private final int MIN_ANIMATED_VALUE = 0;
    private final int MAX_ANIMATED_VALUE = 1000;
    private ActionBar actionBar;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private PictureViewAdapter adapter;
    private RippleView lockOrUnlockButton;
    private ImageView lockOrUnlockImageView;
    private RippleView shareButton;
    private RippleView deleteButton;
    private RippleView detailsButton;
    /**
     * Created while the activity is constructed on the UI thread, so executeTapRunnable runs there
     * too.
     */
    private Handler handler = new Handler();
    private EditText renameEditText;
    /**
     * Posted on the first tap on a picture and removed when a second tap comes within the
     * threshold.
     */
    private Runnable executeTapRunnable;
    /**
     * The fade in progress, if any; toggleUI cancels it before starting a new one so that two
     * fades never set the alpha at once.
     */
    private ValueAnimator uiVisibilityAnimator;
    /**
     * Starts true. The toggleUI call in onPostCreate flips it at once, so the screen opens with
     * the toolbar and buttons hidden.
     */
    private boolean uiVisible = true;
    private ClickableFrameLayout clickableFrameLayout;
    /**
     * Handed to removeTask before each new load is queued, so at most one of this activity's loads
     * stays queued.
     */
    private WorkerThread.Task updateTask;
    private int contentDarkBackground;
    private int colorAccent;
    private int colorAccentDark;
    private int textColor;
    private ViewGroup mainLayout;
    private FrameLayout renameSnackBarParent;
    /**
     * The list the pager shows. updateData replaces it whole and a delete removes one entry;
     * currentItemIndex indexes into it.
     */
    private List<PictureItem> pictureItems = new ArrayList<>();
    /**
     * Positions saved in onPause, keyed by the VideoView instances, and applied back to the same
     * instances in onResume.
     */
    private HashMap<VideoView, Integer> videoViewsCurrentTimes = new HashMap<>();
    /**
     * Index into pictureItems of the page on screen. It comes from the intent extra first and
     * later from page selection.
     */
    private int currentItemIndex = 0;
    private View bottomButtonsView;
    /**
     * Empty until an extra sets it, and an empty value matches none of the VALUE constants.
     */
    private String pictureSource = "";
    /**
     * Only the first load that returns items applies the start index and starts an initial video.
     */
    private boolean firstUpdate = true;
    /**
     * Switches the menu to the rename menu, and makes back and home cancel the rename.
     */
    private boolean isInRenameMode = false;
    /**
     * True between a first tap on a picture and either its delayed runnable or a second tap.
     */
    private boolean waitForDoubleTapZoom = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_view);
        // Colors are resolved once; the rename mode and the snack bars reuse them.
        contentDarkBackground = ContextCompat.getColor(this, R.color.colorPicturePreviewContentDarkBackground);
        colorAccent = ContextCompat.getColor(this, R.color.colorAccent);
        colorAccentDark = ContextCompat.getColor(this, R.color.colorAccentDark);
        textColor = ContextCompat.getColor(this, R.color.colorTextLight);
        mainLayout = (ViewGroup) findViewById(R.id.main_layout);
        renameSnackBarParent = (FrameLayout) findViewById(R.id.rename_snack_bar_parent);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        bottomButtonsView = findViewById(R.id.bottom_buttons_view);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Keeps three pages alive on each side of the current one. findViewWithTag can only find
        // those live pages, so saving and resetting videos reaches no others.
        viewPager.setOffscreenPageLimit(3);
        clickableFrameLayout = (ClickableFrameLayout) findViewById(R.id.clickable_overlay_view);
        // The adapter starts with no items; updateData hands it the loaded list through setItems.
        adapter = new PictureViewAdapter();
        viewPager.setAdapter(adapter);
        lockOrUnlockButton = (RippleView) findViewById(R.id.lock_or_unlock_button);
        lockOrUnlockImageView = (ImageView) findViewById(R.id.lock_or_unlock_image_view);
        shareButton = (RippleView) findViewById(R.id.share_button);
        deleteButton = (RippleView) findViewById(R.id.delete_button);
        detailsButton = (RippleView) findViewById(R.id.details_button);
        // Inflated once and reused each time details are opened. The text views are final so the
        // copy and details listeners below can capture them.
        final View detailsBottomSheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_picture_info, null, false);
        final TextView detailsNameTextView = (TextView) detailsBottomSheetView.findViewById(R.id.name);
        // A scrolling movement method lets long names and paths scroll inside their fixed-size
        // rows.
        detailsNameTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        final TextView detailsLocationTextView = (TextView) detailsBottomSheetView.findViewById(R.id.location);
        detailsLocationTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        final TextView detailsResolutionTextView = (TextView) detailsBottomSheetView.findViewById(R.id.resolution);
        detailsResolutionTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        final TextView detailsDurationTextView = (TextView) detailsBottomSheetView.findViewById(R.id.duration);
        detailsDurationTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        final TextView detailsSizeTextView = (TextView) detailsBottomSheetView.findViewById(R.id.size);
        detailsSizeTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        final TextView detailsLastModifiedTextView = (TextView) detailsBottomSheetView.findViewById(R.id.last_modified);
        detailsLastModifiedTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        RippleView detailsCopyNameButton = (RippleView) detailsBottomSheetView.findViewById(R.id.copy_name);
        RippleView detailsCopyLocationButton = (RippleView) detailsBottomSheetView.findViewById(R.id.copy_location);
        RippleView detailsCopyResolutionButton = (RippleView) detailsBottomSheetView.findViewById(R.id.copy_resolution);
        RippleView detailsCopyDurationButton = (RippleView) detailsBottomSheetView.findViewById(R.id.copy_duration);
        RippleView detailsCopySizeButton = (RippleView) detailsBottomSheetView.findViewById(R.id.copy_size);
        RippleView detailsCopyLastModifiedButton = (RippleView) detailsBottomSheetView.findViewById(R.id.copy_last_modified);
        final BottomSheetDialog detailsBottomSheetDialog = new BottomSheetDialog(this);
        detailsBottomSheetDialog.setContentView(detailsBottomSheetView);
        // design_bottom_sheet is the id the design library gives to the sheet container inside a
        // BottomSheetDialog.
        View bottomSheetView = detailsBottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheetView != null)
        {//bottomSheetView may be null, in which case from() would throw an Exception
            final BottomSheetBehavior<View> detailsBottomSheetBehaviour = BottomSheetBehavior.from(bottomSheetView);
            // The peek height follows the content height on every layout, so the sheet opens fully
            // instead of partly collapsed.
            detailsBottomSheetView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    detailsBottomSheetBehaviour.setPeekHeight(detailsBottomSheetView.getHeight());
                }
            });
        }
        // The duration label and value are shown only for videos; the details action toggles both.
        final View detailsDurationLabelView = detailsBottomSheetView.findViewById(R.id.duration_label);
        final View detailsDurationContentView = detailsBottomSheetView.findViewById(R.id.duration_content);


        // Each copy button copies the text its row holds at that moment, which is whatever the
        // last opening of the details filled in.
        RippleButtonTouchListener.attachTo(detailsCopyNameButton, new BaseButtonTouchListener.Action()
        {
            @Override
            public void onClicked(MotionEvent event)
            {
                copyToClipboard(detailsNameTextView.getText().toString());
            }
        });
        RippleButtonTouchListener.attachTo(detailsCopyLocationButton, new BaseButtonTouchListener.Action()
        {
            @Override
            public void onClicked(MotionEvent event)
            {
                copyToClipboard(detailsLocationTextView.getText().toString());
            }
        });
        RippleButtonTouchListener.attachTo(detailsCopyResolutionButton, new BaseButtonTouchListener.Action()
        {
            @Override
            public void onClicked(MotionEvent event)
            {
                copyToClipboard(detailsResolutionTextView.getText().toString());
            }
        });
        RippleButtonTouchListener.attachTo(detailsCopyDurationButton, new BaseButtonTouchListener.Action()
        {
            @Override
            public void onClicked(MotionEvent event)
            {
                copyToClipboard(detailsDurationTextView.getText().toString());
            }
        });
        RippleButtonTouchListener.attachTo(detailsCopySizeButton, new BaseButtonTouchListener.Action()
        {
            @Override
            public void onClicked(MotionEvent event)
            {
                copyToClipboard(detailsSizeTextView.getText().toString());
            }
        });
        RippleButtonTouchListener.attachTo(detailsCopyLastModifiedButton, new BaseButtonTouchListener.Action()
        {
            @Override
            public void onClicked(MotionEvent event)
            {
                copyToClipboard(detailsLastModifiedTextView.getText().toString());
            }
        });
        RippleButtonTouchListener.attachTo(lockOrUnlockButton, new BaseButtonTouchListener.Action()
        {
            @Override
            public void onClicked(MotionEvent event)
            {
                lockOrUnlockButtonClicked();
            }
        });

        // Shares the file of the item at currentItemIndex, so that index must point into the list.
        RippleButtonTouchListener.attachTo(shareButton, new BaseButtonTouchListener.Action()
        {
            @Override
            public void onClicked(MotionEvent event)
            {
                String picturePath = pictureItems.get(currentItemIndex).getFileData().getFilePath();
                String shareTitle = getString(R.string.picture_view_activity_share_title);
                ShareUtils.shareImage(PictureViewActivity.this, picturePath, shareTitle);
            }
        });
        // Deletion happens only after confirmation; cancelling does nothing.
        RippleButtonTouchListener.attachTo(deleteButton, new BaseButtonTouchListener.Action()
        {
            @Override
            public void onClicked(MotionEvent event)
            {
                ConfirmDialog dialog = ConfirmDialog.newInstance(
                        getString(R.string.picture_view_activity_delete_message),
                        getString(R.string.picture_view_activity_delete_positive_button),
                        getString(R.string.picture_view_activity_delete_negative_button));
                dialog.setListener(new ConfirmDialog.Listener()
                {
                    @Override
                    public void onConfirmed()
                    {
                        deleteCurrentPictureItem();
                    }

                    @Override
                    public void onCanceled() { }
                });
                dialog.show(getSupportFragmentManager(), ConfirmDialog.class.getName());
            }
        });
        // Details are recomputed from the file on disk each time, so a rename or move since the
        // last opening shows up.
        RippleButtonTouchListener.attachTo(detailsButton, new BaseButtonTouchListener.Action()
        {
            @Override
            public void onClicked(MotionEvent event)
            {
                FileUtils.FileData fileData = pictureItems.get(currentItemIndex).getFileData();
                String filePath = fileData.getFilePath();
                File file = new File(filePath);
                String fileName = fileData.getFileNameWithoutExtension();
                detailsNameTextView.setText(fileName);
                String folderPath = fileData.getFolderPath();
                detailsLocationTextView.setText(folderPath);
                String resolutionWidth, resolutionHeight;
                // The extension alone decides the branch: anything without a picture extension is
                // read as a video.
                if (PictureUtils.hasPictureExtension(fileData.getExtension()))
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, decodeFile only reads the image header and
                    // fills outWidth and outHeight without allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    int imageHeight = options.outHeight;
                    int imageWidth = options.outWidth;
                    resolutionWidth = String.valueOf(imageWidth);
                    resolutionHeight = String.valueOf(imageHeight);
                    detailsDurationLabelView.setVisibility(View.GONE);
                    detailsDurationContentView.setVisibility(View.GONE);
                }
                else
                {//Video
                    // The retriever returns width and height as strings, which go straight into
                    // the resolution text.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    String videoPath = fileData.getFilePath();
                    retriever.setDataSource(videoPath);
                    resolutionWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    resolutionHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    // Release is wrapped so a failure only prints a stack trace and the sheet
                    // still opens.
                    try
                    {
                        retriever.release();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    String videoLength = PictureUtils.getVideoLengthText(PictureViewActivity.this, videoPath);
                    detailsDurationTextView.setText(videoLength);
                    detailsDurationLabelView.setVisibility(View.VISIBLE);
                    detailsDurationContentView.setVisibility(View.VISIBLE);
                }
                // The result looks like "1920 x 1080": width first, then height.
                String resolutionText = resolutionWidth + " x " + resolutionHeight;
                detailsResolutionTextView.setText(resolutionText);
                // The size comes from File.length(), in bytes, before formatting.
                String fileSizeText = FileUtils.formatFileSize(file.length());
                detailsSizeTextView.setText(fileSizeText);
                // lastModified is in milliseconds since the epoch, formatted in the default
                // locale's date-and-time style.
                String lastModifiedText = DateFormat.getDateTimeInstance().format(file.lastModified());
                detailsLastModifiedTextView.setText(lastModifiedText);
                detailsBottomSheetDialog.show();
            }
        });

        // Remembers the previously selected and the newly selected page so the page left behind
        // can be reset once the scroll settles.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            private int lastItem = 0, currentItem = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Any scroll movement, even a short drag that snaps back, pauses the video on the
                // current page.
                pauseCurrentVideoIfAny();
            }

            @Override
            public void onPageSelected(int position)
            {
                // For example, a swipe from page 2 to page 3 leaves lastItem at 2 and currentItem
                // at 3.
                lastItem = currentItem;
                currentItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // Resetting waits for the idle state, so the page left behind is zoomed out and
                // rewound only after it has slid away.
                if (state == ViewPager.SCROLL_STATE_IDLE)
                {//Reset the zoom and the video position of the last item
                    PictureItem pictureItem = pictureItems.get(lastItem);
                    // The lookup relies on each page being tagged with its PictureItem; if the
                    // page is no longer alive it is skipped.
                    View pictureView = viewPager.findViewWithTag(pictureItem);
                    if (pictureView != null)
                    {
                        Object tag = pictureView.getTag(R.id.tag_zoom_image_view);
                        if (tag != null)
                        {
                            ((ZoomImageView) tag).resetZoom();
                        }
                        tag = pictureView.getTag(R.id.tag_video_view_holder);
                        if (tag != null)
                        {
                            PictureViewAdapter.VideoViewHolder holder = (PictureViewAdapter.VideoViewHolder) tag;
                            holder.videoView.seekTo(1);//Not 0, just close
                        }
                    }
                }
            }
        });

        // The extras are read after the listeners are attached; the start index is applied only in
        // the first non-empty onFinished.
        Intent intent = getIntent();
        if (intent != null)
        {
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                if (extras.containsKey(KEY_INIT_PICTURE_INDEX))
                {
                    currentItemIndex = extras.getInt(KEY_INIT_PICTURE_INDEX);
                }
                if (extras.containsKey(KEY_PICTURE_SOURCE))
                {
                    pictureSource = extras.getString(KEY_PICTURE_SOURCE, "");
                }
            }
        }
        if (pictureSource.equals(VALUE_PICTURE_SOURCE_INTRUDERS) || !(boolean) PrefsRepository.getValue(PrefsProvider.KEY_PICTURE_PREVIEW_ACTIVITY_SHOW_LOCK_BUTTON))
        {
            // Intruder pictures never get a lock or unlock action, here or in the menu. Others
            // keep the lock button the user hid through the menu hidden.
            lockOrUnlockButton.setVisibility(View.GONE);//We never lock/unlock intruders
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // The pager listener below updates the title through the action bar, so it is registered
        // only when the action bar exists; currentItemIndex follows page swipes only through it.
        actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageSelected(int position)
                {
                    currentItemIndex = position;
                    onCurrentPictureItemChanged();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                @Override
                public void onPageScrollStateChanged(int state) { }
            });
        }
        // The layout flags used here exist from API 16 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            View decorView = getWindow().getDecorView();
            // Lay out the content behind the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            decorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    // Recomputed on every layout of the decor view, since the toolbar height is
                    // known only after layout.
                    int statusBarHeight = ViewUtils.getStatusBarHeight(PictureViewActivity.this);
                    int toolbarHeight = toolbar.getHeight();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
                    RelativeLayout.LayoutParams snackBarParams = (RelativeLayout.LayoutParams) renameSnackBarParent.getLayoutParams();
                    // With a status bar height of 0 the margins are left as they are. They are set
                    // only when they change, since setting them lays the window out again.
                    if (statusBarHeight != 0 && (params.topMargin != statusBarHeight || snackBarParams.topMargin != statusBarHeight + toolbarHeight))
                    {//Move the toolbar and the rename snack bar below the status bar
                        params.topMargin = statusBarHeight;
                        toolbar.setLayoutParams(params);
                        // For example, a 24 px status bar and a 56 px toolbar put the rename snack
                        // bar area 80 px from the top.
                        snackBarParams.topMargin = statusBarHeight + toolbarHeight;
                        renameSnackBarParent.setLayoutParams(snackBarParams);
                    }
                }
            });
        }
        // hideRenameUI restores this same background.
        toolbar.setBackgroundResource(R.drawable.picture_preview_toolbar_background);
        toolbar.setPopupTheme(R.style.PictureViewActivityToolbarPopupMenu);
        // Inflated without a parent and added to the toolbar below, so its layout params become
        // Toolbar.LayoutParams; it stays hidden until showRenameUI.
        renameEditText = (EditText) getLayoutInflater().inflate(R.layout.layout_rename_edit_text, null, false);
        renameEditText.setVisibility(View.GONE);
        renameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The keyboard's Done key commits the rename; other actions return false so their
                // default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    finishRename();
                    return true;
                }
                return false;
            }
        });
        //The EditText the user types the new name in is added to the toolbar
        toolbar.addView(renameEditText);
        // uiVisible starts true, so this first call fades the toolbar and buttons out and sets the
        // window to full screen.
        toggleUI();

        executeTapRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The flag is cleared first so that the next tap starts a new wait rather than
                // counting as a second tap.
                waitForDoubleTapZoom = false;
                // isFinishing() keeps the runnable from starting a fade after finish() has been
                // called.
                if (!isFinishing())
                {//Only animate if in view
                    toggleUI();
                }
            }
        };
        // Every tap on the overlay comes here. A tap over visible video controls is left to them,
        // and taps on pictures go through the double-tap wait.
        clickableFrameLayout.setOnClickActionListener(new ClickableFrameLayout.OnClickActionListener()
        {
            @Override
            public void onClickAction(MotionEvent event)
            {
                boolean shouldToggleUI = true;
                PictureItem pictureItem = pictureItems.get(currentItemIndex);
                View pictureView = viewPager.findViewWithTag(pictureItem);
                if (pictureView != null)
                {
                    Object videoViewHolderObj = pictureView.getTag(R.id.tag_video_view_holder);
                    //If not a video, then definitely, not Tap on PlayPauseButton

                    if (videoViewHolderObj != null)
                    {//It's a video
                        PictureViewAdapter.VideoViewHolder videoViewHolder = (PictureViewAdapter.VideoViewHolder) videoViewHolderObj;
                        View playPauseButton = videoViewHolder.playPauseButton;
                        // Any alpha above 0 counts, so a control that is still fading also blocks
                        // the toggle.
                        if (playPauseButton.getAlpha() > 0)
                        {//Visible
                            // isPointInRect takes the bounds in the order top, left, bottom,
                            // right, compared with the tap's coordinates.
                            shouldToggleUI = !MathUtils.isPointInRect(event.getX(), event.getY(), playPauseButton.getTop(), playPauseButton.getLeft(), playPauseButton.getBottom(), playPauseButton.getRight());
                        }
                        View videoNavigationLayout = videoViewHolder.videoNavigationLayout;
                        if (videoNavigationLayout.getAlpha() > 0)
                        {
                            if (shouldToggleUI)
                            {
                                shouldToggleUI = !MathUtils.isPointInRect(event.getX(), event.getY(), videoNavigationLayout.getTop(), videoNavigationLayout.getLeft(), videoNavigationLayout.getBottom(), videoNavigationLayout.getRight());
                            }
                        }
                    }
                    // Only picture pages hold a zoom view, so video pages skip the double-tap
                    // logic and toggle at once.
                    ZoomImageView zoomImageView = (ZoomImageView) pictureView.findViewById(R.id.zoom_image_view);
                    //If not a picture, then definitely, not Double Tap to Zoom
                    if (zoomImageView != null)
                    {
                        // The first tap posts the runnable for 350 ms. A second tap inside that
                        // window removes it and zooms around the tap point instead, so a double
                        // tap never toggles the UI.
                        if (!waitForDoubleTapZoom)
                        {
                            waitForDoubleTapZoom = true;
                            handler.postDelayed(executeTapRunnable, THRESHOLD_DURATION_IMAGE_DOUBLE_TAP);
                        }
                        else
                        {
                            waitForDoubleTapZoom = false;
                            handler.removeCallbacks(executeTapRunnable);
                            ZoomImageViewTouchListener zoomImageViewTouchListener = zoomImageView.getTouchListener();
                            // The comparison is exact: scale 1 goes to 2, while 2 or 1.5 go back
                            // to 1.
                            float newScale = (zoomImageViewTouchListener.getScale() == MIN_IMAGE_DOUBLE_TAP_SCALE) ?
                                    MAX_IMAGE_DOUBLE_TAP_SCALE : MIN_IMAGE_DOUBLE_TAP_SCALE;
                            zoomImageViewTouchListener.scaleWithAnimation(newScale, event.getX(), event.getY());
                        }
                        shouldToggleUI = false;//The UI is toggled by executeTapRunnable instead
                    }
                }
                if (shouldToggleUI)
                {
                    toggleUI();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Chooses one of four menus. supportInvalidateOptionsMenu runs this again, so every change
        // to rename mode or the lock preference rebuilds the menu.
        int menuResId;
        if (isInRenameMode)
        {
            menuResId = R.menu.menu_photo_view_activity_rename;
        }
        else
        {
            if (pictureSource.equals(VALUE_PICTURE_SOURCE_INTRUDERS))
            {
                menuResId = R.menu.menu_photo_view_activity_without_lock;
            }
            else
            {
                // When the preference is true the menu offers to hide the lock button, and when it
                // is false it offers to show it.
                boolean showLockButton = (boolean) PrefsRepository.getValue(PrefsProvider.KEY_PICTURE_PREVIEW_ACTIVITY_SHOW_LOCK_BUTTON);
                menuResId = showLockButton ? R.menu.menu_photo_view_activity_hide_lock : R.menu.menu_photo_view_activity_show_lock;
            }
        }
        getMenuInflater().inflate(menuResId, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home item outside rename mode falls through to super.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home && isInRenameMode)
        {//Home cancels the renaming while in Rename Mode
            hideRenameUI();
            return true;
        }
        if (id == R.id.rename)
        {
            showRenameUI();
            return true;
        }
        if (id == R.id.rename_completed)
        {
            finishRename();
            return true;
        }
        if (id == R.id.hide_lock_button)
        {
            // The preference is saved, the button hidden at once and the menu rebuilt so it now
            // offers show instead.
            PrefsRepository.setValue(PrefsProvider.KEY_PICTURE_PREVIEW_ACTIVITY_SHOW_LOCK_BUTTON, false);
            lockOrUnlockButton.setVisibility(View.GONE);
            supportInvalidateOptionsMenu();
            return true;
        }
        if (id == R.id.show_lock_button)
        {
            PrefsRepository.setValue(PrefsProvider.KEY_PICTURE_PREVIEW_ACTIVITY_SHOW_LOCK_BUTTON, true);
            lockOrUnlockButton.setVisibility(View.VISIBLE);
            supportInvalidateOptionsMenu();
            return true;
        }
        if (id == R.id.lock_or_unlock)
        {
            // Does the same as the bottom lock button.
            lockOrUnlockButtonClicked();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The list is reloaded on every resume, so changes made while this screen was away are
        // picked up.
        updateData();
        //Restore the video positions saved in onPause
        restoreAllVideosCurrentTimes();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pausing comes before saving so the saved position is where playback stopped.
        pauseCurrentVideoIfAny();
        saveAllVideosCurrentTimes();
    }

    /**
     * Acts only on the current page, and only if its video is playing, so a paused video keeps its
     * controls as they are.
     */
    private void pauseCurrentVideoIfAny()
    {
        if (currentItemIndex < pictureItems.size())
        {//The Activity could have been paused AFTER the last item has been deleted
            PictureItem pictureItem = pictureItems.get(currentItemIndex);
            View pictureView = viewPager.findViewWithTag(pictureItem);
            if (pictureView != null)
            {
                Object videoViewHolderObj = pictureView.getTag(R.id.tag_video_view_holder);
                if (videoViewHolderObj != null)
                {
                    PictureViewAdapter.VideoViewHolder videoViewHolder = (PictureViewAdapter.VideoViewHolder) videoViewHolderObj;
                    if (videoViewHolder.videoView.isPlaying())
                    {
                        videoViewHolder.videoView.pause();
                        // The play icon is shown and the pause icon hidden, then the controls are
                        // faded fully in so the user can resume.
                        videoViewHolder.playImageView.setAlpha(1f);
                        videoViewHolder.pauseImageView.setAlpha(0f);
                        videoViewHolder.fade(1f);
                    }
                }
            }
        }
    }

    /**
     * The map is cleared, then the position of every video page the pager still holds alive is
     * recorded; pages outside that window are not kept.
     */
    private void saveAllVideosCurrentTimes()
    {
        videoViewsCurrentTimes.clear();
        for (PictureItem pictureItem : pictureItems)
        {
            View pictureView = viewPager.findViewWithTag(pictureItem);
            if (pictureView != null)
            {
                Object videoViewHolderObj = pictureView.getTag(R.id.tag_video_view_holder);
                if (videoViewHolderObj != null)
                {
                    PictureViewAdapter.VideoViewHolder videoViewHolder = (PictureViewAdapter.VideoViewHolder) videoViewHolderObj;
                    videoViewsCurrentTimes.put(videoViewHolder.videoView, videoViewHolder.videoView.getCurrentPosition());
                }
            }
        }
    }

    private void restoreAllVideosCurrentTimes()
    {
        // Each saved position is applied back to the same VideoView instance it was read from.
        for (VideoView videoView : videoViewsCurrentTimes.keySet())
        {
            int currentTime = videoViewsCurrentTimes.get(videoView);
            //A saved time of 0 is replaced with 1
            if (currentTime == 0)
            {
                currentTime = 1;
            }
            videoView.seekTo(currentTime);
        }
        // The map is cleared so a later resume does not seek again to old positions.
        videoViewsCurrentTimes.clear();
    }

    @Override
    public void onBackPressed()
    {
        // While renaming, back cancels the rename instead of leaving the screen.
        if (isInRenameMode)
        {
            hideRenameUI();
        }
        else
        {
            super.onBackPressed();
        }
    }

    private void finishRename()
    {
        // The name is used exactly as typed, with the item's existing extension added.
        final String newName = renameEditText.getText().toString();
        final PictureItem pictureItem = pictureItems.get(currentItemIndex);
        FileUtils.FileData fileData = pictureItem.getFileData();
        // For example, folder ".../Pictures", name "trip" and extension ".jpg" give
        // ".../Pictures/trip.jpg".
        final String newPath = fileData.getFolderPath() + "/" + newName + fileData.getExtension();
        // isFileNameValid lets an empty name pass, which would leave only the extension (".png").
        // A name in use is refused too: the move first deletes whatever file has that path.
        if (!newName.isEmpty() && FileUtils.isFileNameValid(newName) && !new File(newPath).exists())
        {
            FileUtils.moveFile(fileData.getFilePath(), newPath, new FileUtils.OnFileMovedListener()
            {
                @Override
                public void onFileMoved(boolean success, String sourcePath, String destinationPath)
                {
                    // A failed move, e.g. a name the storage refuses, keeps the item as it was.
                    if (!success)
                    {
                        SnackBar.show(getString(R.string.picture_view_activity_menu_rename_invalid), null, colorAccent, textColor, renameSnackBarParent, SnackBar.Location.UP);
                        return;
                    }
                    // The same PictureItem object is updated rather than replaced, so the page
                    // tagged with it is still found and the list order is unchanged.
                    pictureItem.setFileData(FileUtils.getFileData(newPath));
                    actionBar.setTitle(newName);
                    hideRenameUI();
                }
            });
        }
        else
        {
            // Any failed check shows the same message in the area under the toolbar.
            SnackBar.show(getString(R.string.picture_view_activity_menu_rename_invalid), null, colorAccent, textColor, renameSnackBarParent, SnackBar.Location.UP);
        }
    }

    private void showRenameUI()
    {
        // The title is cleared so the edit field fills the toolbar, and the accent colors mark
        // rename mode.
        toolbar.setTitle(null);
        toolbar.setBackgroundColor(colorAccent);
        setStatusBarColor(colorAccentDark);
        // The field starts empty every time; the old name is not filled in.
        renameEditText.setText("");
        renameEditText.setVisibility(View.VISIBLE);
        Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) renameEditText.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        renameEditText.setLayoutParams(layoutParams);
        // The flag must be set before the menu is invalidated, so onCreateOptionsMenu picks the
        // rename menu.
        isInRenameMode = true;
        supportInvalidateOptionsMenu();
        KeyboardUtils.showKeyboard(renameEditText);
    }

    private void hideRenameUI()
    {
        // Used both to cancel and after a successful rename. onCurrentPictureItemChanged puts back
        // the title that showRenameUI cleared.
        toolbar.setBackgroundResource(R.drawable.picture_preview_toolbar_background);
        setStatusBarColor(contentDarkBackground);
        onCurrentPictureItemChanged();
        renameEditText.setVisibility(View.GONE);
        // Cleared before the menu is invalidated, so the normal menu comes back.
        isInRenameMode = false;
        supportInvalidateOptionsMenu();
        KeyboardUtils.hideKeyboard(renameEditText);
    }

    public void toggleUI()
    {
        if (isInRenameMode)
        {//Any UI toggle when in Rename Mode closes the Rename Mode and cancels the Renaming
            KeyboardUtils.hideKeyboard(renameEditText);
        }
        // The toolbar is made visible in both directions because a finished hide leaves it GONE.
        toolbar.setVisibility(View.VISIBLE);
        Window window = getWindow();
        final float endAlpha;
        final float initAlpha, playPauseInitAlpha, videoNavigationInitAlpha;
        int duration;
        // Showing clears FLAG_FULLSCREEN so the status bar returns; hiding sets it again.
        if (!uiVisible)
        {
            uiVisible = true;
            endAlpha = MAX_ALPHA_UI_ANIMATION;
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            duration = DURATION_UI_VISIBILITY_ON_ANIMATION;
        }
        else
        {
            uiVisible = false;
            endAlpha = MIN_ALPHA_UI_ANIMATION;
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            duration = DURATION_UI_VISIBILITY_OFF_ANIMATION;
        }
        // Cancelling also runs the old fade's end listener. That listener sees uiVisible already
        // flipped, so a hide cut short by a show does not set the toolbar to GONE.
        if (uiVisibilityAnimator != null)
        {
            uiVisibilityAnimator.cancel();
        }
        final View playPauseButton;
        final PictureViewAdapter.VideoViewHolder videoViewHolder;
        final View videoNavigationLayout;
        if (pictureItems.size() > 0)
        {
            PictureItem pictureItem = pictureItems.get(currentItemIndex);
            View pictureView = viewPager.findViewWithTag(pictureItem);
            if (pictureView != null)
            {
                Object videoViewHolderObj = pictureView.getTag(R.id.tag_video_view_holder);
                if (videoViewHolderObj != null)
                {
                    videoViewHolder = (PictureViewAdapter.VideoViewHolder) videoViewHolderObj;
                    // The play/pause button fades when the UI is shown, or when it is hidden while
                    // the video plays; a paused video keeps its button on screen when the UI
                    // hides.
                    if (videoViewHolder.videoView.isPlaying() || endAlpha != 0)
                    {//Playing or becoming visible
                        playPauseButton = videoViewHolder.playPauseButton;
                        playPauseInitAlpha = playPauseButton.getAlpha();
                    }
                    else
                    {//Not playing and becoming hidden
                        playPauseButton = null;
                        playPauseInitAlpha = MIN_ALPHA_UI_ANIMATION;
                    }
                    // The navigation layout of a video page always fades along with the toolbar.
                    videoNavigationLayout = videoViewHolder.videoNavigationLayout;
                    videoNavigationInitAlpha = videoNavigationLayout.getAlpha();
                }
                else
                {//Not a video
                    playPauseButton = null;
                    videoViewHolder = null;
                    playPauseInitAlpha = MIN_ALPHA_UI_ANIMATION;
                    videoNavigationLayout = null;
                    videoNavigationInitAlpha = MIN_ALPHA_UI_ANIMATION;
                }
            }
            else
            {//Not a video
                playPauseButton = null;
                videoViewHolder = null;
                playPauseInitAlpha = MIN_ALPHA_UI_ANIMATION;
                videoNavigationLayout = null;
                videoNavigationInitAlpha = MIN_ALPHA_UI_ANIMATION;
            }
        }
        else
        {//Not a video
            playPauseButton = null;
            videoViewHolder = null;
            playPauseInitAlpha = MIN_ALPHA_UI_ANIMATION;
            videoNavigationLayout = null;
            videoNavigationInitAlpha = MIN_ALPHA_UI_ANIMATION;
        }
        // The toolbar's current alpha is the start, so a fade reversed halfway goes on from there;
        // for example, at 0.6 a hide runs from 0.6 to 0.
        initAlpha = toolbar.getAlpha();
        uiVisibilityAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
        uiVisibilityAnimator.setDuration(duration);
        uiVisibilityAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // Each frame passes the 0..1000 value to normalizeValue with that range and the
                // start and end alpha of each view.
                float animatedValue = (int) animation.getAnimatedValue();
                float alpha = MathUtils.normalizeValue(animatedValue, initAlpha, endAlpha, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                toolbar.setAlpha(alpha);
                // The bottom buttons always take the same alpha as the toolbar.
                bottomButtonsView.setAlpha(alpha);
                if (playPauseButton != null)
                {
                    float playPauseAlpha = MathUtils.normalizeValue(animatedValue, playPauseInitAlpha, endAlpha, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                    playPauseButton.setAlpha(playPauseAlpha);
                }
                if (videoNavigationLayout != null)
                {
                    float videoNavigationAlpha = MathUtils.normalizeValue(animatedValue, videoNavigationInitAlpha, endAlpha, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                    videoNavigationLayout.setAlpha(videoNavigationAlpha);
                }
            }
        });
        uiVisibilityAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                if (playPauseButton != null && videoViewHolder != null)
                {
                    // Touch on the video controls is enabled only at exactly full alpha. A fade
                    // cut short by cancel ends below 1 and leaves them disabled.
                    boolean enabled = playPauseButton.getAlpha() == MAX_ALPHA_UI_ANIMATION;
                    videoViewHolder.setPlayPauseActionEnabled(enabled);
                }
                if (videoNavigationLayout != null && videoViewHolder != null)
                {
                    boolean enabled = videoNavigationLayout.getAlpha() == MAX_ALPHA_UI_ANIMATION;
                    videoViewHolder.setVideoNavigationTouchEnabled(enabled);
                }
                // A finished hide removes the toolbar from layout and closes any open rename.
                if (!uiVisible)
                {
                    toolbar.setVisibility(View.GONE);
                    if (isInRenameMode)
                    {//Close the rename UI element if any
                        hideRenameUI();
                    }
                }
            }
        });
        uiVisibilityAnimator.start();
    }

    /**
     * Acts on the item at currentItemIndex: a vaulted item is moved back in place here, while an
     * unvaulted one is passed to the lock screen.
     */
    private void lockOrUnlockButtonClicked()
    {
        final PictureItem pictureItem = pictureItems.get(currentItemIndex);
        if (pictureItem.isVaulted())
        {
            PictureUtils.movePictureToOriginalLocation(this, pictureItem, new FileUtils.OnFileMovedListener()
            {
                @Override
                public void onFileMoved(boolean success, String sourcePath, String destinationPath)
                {
                    // On success the item is marked unvaulted and pointed at its new path, and the
                    // title and icon are refreshed; a failed move changes nothing.
                    if (success)
                    {
                        pictureItem.setVaulted(false);
                        pictureItem.setFileData(FileUtils.getFileData(destinationPath));
                        onCurrentPictureItemChanged();
                        Drawable icon = ContextCompat.getDrawable(PictureViewActivity.this, R.drawable.completed_icon);
                        icon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
                        SnackBar.show(getString(R.string.picture_view_activity_picture_unlocked), icon, colorAccent, textColor, mainLayout);
                    }
                }
            });
        }
        else
        {
            // The lock screen receives a one-element path list and this class name as its parent.
            Intent intent = new Intent(this, LockPicturesActivity.class);
            ArrayList<String> selectedPaths = new ArrayList<>();
            selectedPaths.add(pictureItem.getFileData().getFilePath());
            intent.putStringArrayListExtra(LockPicturesActivity.KEY_PICTURE_PATHS, selectedPaths);
            intent.putExtra(LockPicturesActivity.KEY_PARENT_ACTIVITY, getClass().getName());
            startActivity(intent);
        }
    }

    @Override
    public Class getUpNavigationActivityClass()
    {
        // Picks the up target by source; an unknown or empty source returns null.
        if (pictureSource.equals(VALUE_PICTURE_SOURCE_UNVAULTED))
        {
            return ProtectedPictureSelectionActivity.class;
        }
        else if (pictureSource.equals(VALUE_PICTURE_SOURCE_VAULTED))
        {
            return MainActivity.class;
        }
        else if (pictureSource.equals(VALUE_PICTURE_SOURCE_INTRUDERS))
        {
            return IntrudersConfigActivity.class;
        }
        return null;
    }

    @Override
    public int getStatusBarBackgroundColor()
    {
        // The status bar uses the dark content color, the same one hideRenameUI sets back.
        return contentDarkBackground;
    }

    @Override
    public int getToolbarBackgroundColor()
    {
        return Color.TRANSPARENT;
    }

    @Override
    public int getToolbarTextColor()
    {
        return textColor;
    }

    @Override
    public String getToolbarText()
    {
        // No fixed title text; onCurrentPictureItemChanged sets the file name as the title.
        return null;
    }

    private void updateData()
    {
        // Any earlier load is handed to removeTask before the new one is queued.
        ThreadController.mainPool.removeTask(updateTask);
        updateTask = new WorkerThread.Task()
        {
            // Filled in execute and read in onFinished, so the new list never touches pictureItems
            // while loading.
            private List<PictureItem> loadedItems;

            @Override
            public void execute()
            {
                // The list is rebuilt from scratch on each load, apart from the one the screen
                // reads until onFinished. An unknown source adds nothing, which leaves the list
                // empty and makes onFinished finish the activity.
                loadedItems = new ArrayList<>();
                List<PictureItem> readyItems = null;
                if (pictureSource.equals(VALUE_PICTURE_SOURCE_UNVAULTED))
                {
                    // Device pictures and videos are merged into one list and sorted by path.
                    readyItems = PictureUtils.getAllPicturesOnDevice(PictureViewActivity.this);
                    readyItems.addAll(PictureUtils.getAllVideosOnDevice(PictureViewActivity.this));
                    Collections.sort(readyItems, new PictureItem.PathComparator());
                }
                else if (pictureSource.equals(VALUE_PICTURE_SOURCE_VAULTED))
                {
                    readyItems = PictureUtils.getAllVaultedPictures();
                    readyItems.addAll(PictureUtils.getAllVaultedVideos());
                    Collections.sort(readyItems, new PictureItem.PathComparator());
                }
                else if (pictureSource.equals(VALUE_PICTURE_SOURCE_INTRUDERS))
                {
                    // Intruder pictures are sorted by date and then reversed, so the newest come
                    // first.
                    readyItems = PictureUtils.getAllIntruderPictures();
                    Collections.sort(readyItems, new PictureItem.DateComparator());
                    Collections.reverse(readyItems);//Sort by date descending

                }
                if (readyItems != null)
                {//An unknown source leaves the list empty
                    loadedItems.clear();
                    loadedItems.addAll(readyItems);
                }
            }

            @Override
            public void onFinished()
            {
                // The whole list reference is swapped, so the list the pager shows changes only
                // here.
                pictureItems = loadedItems;
                if (viewPager.getAdapter() == null)
                {//At least once, add the adapter
                    viewPager.setAdapter(adapter);
                }
                else
                {//Only update the model (Adapter)
                    // setItems hands the freshly loaded list to the adapter.
                    adapter.setItems(pictureItems);
                }
                if (firstUpdate && !pictureItems.isEmpty())
                {
                    firstUpdate = false;
                    // An index past the items, e.g. of a picture gone since the tap, opens the
                    // nearest one.
                    currentItemIndex = Math.max(0, Math.min(currentItemIndex, pictureItems.size() - 1));
                    // For example, a start index of 7 with 5 items becomes 4. setCurrentItem is
                    // called without a smooth scroll, so the page appears directly.
                    viewPager.setCurrentItem(currentItemIndex, false);
                    //Auto play the first item if it's a video
                    PictureItem pictureItem = pictureItems.get(currentItemIndex);
                    View pictureView = viewPager.findViewWithTag(pictureItem);
                    if (pictureView != null)
                    {
                        Object videoViewHolderObj = pictureView.getTag(R.id.tag_video_view_holder);
                        if (videoViewHolderObj != null)
                        {
                            PictureViewAdapter.VideoViewHolder videoViewHolder = (PictureViewAdapter.VideoViewHolder) videoViewHolderObj;
                            // A video on the first page starts playing with its controls hidden
                            // and their touch disabled, so a tap is needed to show them.
                            if (!videoViewHolder.videoView.isPlaying())
                            {
                                videoViewHolder.videoView.start();
                                videoViewHolder.playImageView.setAlpha(0f);
                                videoViewHolder.pauseImageView.setAlpha(1f);
                                videoViewHolder.playPauseButton.setAlpha(0f);
                                videoViewHolder.videoNavigationLayout.setAlpha(0f);
                                videoViewHolder.setPlayPauseActionEnabled(false);
                                videoViewHolder.setVideoNavigationTouchEnabled(false);
                            }
                        }
                    }
                }
                // Runs after every load, so a load that finds nothing finishes the activity.
                onCurrentPictureItemChanged();
            }
        };
        ThreadController.mainPool.addTask(updateTask);
    }

    private void onCurrentPictureItemChanged()
    {
        // Called after loads, page changes, renames, lock changes and deletes, so an emptied list
        // closes the screen from any of them.
        if (pictureItems.size() == 0)
        {//There are no items to show, finish the Activity
            finish();
        }
        else
        {//Sync up the UI buttons with the current state of the current Item
            PictureItem pictureItem = pictureItems.get(currentItemIndex);
            String fileName = pictureItem.getFileData().getFileNameWithoutExtension();
            actionBar.setTitle(fileName);
            // A vaulted item shows the unlock icon and an unvaulted one the lock icon.
            int drawableId = pictureItem.isVaulted() ? R.drawable.unlock_icon : R.drawable.lock_icon;
            lockOrUnlockImageView.setImageResource(drawableId);
        }
    }

    private void deleteCurrentPictureItem()
    {
        // The item is captured before the delete starts, so the removal targets it even if the
        // page changes while the file is being deleted.
        final PictureItem pictureItem = pictureItems.get(currentItemIndex);
        FileUtils.deleteFile(pictureItem.getFileData().getFilePath(), new FileUtils.OnFileDeletedListener()
        {
            @Override
            public void onFileDeleted(boolean success, String path)
            {
                if (success)
                {//Once here, this current View is no more, remove it from the adapter
                    // The item is removed by object and the adapter gets the same, now shorter,
                    // list.
                    pictureItems.remove(pictureItem);
                    adapter.setItems(pictureItems);
                    onCurrentPictureItemChanged();
                    Drawable icon = ContextCompat.getDrawable(PictureViewActivity.this, R.drawable.completed_icon);
                    icon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
                    SnackBar.show(getString(R.string.picture_view_activity_picture_deleted), icon, colorAccent, textColor, mainLayout);
                }
            }
        });
    }

    private void copyToClipboard(String text)
    {
        // The text is passed both as the clip label and as the content; the toast reports whether
        // copying worked.
        boolean copied = ClipboardUtils.copyToClipboard(PictureViewActivity.this, text, text);
        int resId = copied ? R.string.bottom_sheet_picture_info_copy_successful : R.string.bottom_sheet_picture_info_copy_unsuccessful;
        Toast.makeText(PictureViewActivity.this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * uiVisible flips at the start of each toggle, so this reports the target state even while the
     * fade is still running.
     */
    public boolean isUiVisible()
    {
        return uiVisible;
    }

    /**
     * Returns the bottom button row, whose alpha always follows the toolbar's during fades.
     */
    public View getBottomButtonsView()
    {
        return bottomButtonsView;
    }
}
