/*
 * A PIN pad view built on ConstraintLayout. It inflates one of two layouts and wires ten digit
 * buttons, clear and backspace to one shared list of entered values. Four indicator images fill as
 * digits arrive. On the fourth digit, input is disabled and, after a short posted delay, every
 * listener receives the list; if resetting is on, the list and indicators are then cleared and
 * input re-enabled. init also recolours every collected view through setColor and rewrites
 * constraints for the vertical or horizontal arrangement.
 */
package com.tools.bucket.lab.superapplock.custom_views.locker.pin_lock;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.custom_views.RippleView;
import com.tools.bucket.lab.superapplock.custom_views.locker.Locker;
import com.tools.bucket.lab.superapplock.custom_views.locker.LockerListener;
import com.tools.bucket.lab.superapplock.listeners.BaseButtonTouchListener;
import com.tools.bucket.lab.superapplock.listeners.RippleButtonTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Locker, so callers can drive colour, reset behaviour and listeners through that
 * interface.
 */
public class PinLockView extends ConstraintLayout implements Locker {

    private Context context;
    private Resources resources;

    //region Parameters
    // ---------------------------------------------------------------------------------------------
    private Size size = Size.NORMAL;
    private Orientation orientation = Orientation.VERTICAL;
    /**
     * Values of the pressed digit buttons, 0 to 9, in press order. Its size never exceeds the
     * number of indicator images, and that size decides how many indicators are shown filled.
     */
    private List<Integer> pointsIds = new ArrayList<>();
    private List<LockerListener> listeners = new ArrayList<>();
    /**
     * The four lists below are filled in init and only read by setColor, so a view left out of
     * them keeps its layout colour.
     */
    private List<View> viewsWithCustomBackground = new ArrayList<>();
    private List<RippleView> rippleViews = new ArrayList<>();
    private List<TextView> textViews = new ArrayList<>();
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * When false, input stays disabled after a full entry and the entered values are kept.
     */
    private boolean isResettingAfterTry = true;
    /**
     * False from the moment the last digit is entered until the delayed reset runs; while false,
     * the digit, clear and backspace presses are all ignored.
     */
    private boolean inputEnabled = true;

    /**
     * A no-argument Handler binds to the looper of the constructing thread, so the delayed result
     * runs on that thread.
     */
    private Handler handler = new Handler();

    private final float CONSTRAINT_BIAS_CENTER = 0.5f;
    private final float CONSTRAINT_BIAS_LEFT = 0f;
    /**
     * Milliseconds between the last digit press and the listener call.
     */
    private final int DELAY_TO_POST_RESULT = 100;
    // ---------------------------------------------------------------------------------------------
    //endregion

    public PinLockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PinLockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * With no attributes, orientation keeps its VERTICAL default and the given size picks the
     * layout.
     */
    public PinLockView(Context context, Size size) {
        super(context);
        this.size = size;
        init(null);
    }

    public PinLockView (@NonNull Context context) {
        this(context, Size.NORMAL);
    }

    /**
     * Every constructor ends here. Attribute parsing has to come first because the inflated
     * layout, the padding and the margins all depend on size and orientation.
     */
    private void init(AttributeSet attrs) {

        context = getContext();
        resources = getResources();

        int extraMarginLeft = 0;

        if (attrs != null) {

            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.PinLockView, 0, 0);

            // An unknown value makes fromInt return null, so a null size picks the small layout
            // below and a null orientation takes the horizontal branch.
            size = Size.fromInt(typedArray.getInt(R.styleable.PinLockView_size, Size.NORMAL.getId()));
            orientation = Orientation.fromInt(typedArray.getInt(R.styleable.PinLockView_orientation, Orientation.VERTICAL.getId()));
            typedArray.recycle();
        }

        // Any size other than NORMAL, including the null from an unknown attribute value, inflates
        // the small layout.
        int layoutId = (size == Size.NORMAL) ? R.layout.view_pin_locker : R.layout.view_pin_locker_small;

        LayoutInflater.from(context).inflate(layoutId, this, true);

