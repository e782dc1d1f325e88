/*
 * Checks for and registers Android notification channels through the system NotificationManager.
 * When that service is unavailable, channelExists reports false and addChannel does nothing; the
 * class is marked for API 26, where channels exist.
 */
package com.tools.bucket.lab.superapplock.utils;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

@TargetApi(Build.VERSION_CODES.O)
public class NotificationChannelsManager {

    public static boolean channelExists(Context context, String channelID) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no service no channel can be found, so this returns false rather than throwing.
        if (notificationManager == null)
            return false;

        List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
        for (NotificationChannel channel : notificationChannels) {
            //check if channel already exists
            if (channelID.equals(channel.getId()))
                return true;
        }
        return false;
    }

    public static void addChannel(Context context, NotificationChannel channel) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }
}
