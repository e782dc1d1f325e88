/*
 * An empty subclass of the platform DeviceAdminReceiver, so every callback keeps the framework's
 * default behavior.
 */
package com.tools.bucket.lab.superapplock.broadcast_receivers;

public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {

}