        // A button's index in this list is the value it enters, because the loop below passes the
        // index as buttonValue.
        List<RippleView> rippleButtons = new ArrayList<>();
        rippleButtons.add((RippleView) findViewById(R.id.pin_locker_button_0));
        rippleButtons.add((RippleView) findViewById(R.id.pin_locker_button_1));
        rippleButtons.add((RippleView) findViewById(R.id.pin_locker_button_2));
        rippleButtons.add((RippleView) findViewById(R.id.pin_locker_button_3));
        rippleButtons.add((RippleView) findViewById(R.id.pin_locker_button_4));
        rippleButtons.add((RippleView) findViewById(R.id.pin_locker_button_5));
        rippleButtons.add((RippleView) findViewById(R.id.pin_locker_button_6));
        rippleButtons.add((RippleView) findViewById(R.id.pin_locker_button_7));
        rippleButtons.add((RippleView) findViewById(R.id.pin_locker_button_8));
        rippleButtons.add((RippleView) findViewById(R.id.pin_locker_button_9));

        rippleViews.addAll(rippleButtons);

        // The number of indicators sets the PIN length, which is four here.
        final List<ImageView> digits = new ArrayList<>();
        final ImageView digit0 = (ImageView) findViewById(R.id.pin_locker_digit_0);
        digits.add(digit0);
        digits.add((ImageView) findViewById(R.id.pin_locker_digit_1));
        digits.add((ImageView) findViewById(R.id.pin_locker_digit_2));
        final ImageView digit3 = (ImageView) findViewById(R.id.pin_locker_digit_3);
        digits.add(digit3);

        for (int i = 0; i < rippleButtons.size(); i++) {

            final int buttonValue = i;

            BaseButtonTouchListener.Action action = new BaseButtonTouchListener.Action() {
                @Override
                public void onClicked(MotionEvent event) {

                    // Extra presses after the last indicator, or during the reporting delay, are
                    // dropped.
                    if (inputEnabled && pointsIds.size() < digits.size()) {

                        pointsIds.add(buttonValue);

                        int currentSize = pointsIds.size();

                        // The newest value fills the indicator at its own position. For example,
                        // the third press gives a size of 3 and fills the image at index 2.
                        digits.get(currentSize - 1).setImageResource(R.drawable.pin_locker_completed_digit);

                        // Only the press that fills the last indicator starts the reporting step.
                        if (currentSize >= digits.size()) {

                            // Disabled before posting, so presses during the 100 ms wait cannot
                            // change the list that listeners are about to read.
                            inputEnabled = false;

                            // Listeners are called before the clear, so they see the full entry.
                            // They receive the same list object, which is emptied right after they
                            // return when resetting is on.
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {

                                    //onLockerInputEnded
                                    notifyOnLockerInputEndedListeners();

                                    if (isResettingAfterTry) {
                                        //clear
                                        pointsIds.clear();

                                        for (ImageView imageView : digits) {
                                            imageView.setImageResource(R.drawable.pin_locker_uncompleted_digit);
                                        }

                                        inputEnabled = true;
                                    }
                                }
                            };

                            handler.postDelayed(runnable, DELAY_TO_POST_RESULT);
                        }
                    }

                }
            };

