/*
 * Plays a one-shot locking animation for the app named in the launch extras, then closes itself.
 * onCreate reads the package name, drawable resource and app name, and initElements binds the
 * views and fills them in. Each later step is started from the end of the step before it, through
 * Handler delays, ripple area-filled callbacks and ValueAnimator end listeners. The order is: the
 * screen-wide ripple, the left icon, the right icon, then the message slides in and the activity
 * finishes. The layout coordinates are computed once, inside the first delayed runnable, and are
 * kept in fields that later steps read.
 */
package com.tools.bucket.lab.superapplock.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.activities.base.BaseActivity;
import com.tools.bucket.lab.superapplock.activities.config_activities.AppLockConfigActivity;
import com.tools.bucket.lab.superapplock.custom_views.LoadingDotsView;
import com.tools.bucket.lab.superapplock.custom_views.RippleView;
import com.tools.bucket.lab.superapplock.utils.ActivityUtils;
import com.tools.bucket.lab.superapplock.utils.AppUtils;
import com.tools.bucket.lab.superapplock.utils.MathUtils;

public class LockAppActivity extends BaseActivity
{
    /**
     * Intent extra keys; onCreate runs the animation only when all three are present.
     */
    public static final String KEY_PACKAGE_NAME = "KEY_PACKAGE_NAME";
    public static final String KEY_DRAWABLE_RESOURCE = "KEY_DRAWABLE_RESOURCE";
    public static final String KEY_APP_NAME = "KEY_APP_NAME";

    /**
     * Durations in milliseconds; the 200 value is also reused as the pause between some of the
     * steps.
     */
    private static final int SMALL_RIPPLE_ANIMATION_DURATION = 200;
    private static final int SCALE_ANIMATION_DURATION = 400;
    /**
     * Every ValueAnimator here counts over the integer range 0..1000. MathUtils.normalizeValue
     * turns that count into the scale, position or alpha each step needs.
     */
    private static final int ANIMATION_MIN_VALUE = 0;
    private static final int ANIMATION_MAX_VALUE = 1000;

    private ImageView appIconView;
    private TextView titleView;
    private TextView descriptionView;
    private LoadingDotsView loadingDotsView;
    private RippleView backgroundRippleView;
    private View contentView;
    private View backgroundAfterRippleView;
    private RippleView leftSmallRippleView;
    private RippleView rightSmallRippleView;
    private View leftSmallBackgroundView;
    private View rightSmallBackgroundView;
    private ImageView leftSmallImageView;
    private ImageView rightSmallImageView;

    private ViewGroup smallRipplesLayout;
    private View messageView;

    /**
     * Created together with the activity and used for every delayed step, so each posted runnable
     * runs on the same thread as the view updates.
     */
    private Handler handler = new Handler();

    private int drawableResource;
    private String appName;
    private String packageName;

    /**
     * Layout positions in the parent's coordinates, set once by the runnable in initElements.
     * rightRippleX and messageY are read again later by the right-icon and message steps.
     */
    private float leftRippleX;
    private float rightRippleX;
    private float leftRippleY;
    private float rightRippleY;
    private float leftIconX;
    private float leftIconY;
    private float rightIconX;
    private float rightIconY;
    private float messageX;
    private float messageY;

    private int primaryColor;

    /**
     * Read from resources in the same layout runnable and later subtracted from the message's
     * final Y.
     */
    private float messagePadding;
    private ViewGroup parentLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The orientation is locked right after the content is set, which keeps the pixel
        // positions computed later valid for the whole animation.
        setContentView(R.layout.activity_lock_app);
        ActivityUtils.blockOrientationToCurrent(this);

