package com.tools.bucket.lab.superapplock.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.activities.base.BaseActivity;
import com.tools.bucket.lab.superapplock.custom_views.LoadingDotsView;
import com.tools.bucket.lab.superapplock.custom_views.RippleView;
import com.tools.bucket.lab.superapplock.models.picture.PictureItem;
import com.tools.bucket.lab.superapplock.utils.ActivityUtils;
import com.tools.bucket.lab.superapplock.utils.FileUtils;
import com.tools.bucket.lab.superapplock.utils.MathUtils;
import com.tools.bucket.lab.superapplock.utils.PictureFitHelper;
import com.tools.bucket.lab.superapplock.utils.PictureUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity is responsible for locking the pictures (moving them to the vault directory)
 * while showing an animation
 */
public class LockPicturesActivity extends BaseActivity {
    public static final String KEY_PARENT_ACTIVITY = "KEY_PARENT_ACTIVITY";
    public static final String KEY_PICTURE_PATHS = "KEY_PICTURE_PATHS";

    /**
     * Every animator runs integer progress from ANIMATION_MIN_VALUE to ANIMATION_MAX_VALUE, and
     * each property is mapped from that range. Changing these bounds changes no timing, but
     * ANIMATION_MIN_VALUE is also passed to the RippleView calls.
     */
    private static final int ANIMATION_MAX_VALUE = 1000;
    private static final int ANIMATION_MIN_VALUE = 0;

    private static final int SMALL_RIPPLE_ANIMATION_DURATION = 200;
    private static final int SCALE_ANIMATION_DURATION = 350;

    //Pictures/videos related data
    private List<String> picturePaths;
    private List<PictureItem> pictureItems = new ArrayList<>();

    //Interface related data
    private ViewGroup picturesLayout;
    private ViewGroup smallRipplesLayout;
    private ImageView pictureView1;
    private ImageView pictureView2;
    private ImageView stampView1;
    private ImageView stampView2;
    private ViewGroup parentLayout;
    private TextView titleView;
    private TextView descriptionView;
    private LoadingDotsView loadingDotsView;
    private RippleView backgroundRippleView;
    private View contentView;
    private View backgroundAfterRippleView;
    private RippleView leftSmallRippleView;
    private RippleView rightSmallRippleView;
    private RelativeLayout leftSmallView;
    private ImageView leftSmallImageView;
    private ImageView rightSmallImageView;
    private View leftSmallBackgroundView;
    private View rightSmallBackgroundView;
    private View messageView;

    //Activity related data
    private Class parentActivityClass;
    /**
     * The handler is created on the main thread together with the activity. Every delayed step and
     * background result is posted through it, so all of them run on the main thread.
     */
    private Handler handler = new Handler();

    //Animations related data, initializing the variables with the values at runtime
    private int primaryColor;
    private float messagePadding;
    //x and y coordinates
    private float messageX;
    private float leftIconX;
    private float rightIconX;
    private float leftRippleX;
    private float rightRippleX;
    private float leftIconY;
    private float rightIconY;
    private float leftRippleY;
    private float rightRippleY;
    private float messageY;
    //predefined values
    private final float PICTURE_INIT_X = 0;
    /**
     * Offsets are in pixels relative to the parent. The picture ends 200 px left of its start.
     */
    private final float PICTURE_END_X = -200;
    private final float PICTURE_SMALL_SCALE = 0.8f;
    private final float PICTURE_BIG_SCALE = 1.0f;
    private final float PICTURE_MIN_ALPHA = 0f;
    private final float PICTURE_MAX_ALPHA = 1.0f;
    private final float STAMP_MIN_ALPHA = 0f;
    private final float STAMP_MAX_ALPHA = 0.8f;
    private final float STAMP_BIG_SCALE = 1.1f;
    private final float STAMP_SMALL_SCALE = 0.7f;
    private final float TITLE_MIN_ALPHA = 0f;
    private final float TITLE_MAX_ALPHA = 1.0f;
    private final long STAMP_ANIMATION_DURATION = 200;
    private final long PICTURE_REVEAL_ANIMATION_DURATION = 300;
    private final long PICTURE_HIDE_ANIMATION_DURATION = 450;
    private final long TITLE_ALPHA_ANIMATION_DURATION = 50;
    private final long TITLE_ALPHA_ANIMATION_DELAY_BETWEEN_ANIMATIONS = 180;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //We set the layout corresponding to this activity
        super.onCreate(savedInstanceState);
        // The orientation lock right after this stops a rotation from recreating the activity
        // mid-chain. A recreation would rerun onCreate and start the chain again from the first
        // picture.
        setContentView(R.layout.activity_lock_pictures);

        //We block the screen orientation to the current one
        ActivityUtils.blockOrientationToCurrent(this);

