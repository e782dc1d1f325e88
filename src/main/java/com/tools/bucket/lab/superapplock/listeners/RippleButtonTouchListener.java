/*
 * Adds a ripple to the base press handling: on each ACTION_UP the RippleView animates from the
 * touch point. The base class runs onClicked before it checks whether the finger stayed inside, so
 * the ripple also plays when the finger slid off and the Action is skipped. The attachTo overloads
 * build the listener, set its Action and install it on the view in one call.
 */
package com.tools.bucket.lab.superapplock.listeners;

import android.view.MotionEvent;

import com.tools.bucket.lab.superapplock.custom_views.RippleView;

/**
 * Extended ButtonTouchListener. Creates a ripple effect by animating RippleView on ACTION_UP event.
 */

public class RippleButtonTouchListener extends BaseButtonTouchListener
{
    // Variables
    private RippleView rippleView;
    private RippleView.RippleType rippleType;

    // Statics
    public static RippleButtonTouchListener attachTo(RippleView view, Action action)
    {
        // The shorter overloads fill in RippleType.FILL and RippleView.DEFAULT_COLOR for whatever
        // argument is missing.
        return attachTo(view, action, RippleView.RippleType.FILL, RippleView.DEFAULT_COLOR);
    }

    public static RippleButtonTouchListener attachTo(RippleView view, Action action, int color)
    {
        return attachTo(view, action, RippleView.RippleType.FILL, color);
    }

    public static RippleButtonTouchListener attachTo(RippleView view, Action action, RippleView.RippleType rippleType)
    {
        return attachTo(view, action, rippleType, RippleView.DEFAULT_COLOR);
    }

    public static RippleButtonTouchListener attachTo(RippleView view, Action action, RippleView.RippleType rippleType, int color)
    {
        // The listener is installed as the view's only touch listener and is returned so callers
        // can later toggle touch or action handling.
        RippleButtonTouchListener listener = new RippleButtonTouchListener(view, rippleType, color);
        listener.setAction(action);
        view.setOnTouchListener(listener);
        return listener;
    }

    // Constructors
    public RippleButtonTouchListener(RippleView view, RippleView.RippleType rippleType, int color)
    {
        super();
        rippleView = view;
        this.rippleType = rippleType;
        // The colour is applied to the view once here, not on each touch.
        this.rippleView.setColor(color);
    }

    // Overridden methods
    @Override
    protected void onClicked(MotionEvent event)
    {
        super.onClicked(event);

        // Event coordinates are relative to the view, so the ripple starts where the finger
        // lifted.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        rippleView.startRippleAnimation(x, y, 0, 100, 300, rippleType, null);
    }
}
