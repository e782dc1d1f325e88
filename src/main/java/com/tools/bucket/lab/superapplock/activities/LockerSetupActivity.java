/*
 * Runs a step-by-step wizard that picks and stores the app lock. The first fragment reports a lock
 * type, a pattern or PIN fragment reports the entered value, a third step reports it verified, and
 * a security question and answer complete the setup. Each step calls back through its listener
 * interface, and the activity pushes the next fragment into a single container. The chosen type
 * and entered solution live in fields that are carried across recreation in the saved-state
 * bundle. Back and Up pop the fragment back stack, except on the first and answer screens.
 */
package com.tools.bucket.lab.superapplock.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.widget.Toast;

import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.activities.base.BaseActivity;
import com.tools.bucket.lab.superapplock.activities.config_activities.AppLockConfigActivity;
import com.tools.bucket.lab.superapplock.fragments.locker_setup.LockerSetup1Fragment;
import com.tools.bucket.lab.superapplock.fragments.locker_setup.LockerSetup2PatternFragment;
import com.tools.bucket.lab.superapplock.fragments.locker_setup.LockerSetup2PinFragment;
import com.tools.bucket.lab.superapplock.fragments.locker_setup.LockerSetup3PatternFragment;
import com.tools.bucket.lab.superapplock.fragments.locker_setup.LockerSetup3PinFragment;
import com.tools.bucket.lab.superapplock.fragments.locker_setup.LockerSetup4Fragment;
import com.tools.bucket.lab.superapplock.fragments.locker_setup.LockerSetupAnswerFragment;
import com.tools.bucket.lab.superapplock.models.LockerType;
import com.tools.bucket.lab.superapplock.utils.FragmentUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;

