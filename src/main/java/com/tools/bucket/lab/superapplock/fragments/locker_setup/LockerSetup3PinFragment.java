/*
 * Asks the user to re-enter a PIN and checks it against the expected solution passed in the
 * fragment arguments under KEY_SOLUTION. The PIN view reports each finished entry through
 * onLockerInputEnded, which converts the entered ids into a string with LockerUtils and compares
 * it with the stored solution. A mismatch fades the error view in. A match fades any visible error
 * out, then fades in the completed image and, 500 ms later, calls onPinVerified on the host, which
 * onAttach requires to implement OnFragmentInteractionListener.
 */
package com.tools.bucket.lab.superapplock.fragments.locker_setup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.custom_views.locker.LockerListener;
import com.tools.bucket.lab.superapplock.custom_views.locker.pin_lock.PinLockView;
import com.tools.bucket.lab.superapplock.utils.LockerUtils;
import com.tools.bucket.lab.superapplock.utils.MathUtils;

import java.util.List;

public class LockerSetup3PinFragment extends LockerSetupBaseFragment implements LockerListener {

    /**
     * Argument key for the expected PIN string; onCreate is the only place the solution field is
     * set from it.
     */
    public static final String KEY_SOLUTION = "KEY_SOLUTION";

    private OnFragmentInteractionListener listener;
    /**
     * Left empty when the arguments hold no KEY_SOLUTION entry.
     */
    private String solution = "";
    private View errorView;
    private PinLockView pinLockView;
    private ImageView completedView;
    /**
     * The only animator kept in a field, so a later correct entry can cancel an unfinished error
     * fade-in.
     */
    private ValueAnimator alphaVisibleErrorAnimator;
    /**
     * Alpha target range; animators run from ANIMATED_VALUE_START to ANIMATED_VALUE_END and each
     * update is mapped into it.
     */
    private final int ALPHA_MIN = 0;
    private final int ALPHA_MAX = 1;
    /**
     * The error view fades over 400 ms in either direction, and the completed image fades in over
     * 1000 ms.
     */
    private final long ALPHA_ANIMATION_DURATION_ERROR = 400L;
    private final long ALPHA_ANIMATION_DURATION_COMPLETED = 1000L;
    private final int ANIMATED_VALUE_START = 0;
    private final int ANIMATED_VALUE_END = 1000;

    public LockerSetup3PinFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // onCreate runs before onCreateView registers the listener, so the solution is set before
        // any entry can be checked.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey(KEY_SOLUTION))
            solution = args.getString(KEY_SOLUTION, "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_locker_setup_3_pin, container, false);
        pinLockView = (PinLockView) inflatedView.findViewById(R.id.pin_lock);
        // Routes finished entries from the PIN view to onLockerInputEnded.
        pinLockView.addListener(this);
        // primaryColor is not declared in this class, so it is inherited from
        // LockerSetupBaseFragment.
        pinLockView.setColor(primaryColor);
        // On during checking; a correct entry sets it to false in onLockerInputEnded.
        pinLockView.setResettingAfterTry(true);
        errorView = inflatedView.findViewById(R.id.error_view);
        // Hidden until the animation code makes them VISIBLE and animates their alpha.
        errorView.setVisibility(View.GONE);
        completedView = (ImageView) inflatedView.findViewById(R.id.completed_view);
        completedView.setVisibility(View.GONE);
        return inflatedView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context without the callback interface throws at once.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling the listener lets the delayed runnable in animateCompletedView skip its call
        // after detach.
        listener = null;
    }


