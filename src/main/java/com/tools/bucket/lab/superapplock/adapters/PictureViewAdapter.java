/*
 * Supplies ViewPager pages for a list of picture and video files; each page is either a zoomable
 * image or a video player, chosen by the file's extension. Every page view carries its PictureItem
 * as its plain tag, and getItemPosition checks that tag so pages whose item has left the list are
 * dropped after setItems. A video page gets a VideoViewHolder that wires up the VideoView, seek
 * bar, time labels and a play/pause button that fades out and re-enables itself. The holder also
 * works with the hosting PictureViewActivity to show or hide its UI and to sit above its bottom
 * buttons.
 */
package com.tools.bucket.lab.superapplock.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.activities.PictureViewActivity;
import com.tools.bucket.lab.superapplock.custom_views.ImageLoadingView;
import com.tools.bucket.lab.superapplock.custom_views.RippleView;
import com.tools.bucket.lab.superapplock.custom_views.VideoNavigationView;
import com.tools.bucket.lab.superapplock.listeners.BaseButtonTouchListener;
import com.tools.bucket.lab.superapplock.listeners.RippleButtonTouchListener;
import com.tools.bucket.lab.superapplock.models.picture.PictureItem;
import com.tools.bucket.lab.superapplock.utils.FileUtils;
import com.tools.bucket.lab.superapplock.utils.MathUtils;
import com.tools.bucket.lab.superapplock.utils.PictureFitHelper;
import com.tools.bucket.lab.superapplock.utils.PictureUtils;

import java.util.ArrayList;
import java.util.List;

public class PictureViewAdapter extends PagerAdapter {

    /**
     * Starts empty, so getCount is zero before setItems; setItems replaces the list and makes the
     * pager recheck each page through getItemPosition.
     */
    private List<PictureItem> items = new ArrayList<>();

    public List<PictureItem> getItems() {
        return items;
    }

