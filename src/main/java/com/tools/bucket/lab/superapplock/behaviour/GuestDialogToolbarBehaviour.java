/*
 * Moves and fades the header views inside a ConstraintLayout as the view with id R.id.dependency
 * moves vertically in a CoordinatorLayout. On the first change it records each view's current Y
 * and sets fixed start and end alpha values. It also computes end positions from view heights and
 * the action bar size. On every change, each view's Y and alpha come from
 * MathUtils.normalizeValue. The call is given the dependency's current Y, the view's start and end
 * values, and the dependency's start and end Y. The big icon, big name, clock and date fade out
 * while the small icon and name fade in. The child and dependency from the latest callback are
 * kept in fields, so a posted runnable can repeat the pass later.
 */
package com.tools.bucket.lab.superapplock.behaviour;

import android.content.Context;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.utils.MathUtils;
import com.tools.bucket.lab.superapplock.utils.ViewUtils;

public class GuestDialogToolbarBehaviour extends CoordinatorLayout.Behavior<ConstraintLayout> {

    private Context context;
    private boolean initialized;

    /**
     * Latest computed values, kept in fields but only read right after they are set.
     */
    private float iconBigY;
    private float iconSmallY;
    private float nameBigY;
    private float nameSmallY;
    private float clockY;
    private float dateY;

    private float iconBigAlpha;
    private float iconSmallAlpha;
    private float nameBigAlpha;
    private float nameSmallAlpha;
    private float clockAlpha;
    private float dateAlpha;

    private float INIT_DEPENDENCY_Y;
    private float INIT_ICON_BIG_Y;
    private float INIT_ICON_SMALL_Y;
    private float INIT_NAME_BIG_Y;
    private float INIT_NAME_SMALL_Y;
    private float INIT_CLOCK_Y;
    private float INIT_DATE_Y;

    private float FINAL_DEPENDENCY_Y;
    private float FINAL_ICON_BIG_Y;
    private float FINAL_ICON_SMALL_Y;
    private float FINAL_NAME_BIG_Y;
    private float FINAL_NAME_SMALL_Y;
    private float FINAL_CLOCK_Y;
    private float FINAL_DATE_Y;

    private float INIT_ICON_BIG_ALPHA;
    private float INIT_ICON_SMALL_ALPHA;
    private float INIT_NAME_BIG_ALPHA;
    private float INIT_NAME_SMALL_ALPHA;
    private float INIT_CLOCK_ALPHA;
    private float INIT_DATE_ALPHA;

    private float FINAL_ICON_BIG_ALPHA;
    private float FINAL_ICON_SMALL_ALPHA;
    private float FINAL_NAME_BIG_ALPHA;
    private float FINAL_NAME_SMALL_ALPHA;
    private float FINAL_CLOCK_ALPHA;
    private float FINAL_DATE_ALPHA;

    private AppCompatImageView iconBigImageView;
    private AppCompatImageView iconSmallImageView;
    private TextView nameBigTextView;
    private TextView nameSmallTextView;
    private TextView clockTextView;
    private TextView dateTextView;

    /**
     * Last arguments seen by onDependentViewChanged; the posted runnable reads these, not the
     * values from when it was posted.
     */
    private ConstraintLayout child;
    private View dependency;

