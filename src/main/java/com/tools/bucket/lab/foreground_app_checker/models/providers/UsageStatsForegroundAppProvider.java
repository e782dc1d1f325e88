package com.tools.bucket.lab.foreground_app_checker.models.providers;

import android.annotation.TargetApi;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import com.tools.bucket.lab.foreground_app_checker.models.App;
import com.tools.bucket.lab.foreground_app_checker.models.providers.base.ForegroundAppProvider;

/**
 * Reads the foreground app from the usage events (Lollipop and later; needs usage access, see
 * UsageStatsUtils): the last activity moved to the foreground is the one in front.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class UsageStatsForegroundAppProvider implements ForegroundAppProvider {

    /** How far back the first query looks for the app in front. */
    private static final long FIRST_QUERY_WINDOW = 60 * 60 * 1000;
    /**
     * Each query reaches this far before the previous one ended, since the system may store an
     * event a little after its time stamp.
     */
    private static final long QUERY_OVERLAP = 2000;

    private final UsageStatsManager usageStatsManager;
    private long lastQueryTime;
    private App foregroundApp;

    public UsageStatsForegroundAppProvider(Context context) {
        usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        lastQueryTime = System.currentTimeMillis() - FIRST_QUERY_WINDOW;
    }

    @Override
    public App getForegroundApp() {
        long now = System.currentTimeMillis();
        UsageEvents usageEvents = usageStatsManager.queryEvents(lastQueryTime, now);
        lastQueryTime = now - QUERY_OVERLAP;
        if (usageEvents != null) {
            UsageEvents.Event event = new UsageEvents.Event();
            while (usageEvents.getNextEvent(event)) {
                // The latest foreground event names the app in front.
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    foregroundApp = new App(event.getPackageName(), event.getClassName());
                }
            }
        }
        return foregroundApp;
    }
}
