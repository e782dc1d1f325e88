/*
 * A hidden activity that records itself in a static field while alive and reports its creation and
 * stop to a single static listener. onCreate sends the task to the back at once, and onStop clears
 * the field, notifies the listener and finishes.
 */
package com.tools.bucket.lab.superapplock.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class FingerprintActivity extends AppCompatActivity
{
    public interface OnFingerprintActivityListener
    {
        void onFingerprintActivityCreated (AppCompatActivity activity);
        void onFingerprintActivityStopped (AppCompatActivity activity);
    }

    /**
     * Null until an instance is created, and null again once that instance stops.
     */
    public static FingerprintActivity activity;
    private static OnFingerprintActivityListener listener;

    public static void setOnCreatedListener(OnFingerprintActivityListener listener) {
        FingerprintActivity.listener = listener;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = this;

        if(listener!= null)
        {
            listener.onFingerprintActivityCreated(this);
        }
        moveTaskToBack(true);
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        activity = null;

        if(listener!= null)
        {
            listener.onFingerprintActivityStopped(this);
        }
        safeFinish ();
    }

    public void safeFinish ()
    {
        // On Lollipop and later the task is also removed from the recent tasks list; earlier
        // versions only finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }
}
