/*
 * Polls for the foreground app on the main looper and notifies listeners when it changes. start
 * picks a provider once, using the application context and the SDK level, then posts check. check
 * asks the provider, compares the result with lastForegroundApp through App.equals, and posts
 * itself again while running is true. Every field is static, so one poller and one listener list
 * serve the whole process.
 */
package com.tools.bucket.lab.foreground_app_checker;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tools.bucket.lab.foreground_app_checker.listeners.ForegroundAppChangedListener;
import com.tools.bucket.lab.foreground_app_checker.models.App;
import com.tools.bucket.lab.foreground_app_checker.models.providers.RunningTasksForegroundAppProvider;
import com.tools.bucket.lab.foreground_app_checker.models.providers.UsageStatsForegroundAppProvider;
import com.tools.bucket.lab.foreground_app_checker.models.providers.base.ForegroundAppProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the provider for the foreground app every checkTime milliseconds, on the main thread, and
 * tells the listeners when it changes.
 */
public class ForegroundAppChecker {

    private static final List<ForegroundAppChangedListener> listeners = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static long checkTime = 1000;
    private static ForegroundAppProvider provider;
    private static App lastForegroundApp;
    private static boolean running;

    private static final Runnable check = new Runnable() {
        @Override
        public void run() {
            // start sets provider before check is first posted. A null result, when there is no
            // task or event, keeps the last app and notifies no one.
            App app = provider.getForegroundApp();
            if (app != null && !app.equals(lastForegroundApp)) {
                lastForegroundApp = app;
                // The copy lets a listener add or remove listeners during its callback without a
                // ConcurrentModificationException.
                for (ForegroundAppChangedListener listener : new ArrayList<>(listeners)) {
                    listener.onForegroundAppChanged(app);
                }
            }
            // A listener that calls stop inside its callback ends the loop here, because
            // removeCallbacks in stop cannot cancel the run already in progress.
            if (running) {
                handler.postDelayed(this, checkTime);
            }
        }
    };

    public static void addListener(ForegroundAppChangedListener listener) {
        // A duplicate add is ignored, so each listener is called once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ForegroundAppChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starting again while running changes nothing.
     */
    public static void start(Context context) {
        // The provider is created only once and kept across stop and start, so the usage stats
        // provider keeps its query position.
        if (provider == null) {
            Context applicationContext = context.getApplicationContext();
            provider = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? new UsageStatsForegroundAppProvider(applicationContext)
                    : new RunningTasksForegroundAppProvider(applicationContext);
        }
        if (!running) {
            running = true;
            // The first check runs on a later pass of the main loop, not inside start.
            handler.post(check);
        }
    }

    /**
     * Takes effect from the next check.
     */
    public static void setCheckTime(long millis) {
        // Zero or a negative value makes each later check run as soon as the looper allows.
        checkTime = millis;
    }

    /**
     * Pauses the checks; after the next start the app in front is reported again.
     */
    public static void stop() {
        running = false;
        handler.removeCallbacks(check);
        lastForegroundApp = null;
    }
}
