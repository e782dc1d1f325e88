/*
 * Checks a security question and answer entered by the user against the pair stored in
 * preferences, using the same spinner-and-field screen as the setup step. The stored pair is read
 * from PrefsRepository each time the view is created. On a done tap, an exact match fades the done
 * button out, fades out any visible error view, and then fades in a completed image. Half a second
 * after that fade ends, it tells the host activity through OnFragmentInteractionListener. Any
 * mismatch fades the error view in instead. Each fade is a ValueAnimator counting between 0 and
 * 1000, whose counts MathUtils.normalizeValue turns into the alpha applied.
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
import android.view.KeyEvent;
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

import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.custom_views.RippleView;
import com.tools.bucket.lab.superapplock.listeners.BaseButtonTouchListener;
import com.tools.bucket.lab.superapplock.listeners.RippleButtonTouchListener;
import com.tools.bucket.lab.superapplock.utils.KeyboardUtils;
import com.tools.bucket.lab.superapplock.utils.MathUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The host Context must implement this class's own OnFragmentInteractionListener, or onAttach
 * throws.
 */
public class LockerSetupAnswerFragment extends LockerSetupBaseFragment {
    private final int ALPHA_MIN = 0;
    private final int ALPHA_MAX = 1;
    /**
     * Fade lengths in milliseconds: 400 for the error view either way, 300 for the done button,
     * and 1000 for the completed image.
     */
    private final long ALPHA_ANIMATION_DURATION_ERROR = 400;
    private final long ALPHA_ANIMATION_DURATION_DONE = 300;
    private final long ALPHA_ANIMATION_DURATION_COMPLETED = 1000;
    /**
     * Every animator here counts between these two values before the count is passed to
     * MathUtils.normalizeValue.
     */
    private final int ANIMATED_VALUE_START = 0;
    private final int ANIMATED_VALUE_END = 1000;

    /**
     * Stored question and answer, read in onCreateView. A change to the stored values is seen only
     * when the view is next created.
     */
    private String correctQuestionString;
    private String correctAnswerString;

    /**
     * Set on every tap, match or not. The listener callback takes no arguments, so these are not
     * passed on.
     */
    private String selectedQuestionString;
    private String answerString;
    /**
     * Text of spinner row 0, a prompt rather than a question.
     */
    private String questionHint;

    private View errorView;
    /**
     * Latest fade-in of the error view, kept so a matching tap can stop it. It is null until the
     * first mismatch.
     */
    private ValueAnimator alphaVisibleErrorAnimator;

    private ImageView completedView;

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener listener;

    public LockerSetupAnswerFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getContext();
        View rootView = inflater.inflate(R.layout.fragment_locker_setup_answer, container, false);

        // Values come back untyped and are cast to String, so the question and answer must have
        // been stored as strings.
        this.correctQuestionString = (String) PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_SECURITY_QUESTION);
        this.correctAnswerString = (String) PrefsRepository.getValue(PrefsProvider.KEY_APP_LOCK_SECURITY_ANSWER);

        // Both result views start hidden and appear only through the click handler's animations.
        errorView = rootView.findViewById(R.id.error_view);
        errorView.setVisibility(View.GONE);

        completedView = (ImageView) rootView.findViewById(R.id.completed_view);
        completedView.setVisibility(View.GONE);

        final AppCompatSpinner securityQuestionSpinner = (AppCompatSpinner) rootView.findViewById(R.id.security_question_spinner);

        // Same order as the setup step: the hint first, then the ten questions. A stored question
        // can only match a row whose resource text is identical to it.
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
        // On the keyboard's Done action, hides the keyboard and drops focus. Returning true
        // consumes that action; other actions return false.
        securityQuestionAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtils.hideKeyboard(securityQuestionAnswer);
                    // Turning focusability off makes the focused field give up focus, and turning
                    // it back on lets the user tap into it again.
                    securityQuestionAnswer.setFocusable(false);
                    securityQuestionAnswer.setFocusableInTouchMode(false);
                    securityQuestionAnswer.setFocusable(true);
                    securityQuestionAnswer.setFocusableInTouchMode(true);
                    return true;
                }
                return false;
            }
        });

        final View doneButtonLayout = rootView.findViewById(R.id.done_button);
        RippleView rippleView = (RippleView) doneButtonLayout.findViewById(R.id.general_button_ripple_view);
        TextView doneTextView = (TextView) doneButtonLayout.findViewById(R.id.general_button_text);
        doneTextView.setText(R.string.setup_locker_done);

        // Each tap reads the spinner row and answer text, then takes the match path or the error
        // path below.
        RippleButtonTouchListener.attachTo(rippleView, new BaseButtonTouchListener.Action() {
            @Override
            public void onClicked(MotionEvent event) {
                int selectedSpinnerItem = securityQuestionSpinner.getSelectedItemPosition();
                selectedQuestionString = questions.get(selectedSpinnerItem);
                answerString = securityQuestionAnswer.getText().toString();

                // Both comparisons use String.equals, so case and whitespace count. For example, a
                // stored answer "Rex" rejects "rex" and "Rex ".
                if (correctQuestionString.equals(selectedQuestionString) && correctAnswerString.equals(answerString)) {
                    // Animate done button layout alpha
                    final float doneButtonStartAlpha = doneButtonLayout.getAlpha();
                    // The start alpha is read once before the fade, so every frame scales against
                    // the same bound instead of the alpha as it shrinks.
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
                            // GONE takes the faded button out of layout, so no second tap can
                            // reach it.
                            doneButtonLayout.setVisibility(View.GONE);
                        }
                    });
                    // This fade runs alongside the error fade-out or completed fade-in started
                    // below.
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
                        // Fades the error view from whatever alpha it had, including a fade-in cut
                        // short, down to 0 over 400 ms.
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
                                // The error view is hidden before the completed image starts, so
                                // the two never show together.
                                errorView.setVisibility(View.GONE);

                                animateCompletedView();
                            }
                        });
                        alphaHideErrorAnimator.start();
                    } else {
                        // No error view is showing, so the completed image fades in at once,
                        // alongside the button fade.
                        animateCompletedView();
                    }
                } else {
                    // Show error layout
                    errorView.setVisibility(View.VISIBLE);

                    // Animate error layout visibility
                    alphaVisibleErrorAnimator = ValueAnimator.ofFloat(ANIMATED_VALUE_START, ANIMATED_VALUE_END);
                    // Each mismatch builds a new fade-in and overwrites the field, so only the
                    // latest can be cancelled by a later match.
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
                }
            }
        });
        // Uses the same color resource that the base fragment reads into primaryColor.
        doneButtonLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryAppLock));
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any context that does not implement the callback fails fast with a RuntimeException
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
        // Clearing the reference lets the delayed report in animateCompletedView skip a detached
        // fragment.
        listener = null;
    }

    /**
     * Fades the completed image in over 1000 ms. 500 ms after that fade ends, it tells the
     * listener the check passed. Both match branches reach the report only through here.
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
                            listener.onSecurityQuestionAnswered();
                        }
                    }
                }, 500);
            }
        });
        alphaVisibleCompletedAnimator.start();
    }

    /**
     * The host learns only that the check passed; neither the question nor the answer is passed
     * back.
     */
    public interface OnFragmentInteractionListener {
        void onSecurityQuestionAnswered();
    }
}
