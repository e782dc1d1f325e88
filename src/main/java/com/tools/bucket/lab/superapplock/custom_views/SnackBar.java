/*
 * Shows a message bar with an optional icon that slides in from the bottom or top edge of a parent
 * ViewGroup and slides back out two seconds later. The static show reuses the first SnackBarView
 * among the parent's children or adds a new one. It stores the content through init and waits
 * until the parent has a non-zero size before calling the view's show. The view moves through
 * HIDDEN, SHOWING, SHOWN and HIDING. A request that arrives while the bar is visible hides it
 * quickly and then shows it again with the new content.
 */
package com.tools.bucket.lab.superapplock.custom_views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.utils.MathUtils;
import com.tools.bucket.lab.superapplock.utils.ViewUtils;

public class SnackBar {
    public static void show(String message, Drawable iconDrawable, int backgroundColor, int textColor, ViewGroup parent) {
        show(message, iconDrawable, backgroundColor, textColor, parent, Location.DOWN);
    }

    /**
     * One bar serves each parent: later calls overwrite the stored content of the existing view
     * rather than adding another.
     */
    public static void show(String message, Drawable iconDrawable, int backgroundColor, int textColor, final ViewGroup parent, Location location) {
        // Search for SnackBar in parent
        SnackBarView view = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof SnackBarView) {
                view = (SnackBarView) child;
                break;
            }
        }
        if (view == null) {
            view = new SnackBarView(parent.getContext());
            parent.addView(view);
            view.state = SnackBarView.State.HIDDEN;
        }

        view.init(message, iconDrawable, backgroundColor, textColor, parent, location);

        // Check for layout ready to show properly
        final SnackBarView finalView = view;
        // Widths and heights are needed to size the text and to place the bar off-screen. On a
        // parent not yet laid out, the show is deferred to the first layout pass that gives both a
        // non-zero size, and the listener then removes itself.
        if (parent.getWidth() == 0 || parent.getHeight() == 0) {
            parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (parent.getWidth() != 0 && parent.getHeight() != 0) {
                        parent.removeOnLayoutChangeListener(this);
                        finalView.show();
                    }
                }
            });
        } else view.show();
    }

    public enum Location {
        UP,
        DOWN,
    }

    private static class SnackBarView extends FrameLayout {
        private int paddingX = 20;
        private int paddingY = 15;
        private int textSize = 18;
        private int iconSize = 30;
        private int marginTextIcon = 5;

        private Handler handler = new Handler();
        private Runnable delayHideRunnable;
        private ValueAnimator showValueAnimator, hideValueAnimator;
        /**
         * Tracks the animation phase. show and hide read and write it to decide whether to start,
         * restart or shorten an animation.
         */
        private State state = State.HIDDEN;

        private int backgroundColor;
        private int textColor;
        private String text;
        private Drawable iconDrawable;
        private ViewGroup parent;
        private Location location;
        private int totalHeight;

        /**
         * Showing takes 500 ms, and a hide that precedes an immediate re-show takes 150 ms. The
         * animators run over the integer range 0 to 1000, and each value is turned into a Y
         * position between the start and end of the slide.
         */
        private static final int ANIMATION_DURATION_MAX = 500;
        private static final int ANIMATION_DURATION_MIN = 150;
        private static final int DELAY_HIDE = 2000;
        private static final int ANIMATOR_MIN_VALUE = 0;
        private static final int ANIMATOR_MAX_VALUE = 1000;

        private TextView textView;
        private AppCompatImageView imageView;

        public SnackBarView(@NonNull Context context) {
            super(context);
            setClickable(true);
            // These sizes start as dp and are converted to pixels here. textSize is left alone
            // because setTextSize takes scaled pixels.
            paddingX = ViewUtils.dpToPx(context, paddingX);
            paddingY = ViewUtils.dpToPx(context, paddingY);
            iconSize = ViewUtils.dpToPx(context, iconSize);
            marginTextIcon = ViewUtils.dpToPx(context, marginTextIcon);

            setPadding(paddingX, paddingY, paddingX, paddingY);
            setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            textView = new TextView(context);
            textView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setTextSize(textSize);
            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            // The icon sits at the right end, vertically centered, on top of the full-width text
            // view.
            imageView = new AppCompatImageView(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    iconSize, iconSize);
            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(params);

            addView(textView);
            addView(imageView);
        }

        public void init(String text, Drawable iconDrawable, int backgroundColor, int textColor, ViewGroup parent, Location location) {
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
            this.text = text;
            this.iconDrawable = iconDrawable;
            this.parent = parent;
            this.location = location;
        }

        /**
         * The catches let this run before any animator exists, while those fields are still null.
         * Cancelling a started animator also runs its end listener, which can change state before
         * the checks below.
         */
        public void show() {
            // Fix state & reset values.
            try {
                handler.removeCallbacks(delayHideRunnable);
            } catch (Exception e) {
            }
            try {
                showValueAnimator.cancel();
            } catch (Exception e) {
            }
            try {
                hideValueAnimator.cancel();
            } catch (Exception e) {
            }
            // A bar that is showing or shown is first hidden with the short duration. hide then
            // calls show again once the bar is gone, which lays out the new content.
            if (state == State.SHOWN || state == State.SHOWING) {
                this.hide(true);
            } else {
                // If state is still HIDING here, only the hide animator's duration is set to 150
                // ms, and this call starts no show.
                if (state == State.HIDING) {
                    hideValueAnimator.setDuration(ANIMATION_DURATION_MIN);
                } else {
                    state = State.SHOWING;

                    // Set Content
                    setBackgroundColor(backgroundColor);
                    imageView.setImageDrawable(iconDrawable);

                    // Worked example at density 2 with a 1080 px wide parent: padding takes 40 px
                    // per side and the icon plus margin take 60 + 10, leaving 1080 - 80 - 70 = 930
                    // px for the text.
                    int availableWidth = parent.getWidth() - getPaddingLeft() - getPaddingRight();
                    if (iconDrawable != null) {
                        availableWidth -= iconSize + marginTextIcon;
                    }
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
                    params.width = availableWidth;
                    textView.setLayoutParams(params);

                    textView.setTextColor(textColor);
                    textView.setText(text);

                    // Measuring at an exact width with unbounded height gives the wrapped text
                    // height now, before any layout pass, so the slide distance is known in
                    // advance.
                    textView.measure(
                            View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    // The bar is as tall as the larger of icon and text, plus vertical padding.
                    // With paddingY 30, iconSize 60 and text 40 tall, totalHeight is 30 * 2 + 60 =
                    // 120.
                    totalHeight = paddingY * 2;
                    int textHeight = textView.getMeasuredHeight();
                    if (iconSize >= textHeight) {
                        totalHeight += iconSize;
                    } else {
                        totalHeight += textHeight;
                    }

                    // Set Y values
                    float FINAL_Y = 0;
                    // DOWN starts just below the parent's bottom edge and ends with the bar's
                    // bottom on that edge. UP starts fully above the top and ends at Y 0.
                    if (location == Location.DOWN) {
                        FINAL_Y = parent.getHeight() - totalHeight;
                        setY(parent.getHeight());
                    } else {
                        setY(-totalHeight);
                    }
                    final float INIT_Y = getY();

                    // Set visibility
                    setVisibility(View.VISIBLE);

                    // Set animation
                    showValueAnimator = ValueAnimator.ofInt(ANIMATOR_MIN_VALUE, ANIMATOR_MAX_VALUE);
                    showValueAnimator.setDuration(ANIMATION_DURATION_MAX);
                    showValueAnimator.setInterpolator(new LinearInterpolator());
                    final float finalFinalY = FINAL_Y;
                    showValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float normalizeValue = MathUtils.normalizeValue(((int) animation.getAnimatedValue()), INIT_Y, finalFinalY,
                                    ANIMATOR_MIN_VALUE, ANIMATOR_MAX_VALUE);
                            setY(normalizeValue);
                        }
                    });
                    // Reaching SHOWN schedules the automatic hide two seconds later.
                    showValueAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            state = State.SHOWN;
                            delayHideRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    SnackBarView.this.hide(false);
                                }
                            };
                            handler.postDelayed(delayHideRunnable, DELAY_HIDE);
                        }
                    });
                    showValueAnimator.start();
                }
            }
        }

        /**
         * Slides the bar back past the edge it came from. It starts from the current Y, so a hide
         * can begin part-way through a show.
         */
        public void hide(final boolean showImmediatelyAfterHide) {
            //Animation config
            final int duration = showImmediatelyAfterHide ? ANIMATION_DURATION_MIN : ANIMATION_DURATION_MAX;

            state = State.HIDING;
            float FINAL_Y = parent.getHeight();
            if (location != Location.DOWN) {
                FINAL_Y = -totalHeight;
            }
            final float INIT_Y = getY();

            hideValueAnimator = ValueAnimator.ofInt(ANIMATOR_MIN_VALUE, ANIMATOR_MAX_VALUE);
            hideValueAnimator.setDuration(duration);
            hideValueAnimator.setInterpolator(new LinearInterpolator());
            final float finalFinalY = FINAL_Y;
            hideValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float normalizeValue = MathUtils.normalizeValue(((int) animation.getAnimatedValue()), INIT_Y, finalFinalY,
                            ANIMATOR_MIN_VALUE, ANIMATOR_MAX_VALUE);
                    setY(normalizeValue);
                }
            });
            hideValueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // GONE takes the bar out of layout. With showImmediatelyAfterHide set, the
                    // next show finds state HIDDEN and starts a fresh slide-in with the stored
                    // content.
                    state = State.HIDDEN;
                    setVisibility(View.GONE);
                    if (showImmediatelyAfterHide)
                        SnackBarView.this.show();
                }
            });
            hideValueAnimator.start();
        }

        public enum State {
            SHOWN,
            HIDDEN,
            HIDING,
            SHOWING,
        }
    }
}
