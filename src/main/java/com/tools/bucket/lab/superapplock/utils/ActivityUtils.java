package com.tools.bucket.lab.superapplock.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

public class ActivityUtils {

    /**
     * Locks the activity to the orientation it is shown in now, so a rotation cannot restart it in
     * the middle of its animations. The display rotation tells the normal and reverse variants
     * apart, and combining it with the configuration also covers devices whose natural
     * orientation is landscape.
     */
    public static void blockOrientationToCurrent(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean isPortrait = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        int requestedOrientation;
        switch (rotation) {
            case Surface.ROTATION_90:
                requestedOrientation = isPortrait
                        ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                requestedOrientation = isPortrait
                        ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case Surface.ROTATION_270:
                requestedOrientation = isPortrait
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                requestedOrientation = isPortrait
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
        }
        activity.setRequestedOrientation(requestedOrientation);
    }
}