    public void setItems(List<PictureItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Builds the page for one item, adds it to the container itself, and returns the view as
        // the page key that isViewFromObject compares against.
        PictureItem pictureItem = items.get(position);
        FileUtils.FileData fileData = pictureItem.getFileData();
        String filePath = fileData.getFilePath();
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view;
        // Anything without a picture extension is treated as a video.
        if (PictureUtils.hasPictureExtension(fileData.getExtension())) {
            view = inflater.inflate(R.layout.item_picture_view, container, false);
            final ImageView zoomImageView = (ImageView) view.findViewById(R.id.zoom_image_view);
            final ImageLoadingView imageLoadingView = (ImageLoadingView) view.findViewById(R.id.image_loading_view);
            // The spinner runs until the bitmap is fitted and is then hidden; INVISIBLE keeps its
            // layout space, unlike the GONE used on the video page.
            imageLoadingView.startAnimateLoading();
            PictureFitHelper.fitPictureInImageView(filePath, zoomImageView, PictureFitHelper.FitType.FIT_XY, 400, new PictureFitHelper.OnPictureFitFinishedListener() {
                @Override
                public void onPictureFitFinished(Bitmap bitmap, Matrix matrix) {
                    imageLoadingView.stopAnimateLoading();
                    imageLoadingView.setVisibility(View.INVISIBLE);
                }
            });
            // Stored under a keyed tag so other code can reach the image view from the page view,
            // leaving the plain tag free for the item.
            view.setTag(R.id.tag_zoom_image_view, zoomImageView);
        } else {
            view = inflater.inflate(R.layout.item_video_view, container, false);
            Context context = container.getContext();
            // The holder exists only as a keyed tag on the page view, so it stays reachable for as
            // long as the page does.
            view.setTag(R.id.tag_video_view_holder, new VideoViewHolder(context, view, filePath));
        }
        // getItemPosition reads this tag to decide whether the page is still valid.
        view.setTag(pictureItem);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the page view returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        View view = (View) object;
        PictureItem tag = (PictureItem) view.getTag();
        // contains relies on PictureItem.equals, so an equal item at a new index still counts as
        // unchanged; POSITION_NONE makes the pager remove the page.
        if (items.contains(tag)) {
            return POSITION_UNCHANGED;
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Per-page controller for a video, set up in the constructor and then driven by taps on the
     * play/pause button, the media player's completion callback and the animators below. The play
     * and pause icons cross-fade inside the button, and the button as a whole can fade out during
     * playback.
     */
    public class VideoViewHolder {

        /**
         * The animators step through the integer range 0 to 1000, and each update turns the
         * current step into an alpha between a start value and an end value.
         */
        private final int MIN_ANIMATED_VALUE = 0;
        private final int MAX_ANIMATED_VALUE = 1000;
        /**
         * Durations and the delay are in milliseconds.
         */
        private final long DURATION_PLAY_PAUSE_BUTTON = 400;
        private final long DURATION_PLAY_PAUSE_FADE = 500;
        private final long DELAY_PLAY_PAUSE_FADE = 300;
        public static final float MIN_ALPHA = 0f;
        public static final float MAX_ALPHA = 1f;
        private View bottomButtonsView;

        public ImageView playImageView;
        public ImageView pauseImageView;
        public RippleView playPauseButton;
        public ImageLoadingView imageLoadingView;
        public View videoNavigationLayout;
        public VideoView videoView;
        public VideoNavigationView videoNavigationView;
        public TextView currentTimeTextView;
        public TextView durationTextView;
        private BaseButtonTouchListener.Action action;
        private ValueAnimator buttonValueAnimator;
        private ValueAnimator fadeValueAnimator;
        /**
         * Bound to the looper of the thread that builds the holder; that looper runs the delayed
         * hide after playback starts.
         */
        private Handler handler = new Handler();

        public VideoViewHolder(Context context, View view, String filePath) {
            // The page's context must be a PictureViewActivity, or this cast throws
            // ClassCastException.
            final PictureViewActivity activity = (PictureViewActivity) context;

            imageLoadingView = (ImageLoadingView) view.findViewById(R.id.image_loading_view);
            // The spinner stays until the player reports that it is prepared.
            imageLoadingView.startAnimateLoading();

            videoView = (VideoView) view.findViewById(R.id.video_view);
            videoView.setVideoPath(filePath);
            videoView.seekTo(1);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    imageLoadingView.stopAnimateLoading();
                    imageLoadingView.setVisibility(View.GONE);
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    setPlaying(false);
                    if (buttonValueAnimator != null && buttonValueAnimator.isRunning()) {
                        buttonValueAnimator.cancel();
                    }
                    // If the button faded out during playback, the play icon is shown at once and
                    // the whole button fades back in; the tap handler is re-attached when that
                    // fade ends.
                    if (playPauseButton.getAlpha() == MIN_ALPHA) {
                        pauseImageView.setAlpha(MIN_ALPHA);
                        playImageView.setAlpha(MAX_ALPHA);
                        fade(MAX_ALPHA);
                    } else {
                        setPlaying(false);
                    }
                }
            });

            playImageView = (ImageView) view.findViewById(R.id.play_image_view);
            pauseImageView = (ImageView) view.findViewById(R.id.pause_image_view);
            playPauseButton = (RippleView) view.findViewById(R.id.play_pause_button);
            videoNavigationLayout = view.findViewById(R.id.video_navigation_layout);
            videoNavigationView = (VideoNavigationView) view.findViewById(R.id.video_navigation_view);
            currentTimeTextView = (TextView) view.findViewById(R.id.current_time);
            durationTextView = (TextView) view.findViewById(R.id.duration);

            // The length label is computed once from the file when the page is built; only the
            // current-time label updates as the seek bar reports progress.
            String durationText = PictureUtils.getVideoLengthText(PictureUtils.getVideoLength(activity, filePath));
            durationTextView.setText(durationText);
            videoNavigationView.setListener(new VideoNavigationView.VideoProgressListener() {
                @Override
                public void onVideoProgressChanged(float percentage, int currentVideoTime) {
                    String currentTimeText = PictureUtils.getVideoLengthText(currentVideoTime);
                    currentTimeTextView.setText(currentTimeText);
                }
            });
            videoNavigationView.setVideoView(videoView);

            // Taps count only while the button is at least partly visible. Pausing cancels any
            // pending hide and fade and brings the activity UI back. Starting waits 300 ms, then
            // hides the UI if it is shown, or else fades the button out.
            action = new BaseButtonTouchListener.Action() {
                @Override
                public void onClicked(MotionEvent event) {
                    if (playPauseButton.getAlpha() > MIN_ALPHA) {
                        boolean isPlaying;
                        if (videoView.isPlaying()) {
                            videoView.pause();
                            isPlaying = false;
                            // A hide still waiting from the play tap no longer applies.
                            handler.removeCallbacksAndMessages(null);
                            if (fadeValueAnimator != null && fadeValueAnimator.isRunning()) {
                                fadeValueAnimator.cancel();
                            }
                            if (!activity.isUiVisible()) {
                                activity.toggleUI();
                            }
                        } else {
                            videoView.start();
                            isPlaying = true;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity.isUiVisible()) {
                                        activity.toggleUI();
                                    } else {
                                        fade(MIN_ALPHA);
                                    }
                                }
                            }, DELAY_PLAY_PAUSE_FADE);
                        }
                        // The icon swap is animated after either branch, starting from whatever
                        // alphas the icons have at that moment.
                        setPlaying(isPlaying);
                    }
                }
            };

            bottomButtonsView = activity.getBottomButtonsView();
            // Keeps the seek bar layout just above the activity's bottom buttons whenever their
            // size or position changes.
            final View.OnLayoutChangeListener bottomButtonsLayoutListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    setVideoNavigationLayoutOnTopOfBottomButtonsView();
                }
            };
            bottomButtonsView.addOnLayoutChangeListener(bottomButtonsLayoutListener);
            // The listener is attached to an activity view that outlasts this page, so it is
            // removed when the page's seek bar layout leaves the window.
            videoNavigationLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    bottomButtonsView.removeOnLayoutChangeListener(bottomButtonsLayoutListener);
                }
            });
            // The layout listener fires only on later changes, so the margin is set once now from
            // the current height.
            setVideoNavigationLayoutOnTopOfBottomButtonsView();
            setPlayPauseActionEnabled(true);

            // A page built while the activity UI is hidden starts with an invisible seek bar and
            // leaves the seek bar's touch setting as it is.
            if (activity.isUiVisible()) {
                setVideoNavigationTouchEnabled(true);
            } else {
                videoNavigationLayout.setAlpha(MIN_ALPHA);
            }
        }

        /**
         * Sets the bottom margin to the buttons' current height, which is zero before the buttons
         * have been laid out.
         */
        private void setVideoNavigationLayoutOnTopOfBottomButtonsView() {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoNavigationLayout.getLayoutParams();
            layoutParams.bottomMargin = bottomButtonsView.getHeight();
            videoNavigationLayout.setLayoutParams(layoutParams);
        }

        /**
         * Cancels any running icon animation and starts a new one from the icons' current alphas,
         * so a quick second tap reverses smoothly instead of jumping. For example, pausing
         * mid-animation with play at 0.4 and pause at 0.6 animates play from 0.4 to 1 and pause
         * from 0.6 to 0 over 400 ms.
         */
        public void setPlaying(boolean isPlaying) {
            if (buttonValueAnimator != null && buttonValueAnimator.isRunning()) {
                buttonValueAnimator.cancel();
            }
            float initPlayAlpha = playImageView.getAlpha();
            float initPauseAlpha = pauseImageView.getAlpha();
            float endPlayAlpha;
            float endPauseAlpha;
            if (isPlaying) {
                endPlayAlpha = MIN_ALPHA;
                endPauseAlpha = MAX_ALPHA;
            } else {
                endPlayAlpha = MAX_ALPHA;
                endPauseAlpha = MIN_ALPHA;
            }
            buttonValueAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
            buttonValueAnimator.setDuration(DURATION_PLAY_PAUSE_BUTTON);
            buttonValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (Integer) animation.getAnimatedValue();
                    float newPlayAlpha = MathUtils.normalizeValue(animatedValue, initPlayAlpha, endPlayAlpha, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                    playImageView.setAlpha(newPlayAlpha);
                    float newPauseAlpha = MathUtils.normalizeValue(animatedValue, initPauseAlpha, endPauseAlpha, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                    pauseImageView.setAlpha(newPauseAlpha);
                }
            });
            buttonValueAnimator.start();
        }

        /**
         * Fades the whole button from its current alpha to endAlpha over 500 ms, cancelling any
         * fade already in progress. When the fade ends, taps are switched off only if the alpha
         * landed exactly on 0, and switched on otherwise. A cancelled animator also reports its
         * end, so an interrupted fade sets the tap state from whatever alpha it had reached.
         */
        public void fade(final float endAlpha) {
            if (fadeValueAnimator != null && fadeValueAnimator.isRunning()) {
                fadeValueAnimator.cancel();
            }
            final float initAlpha = playPauseButton.getAlpha();
            fadeValueAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
            fadeValueAnimator.setDuration(DURATION_PLAY_PAUSE_FADE);
            fadeValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (Integer) animation.getAnimatedValue();
                    float newAlpha = MathUtils.normalizeValue(animatedValue, initAlpha, endAlpha, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                    playPauseButton.setAlpha(newAlpha);
                }
            });
            fadeValueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (playPauseButton.getAlpha() == MIN_ALPHA) {
                        setPlayPauseActionEnabled(false);
                    } else {
                        setPlayPauseActionEnabled(true);
                    }
                }
            });
            fadeValueAnimator.start();
        }

        /**
         * Enabling attaches a ripple touch listener that runs the shared action; disabling clears
         * the button's touch listener.
         */
        public void setPlayPauseActionEnabled(boolean isEnabled) {
            if (isEnabled) {
                RippleButtonTouchListener.attachTo(playPauseButton, action, RippleView.RippleType.FIT);
            } else {
                playPauseButton.setOnTouchListener(null);
            }
        }

        /**
         * Passes the setting to the seek bar; in the code shown it is called only when a page is
         * built while the activity UI is visible.
         */
        public void setVideoNavigationTouchEnabled(boolean isEnabled) {
            videoNavigationView.setTouchEnabled(isEnabled);
        }


    }
}
