/*
 * Passes the context to AppLockerUtils.startAppLockerServiceIfPossible and ignores the intent, so
 * every broadcast it receives is handled the same way.
 */
package com.tools.bucket.lab.superapplock.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tools.bucket.lab.superapplock.utils.AppLockerUtils;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLockerUtils.startAppLockerServiceIfPossible(context);
    }
}
