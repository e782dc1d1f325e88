/*
 * Reuses the locker setup flow for recovery. After the parent shows its first fragment, a
 * security-question answer fragment is pushed into the same container, and a correct answer pushes
 * the first setup fragment so a new lock can be set.
 */
package com.tools.bucket.lab.superapplock.activities;

import android.os.Bundle;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.fragments.locker_setup.LockerSetup1Fragment;
import com.tools.bucket.lab.superapplock.fragments.locker_setup.LockerSetupAnswerFragment;
import com.tools.bucket.lab.superapplock.utils.FragmentUtils;

public class LockerRecoveryActivity extends LockerSetupActivity implements LockerSetupAnswerFragment.OnFragmentInteractionListener
{
    @Override
    protected void displayFirstFragment()
    {
        super.displayFirstFragment();
        // The answer fragment is pushed after the parent's first fragment, so it appears above it
        // in the same container.
        FragmentUtils.pushFragment(this, LockerSetupAnswerFragment.class, null, R.id.locker_setup_fragment_container);
    }

    @Override
    public void onSecurityQuestionAnswered()
    {
        FragmentUtils.pushFragment(this, LockerSetup1Fragment.class, new Bundle(), R.id.locker_setup_fragment_container);
    }

    @Override
    public String getToolbarText()
    {
        return getString(R.string.activity_locker_recovery_title);
    }

    @Override
    public Class getUpNavigationActivityClass()
    {
        return null;
    }
}