public class LockerSetupActivity extends BaseActivity implements LockerSetup1Fragment.OnFragmentInteractionListener,
        LockerSetup2PatternFragment.OnFragmentInteractionListener,
        LockerSetup2PinFragment.OnFragmentInteractionListener,
        LockerSetup3PatternFragment.OnFragmentInteractionListener,
        LockerSetup3PinFragment.OnFragmentInteractionListener,
        LockerSetup4Fragment.OnFragmentInteractionListener {
    /**
     * Shared by every pushFragment call and by the current-fragment lookup in
     * navigateBackThroughFragments, so all steps occupy this one container.
     */
    protected static final int containerId = R.id.locker_setup_fragment_container;
    /**
     * Set in onLockerTypeSelected and read again when the answer step finishes; it must be
     * non-null by then because its toString() is stored.
     */
    private LockerType lockerType;
    /**
     * Pattern or PIN from the second step, overwritten each time that step reports again, and
     * written to prefs only at the final step.
     */
    private String solution;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locker_setup);
        // A recreated activity gets its fragments back from the saved state, with the choices
        // made so far.
        if (savedInstanceState == null) {
            displayFirstFragment();
        } else {
            lockerType = (LockerType) savedInstanceState.getSerializable("KEY_LOCKER_TYPE");
            solution = savedInstanceState.getString("KEY_SOLUTION");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate, or a rotation mid-wizard would
        // lose the type and solution.
        outState.putSerializable("KEY_LOCKER_TYPE", lockerType);
        outState.putString("KEY_SOLUTION", solution);
    }

    protected void displayFirstFragment() {
        FragmentUtils.pushFragment(this, LockerSetup1Fragment.class, null, containerId);
    }

    /**
     * A type other than the three checked values does nothing and leaves the current fragment
     * showing.
     */
    public void onLockerTypeSelected(LockerType lockerType) {
        this.lockerType = lockerType;
        if (lockerType == LockerType.PATTERN) {
            FragmentUtils.pushFragment(this, LockerSetup2PatternFragment.class, new Bundle(), containerId);
        } else if (lockerType == LockerType.PIN) {
            FragmentUtils.pushFragment(this, LockerSetup2PinFragment.class, new Bundle(), containerId);
        } else if (lockerType == LockerType.NOT_SET) {
            // NOT_SET ends the wizard at once: only the type is written, and the stored solution
            // and question keys are left untouched.
            PrefsRepository.setValue(PrefsProvider.KEY_APP_LOCK_TYPE, lockerType.toString());
            finishSetupSuccessfully();
        }
    }

    public void onPatternSet(String pattern) {
        solution = pattern;
        Bundle bundle = new Bundle();
        // The entered pattern is handed to the verifying fragment as an argument as well as kept
        // in the field.
        bundle.putString(LockerSetup3PatternFragment.KEY_SOLUTION, pattern);
        FragmentUtils.pushFragment(this, LockerSetup3PatternFragment.class, bundle, containerId);
    }

    public void onPinSet(String pin) {
        solution = pin;
        Bundle bundle = new Bundle();
        bundle.putString(LockerSetup3PinFragment.KEY_SOLUTION, pin);
        FragmentUtils.pushFragment(this, LockerSetup3PinFragment.class, bundle, containerId);
    }

    public void onPatternVerified() {
        // Pattern and PIN paths join here on the same final fragment.
        FragmentUtils.pushFragment(this, LockerSetup4Fragment.class, new Bundle(), containerId);
    }

    public void onPinVerified() {
        FragmentUtils.pushFragment(this, LockerSetup4Fragment.class, new Bundle(), containerId);
    }

    public void onSecurityQuestionAndAnswerSet(String question, String answer) {
        // Nothing reaches PrefsRepository until this point on the pattern and PIN paths, so
        // leaving the wizard early keeps the previous lock settings.
        PrefsRepository.setValue(PrefsProvider.KEY_APP_LOCK_TYPE, lockerType.toString());
        PrefsRepository.setValue(PrefsProvider.KEY_APP_LOCK_SOLUTION, solution);
        PrefsRepository.setValue(PrefsProvider.KEY_APP_LOCK_SECURITY_QUESTION, question);
        PrefsRepository.setValue(PrefsProvider.KEY_APP_LOCK_SECURITY_ANSWER, answer);
        finishSetupSuccessfully();
    }

    @Override
    public Class getUpNavigationActivityClass() {
        return AppLockConfigActivity.class;
    }

    @Override
    public String getToolbarText() {
        return getString(R.string.activity_locker_setup_title);
    }

    @Override
    public int getToolbarTextColor() {
        return ContextCompat.getColor(this, R.color.colorTextLight);
    }

    @Override
    public int getToolbarBackgroundColor() {
        return ContextCompat.getColor(this, R.color.colorPrimaryAppLock);
    }

    @Override
    public int getStatusBarBackgroundColor() {
        return ContextCompat.getColor(this, R.color.colorPrimaryAppLockDark);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Falls back to the base handling only when no fragment was popped.
            if (!navigateBackThroughFragments()) {
                return super.onOptionsItemSelected(item);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When nothing is popped, the Up target is used if one is defined, otherwise the activity
        // just finishes.
        if (!navigateBackThroughFragments()) {
            if (getUpNavigationActivityClass() != null) {
                navigateUp();
            } else {
                finish();
            }
        }
    }

    /**
     * Returns true only when it popped the back stack; false tells the caller to apply the default
     * back behaviour.
     */
    private boolean navigateBackThroughFragments() {
        Fragment currentFragment = FragmentUtils.getCurrentFragmentInContainer(this, containerId);
        if (currentFragment == null) {
            return false;
        }
        //If we are on the first screen standard back behavior is fine
        if (currentFragment instanceof LockerSetup1Fragment) {
            return false;
        } else if (currentFragment instanceof LockerSetupAnswerFragment) {
            return false;
        } else {
            FragmentUtils.popBackstack(this);
            return true;
        }
    }

    private void finishSetupSuccessfully() {
        Toast.makeText(this, R.string.setup_locker_finished_toast, Toast.LENGTH_LONG).show();
        finish();
    }
}
