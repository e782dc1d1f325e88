/*
 * Common parent of the lock setup fragments. In onCreate it resolves the app-lock primary color
 * resource into primaryColor, which subclasses can read.
 */
package com.tools.bucket.lab.superapplock.fragments.locker_setup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.tools.bucket.lab.superapplock.R;

public class LockerSetupBaseFragment extends Fragment{
    protected int primaryColor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        primaryColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryAppLock);
    }
}