    @Override
    public void onLockerInputEnded(List<Integer> pointsIds) {
        String receivedSolution = LockerUtils.lockerSolutionToString(pointsIds);
        // The converted entry must equal the stored solution string exactly.
        if (!receivedSolution.equals(solution)) { // Error!
            errorView.setVisibility(View.VISIBLE);
            // A fresh animator per wrong entry; the field keeps only the latest one.
            alphaVisibleErrorAnimator = ValueAnimator.ofFloat(ANIMATED_VALUE_START, ANIMATED_VALUE_END);
            alphaVisibleErrorAnimator.setDuration(ALPHA_ANIMATION_DURATION_ERROR);
            alphaVisibleErrorAnimator.setInterpolator(new AccelerateInterpolator());
            alphaVisibleErrorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The Object from getAnimatedValue is turned into a float through toString and
                    // parseFloat, then mapped from 0 to 1000 into 0 to 1.
                    float animatedValue = MathUtils.normalizeValue(Float.parseFloat(animation.getAnimatedValue().toString()), ALPHA_MIN, ALPHA_MAX, ANIMATED_VALUE_START, ANIMATED_VALUE_END);
                    errorView.setAlpha(animatedValue);
                }
            });
            alphaVisibleErrorAnimator.start();
        } else { // Ok!
            // Turned off right after a correct entry, before the success animations begin.
            pinLockView.setResettingAfterTry(false);
            if (errorView.getVisibility() == View.VISIBLE) { // Hide error
                // Cancelling first keeps the fade-in and fade-out from both setting errorView's
                // alpha.
                if (alphaVisibleErrorAnimator != null && alphaVisibleErrorAnimator.isRunning()) {
                    alphaVisibleErrorAnimator.cancel();
                }
                // Taken after the cancel, so it is where the fade-in stopped; starting at 0.4, the
                // fade-out runs from 0.4 to 0.
                final float errorViewStartAlpha = errorView.getAlpha();
                // Counts down from 1000 to 0, so the mapped alpha decreases.
                ValueAnimator alphaHideErrorAnimator = ValueAnimator.ofFloat(ANIMATED_VALUE_END, ANIMATED_VALUE_START);
                alphaHideErrorAnimator.setDuration(ALPHA_ANIMATION_DURATION_ERROR);
                alphaHideErrorAnimator.setInterpolator(new DecelerateInterpolator());
                alphaHideErrorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The upper alpha bound is errorView's alpha when the fade-out began,
                        // whatever the cancelled fade-in had reached.
                        float animatedValue = MathUtils.normalizeValue(Float.parseFloat(animation.getAnimatedValue().toString()), ALPHA_MIN, errorViewStartAlpha, ANIMATED_VALUE_START, ANIMATED_VALUE_END);
                        errorView.setAlpha(animatedValue);
                    }
                });
                alphaHideErrorAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Hides the error view for good and only then starts the completed
                        // animation, so the two never overlap.
                        errorView.setVisibility(View.GONE);
                        animateCompletedView();
                    }
                });
                alphaHideErrorAnimator.start();
            } else {
                // With no error on screen the completed animation starts immediately.
                animateCompletedView();
            }
        }
    }

    /**
     * Fades completedView in from 0 to 1 over 1000 ms and notifies the host 500 ms after it ends:
     * about 1.5 s after a correct entry, or 1.9 s if a 400 ms error fade-out runs first.
     */
    private void animateCompletedView() {
        completedView.setVisibility(View.VISIBLE);
        ValueAnimator alphaCompletedAnimator = ValueAnimator.ofFloat(ANIMATED_VALUE_START, ANIMATED_VALUE_END);
        alphaCompletedAnimator.setDuration(ALPHA_ANIMATION_DURATION_COMPLETED);
        alphaCompletedAnimator.setInterpolator(new AccelerateInterpolator());
        alphaCompletedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = MathUtils.normalizeValue(Float.parseFloat(animation.getAnimatedValue().toString()), ALPHA_MIN, ALPHA_MAX, ANIMATED_VALUE_START, ANIMATED_VALUE_END);
                completedView.setAlpha(animatedValue);
            }
        });
        alphaCompletedAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The new Handler posts to the looper of the thread running the end callback; 500
                // is in milliseconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is null if the fragment detached during the wait.
                        if (listener != null) {
                            listener.onPinVerified();
                        }
                    }
                }, 500);
            }
        });
        alphaCompletedAnimator.start();
    }

    /**
     * Implemented by the host activity; called once after the success animation and delay.
     */
    public interface OnFragmentInteractionListener {
        void onPinVerified();
    }
}
