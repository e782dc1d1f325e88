package com.tools.bucket.lab.superapplock.models.recycler_view.action_items;

/**
 * A list item that runs an Action when its button is pressed. The action is behaviour, not
 * content, so subclasses leave it out of equals and hashCode.
 */
public class ActionItem {
    private Action action;

    /**
     * Leaves the action null, so executeAction does nothing until setAction is called.
     */
    public ActionItem() {

    }

    public ActionItem(Action action) {
        this.action = action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * Runs the action on the calling thread. An item without an action ignores the call.
     */
    public void executeAction() {
        if (action != null) {
            action.executeAction();
        }
    }

    public interface Action {
        void executeAction();
    }
}
