package com.tools.bucket.lab.foreground_app_checker.listeners;

import com.tools.bucket.lab.foreground_app_checker.models.App;

/**
 * Told on the main thread each time another app or activity comes to the foreground.
 */
public interface ForegroundAppChangedListener {
    void onForegroundAppChanged(App app);
}