    private Handler handler = new Handler();

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            executeOnDependentViewChanged(child, dependency);
        }
    };

    private final int DEPENDENCY_VIEW_ID = R.id.dependency;

    public GuestDialogToolbarBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ConstraintLayout child, View dependency) {
        return dependency.getId() == DEPENDENCY_VIEW_ID;
    }

    /**
     * Applies the change now, then queues one more pass on the handler's thread. Removing pending
     * callbacks first means rapid changes leave at most one queued run.
     */
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, ConstraintLayout child, View dependency) {
        this.child = child;
        this.dependency = dependency;

        executeOnDependentViewChanged(child, dependency);

        handler.removeCallbacks(runnable);
        handler.post(runnable);

        return true;
    }

    private void executeOnDependentViewChanged(ConstraintLayout child, View dependency) {
        initIfNecessary(child, dependency);

        executeAnimations(child, dependency);
    }

    /**
     * Runs once. Start values come from the current layout, so the views must already be measured
     * at the first callback; otherwise getY and getHeight read 0 and stay fixed.
     */
    private void initIfNecessary(ConstraintLayout child, View dependency) {
        if (initialized) {
            return;
        }

        initialized = true;
        context = child.getContext();

        iconBigImageView = child.findViewById(R.id.profile_icon_big);
        iconSmallImageView = child.findViewById(R.id.profile_icon_small);

        nameBigTextView = child.findViewById(R.id.profile_name_big);
        nameSmallTextView = child.findViewById(R.id.profile_name_small);

        clockTextView = child.findViewById(R.id.clock);
        dateTextView = child.findViewById(R.id.date);

        // The dependency's start Y is taken as the child's height, and its end Y is the action bar
        // size.
        INIT_DEPENDENCY_Y = child.getHeight();
        FINAL_DEPENDENCY_Y = ViewUtils.getActionBarSize(context);

        INIT_ICON_BIG_Y = iconBigImageView.getY();
        // The big views stack from the top in their end state. For example, an icon height of 80,
        // a name of 20 and a clock of 30 give name 80, clock 100 and date 130.
        FINAL_ICON_BIG_Y =  0;
        INIT_NAME_BIG_Y = nameBigTextView.getY();
        FINAL_NAME_BIG_Y = FINAL_ICON_BIG_Y + iconBigImageView.getHeight();
        INIT_CLOCK_Y = clockTextView.getY();
        FINAL_CLOCK_Y = FINAL_NAME_BIG_Y + nameBigTextView.getHeight();
        INIT_DATE_Y = dateTextView.getY();
        FINAL_DATE_Y = FINAL_CLOCK_Y  + clockTextView.getHeight();

        INIT_ICON_SMALL_Y = iconSmallImageView.getY();
        // Centers the small icon in the action bar height. getHeight is an int, so halving it
        // truncates. An action bar of 56 and an icon of 25 give 28 - 12 = 16.
        FINAL_ICON_SMALL_Y = FINAL_DEPENDENCY_Y / 2 - iconSmallImageView.getHeight() / 2;
        INIT_NAME_SMALL_Y = nameSmallTextView.getY();
        FINAL_NAME_SMALL_Y = FINAL_DEPENDENCY_Y / 2 - nameSmallTextView.getHeight() / 2;

        INIT_ICON_BIG_ALPHA = 1f;
        FINAL_ICON_BIG_ALPHA = 0f;

        INIT_NAME_BIG_ALPHA = 1f;
        FINAL_NAME_BIG_ALPHA = 0f;

        INIT_CLOCK_ALPHA = 1f;
        FINAL_CLOCK_ALPHA = 0f;

        INIT_DATE_ALPHA = 1f;
        FINAL_DATE_ALPHA =  0f;

        INIT_ICON_SMALL_ALPHA = 0f;
        FINAL_ICON_SMALL_ALPHA = 1f;

        INIT_NAME_SMALL_ALPHA = 0f;
        FINAL_NAME_SMALL_ALPHA = 1f;
    }

    /**
     * Each view gets a Y and an alpha pair, all driven by the same dependency Y and dependency
     * range.
     */
    private void executeAnimations(ConstraintLayout child, View dependency) {
        float dependencyY = dependency.getY();

        iconBigY = MathUtils.normalizeValue(dependencyY, INIT_ICON_BIG_Y, FINAL_ICON_BIG_Y,
                INIT_DEPENDENCY_Y, FINAL_DEPENDENCY_Y);
        iconBigImageView.setY(iconBigY);

        iconBigAlpha = MathUtils.normalizeValue(dependencyY, INIT_ICON_BIG_ALPHA,
                FINAL_ICON_BIG_ALPHA, INIT_DEPENDENCY_Y, FINAL_DEPENDENCY_Y);
        iconBigImageView.setAlpha(iconBigAlpha);
        Log.d("caca", dependencyY +  " " + FINAL_DEPENDENCY_Y );

        nameBigY = MathUtils.normalizeValue(dependencyY, INIT_NAME_BIG_Y, FINAL_NAME_BIG_Y,
                INIT_DEPENDENCY_Y, FINAL_DEPENDENCY_Y);
        nameBigTextView.setY(nameBigY);

        nameBigAlpha = MathUtils.normalizeValue(dependencyY, INIT_NAME_BIG_ALPHA,
                FINAL_NAME_BIG_ALPHA, INIT_DEPENDENCY_Y, FINAL_DEPENDENCY_Y);
        nameBigTextView.setAlpha(nameBigAlpha);

        clockY = MathUtils.normalizeValue(dependencyY, INIT_CLOCK_Y, FINAL_CLOCK_Y,
                INIT_DEPENDENCY_Y, FINAL_DEPENDENCY_Y);
        clockTextView.setY(clockY);

        clockAlpha = MathUtils.normalizeValue(dependencyY, INIT_CLOCK_ALPHA,
                FINAL_CLOCK_ALPHA, INIT_DEPENDENCY_Y, FINAL_DEPENDENCY_Y);
        clockTextView.setAlpha(clockAlpha);

        dateY = MathUtils.normalizeValue(dependencyY, INIT_DATE_Y, FINAL_DATE_Y,
                INIT_DEPENDENCY_Y, FINAL_DEPENDENCY_Y);
        dateTextView.setY(dateY);

        dateAlpha = MathUtils.normalizeValue(dependencyY, INIT_DATE_ALPHA,
                FINAL_DATE_ALPHA, INIT_DEPENDENCY_Y, FINAL_DEPENDENCY_Y);
        dateTextView.setAlpha(dateAlpha);

        iconSmallY = MathUtils.normalizeValue(dependencyY, INIT_ICON_SMALL_Y,
                FINAL_ICON_SMALL_Y, INIT_DEPENDENCY_Y, FINAL_DEPENDENCY_Y);
        iconSmallImageView.setY(iconSmallY);

        iconSmallAlpha = MathUtils.normalizeValue(dependencyY, INIT_ICON_SMALL_ALPHA,
                FINAL_ICON_SMALL_ALPHA, INIT_DEPENDENCY_Y, FINAL_DEPENDENCY_Y);
        iconSmallImageView.setAlpha(iconSmallAlpha);

        nameSmallY = MathUtils.normalizeValue(dependencyY, INIT_NAME_SMALL_Y,
                FINAL_NAME_SMALL_Y, INIT_DEPENDENCY_Y, FINAL_DEPENDENCY_Y);
        nameSmallTextView.setY(nameSmallY);

        nameSmallAlpha = MathUtils.normalizeValue(dependencyY, INIT_NAME_SMALL_ALPHA,
                FINAL_NAME_SMALL_ALPHA, INIT_DEPENDENCY_Y, FINAL_DEPENDENCY_Y);
        nameSmallTextView.setAlpha(nameSmallAlpha);
    }
}