        Intent intent = getIntent();
        if (intent != null)
        {
            Bundle extra = intent.getExtras();
            // All three keys must be present. If any is missing, initElements is skipped, so no
            // view is bound and no animation is scheduled.
            if (extra != null && extra.containsKey(KEY_PACKAGE_NAME) && extra.containsKey(KEY_DRAWABLE_RESOURCE) &&
                extra.containsKey(KEY_APP_NAME))
            {
                packageName = extra.getString(KEY_PACKAGE_NAME);
                drawableResource = extra.getInt(KEY_DRAWABLE_RESOURCE);
                appName = extra.getString(KEY_APP_NAME);

                initElements();
            }
        }
    }

    private void initElements()
    {
        appIconView = (ImageView) findViewById(R.id.lock_app_icon);
        titleView = (TextView) findViewById(R.id.lock_app_title);
        descriptionView = (TextView) findViewById(R.id.lock_app_description);
        loadingDotsView = (LoadingDotsView) findViewById(R.id.lock_app_loading);
        backgroundRippleView = (RippleView) findViewById(R.id.lock_app_ripple);
        contentView = findViewById(R.id.lock_app_content);
        backgroundAfterRippleView = findViewById(R.id.lock_app_background_after_ripple);
        leftSmallRippleView = (RippleView) findViewById(R.id.lock_app_small_ripple_left);
        rightSmallRippleView = (RippleView) findViewById(R.id.lock_app_small_ripple_right);
        leftSmallBackgroundView = findViewById(R.id.lock_app_small_ripple_left_background);
        rightSmallBackgroundView = findViewById(R.id.lock_app_small_ripple_right_background);
        leftSmallImageView = (ImageView) findViewById(R.id.lock_app_small_ripple_left_icon);
        rightSmallImageView = (ImageView) findViewById(R.id.lock_app_small_ripple_right_icon);
        smallRipplesLayout = (ViewGroup) findViewById(R.id.lock_app_small_ripples_layout);
        messageView = findViewById(R.id.lock_app_message_view);
        parentLayout = (ViewGroup) findViewById(R.id.lock_app_parent);

        // The localized description template is filled with the app name taken from the extras.
        String description = String.format(getString(R.string.app_locker_animation_description), appName);
        descriptionView.setText(description);

        // Both small ripples are drawn in white, while the loading dots and the large background
        // ripple use the app-lock primary color, which is kept in a field for later.
        leftSmallRippleView.setColor(Color.WHITE);
        rightSmallRippleView.setColor(Color.WHITE);

        primaryColor = ContextCompat.getColor(this, R.color.colorPrimaryAppLock);
        loadingDotsView.setColor(primaryColor);
        backgroundRippleView.setColor(primaryColor);

        titleView.setText(appName);

        // The drawable is first looked up with the resource id from the extras. If that lookup
        // returns null, the package-only lookup is used instead.
        Drawable drawable = AppUtils.getAppDrawable(this, packageName, drawableResource);
        if (drawable == null)
        {
            drawable = AppUtils.getAppDrawable(this, packageName);
        }

        appIconView.setImageDrawable(drawable);
        // Only the left small icon gets the app drawable. The right small icon keeps whatever its
        // layout gives it.
        leftSmallImageView.setImageDrawable(drawable);

        // Sizes are read inside this runnable, posted 500 ms later, because before the first
        // layout pass getWidth and getHeight return 0.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Resources r = getResources();
                float separatingDistance = r.getDimension(R.dimen.activity_lock_app_small_separating_distance);
                messagePadding = r.getDimension(R.dimen.activity_lock_app_message_padding_bottom);

                int contentWidth = contentView.getWidth();
                int contentHeight = contentView.getHeight();

                // The background ripple, the solid view behind it and the small-ripples container
                // are all resized to the content's measured width and height, so they cover the
                // same area.
                ViewGroup.LayoutParams layoutParams = backgroundRippleView.getLayoutParams();
                layoutParams.width = contentWidth;
                layoutParams.height = contentHeight;
                backgroundRippleView.setLayoutParams(layoutParams);

                layoutParams = backgroundAfterRippleView.getLayoutParams();
                layoutParams.width = contentWidth;
                layoutParams.height = contentHeight;
                backgroundAfterRippleView.setLayoutParams(layoutParams);

                layoutParams = smallRipplesLayout.getLayoutParams();
                layoutParams.width = contentWidth;
                layoutParams.height = contentHeight;
                smallRipplesLayout.setLayoutParams(layoutParams);

                // contentWidth / 2 is integer division. For example, with width 1080,
                // separatingDistance 40 and ripple width 200: leftRippleX = 540 - 40 - 200 = 300
                // and rightRippleX = 580. The two ripples then sit 80 px apart, centred as a pair.
                leftRippleX = contentWidth / 2 - separatingDistance - leftSmallRippleView.getWidth();
                rightRippleX = contentWidth / 2 + separatingDistance;

                // Each icon is centred inside its ripple. With ripple width 200 and icon width 48,
                // leftIconX = 300 + 100 - 24 = 376.
                leftIconX = leftRippleX + leftSmallRippleView.getWidth() / 2 - leftSmallImageView.getWidth() / 2;
                rightIconX = rightRippleX + rightSmallRippleView.getWidth() / 2 - rightSmallImageView.getWidth() / 2;

                // Both ripples are centred vertically on the content height.
                leftRippleY = contentHeight / 2 - leftSmallRippleView.getHeight() / 2;
                rightRippleY = contentHeight / 2 - rightSmallRippleView.getHeight() / 2;

                leftIconY = leftRippleY + leftSmallRippleView.getHeight() / 2 - leftSmallImageView.getHeight() / 2;
                rightIconY = rightRippleY + rightSmallRippleView.getHeight() / 2 - rightSmallImageView.getHeight() / 2;

                // The message starts with its top at the content's bottom edge, and
                // animateMessageFromBottom later slides it up from there.
                messageX = 0;
                messageY = contentHeight;

                leftSmallRippleView.setX(leftRippleX);
                leftSmallRippleView.setY(leftRippleY);
                leftSmallBackgroundView.setX(leftRippleX);
                leftSmallBackgroundView.setY(leftRippleY);
                leftSmallImageView.setX(leftIconX);
                leftSmallImageView.setY(leftIconY);

                rightSmallRippleView.setX(rightRippleX);
                rightSmallRippleView.setY(rightRippleY);
                // The right background starts at the left ripple's X, not its own.
                // animateRightAppIconAndLock reads this X as the start and slides it to
                // rightRippleX.
                rightSmallBackgroundView.setX(leftRippleX);
                rightSmallBackgroundView.setY(rightRippleY);
                rightSmallImageView.setX(rightIconX);
                rightSmallImageView.setY(rightIconY);

                messageView.setX(messageX);
                messageView.setY(messageY);

                // The rest of the chain starts only after every position above has been set.
                animateBackground();
            }
        }, 500);
    }

    private void animateBackground()
    {
        // Waits another 500 ms after layout before starting the screen-wide ripple.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The ripple starts from the centre of the loading dots, given in the parent's
                // coordinates. Width / 2 is integer division before the float addition.
                int x = (int) (loadingDotsView.getX() + loadingDotsView.getWidth() / 2);
                int y = (int) (loadingDotsView.getY() + loadingDotsView.getHeight() / 2);

                int endAlpha = 0;
                int startAlpha = 255;

                // A FILL ripple runs for 500 ms. Only the area-filled callback carries the chain
                // forward, so the start and end callbacks are left empty.
                backgroundRippleView.startRippleAnimation(x, y, endAlpha, startAlpha, 500, RippleView.RippleType.FILL,
                                                          new RippleView.RippleAnimationListener()
                                                          {
                                                              @Override
                                                              public void onAnimationStart()
                                                              {
                                                              }

                                                              @Override
                                                              public void onAnimationEnd()
                                                              {
                                                              }

                                                              @Override
                                                              public void onAnimationAreaFilled()
                                                              {
                                                                  // When the ripple covers the area, the view beneath
                                                                  // is painted the same primary color, so the area
                                                                  // stays colored whatever the ripple view draws
                                                                  // afterwards.
                                                                  backgroundAfterRippleView.setBackgroundColor(primaryColor);

                                                                  // A 200 ms pause before the left icon step.
                                                                  handler.postDelayed(new Runnable()
                                                                  {
                                                                      @Override
                                                                      public void run()
                                                                      {
                                                                          animateLeftAppIconAndLock();
                                                                      }
                                                                  }, SMALL_RIPPLE_ANIMATION_DURATION);
                                                              }
                                                          });
            }
        }, 500);
    }

    private void animateLeftAppIconAndLock()
    {
        // The centre here is local to the small ripple view, unlike the screen ripple, which used
        // parent coordinates.
        int centerX = leftSmallRippleView.getWidth() / 2;
        int centerY = leftSmallRippleView.getHeight() / 2;

        int endAlpha = 0;
        int startAlpha = 255;

        // A FIT ripple on the left circle runs for 200 ms. The icon scale-up begins once the
        // ripple reports its area filled.
        leftSmallRippleView.startRippleAnimation(centerX, centerY, endAlpha, startAlpha, SMALL_RIPPLE_ANIMATION_DURATION,
                                                 RippleView.RippleType.FIT, new RippleView.RippleAnimationListener()
                                                 {
                                                     @Override
                                                     public void onAnimationStart()
                                                     {

                                                     }

                                                     @Override
                                                     public void onAnimationEnd()
                                                     {

                                                     }

                                                     @Override
                                                     public void onAnimationAreaFilled()
                                                     {
                                                         // The left circle's background is shown before the
                                                         // icon starts scaling.
                                                         leftSmallBackgroundView.setVisibility(View.VISIBLE);

                                                         final ValueAnimator iconAnimator = ValueAnimator.ofInt(
                                                                 ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
                                                         iconAnimator.setDuration(SCALE_ANIMATION_DURATION);
                                                         iconAnimator.setInterpolator(new DecelerateInterpolator());
                                                         iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                                                         {
                                                             @Override
                                                             public void onAnimationUpdate(ValueAnimator animation)
                                                             {
                                                                 // ValueAnimator.ofInt yields boxed Integers, hence
                                                                 // the cast. The count is mapped with target bounds 0
                                                                 // and 1 and applied to both axes, so the icon scales
                                                                 // evenly.
                                                                 int animationValue = (int) animation.getAnimatedValue();
                                                                 float normalized = MathUtils.normalizeValue(
                                                                         animationValue, 0, 1,
                                                                         ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
                                                                 leftSmallImageView.setScaleX(normalized);
                                                                 leftSmallImageView.setScaleY(normalized);
                                                             }
                                                         });
                                                         iconAnimator.addListener(new AnimatorListenerAdapter()
                                                         {
                                                             @Override
                                                             public void onAnimationEnd(Animator animation)
                                                             {
                                                                 super.onAnimationEnd(animation);
                                                                 // The right-side step starts only after the left
                                                                 // icon's 400 ms scale has ended.
                                                                 animateRightAppIconAndLock();
                                                             }
                                                         });
                                                         iconAnimator.start();
                                                     }
                                                 });
    }

    private void animateRightAppIconAndLock()
    {
        // The right background is made visible at the left slot, where it was placed during
        // layout.
        rightSmallBackgroundView.setVisibility(View.VISIBLE);

        // The start X is captured once, before animating, because the update listener moves this
        // same view.
        final float init = rightSmallBackgroundView.getX();
        final float end = rightRippleX;

        ValueAnimator valueAnimator = ValueAnimator.ofInt(ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
        // The slide lasts 500 ms, which is 100 ms longer than the icon scales.
        valueAnimator.setDuration(SCALE_ANIMATION_DURATION + 100);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int animationValue = (int) animation.getAnimatedValue();
                // The 0..1000 count is mapped between the captured start X and rightRippleX, and
                // the result is written straight to the view's X.
                float normalized = MathUtils.normalizeValue(animationValue, init, end, ANIMATION_MIN_VALUE,
                                                            ANIMATION_MAX_VALUE);
                rightSmallBackgroundView.setX(normalized);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                // After the slide ends, a FIT ripple is played on the right circle, centred in its
                // own local coordinates.
                int centerX = rightSmallRippleView.getWidth() / 2;
                int centerY = rightSmallRippleView.getHeight() / 2;

                int endAlpha = 0;
                int startAlpha = 255;

                rightSmallRippleView.startRippleAnimation(centerX, centerY, endAlpha, startAlpha,
                                                          SMALL_RIPPLE_ANIMATION_DURATION, RippleView.RippleType.FIT,
                                                          new RippleView.RippleAnimationListener()
                                                          {
                                                              @Override
                                                              public void onAnimationStart()
                                                              {

                                                              }

                                                              @Override
                                                              public void onAnimationEnd()
                                                              {

                                                              }

                                                              @Override
                                                              public void onAnimationAreaFilled()
                                                              {
                                                                  // The background's scale is reset to 1 and it is
                                                                  // kept visible before the right icon scales.
                                                                  rightSmallBackgroundView.setScaleX(1);
                                                                  rightSmallBackgroundView.setScaleY(1);
                                                                  rightSmallBackgroundView.setVisibility(View.VISIBLE);

                                                                  ValueAnimator iconAnimator = ValueAnimator.ofInt(
                                                                          ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
                                                                  iconAnimator.setDuration(SCALE_ANIMATION_DURATION);
                                                                  iconAnimator.setInterpolator(
                                                                          new DecelerateInterpolator());
                                                                  iconAnimator.addUpdateListener(
                                                                          new ValueAnimator.AnimatorUpdateListener()
                                                                          {
                                                                              @Override
                                                                              public void onAnimationUpdate(
                                                                                      ValueAnimator animation)
                                                                              {
                                                                                  // Same mapping as the left icon, with target bounds
                                                                                  // 0 and 1, applied to both axes of the right icon.
                                                                                  int animationValue = (int) animation.getAnimatedValue();
                                                                                  float normalized = MathUtils.normalizeValue(
                                                                                          animationValue, 0, 1,
                                                                                          ANIMATION_MIN_VALUE,
                                                                                          ANIMATION_MAX_VALUE);
                                                                                  rightSmallImageView.setScaleX(
                                                                                          normalized);
                                                                                  rightSmallImageView.setScaleY(
                                                                                          normalized);
                                                                              }
                                                                          });
                                                                  iconAnimator.addListener(
                                                                          new AnimatorListenerAdapter()
                                                                          {
                                                                              @Override
                                                                              public void onAnimationEnd(
                                                                                      Animator animation)
                                                                              {
                                                                                  super.onAnimationEnd(animation);
                                                                                  // A 200 ms pause after the right icon finishes,
                                                                                  // before the message step.
                                                                                  handler.postDelayed(new Runnable()
                                                                                  {
                                                                                      @Override
                                                                                      public void run()
                                                                                      {
                                                                                          animateMessageFromBottom();
                                                                                      }
                                                                                  }, 200);
                                                                              }
                                                                          });
                                                                  iconAnimator.start();
                                                              }
                                                          });
            }
        });
        valueAnimator.start();
    }

    private void animateMessageFromBottom()
    {
        // The pivot is set to the top centre, so the container shrinks towards its top edge and
        // the lower part is freed for the message.
        smallRipplesLayout.setPivotX(smallRipplesLayout.getWidth() / 2);
        smallRipplesLayout.setPivotY(0);

        // Each view must be removed from parentLayout before it can be added to
        // smallRipplesLayout, because a view with a parent cannot be added to another. The add
        // order sets drawing order, so each icon draws above its background and ripple.
        parentLayout.removeView(rightSmallRippleView);
        parentLayout.removeView(rightSmallBackgroundView);
        parentLayout.removeView(rightSmallImageView);
        parentLayout.removeView(leftSmallRippleView);
        parentLayout.removeView(leftSmallBackgroundView);
        parentLayout.removeView(leftSmallImageView);

        smallRipplesLayout.addView(rightSmallRippleView);
        smallRipplesLayout.addView(rightSmallBackgroundView);
        smallRipplesLayout.addView(rightSmallImageView);
        smallRipplesLayout.addView(leftSmallRippleView);
        smallRipplesLayout.addView(leftSmallBackgroundView);
        smallRipplesLayout.addView(leftSmallImageView);

        // This scale animator, the position animator and the alpha animator are started back to
        // back with the same 200 ms duration and interpolator, so they run together.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
        valueAnimator.setDuration(SMALL_RIPPLE_ANIMATION_DURATION);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int animationValue = (int) animation.getAnimatedValue();
                // The container scale is mapped between 1 and 0.85, which shrinks the small
                // ripples to 85% of their size.
                float normalized = MathUtils.normalizeValue(animationValue, 1, 0.85f, ANIMATION_MIN_VALUE,
                                                            ANIMATION_MAX_VALUE);
                smallRipplesLayout.setScaleX(normalized);
                smallRipplesLayout.setScaleY(normalized);
            }
        });
        valueAnimator.start();

        final float INIT_MESSAGE_Y = messageY;
        // The message ends one message height plus the padding above its start. For example, with
        // content height 1600, message height 200 and padding 32, it moves from 1600 to 1368.
        final float FINAL_MESSAGE_Y = messageY - messageView.getHeight() - messagePadding;

        ValueAnimator positionAnimator = ValueAnimator.ofInt(ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
        positionAnimator.setDuration(SMALL_RIPPLE_ANIMATION_DURATION);
        positionAnimator.setInterpolator(new DecelerateInterpolator());
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int animationValue = (int) animation.getAnimatedValue();
                float normalized = MathUtils.normalizeValue(animationValue, INIT_MESSAGE_Y, FINAL_MESSAGE_Y,
                                                            ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
                messageView.setY(normalized);
            }
        });
        positionAnimator.start();

        // The message fades in from fully transparent to opaque while it slides.
        final float INIT_MESSAGE_ALPHA = 0;
        final float END_MESSAGE_ALPHA = 1;

        ValueAnimator alphaAnimator = ValueAnimator.ofInt(ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
        alphaAnimator.setDuration(SMALL_RIPPLE_ANIMATION_DURATION);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int animationValue = (int) animation.getAnimatedValue();
                float normalized = MathUtils.normalizeValue(animationValue, INIT_MESSAGE_ALPHA, END_MESSAGE_ALPHA,
                                                            ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
                messageView.setAlpha(normalized);
            }
        });
        // Only the alpha animator has an end listener. Because all three animators share the same
        // duration, its end marks the end of the whole step.
        alphaAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                // The final state stays on screen for 200 ms before the activity closes itself.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finish();
                    }
                }, SMALL_RIPPLE_ANIMATION_DURATION);
            }
        });
        alphaAnimator.start();
    }

    /**
     * Toolbar and status bar settings supplied to BaseActivity. They use the same app-lock primary
     * colors as the animation.
     */
    @Override
    public Class getUpNavigationActivityClass()
    {
        return AppLockConfigActivity.class;
    }

    @Override
    public String getToolbarText()
    {
        return getString(R.string.activity_lock_app);
    }

    @Override
    public int getToolbarTextColor()
    {
        return ContextCompat.getColor(this, R.color.colorTextLight);
    }

    @Override
    public int getToolbarBackgroundColor()
    {
        return ContextCompat.getColor(this, R.color.colorPrimaryAppLock);
    }

    @Override
    public int getStatusBarBackgroundColor()
    {
        return ContextCompat.getColor(this, R.color.colorPrimaryAppLockDark);
    }

    /**
     * super is not called, so Back does not close the screen during the animation; it only shows a
     * short toast.
     */
    @Override
    public void onBackPressed()
    {
        Toast.makeText(this, R.string.app_locker_back_pressed_while_locking, Toast.LENGTH_SHORT).show();
    }
}
