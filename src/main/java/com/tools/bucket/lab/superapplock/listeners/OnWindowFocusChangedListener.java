/*
 * Single-method callback that receives a window focus change as one boolean.
 */
package com.tools.bucket.lab.superapplock.listeners;

public interface OnWindowFocusChangedListener
{
    void onWindowFocusChanged(boolean hasFocus);
}
