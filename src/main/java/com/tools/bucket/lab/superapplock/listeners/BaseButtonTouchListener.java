package com.tools.bucket.lab.superapplock.listeners;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base button touch listener. Initial touch event is processed by this listener.
 * Notifies on action `ACTION_DOWN` and `ACTION_UP` events.
 * You can add a button Action, that will be triggered on button click (`ACTION_UP` of a gesture
 * that stayed within the view's bounds)
 */

public class BaseButtonTouchListener implements View.OnTouchListener
{
    // Variables
    private Rect hitRect;
    /**
     * Set on ACTION_DOWN and cleared on cancel or when a move leaves the view's bounds. Once
     * cleared, it stays false until the next ACTION_DOWN, even if the finger comes back inside.
     */
    private boolean executeAction;
    private Action action;
    private boolean actionEnabled = true;
    private boolean touchEnabled = true;

    // Lifecycle
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // With touch disabled, every event returns false, so the view does not consume it.
        if (touchEnabled)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // Store hit rect
                hitRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

                // Button action can be executed
                executeAction = true;

                // Perform custom logic for action down
                onActionDown(event);

                // Event is consumed
                return true;
            }
            else if (event.getAction() == MotionEvent.ACTION_CANCEL)
            {
                // Cancel the action
                executeAction = false;

                // Perform custom logic for action ended
                onActionEnded(event);

                // Event is consumed
                return true;
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                if (hitRect != null)
                {
                    // hitRect is in parent coordinates, but event x/y are relative to the view, so
                    // the view's left/top is added first. For example, left 100 and x 20 test
                    // point 120.
                    boolean isTouchWithinRect = hitRect.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY());
                    // Every move outside the bounds calls onActionEnded again, not just the first
                    // one.
                    if (!isTouchWithinRect)
                    {
                        // Cancel the action
                        executeAction = false;

                        // Perform custom logic for action ended
                        onActionEnded(event);
                    }
                }

                // Event is consumed
                return true;
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // Perform custom logic for action ended
                onActionEnded(event);

                // Perform button click logic
                onClicked(event);
                // onClicked runs on every ACTION_UP, even a cancelled one. onExecuteAction and the
                // Action run only if the gesture stayed inside.
                if (executeAction)
                {
                    onExecuteAction(event);
                    // actionEnabled gates only the Action callback. onExecuteAction still runs
                    // when it is false.
                    if (action != null && actionEnabled)
                    {
                        action.onClicked(event);
                    }
                }

                // Event is consumed
                return true;
            }
        }

        // Event is not consumed
        return false;
    }

    // Getters & Setters
    public Action getAction()
    {
        return action;
    }

    public void setAction(Action action)
    {
        this.action = action;
    }

    public boolean isActionEnabled()
    {
        return actionEnabled;
    }

    public void setActionEnabled(boolean actionEnabled)
    {
        this.actionEnabled = actionEnabled;
    }

    public boolean isTouchEnabled()
    {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean touchEnabled)
    {
        this.touchEnabled = touchEnabled;
    }

    // Protected methods
    protected void onClicked(MotionEvent event)
    {

    }

    protected void onActionDown(MotionEvent event)
    {

    }

    protected void onActionEnded(MotionEvent event)
    {

    }

    public void onExecuteAction(MotionEvent event)
    {

    }

    // Helper classes
    public interface Action
    {
        void onClicked(MotionEvent event);
    }
}
