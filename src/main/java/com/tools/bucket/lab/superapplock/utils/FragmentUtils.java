/*
 * Wraps the support FragmentManager of an AppCompatActivity. A push replaces the fragment in a
 * container with slide animations and adds a back-stack entry named after the fragment's class.
 * popToFragment later uses that name to unwind to the class.
 */
package com.tools.bucket.lab.superapplock.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.tools.bucket.lab.superapplock.R;

public class FragmentUtils {

    /**
     * Builds the fragment by reflection through its public no-argument constructor. Any failure,
     * such as a missing constructor, is logged and nothing is pushed.
     */
    public static <T extends Fragment> void pushFragment(AppCompatActivity activity, Class<T> fragmentClass,
                                                         Bundle bundle, int fragmentContainer) {
        if (fragmentClass != null && !activity.isFinishing()) {
            try {
                T fragment = (T) Class.forName(fragmentClass.getName()).newInstance();
                fragment.setArguments(bundle);
                pushFragment(activity, fragment, fragmentContainer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static <T extends Fragment> void pushFragment(AppCompatActivity activity, T fragment,
                                                         int fragmentContainer) {
        if (fragment != null && activity != null && !activity.isFinishing()) {

            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
            // The class name serves as both the tag and the back-stack name. The first two
            // animations play on push and the last two when the entry is popped.
            transaction.replace(fragmentContainer, fragment, fragment.getClass().getName());
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.commit();

        }
    }

    public static void popBackstack(AppCompatActivity activity) {
        activity.getSupportFragmentManager().popBackStack();
    }

    public static void popToFragment(AppCompatActivity activity, Class fragmentClass) {
        // The inclusive pop also removes the entry named by fragmentClass, returning to the screen
        // shown before it was pushed.
        activity.getSupportFragmentManager().popBackStack(fragmentClass.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static Fragment getCurrentFragmentInContainer(AppCompatActivity activity,
                                                         int fragmentContainer) {
        return activity.getSupportFragmentManager().findFragmentById(fragmentContainer);
    }
}