            // Each digit button gets its own Action that captures its value; the listener helper
            // runs onClicked on a press.
            RippleButtonTouchListener.attachTo(rippleButtons.get(i), action);
        }

        RippleView clearButton = (RippleView) findViewById(R.id.pin_locker_button_clear);
        RippleButtonTouchListener.attachTo(clearButton, new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent event) {

                // Like the digit buttons, this waits while an entry is being reported.
                if (!inputEnabled) {
                    return;
                }
                pointsIds.clear();

                for (ImageView imageView : digits) {
                    imageView.setImageResource(R.drawable.pin_locker_uncompleted_digit);
                }
            }
        });
        // The clear and backspace ripples join rippleViews only so that setColor tints them as
        // well.
        rippleViews.add(clearButton);

        RippleView backspaceButton = (RippleView) findViewById(R.id.pin_locker_button_backspace);
        RippleButtonTouchListener.attachTo(backspaceButton, new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent event) {

                // With nothing entered the index is -1 and the press does nothing. Like clear, it
                // waits while an entry is being reported.
                if (!inputEnabled) {
                    return;
                }
                // With nothing entered the index is -1 and the press does nothing.
                int lastElementIndex = pointsIds.size() - 1;

                if (lastElementIndex >= 0) {
                    pointsIds.remove(lastElementIndex);
                    // The removed value's position is also the last filled indicator, so that one
                    // indicator goes back to empty.
                    digits.get(lastElementIndex).setImageResource(R.drawable.pin_locker_uncompleted_digit);
                }
            }
        });
        rippleViews.add(backspaceButton);

        // Each button's container layout is collected for background tinting.
        View button0Layout = findViewById(R.id.pin_locker_layout_0);
        viewsWithCustomBackground.add(button0Layout);
        View button1Layout = findViewById(R.id.pin_locker_layout_1);
        viewsWithCustomBackground.add(button1Layout);
        View button2Layout = findViewById(R.id.pin_locker_layout_2);
        viewsWithCustomBackground.add(button2Layout);
        View button3Layout = findViewById(R.id.pin_locker_layout_3);
        viewsWithCustomBackground.add(button3Layout);
        View button4Layout = findViewById(R.id.pin_locker_layout_4);
        viewsWithCustomBackground.add(button4Layout);
        View button5Layout = findViewById(R.id.pin_locker_layout_5);
        viewsWithCustomBackground.add(button5Layout);
        View button6Layout = findViewById(R.id.pin_locker_layout_6);
        viewsWithCustomBackground.add(button6Layout);
        View button7Layout = findViewById(R.id.pin_locker_layout_7);
        viewsWithCustomBackground.add(button7Layout);
        View button8Layout = findViewById(R.id.pin_locker_layout_8);
        viewsWithCustomBackground.add(button8Layout);
        View button9Layout = findViewById(R.id.pin_locker_layout_9);
        viewsWithCustomBackground.add(button9Layout);
        View clearButtonLayout = findViewById(R.id.pin_locker_layout_clear);
        viewsWithCustomBackground.add(clearButtonLayout);
        View backspaceButtonLayout = findViewById(R.id.pin_locker_layout_backspace);
        viewsWithCustomBackground.add(backspaceButtonLayout);

        TextView numberTextView0 = (TextView) findViewById(R.id.number_text_view_0);
        textViews.add(numberTextView0);
        TextView numberTextView1 = (TextView) findViewById(R.id.number_text_view_1);
        textViews.add(numberTextView1);
        TextView numberTextView2 = (TextView) findViewById(R.id.number_text_view_2);
        textViews.add(numberTextView2);
        TextView numberTextView3 = (TextView) findViewById(R.id.number_text_view_3);
        textViews.add(numberTextView3);
        TextView numberTextView4 = (TextView) findViewById(R.id.number_text_view_4);
        textViews.add(numberTextView4);
        TextView numberTextView5 = (TextView) findViewById(R.id.number_text_view_5);
        textViews.add(numberTextView5);
        TextView numberTextView6 = (TextView) findViewById(R.id.number_text_view_6);
        textViews.add(numberTextView6);
        TextView numberTextView7 = (TextView) findViewById(R.id.number_text_view_7);
        textViews.add(numberTextView7);
        TextView numberTextView8 = (TextView) findViewById(R.id.number_text_view_8);
        textViews.add(numberTextView8);
        TextView numberTextView9 = (TextView) findViewById(R.id.number_text_view_9);
        textViews.add(numberTextView9);

        // The indicators are tinted along with the backspace and clear icons.
        imageViews.addAll(digits);

        ImageView backspaceImage = (ImageView) findViewById(R.id.backspace_image_view);
        imageViews.add(backspaceImage);
        ImageView clearImage = (ImageView) findViewById(R.id.clear_image_view);
        imageViews.add(clearImage);

        // Default color
        setColor(Color.RED);

        // These four containers are the left-hand column of the pad, so moving them moves the
        // whole grid sideways.
        List<View> orientationList = new ArrayList<>();
        orientationList.add(button1Layout);
        orientationList.add(button4Layout);
        orientationList.add(button7Layout);
        orientationList.add(clearButtonLayout);

        // Starts from the inflated layout's own constraints and changes only the ones below.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        // A null orientation from an unknown attribute value takes the else branch.
        if (orientation == Orientation.VERTICAL) {

            // Vertical: the left column is pinned to the parent's left and start edges.
            for (View view : orientationList) {
                constraintSet.connect(view.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                constraintSet.connect(view.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            }

            // A horizontal bias of 0.5 centres each indicator between its horizontal anchors.
            for (View digit : digits) {
                constraintSet.setHorizontalBias(digit.getId(), CONSTRAINT_BIAS_CENTER);
            }

            // The two links chain the indicator row above the button-1 row, so they stack one over
            // the other.
            constraintSet.connect(digit0.getId(), ConstraintSet.BOTTOM, button1Layout.getId(), ConstraintSet.TOP);
            constraintSet.connect(button1Layout.getId(), ConstraintSet.TOP, digit0.getId(), ConstraintSet.BOTTOM);

        } else {

            // Horizontal: a bias of 0 pushes each indicator to the left of its horizontal anchors.
            for (View digit : digits) {
                constraintSet.setHorizontalBias(digit.getId(), CONSTRAINT_BIAS_LEFT);
            }

            // The left column takes its left and start edges from the last indicator's left and
            // start edges.
            for (View view : orientationList) {
                constraintSet.connect(view.getId(), ConstraintSet.LEFT, digit3.getId(), ConstraintSet.LEFT);
                constraintSet.connect(view.getId(), ConstraintSet.START, digit3.getId(), ConstraintSet.START);
            }

            // The indicator row and the button rows are no longer linked to each other here; both
            // are anchored to the parent's bottom edge.
            constraintSet.connect(digit0.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.connect(button1Layout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

            // The extra left margin is used only in this branch; in the vertical branch it stays
            // 0.
            int marginLeftDimenRes = (size == Size.NORMAL) ? R.dimen.pin_locker_buttons_margin_left_landscape : R.dimen.pin_locker_small_buttons_margin_left_landscape;
            extraMarginLeft = (int) resources.getDimension(marginLeftDimenRes);
        }
        // Writes the edited constraints back into the children's layout params.
        constraintSet.applyTo(this);

        // This runs after applyTo, because applyTo writes margins into each child's params.
        // Setting the margin here also resets it to 0 in vertical mode.
        for (View view : orientationList) {
            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            layoutParams.leftMargin = extraMarginLeft;
            view.setLayoutParams(layoutParams);
        }

        // The padding, like the layout, follows size: NORMAL picks the normal dimension and any
        // other size picks the small one.
        int paddingDimen = (size == Size.NORMAL) ? R.dimen.pin_locker_padding : R.dimen.pin_locker_small_padding;
        int padding = (int) resources.getDimension(paddingDimen);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * A background drawable is tinted with SRC_IN, so it keeps its shape and alpha and takes the
     * new colour. A view without a background gets a solid colour instead.
     */
    @Override
    public void setColor(int color) {

        for (View backgroundView : viewsWithCustomBackground) {
            Drawable backgroundDrawable = backgroundView.getBackground();
            if (backgroundDrawable != null) {
                backgroundDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                backgroundView.setBackgroundColor(color);
            }
        }

        for (RippleView rippleView : this.rippleViews) {
            rippleView.setColor(color);
        }

        for (TextView textView : textViews) {
            textView.setTextColor(color);
        }

        for (ImageView imageView : imageViews) {
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Reports the flag set through setResettingAfterTry; it defaults to true.
     */
    public boolean isResettingAfterTry() {
        return isResettingAfterTry;
    }

    @Override
    public void setResettingAfterTry(boolean resettingAfterTry) {
        // Read only when the delayed result runs, so a change made during the 100 ms wait still
        // applies to the current entry.
        isResettingAfterTry = resettingAfterTry;
    }

    @Override
    public void addListener(LockerListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice per entry.
        listeners.add(listener);
    }

    @Override
    public void removeListener(LockerListener listener) {
        // ArrayList.remove drops only the first matching entry.
        listeners.remove(listener);
    }

    /***
     * Clear all listeners
     */
    @Override
    public void removeAllListeners() {
        listeners.clear();
    }

    /***
     * Notify listeners
     */
    @Override
    public void notifyOnLockerInputEndedListeners() {

        // Called from the posted runnable once the entry is complete. Each listener gets the live
        // list, not a copy.
        for (LockerListener listener : listeners) {
            listener.onLockerInputEnded(pointsIds);
        }
    }

    //region Enums
    // ---------------------------------------------------------------------------------------------

    public enum Size {
        /**
         * These ids match the integer values read from the size attribute in init.
         */
        NORMAL(0),
        SMALL(1);

        private int id;

        Size(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        /**
         * Linear search over the constants. An unmatched id, such as 2, returns null rather than a
         * default.
         */
        public static Size fromInt(int id) {
            for (Size e : Size.values()) {
                if (e.id == id) {
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * These ids match the integer values read from the orientation attribute in init.
     */
    public enum Orientation {
        VERTICAL(0),
        HORIZONTAL(1);

        private int id;

        Orientation(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        /**
         * Returns null for an unmatched id, which init then treats as the horizontal layout.
         */
        public static Orientation fromInt(int id) {
            for (Orientation e : Orientation.values()) {
                if (e.id == id) {
                    return e;
                }
            }
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    //endregion
}
