/*
 * Single-method callback that receives the View of a FAB through onFabInitialized.
 */
package com.tools.bucket.lab.superapplock.listeners;

import android.view.View;

public interface FABInitializedListener
{
    void onFabInitialized(View fab);
}
