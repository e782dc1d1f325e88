package com.tools.bucket.lab.superapplock.fragments.locker_setup;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.custom_views.locker.LockerListener;
import com.tools.bucket.lab.superapplock.custom_views.locker.pattern_lock.PatternLockView;
import com.tools.bucket.lab.superapplock.utils.LockerUtils;
import com.tools.bucket.lab.superapplock.utils.MathUtils;

import java.util.List;

/**
 * Setup step that asks for the new pattern. A pattern of at least MIN_POINTS dots goes to the
 * host activity, which then asks for it again to confirm it. A shorter one fades in the error
 * view and the user tries again.
 */
public class LockerSetup2PatternFragment extends LockerSetupBaseFragment implements LockerListener {

    /**
     * Fewer dots are too easy to guess, and a single dot is usually a stray touch.
     */
    private final int MIN_POINTS = 4;

    private OnFragmentInteractionListener listener;
    private PatternLockView patternLockView;
    private View errorView;
    private final int ALPHA_MIN = 0;
    private final int ALPHA_MAX = 1;
    private final long ALPHA_ANIMATION_DURATION_ERROR = 400L;
    /**
     * The animator runs from 0 to 1000. Each frame passes that range, together with the alpha
     * bounds, to MathUtils.normalizeValue.
     */
    private final int ANIMATED_VALUE_START = 0;
    private final int ANIMATED_VALUE_END = 1000;

    public LockerSetup2PatternFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_locker_setup_2_pattern, container, false);
        patternLockView = (PatternLockView) inflatedView.findViewById(R.id.pattern_lock);
        patternLockView.addListener(this);
        patternLockView.setColor(primaryColor);
        errorView = inflatedView.findViewById(R.id.error_view);
        // Hidden until a pattern is too short.
        errorView.setVisibility(View.GONE);
        return inflatedView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the callback interface. Any other host fails at attach
        // with a RuntimeException.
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
        // Cleared so that a result posted by the pattern view after detach does nothing.
        listener = null;
    }

    @Override
    public void onLockerInputEnded(List<Integer> pointsIds) {
        if (pointsIds.size() < MIN_POINTS) { // Too short
            errorView.setVisibility(View.VISIBLE);
            ValueAnimator alphaVisibleErrorAnimator = ValueAnimator.ofFloat(ANIMATED_VALUE_START, ANIMATED_VALUE_END);
            alphaVisibleErrorAnimator.setDuration(ALPHA_ANIMATION_DURATION_ERROR);
            alphaVisibleErrorAnimator.setInterpolator(new AccelerateInterpolator());
            alphaVisibleErrorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = MathUtils.normalizeValue(Float.parseFloat(animation.getAnimatedValue().toString()), ALPHA_MIN, ALPHA_MAX, ANIMATED_VALUE_START, ANIMATED_VALUE_END);
                    errorView.setAlpha(animatedValue);
                }
            });
            alphaVisibleErrorAnimator.start();
        } else if (listener != null) {
            listener.onPatternSet(LockerUtils.lockerSolutionToString(pointsIds));
        }
    }

    /**
     * Implemented by the host activity.
     */
    public interface OnFragmentInteractionListener {
        void onPatternSet(String pattern);
    }
}