        //We retrieve the data stored in the extras of the intent, if any
        Intent intent = getIntent();

        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                //We retrieve the parent activity class name if there is any
                if (bundle.containsKey(KEY_PARENT_ACTIVITY)) {
                    try {
                        // Class.forName throws for an unknown name and for a null string. The
                        // exception is swallowed, parentActivityClass stays null, and
                        // getUpNavigationActivityClass then returns null.
                        parentActivityClass = Class.forName(bundle.getString(KEY_PARENT_ACTIVITY));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //We retrieve the picture paths that the user selected in the extras of the intent that
                //started this activity
                if (bundle.containsKey(KEY_PICTURE_PATHS)) {
                    picturePaths = bundle.getStringArrayList(KEY_PICTURE_PATHS);

                    //We fill the picture items using the paths
                    for (String picturePath : picturePaths) {
                        FileUtils.FileData fileData = FileUtils.getFileData(picturePath);
                        PictureItem pictureItem = new PictureItem(fileData);

                        pictureItems.add(pictureItem);
                    }

                    // initViews, and with it the whole animation chain that ends in finish(), only
                    // starts when the paths extra is present.
                    initViews();
                }
            }
        }
    }

    /** Initialize the views and the colors, some parts of the view should change their positions,
     * we retrieve the initial positions as an X and Y variable, and we will then change the views
     * using these values **/
    private void initViews() {
        //We retrieve the views
        picturesLayout = (ViewGroup) findViewById(R.id.lock_pictures_pictures_layout);
        pictureView1 = (ImageView) findViewById(R.id.lock_pictures_icon_1);
        pictureView2 = (ImageView) findViewById(R.id.lock_pictures_icon_2);
        stampView1 = (ImageView) findViewById(R.id.lock_pictures_stamp_1);
        stampView2 = (ImageView) findViewById(R.id.lock_pictures_stamp_2);
        titleView = (TextView) findViewById(R.id.lock_pictures_title);
        descriptionView = (TextView) findViewById(R.id.lock_pictures_description);
        loadingDotsView = (LoadingDotsView) findViewById(R.id.lock_pictures_loading);
        backgroundRippleView = (RippleView) findViewById(R.id.lock_pictures_ripple);
        contentView = findViewById(R.id.lock_pictures_content);
        backgroundAfterRippleView = findViewById(R.id.lock_pictures_background_after_ripple);
        leftSmallRippleView = (RippleView) findViewById(R.id.lock_pictures_small_ripple_left);
        rightSmallRippleView = (RippleView) findViewById(R.id.lock_pictures_small_ripple_right);
        leftSmallBackgroundView = findViewById(R.id.lock_pictures_small_ripple_left_background);
        rightSmallBackgroundView = findViewById(R.id.lock_pictures_small_ripple_right_background);
        leftSmallView = (RelativeLayout) findViewById(R.id.lock_pictures_small_ripple_left_view);
        leftSmallImageView = (ImageView) findViewById(R.id.lock_pictures_small_ripple_left_icon);
        rightSmallImageView = (ImageView) findViewById(R.id.lock_pictures_small_ripple_right_icon);
        smallRipplesLayout = (ViewGroup) findViewById(R.id.lock_pictures_small_ripples_layout);
        messageView = findViewById(R.id.lock_pictures_message_view);
        parentLayout = (ViewGroup) findViewById(R.id.lock_pictures_parent);

        descriptionView.setText(R.string.vault_lock_animation_description);
        leftSmallRippleView.setColor(Color.WHITE);
        rightSmallRippleView.setColor(Color.WHITE);

        /** Now we are going to set the initial positions of all the moving objects,
         * most of them are corresponding to the central point of the background
         * view, so we need to wait till the view is measured and has a size, so we wait till
         * the initial measuring process is finished and then set the views at initial position **/
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //We calculate the initial and final positions of each ripple view,
                //its corresponding icons, and the title message view
                Resources resources = getResources();
                // Every width and height read here is 0 if layout has not finished within the 500
                // ms delay. All positions derived from them would then be computed from zero
                // sizes.
                float separatingDistance = resources.getDimension(R.dimen.activity_lock_pictures_small_separating_distance);
                messagePadding = resources.getDimension(R.dimen.activity_lock_pictures_message_padding_bottom);
                int contentWidth = contentView.getWidth();
                int contentHeight = contentView.getHeight();

                //We adjust the background ripple view to the size of the content view
                ViewGroup.LayoutParams rippleLayoutParams = backgroundRippleView.getLayoutParams();
                rippleLayoutParams.width = contentWidth;
                rippleLayoutParams.height = contentHeight;
                backgroundRippleView.setLayoutParams(rippleLayoutParams);

                // contentWidth is halved with integer division. With 1080 px content, a 40 px
                // separation and a 200 px ripple, leftRippleX = 540 - 40 - 200 = 300 and
                // rightRippleX = 580, which leaves the ripples 80 px apart around the center.
                leftRippleX = (contentWidth / 2) - separatingDistance - leftSmallRippleView.getWidth();
                rightRippleX = (contentWidth / 2) + separatingDistance;
                // This centers each icon on its ripple: a ripple at 300 that is 200 wide, with an
                // icon 120 wide, gives 300 + 100 - 60 = 340. The left side centers leftSmallView,
                // while the right side centers rightSmallImageView.
                leftIconX = leftRippleX + (leftSmallRippleView.getWidth() / 2) - (leftSmallView.getWidth() / 2);
                rightIconX = rightRippleX + (rightSmallRippleView.getWidth() / 2) - (rightSmallImageView.getWidth() / 2);

                // This requires at least one picture item. The first item's thumbnail seeds the
                // left small icon, and the per-picture chain only starts once that thumbnail is in
                // place.
                final FileUtils.FileData fileData = pictureItems.get(0).getFileData();
                final String path = fileData.getFilePath();

                //We fit the picture/video thumbnail in the position it should be at the beginning
                //of the animations
                if (PictureUtils.hasPictureExtension(fileData.getExtension())) {
                    //If the file is a picture, we fit it with the help of the corresponding helper
                    PictureFitHelper.fitPictureInImageView(path, leftSmallImageView, PictureFitHelper.FitType.FILL,
                            0, new PictureFitHelper.OnPictureFitFinishedListener() {
                                @Override
                                public void onPictureFitFinished(Bitmap resultBitmap, Matrix resultMatrix) {
                                    animatePictureStampStep1(0);
                                }
                            }
                    );
                } else {
                    //If the file is a video, we fit it with the video thumbnail, we should create it
                    //this way because the ThumbnailUtils method of creating thumbnail takes a lot of time
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // The thumbnail is decoded off the main thread, and the result is
                            // posted back through handler so the views are only touched on the
                            // main thread. createVideoThumbnail returns null when it cannot decode
                            // the file; that leaves the view empty but still lets the animation
                            // start.
                            final Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    leftSmallImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    leftSmallImageView.setImageBitmap(thumbnail);

                                    animatePictureStampStep1(0);
                                }
                            });
                        }
                    }.start();
                }
            }
        }, 500);

        primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);
        loadingDotsView.setColor(primaryColor);
        backgroundRippleView.setColor(primaryColor);
        // The title starts invisible, so the first fade-in in step 1 begins from 0.
        titleView.setAlpha(0);

        //We initialize the images to an empty value
        pictureView1.setImageDrawable(null);
        pictureView2.setImageDrawable(null);
    }

    /** Animates a picture using the first steps, the index indicates which pictureItems-stamps
     * combination is going to be used and which picture is going to be used to extract the information **/
    private void animatePictureStampStep1(final int index) {
        //If already moved all the pictureItems, we proceed to the next phase
        if (index >= pictureItems.size()) {
            // The recursion ends here: after the last index, the background phase starts.
            animateBackground();
            return;
        }

        //We declare the variables before so we use them since the beginning of the animation
        final ImageView targetPictureView;
        final ImageView targetStampView;

        //First we check which picture and which stamp we are going to use
        if (index % 2 == 0) {
            // Even indexes use pair 1 and odd indexes use pair 2. Because of this, the picture
            // resets below land on the view that is not still fading out from the previous index.
            targetPictureView = pictureView1;
            targetStampView = stampView1;
        } else {
            targetPictureView = pictureView2;
            targetStampView = stampView2;
        }

        targetPictureView.setScaleX(PICTURE_SMALL_SCALE);
        targetPictureView.setScaleY(PICTURE_SMALL_SCALE);
        targetPictureView.setAlpha(PICTURE_MIN_ALPHA);
        targetPictureView.setX(PICTURE_INIT_X);
        // Both stamps are hidden, including the other pair's, before this picture is revealed.
        stampView1.setAlpha(STAMP_MIN_ALPHA);
        stampView2.setAlpha(STAMP_MIN_ALPHA);

        //Here we set the name of the picture we are going to use to the title
        final FileUtils.FileData fileData = pictureItems.get(index).getFileData();
        String fileName = fileData.getFileNameWithExtension();
        titleView.setText(fileName);

        //We do a nice effect on the title
        final float startTitleAlpha = titleView.getAlpha();

        // The fade starts from whatever alpha the title has now, so the title never jumps. The
        // first title starts from the 0 set in initViews.
        ValueAnimator titleAlphaValueAnimator = ValueAnimator.ofInt(ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
        titleAlphaValueAnimator.setDuration(TITLE_ALPHA_ANIMATION_DURATION);
        titleAlphaValueAnimator.setInterpolator(new LinearInterpolator());
        titleAlphaValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //We normalize the value as a float value between the min and the max alpha values
                float animationValue = (int) valueAnimator.getAnimatedValue();
                float alpha = MathUtils.normalizeValue(animationValue, startTitleAlpha, TITLE_MAX_ALPHA, ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);

                titleView.setAlpha(alpha);
            }
        });
        titleAlphaValueAnimator.start();

        final String path = fileData.getFilePath();

        //First we fit the picture/video thumbnail in the destination view, depending on the kind
        //of file, we will fit it perfectly or we will center-crop it
        if (PictureUtils.hasPictureExtension(fileData.getExtension())) {
            //If the file is a picture, we fit it with the help of the corresponding helper
            PictureFitHelper.fitPictureInImageView(path, targetPictureView, PictureFitHelper.FitType.FIT_XY,
                    0, new PictureFitHelper.OnPictureFitFinishedListener() {
                        @Override
                        public void onPictureFitFinished(Bitmap resultBitmap, Matrix resultMatrix) {
                            animatePictureStampStep2(index, targetPictureView, targetStampView);
                        }
                    }
            );
        } else {
            //If the file is a video, we fit it with the video thumbnail, we should create it
            //this way because the ThumbnailUtils method of creating thumbnail takes a lot of time
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // This uses the same off-thread thumbnail pattern as initViews. Step 2 always
                    // runs on the main thread through handler.post, whether the file is a picture
                    // or a video.
                    final Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            targetPictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            targetPictureView.setImageBitmap(thumbnail);

                            animatePictureStampStep2(index, targetPictureView, targetStampView);
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Step 2 reveals the picture over 300 ms and then moves its file to the vault. Step 3 starts
     * only after the move reports back, so each file is handled before its stamp appears.
     */
    private void animatePictureStampStep2(final int index, final ImageView targetPictureView, final ImageView targetStampView) {
        ValueAnimator pictureRevealValueAnimator = ValueAnimator.ofInt(ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
        pictureRevealValueAnimator.setDuration(PICTURE_REVEAL_ANIMATION_DURATION);
        pictureRevealValueAnimator.setInterpolator(new LinearInterpolator());
        pictureRevealValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (int) valueAnimator.getAnimatedValue();
                //We set the scale of the picture
                float scale = MathUtils.normalizeValue(animatedValue, PICTURE_SMALL_SCALE, PICTURE_BIG_SCALE, ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
                // The picture grows from 0.8 to full scale while fading from 0 to 1 alpha over 300
                // ms.
                targetPictureView.setScaleX(scale);
                targetPictureView.setScaleY(scale);

                //We set the alpha of the picture
                float alpha = MathUtils.normalizeValue(animatedValue, PICTURE_MIN_ALPHA, PICTURE_MAX_ALPHA, ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
                targetPictureView.setAlpha(alpha);
            }
        });
        pictureRevealValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                //We wait a little before we start making moves with the file
                handler.postDelayed(new Runnable() {
                    // The 50 ms pause shows the fully revealed picture before the move starts.
                    // Step 3 runs only from the move callback.
                    @Override
                    public void run() {
                        //We move the file to the vault directory
                        PictureItem pictureItem = pictureItems.get(index);

                        //We ensure the vault directory has a no-media file before moving the file
                        PictureUtils.createNoMediaFileIfNecessary(PictureUtils.VAULT_PATH);
                        // The .nomedia file created just above ensures that the vault directory is
                        // excluded by the media scanner once the file lands there. The check runs
                        // for every picture, not once per batch.
                        PictureUtils.movePictureToVault(LockPicturesActivity.this, pictureItem, new FileUtils.OnFileMovedListener() {
                            @Override
                            public void onFileMoved(boolean isFileMoved, final String previousPath, final String nextPath) {
                                // The chain goes on whether isFileMoved is true or false. A file
                                // that fails to move does not stop the remaining pictures from
                                // being animated and processed.
                                animatePictureStampStep3(index, targetPictureView, targetStampView);
                            }
                        });
                    }
                }, 50);
            }
        });
        pictureRevealValueAnimator.start();
    }

    /**
     * Step 3 places the stamp over the center of the picture and fades it in while it shrinks,
     * then holds for 100 ms.
     */
    private void animatePictureStampStep3(int index, final ImageView targetPictureView, final ImageView targetStampView) {
        //The stamp should appear just in the center of the picture, and then shrink and reduce its alpha
        float stampX = targetPictureView.getWidth() / 2.0f - targetStampView.getWidth() / 2.0f;
        float stampY = targetPictureView.getHeight() / 2.0f - targetStampView.getHeight() / 2.0f;

        targetStampView.setX(stampX);
        targetStampView.setY(stampY);

        ValueAnimator stampAlphaValueAnimator = ValueAnimator.ofInt(ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
        stampAlphaValueAnimator.setDuration(STAMP_ANIMATION_DURATION);
        stampAlphaValueAnimator.setInterpolator(new AccelerateInterpolator());
        stampAlphaValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //We normalize the value as a float value between the min and the max alpha values
                int animatedValue = (int) valueAnimator.getAnimatedValue();

                //First we change the alpha of the stamp
                float alpha = MathUtils.normalizeValue(animatedValue, STAMP_MIN_ALPHA, STAMP_MAX_ALPHA, ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
                targetStampView.setAlpha(alpha);

                //Then we change the scale
                float scale = MathUtils.normalizeValue(animatedValue, STAMP_BIG_SCALE, STAMP_SMALL_SCALE, ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
                // The stamp shrinks from 1.1 to 0.7 while fading in to 0.8 alpha. It appears
                // oversized and settles onto the picture.
                targetStampView.setScaleX(scale);
                targetStampView.setScaleY(scale);
            }
        });
        stampAlphaValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // This holds the stamped picture for 100 ms before it slides out.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animatePictureStampStep4(index, targetPictureView, targetStampView);
                    }
                }, 100);
            }
        });
        stampAlphaValueAnimator.start();
    }

    /**
     * Step 4 slides the picture and its stamp 200 px left while fading both out, fades the title
     * out, and schedules the next index.
     */
    private void animatePictureStampStep4(final int index, final ImageView targetPictureView, final ImageView targetStampView) {
        //We store the init X of the stamp
        final float STAMP_INIT_X = targetStampView.getX();
        //We calculate the final X position of the stamp
        final float STAMP_END_X = STAMP_INIT_X - Math.abs(PICTURE_END_X);

        // The stamp travels the same 200 px left as the picture (PICTURE_INIT_X 0 to PICTURE_END_X
        // -200), so the two move together. For example, a stamp at 150 ends at -50.
        ValueAnimator pictureHideValueAnimator = ValueAnimator.ofInt(ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
        pictureHideValueAnimator.setDuration(PICTURE_HIDE_ANIMATION_DURATION);
        pictureHideValueAnimator.setInterpolator(new DecelerateInterpolator());
        pictureHideValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animationValue = (int) valueAnimator.getAnimatedValue();
                float pictureX;
                float stampX;
                float alpha;

                pictureX = MathUtils.normalizeValue(animationValue, PICTURE_INIT_X, PICTURE_END_X, ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
                targetPictureView.setX(pictureX);

                //We move the stamp taking as a reference its initial position, we calculate the difference and
                //assign it as new X value
                stampX = MathUtils.normalizeValue(animationValue, STAMP_INIT_X, STAMP_END_X, ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
                targetStampView.setX(stampX);

                //We slowly dissolve the picture and hide the stamp just following a linear animation, using the inverted value
                alpha = MathUtils.normalizeValue(animationValue, PICTURE_MAX_ALPHA, PICTURE_MIN_ALPHA, ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
                targetPictureView.setAlpha(alpha);
                targetStampView.setAlpha(alpha);
            }
        });
        pictureHideValueAnimator.start();

        //We do a nice effect on the title
        final float startTitleAlpha = titleView.getAlpha();

        ValueAnimator titleAlphaValueAnimator = ValueAnimator.ofInt(ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
        // The 10 ms delay starts the title fade-out just after the hide animation begins. The
        // title fades from its current alpha to 0 in 50 ms.
        titleAlphaValueAnimator.setStartDelay(10);
        titleAlphaValueAnimator.setDuration(TITLE_ALPHA_ANIMATION_DURATION);
        titleAlphaValueAnimator.setInterpolator(new LinearInterpolator());
        titleAlphaValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //We normalize the value as a float value between the min and the max alpha values
                float animationValue = (int) valueAnimator.getAnimatedValue();
                float alpha = MathUtils.normalizeValue(animationValue, startTitleAlpha, TITLE_MIN_ALPHA, ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);

                titleView.setAlpha(alpha);
            }
        });
        titleAlphaValueAnimator.start();

        //We are moving to the next picture, so the moving animation should take place again with every picture
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The next picture starts 240 ms into this 450 ms hide animation, so two pictures
                // are on screen together for about 210 ms. From one step 1 to the next takes about
                // 300 + 50 + 200 + 100 + 240 = 890 ms, plus the fit and move time.
                animatePictureStampStep1(index + 1);
            }
        }, 240);
    }

    /**
     * This is the final phase after the last picture. After 500 ms, it fills the content with the
     * primary color from the loading dots and, at the same time, shrinks the pictures area by the
     * big-to-small picture height difference.
     */
    private void animateBackground() {
        //If we have reached here, it means that all the pictures have been animated
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //The center ripple starts at the center of the loading dots
                final int x = (int) (loadingDotsView.getX() + (loadingDotsView.getWidth() / 2));
                // The ripple starts at the center of the loading dots: dots at X 490 that are 100
                // wide give x = 540.
                final int y = (int) (loadingDotsView.getY() + (loadingDotsView.getHeight() / 2));

                backgroundRippleView.startRippleAnimation(x, y, ANIMATION_MIN_VALUE, 255, 500, RippleView.RippleType.FILL, new RippleView.RippleAnimationListener() {
                    @Override
                    public void onAnimationStart() {
                        //We don't do anything on the start
                    }

                    @Override
                    public void onAnimationAreaFilled() {
                        // Once the ripple covers the area, the fill color is committed to a plain
                        // view. The left vault animation follows 200 ms later.
                        backgroundAfterRippleView.setBackgroundColor(primaryColor);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animateLeftPicturesAndVault();
                            }
                        }, 200);
                    }

                    @Override
                    public void onAnimationEnd() {
                        //We don't do anything on the end
                    }
                });

                //We want the layout of the pictures to shrink to a smaller size, so we calculate
                //its initial and final sizes then we apply the differences to the actual sizes
                //using the animation
                Resources resources = getResources();
                int pictureInitSize = (int) resources.getDimension(R.dimen.activity_lock_pictures_picture_height_big);
                int pictureFinalSize = (int) resources.getDimension(R.dimen.activity_lock_pictures_picture_height_small);
                // heightDifference is negative when the small dimension is below the big one. For
                // example, big 300 and small 200 give -100, so a 500 px pictures layout animates
                // to 400 and an 800 px content view to 700, both shrinking by the same amount.
                int heightDifference = pictureFinalSize - pictureInitSize;
                final int INIT_HEIGHT_PICTURES_LAYOUT = picturesLayout.getHeight();
                final int FINAL_HEIGHT_PICTURES_LAYOUT = INIT_HEIGHT_PICTURES_LAYOUT + heightDifference;
                final int INIT_HEIGHT_CONTENT = contentView.getHeight();
                final int FINAL_HEIGHT_CONTENT = INIT_HEIGHT_CONTENT + heightDifference;

                //We animate the size of the layouts and the positions of the small ripples and their icons
                ValueAnimator sizeMovementAnimation = ValueAnimator.ofInt(ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
                sizeMovementAnimation.setDuration(500);
                sizeMovementAnimation.setInterpolator(new DecelerateInterpolator());
                sizeMovementAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int animationValue = (int) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams;

                        //First we change the size of the pictures layout
                        int picturesLayoutHeight = (int) MathUtils.normalizeValue(animationValue, INIT_HEIGHT_PICTURES_LAYOUT, FINAL_HEIGHT_PICTURES_LAYOUT, ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
                        layoutParams = picturesLayout.getLayoutParams();
                        layoutParams.height = picturesLayoutHeight;
                        picturesLayout.setLayoutParams(layoutParams);

                        //We also scale the content layout, which is the superview of the pictures layout
                        int height = (int) MathUtils.normalizeValue(animationValue, INIT_HEIGHT_CONTENT, FINAL_HEIGHT_CONTENT, ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
                        layoutParams = contentView.getLayoutParams();
                        layoutParams.height = height;
                        contentView.setLayoutParams(layoutParams);

                        //We resize the background views and the layout of the small ripples
                        int newContentWidth = contentView.getWidth();
                        //Scaling the central view
                        layoutParams = backgroundRippleView.getLayoutParams();
                        // Only heights are animated, so the width is read back from the content
                        // view. The background views and the small ripples layout follow the
                        // content size on every frame.
                        layoutParams.width = newContentWidth;
                        layoutParams.height = height;
                        backgroundRippleView.setLayoutParams(layoutParams);
                        //Scaling the after central view
                        layoutParams = backgroundAfterRippleView.getLayoutParams();
                        layoutParams.width = newContentWidth;
                        layoutParams.height = height;
                        backgroundAfterRippleView.setLayoutParams(layoutParams);
                        //Scaling the layout of the small ripples
                        layoutParams = smallRipplesLayout.getLayoutParams();
                        layoutParams.width = newContentWidth;
                        layoutParams.height = height;
                        smallRipplesLayout.setLayoutParams(layoutParams);

                        //We change the positions of the different views
                        //We recalculate the Y coordinates, the X coordinates were calculated at the beginning
                        leftRippleY = (height / 2) - leftSmallRippleView.getHeight() / 2;
                        // The Y positions are recomputed every frame because height changes while
                        // X stays as computed in initViews. With height 700 and a 200 px ripple,
                        // the ripple Y is 350 - 100 = 250. Integer division drops the half pixel
                        // on odd sizes.
                        rightRippleY = (height / 2) - rightSmallRippleView.getHeight() / 2;
                        leftIconY = leftRippleY + (leftSmallRippleView.getHeight() / 2) - (leftSmallView.getHeight() / 2);
                        rightIconY = rightRippleY + (rightSmallRippleView.getHeight() / 2) - (rightSmallImageView.getHeight() / 2);
                        // The message is parked at the bottom edge of the content, at Y equal to
                        // its height, until animateMessageFromBottom lifts it up.
                        messageX = 0;
                        messageY = height;

                        leftSmallRippleView.setX(leftRippleX);
                        leftSmallRippleView.setY(leftRippleY);
                        leftSmallBackgroundView.setX(leftRippleX);
                        leftSmallBackgroundView.setY(leftRippleY);
                        leftSmallView.setX(leftIconX);
                        leftSmallView.setY(leftIconY);
                        rightSmallRippleView.setX(rightRippleX);
                        rightSmallRippleView.setY(rightRippleY);
                        // The right background starts at the left ripple's X on purpose.
                        // animateRightPicturesAndVault reads this position as MIN_X and slides the
                        // view from here to rightRippleX.
                        rightSmallBackgroundView.setX(leftRippleX);
                        rightSmallBackgroundView.setY(rightRippleY);
                        rightSmallImageView.setX(rightIconX);
                        rightSmallImageView.setY(rightIconY);
                        messageView.setX(messageX);
                        messageView.setY(messageY);
                    }
                });
                sizeMovementAnimation.start();
            }
        }, 500);
    }

    /**
     * The left ripple fills its circle, its background is shown, and the left icon container then
     * grows from nothing. The right side starts only after that growth ends.
     */
    private void animateLeftPicturesAndVault() {
        //First we make the left ripple animation appear
        leftSmallRippleView.startRippleAnimation(leftSmallRippleView.getWidth() / 2, leftSmallRippleView.getHeight() / 2, ANIMATION_MIN_VALUE, 255, SMALL_RIPPLE_ANIMATION_DURATION, RippleView.RippleType.FIT, new RippleView.RippleAnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationAreaFilled() {
                leftSmallBackgroundView.setVisibility(View.VISIBLE);

                //Then we make the icons inside the background appear as they were growing
                ValueAnimator leftIconScaleAnimator = ValueAnimator.ofInt(ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
                leftIconScaleAnimator.setDuration(SCALE_ANIMATION_DURATION);
                leftIconScaleAnimator.setInterpolator(new DecelerateInterpolator());
                leftIconScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        //We set the scale of the current icon
                        int animationValue = (int) valueAnimator.getAnimatedValue();
                        // This grows the left icon container from scale 0 to 1 over 350 ms.
                        float scale = MathUtils.normalizeValue(animationValue, 0, 1, ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);

                        leftSmallView.setScaleX(scale);
                        leftSmallView.setScaleY(scale);
                    }
                });
                leftIconScaleAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        animateRightPicturesAndVault();
                    }
                });
                leftIconScaleAnimator.start();
            }

            @Override
            public void onAnimationEnd() {

            }
        });
    }

    /**
     * The right background slides from the left ripple's spot to the right one, for example from
     * 300 to 580. After that, the right ripple plays and the right icon grows, and the message
     * follows 200 ms later.
     */
    private void animateRightPicturesAndVault() {
        //When the left icon animation finishes, we start the right animation
        rightSmallBackgroundView.setVisibility(View.VISIBLE);
        //We store the X coordinate of the small background view at the beginning of the animation and the end
        final float MIN_X = rightSmallBackgroundView.getX();
        // MIN_X is wherever the background sits now, which the resize animation set to
        // leftRippleX.
        final float MAX_X = rightRippleX;

        //We move the right background from its current position to the position of the right ripple
        ValueAnimator rightBackgroundMovementAnimator = ValueAnimator.ofInt(ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
        rightBackgroundMovementAnimator.setDuration(500);
        rightBackgroundMovementAnimator.setInterpolator(new DecelerateInterpolator());
        rightBackgroundMovementAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //We update the x position of the view using the animation values
                int animationValue = (int) valueAnimator.getAnimatedValue();
                float x = MathUtils.normalizeValue(animationValue, MIN_X, MAX_X, ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);

                rightSmallBackgroundView.setX(x);
            }
        });
        rightBackgroundMovementAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                rightSmallRippleView.startRippleAnimation(rightSmallRippleView.getWidth() / 2, rightSmallRippleView.getHeight() / 2, ANIMATION_MIN_VALUE, 255, SMALL_RIPPLE_ANIMATION_DURATION, RippleView.RippleType.FIT, new RippleView.RippleAnimationListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationAreaFilled() {
                        rightSmallBackgroundView.setScaleX(1);
                        rightSmallBackgroundView.setScaleY(1);
                        rightSmallBackgroundView.setVisibility(View.VISIBLE);

                        //After the ripple area is filled, we make the icons appear
                        ValueAnimator rightIconScaleAnimator = ValueAnimator.ofInt(ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
                        rightIconScaleAnimator.setDuration(SCALE_ANIMATION_DURATION);
                        rightIconScaleAnimator.setInterpolator(new DecelerateInterpolator());
                        rightIconScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                //We set the scale of the current icon
                                int animationValue = (int) valueAnimator.getAnimatedValue();
                                float scale = MathUtils.normalizeValue(animationValue, 0, 1, ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);

                                rightSmallImageView.setScaleX(scale);
                                rightSmallImageView.setScaleY(scale);
                            }
                        });
                        rightIconScaleAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        animateMessageFromBottom();
                                    }
                                }, 200);
                            }
                        });
                        rightIconScaleAnimator.start();
                    }

                    @Override
                    public void onAnimationEnd() {

                    }
                });
            }
        });
        rightBackgroundMovementAnimator.start();
    }

    /**
     * This shrinks the small ripples group, slides the message up from below the content and fades
     * it in. It then finishes the activity 200 ms after the fade ends.
     */
    private void animateMessageFromBottom() {
        //We change the pivot of the scaling, we should modify the layout and make it
        //shrink from the top
        smallRipplesLayout.setPivotX(smallRipplesLayout.getWidth() / 2);
        // The pivot is at the top center, so the 1.0 to 0.85 shrink keeps the top edge fixed and
        // pulls the layout up from the bottom.
        smallRipplesLayout.setPivotY(0);

        //We move the small ripple views from the parent layout into the small ripples layout,
        //so they are scaled together with it
        parentLayout.removeView(rightSmallRippleView);
        // A view that already has a parent cannot be added to another one. Each view is therefore
        // removed from parentLayout before being added to smallRipplesLayout.
        parentLayout.removeView(rightSmallBackgroundView);
        parentLayout.removeView(rightSmallImageView);
        parentLayout.removeView(leftSmallRippleView);
        parentLayout.removeView(leftSmallBackgroundView);
        parentLayout.removeView(leftSmallView);

        // Add order sets drawing order, since views added later are drawn on top. Each icon ends
        // up drawn over its background and its ripple.
        smallRipplesLayout.addView(rightSmallRippleView);
        smallRipplesLayout.addView(rightSmallBackgroundView);
        smallRipplesLayout.addView(rightSmallImageView);
        smallRipplesLayout.addView(leftSmallRippleView);
        smallRipplesLayout.addView(leftSmallBackgroundView);
        smallRipplesLayout.addView(leftSmallView);

        ValueAnimator shrinkAnimator = ValueAnimator.ofInt(ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
        shrinkAnimator.setDuration(200);
        shrinkAnimator.setInterpolator(new DecelerateInterpolator());
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animationValue = (int) valueAnimator.getAnimatedValue();

                //We shrink the layout progressively
                float scale = MathUtils.normalizeValue(animationValue, 1.0f, 0.85f, ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);

                smallRipplesLayout.setScaleX(scale);
                smallRipplesLayout.setScaleY(scale);
            }
        });
        shrinkAnimator.start();

        //We show the message on the bottom of the activity, first we make the message translate
        //up to the position it should appear at the end of the activity
        final float INIT_MESSAGE_Y = messageY;
        // The message rises by its own height plus the padding. Starting from 700, with a 120 px
        // message and 16 px padding, it ends at 564.
        final float FINAL_MESSAGE_Y = messageY - messageView.getHeight() - messagePadding;

        ValueAnimator messageMoveUpAnimator = ValueAnimator.ofInt(ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
        messageMoveUpAnimator.setDuration(200);
        messageMoveUpAnimator.setInterpolator(new DecelerateInterpolator());
        messageMoveUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animationValue = (int) valueAnimator.getAnimatedValue();

                //We show the message progressively upward
                float y = MathUtils.normalizeValue(animationValue, INIT_MESSAGE_Y, FINAL_MESSAGE_Y, ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
                messageView.setY(y);
            }
        });
        messageMoveUpAnimator.start();

        //We apply as well a fade-in effect
        ValueAnimator messageAlphaAnimator = ValueAnimator.ofInt(ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
        messageAlphaAnimator.setDuration(200);
        messageAlphaAnimator.setInterpolator(new DecelerateInterpolator());
        messageAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animationValue = (int) valueAnimator.getAnimatedValue();

                //We fade the message in progressively
                float alpha = MathUtils.normalizeValue(animationValue, 0, 1, ANIMATION_MIN_VALUE, ANIMATION_MAX_VALUE);
                messageView.setAlpha(alpha);
            }
        });
        messageAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                //After showing the message we wait a little bit and then we close the activity
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //Before ending the activity we update the record of the number of pictures/videos
                        //present in the vault
                        long currentRecord = (long) PrefsRepository.getValue(PrefsProvider.KEY_RECORD_VAULTED_MEDIA_COUNT);
                        // The cast applies only to the first size. The sum is still a long,
                        // because the second int is widened in the addition.
                        long vaultedFiles = (long) PictureUtils.getAllVaultedPictures().size() + PictureUtils.getAllVaultedVideos().size();

                        // The count is kept as a high-water mark: this code only ever raises it,
                        // so vaulting fewer files later leaves it unchanged. vaultedFiles covers
                        // both pictures and videos in the vault after this batch.
                        if (vaultedFiles > currentRecord) {
                            PrefsRepository.setValue(PrefsProvider.KEY_RECORD_VAULTED_MEDIA_COUNT, vaultedFiles);
                        }

                        finish();
                    }
                }, 200);
            }
        });
        messageAlphaAnimator.start();
    }

    @Override
    public Class getUpNavigationActivityClass() {
        return parentActivityClass;
    }

    @Override
    public String getToolbarText() {
        return getString(R.string.activity_lock_pictures);
    }

    @Override
    public int getToolbarTextColor() {
        return ContextCompat.getColor(this, R.color.colorTextLight);
    }

    @Override
    public int getToolbarBackgroundColor() {
        return ContextCompat.getColor(this, R.color.colorPrimary);
    }

    @Override
    public int getStatusBarBackgroundColor() {
        return ContextCompat.getColor(this, R.color.colorPrimaryDark);
    }

    /**
     * Back never calls super, so the only way this screen closes by itself is the finish() at the
     * end of animateMessageFromBottom.
     */
    @Override
    public void onBackPressed() {
        //Show a toast saying that back pressed is not allowed while the files are being locked
        Toast.makeText(this, R.string.vault_back_pressed_while_locking, Toast.LENGTH_SHORT).show();
    }
}
