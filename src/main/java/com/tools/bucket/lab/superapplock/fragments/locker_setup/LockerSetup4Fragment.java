/*
 * Runs the setup step where the user picks a security question from a spinner and types an answer,
 * then hands both to the host activity. A tap on the done button takes one of two paths. If the
 * hint row is selected or the answer is empty, it fades in an error view. Otherwise it fades the
 * button out, fades out any visible error view, and then fades in a completed image. Half a second
 * after that last fade ends, it passes the question and answer to the listener set in onAttach.
 * Each fade is a ValueAnimator counting between 0 and 1000, and MathUtils.normalizeValue turns
 * each count into the alpha that is applied.
 */
package com.tools.bucket.lab.superapplock.fragments.locker_setup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.custom_views.RippleView;
import com.tools.bucket.lab.superapplock.listeners.BaseButtonTouchListener;
import com.tools.bucket.lab.superapplock.listeners.RippleButtonTouchListener;
import com.tools.bucket.lab.superapplock.utils.KeyboardUtils;
import com.tools.bucket.lab.superapplock.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The host Context must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class LockerSetup4Fragment extends LockerSetupBaseFragment {
    private final int ALPHA_MIN = 0;
    private final int ALPHA_MAX = 1;
    /**
     * Fade lengths in milliseconds, as ValueAnimator.setDuration takes them: 400 for the error
     * view in either direction, 300 for the done button, and 1000 for the completed image.
     */
    private final long ALPHA_ANIMATION_DURATION_ERROR = 400;
    private final long ALPHA_ANIMATION_DURATION_DONE = 300;
    private final long ALPHA_ANIMATION_DURATION_COMPLETED = 1000;
    /**
     * Every animator here counts between these two values. The count is then passed, with the
     * alpha bounds, to MathUtils.normalizeValue.
     */
    private final int ANIMATED_VALUE_START = 0;
    private final int ANIMATED_VALUE_END = 1000;

    /**
     * These are fields rather than locals because the delayed callback in animateCompletedView
     * reads them after the click handler has returned.
     */
    private String selectedQuestionString;
    private String answerString;
    /**
     * Text of spinner row 0, which prompts rather than asks. Choosing it counts as no question
     * picked.
     */
    private String questionHint;

    private View errorView;
    /**
     * Latest fade-in of the error view, kept so a successful tap can stop it before fading the
     * view back out. It is null until the first failed tap.
     */
    private ValueAnimator alphaVisibleErrorAnimator;

    private ImageView completedView;

    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached.
     */
    private OnFragmentInteractionListener listener;

    public LockerSetup4Fragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getContext();
        View rootView = inflater.inflate(R.layout.fragment_locker_setup_4, container, false);

        // The error view and the completed image both start hidden and appear only through the
        // click handler's animations.
        errorView = rootView.findViewById(R.id.error_view);
        errorView.setVisibility(View.GONE);

        completedView = (ImageView) rootView.findViewById(R.id.completed_view);
        completedView.setVisibility(View.GONE);

        final AppCompatSpinner securityQuestionSpinner = (AppCompatSpinner) rootView.findViewById(R.id.security_question_spinner);

        // Row 0 is the hint and rows 1 to 10 are the ten questions. The click handler indexes this
        // list with the spinner position, so it must stay the same list the adapter shows.
        final List<String> questions = new ArrayList<>();
        questionHint = getString(R.string.setup_locker_security_question_hint);
        questions.add(questionHint);
        questions.add(getString(R.string.setup_locker_security_question_0));
        questions.add(getString(R.string.setup_locker_security_question_1));
        questions.add(getString(R.string.setup_locker_security_question_2));
        questions.add(getString(R.string.setup_locker_security_question_3));
        questions.add(getString(R.string.setup_locker_security_question_4));
        questions.add(getString(R.string.setup_locker_security_question_5));
        questions.add(getString(R.string.setup_locker_security_question_6));
        questions.add(getString(R.string.setup_locker_security_question_7));
        questions.add(getString(R.string.setup_locker_security_question_8));
        questions.add(getString(R.string.setup_locker_security_question_9));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_question_spinner, questions);
        securityQuestionSpinner.setAdapter(adapter);

        final EditText securityQuestionAnswer = (EditText) rootView.findViewById(R.id.security_question_answer);
        // On the keyboard's Done action, hides the keyboard and drops focus from the field.
        // Returning true consumes that action; any other action returns false and keeps its
        // default handling.
        securityQuestionAnswer.setOnEditorActionListener((tv, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideKeyboard(securityQuestionAnswer);
                // Turning focusability off makes the focused field give up focus, and turning it
                // back on lets the user tap into it again.
                securityQuestionAnswer.setFocusable(false);
                securityQuestionAnswer.setFocusableInTouchMode(false);
                securityQuestionAnswer.setFocusable(true);
                securityQuestionAnswer.setFocusableInTouchMode(true);
                return true;
            }
            return false;
        });

        final View doneButtonLayout = rootView.findViewById(R.id.done_button);
        RippleView rippleView = (RippleView) doneButtonLayout.findViewById(R.id.general_button_ripple_view);
        TextView doneTextView = (TextView) doneButtonLayout.findViewById(R.id.general_button_text);
        doneTextView.setText(R.string.setup_locker_done);

        // Each tap reads the current spinner row and answer text, then runs either the error path
        // or the success path below.
        RippleButtonTouchListener.attachTo(rippleView, new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent event) {
                // For example, position 3 gives the third question string, and position 0 gives
                // the hint.
                int selectedSpinnerItem = securityQuestionSpinner.getSelectedItemPosition();
                selectedQuestionString = questions.get(selectedSpinnerItem);
                answerString = securityQuestionAnswer.getText().toString();

                // Fails when the hint row is selected or the answer is empty, e.g. row 0 with any
                // answer, or row 3 with an empty field. The text is not trimmed, so an answer of
                // only spaces passes.
                if (selectedQuestionString == null || selectedQuestionString.equals("")
                        || selectedQuestionString.equals(questionHint) || answerString.equals("")) {
                    // Show error layout
                    errorView.setVisibility(View.VISIBLE);

                    // Animate error layout visibility
                    alphaVisibleErrorAnimator = ValueAnimator.ofFloat(ANIMATED_VALUE_START, ANIMATED_VALUE_END);
                    // Each failed tap builds a new fade-in and overwrites the field, so only the
                    // latest one can be cancelled by a later successful tap.
                    alphaVisibleErrorAnimator.setDuration(ALPHA_ANIMATION_DURATION_ERROR);
                    // Accelerating, so the error view stays faint early and brightens toward the
                    // end of the 400 ms.
                    alphaVisibleErrorAnimator.setInterpolator(new AccelerateInterpolator());
                    alphaVisibleErrorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Get the normalized value
                            float value = Float.parseFloat(animation.getAnimatedValue().toString());
                            // Passes the 0 to 1000 count with alpha bounds 0 and 1.
                            value = MathUtils.normalizeValue(value, ALPHA_MIN, ALPHA_MAX, ANIMATED_VALUE_START, ANIMATED_VALUE_END);
                            errorView.setAlpha(value);
                        }
                    });
                    alphaVisibleErrorAnimator.start();
                } else {
                    // Animate done button layout alpha
                    final float doneButtonStartAlpha = doneButtonLayout.getAlpha();
                    // The start alpha captured just above is read once. Every frame therefore uses
                    // the same upper bound rather than the current alpha, which shrinks as the
                    // fade runs.
                    ValueAnimator animator = ValueAnimator.ofFloat(ANIMATED_VALUE_END, ANIMATED_VALUE_START);
                    animator.setDuration(ALPHA_ANIMATION_DURATION_DONE);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Get the normalized value
                            float value = Float.parseFloat(animation.getAnimatedValue().toString());
                            // The button fades from 1000 down to 0. The bound passed is the
                            // button's alpha when the fade began.
                            value = MathUtils.normalizeValue(value, ALPHA_MIN, doneButtonStartAlpha, ANIMATED_VALUE_START, ANIMATED_VALUE_END);
                            doneButtonLayout.setAlpha(value);
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // GONE takes the faded button out of layout, so it can no longer be
                            // tapped.
                            doneButtonLayout.setVisibility(View.GONE);
                        }
                    });
                    // This fade runs alongside the error fade-out or completed fade-in started
                    // below, not before them.
                    animator.start();

                    // Check if error layout is visible and hide it
                    if (errorView.getVisibility() == View.VISIBLE) {
                        // Stop visible animation if activated
                        if (alphaVisibleErrorAnimator != null && alphaVisibleErrorAnimator.isRunning()) {
                            // Cancelling leaves the error view at whatever alpha the fade-in had
                            // reached. The fade-out below takes that alpha as its bound.
                            alphaVisibleErrorAnimator.cancel();
                        }

                        // Animate error layout gone and completed layout visible
                        final float errorViewStartAlpha = errorView.getAlpha();
                        // Fades the error view from its captured alpha down to 0 over 400 ms, then
                        // hides it.
                        ValueAnimator alphaHideErrorAnimator = ValueAnimator.ofFloat(ANIMATED_VALUE_END, ANIMATED_VALUE_START);
                        alphaHideErrorAnimator.setDuration(ALPHA_ANIMATION_DURATION_ERROR);
                        alphaHideErrorAnimator.setInterpolator(new DecelerateInterpolator());
                        alphaHideErrorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // Get the normalized value
                                float value = Float.parseFloat(animation.getAnimatedValue().toString());
                                value = MathUtils.normalizeValue(value, ALPHA_MIN, errorViewStartAlpha, ANIMATED_VALUE_START, ANIMATED_VALUE_END);
                                errorView.setAlpha(value);
                            }
                        });
                        alphaHideErrorAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                errorView.setVisibility(View.GONE);

                                // The completed image starts only once the error view is fully
                                // gone, so the two never show together.
                                animateCompletedView();
                            }
                        });
                        alphaHideErrorAnimator.start();
                    } else {
                        // With no error view showing, the completed image fades in straight away,
                        // alongside the button fade.
                        animateCompletedView();
                    }
                }
            }
        });
        // Uses the same color resource that the base fragment reads into primaryColor in onCreate.
        doneButtonLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryAppLock));
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any context that does not implement the callback fails fast here with a RuntimeException
        // naming it.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference lets the delayed callback in animateCompletedView skip reporting
        // once the fragment has left its activity.
        listener = null;
    }

    /**
     * Fades the completed image in over 1000 ms with an accelerating curve. 500 ms after that fade
     * ends, it reports the question and answer. Both success branches reach the report only
     * through here.
     */
    private void animateCompletedView() {
        // Show completed view
        completedView.setVisibility(View.VISIBLE);

        // Animate completed layout visible
        ValueAnimator alphaVisibleCompletedAnimator = ValueAnimator.ofFloat(ANIMATED_VALUE_START, ANIMATED_VALUE_END);
        alphaVisibleCompletedAnimator.setDuration(ALPHA_ANIMATION_DURATION_COMPLETED);
        alphaVisibleCompletedAnimator.setInterpolator(new AccelerateInterpolator());
        alphaVisibleCompletedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Get the normalized value
                float value = Float.parseFloat(animation.getAnimatedValue().toString());
                value = MathUtils.normalizeValue(value, ALPHA_MIN, ALPHA_MAX, ANIMATED_VALUE_START, ANIMATED_VALUE_END);
                completedView.setAlpha(value);
            }
        });
        alphaVisibleCompletedAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The no-argument Handler posts to the looper of the thread running this end
                // callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped if the fragment was detached during the 500 ms wait.
                        if (listener != null) {
                            listener.onSecurityQuestionAndAnswerSet(selectedQuestionString, answerString);
                        }
                    }
                }, 500);
            }
        });
        alphaVisibleCompletedAnimator.start();
    }

    /**
     * The host receives the chosen question text and the answer exactly as typed, untrimmed.
     */
    public interface OnFragmentInteractionListener {
        void onSecurityQuestionAndAnswerSet(String questionString, String answerString);
    }
}
