/*
 * Single-method callback that receives the GuestsInfoItem whose button was pressed.
 */
package com.tools.bucket.lab.superapplock.listeners;

import com.tools.bucket.lab.superapplock.models.guests.GuestsInfoItem;

public interface GuestInfoViewHolderListener
{
    void onGuestInfoButtonPressed(GuestsInfoItem item);
}
