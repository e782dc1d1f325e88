/*
 * Holds the labels, actions and color for a pair of buttons, first and second. equals and hashCode
 * cover all five fields, and null strings or actions match only nulls. The actions are compared
 * through their own equals, and the color as a plain int. The fields are never checked, so any of
 * them may stay null after the no-argument constructor.
 */
package com.tools.bucket.lab.superapplock.models.guests;

import com.tools.bucket.lab.superapplock.listeners.BaseButtonTouchListener;

public class GuestsBottomButtonsItem {
    private String firstButtonString;
    private String secondButtonString;
    private BaseButtonTouchListener.Action firstAction;
    private BaseButtonTouchListener.Action secondAction;
    private int color;

    public GuestsBottomButtonsItem() {

    }

    /**
     * Arguments pair by position: firstButtonString goes with firstAction, and secondButtonString
     * with secondAction.
     */
    public GuestsBottomButtonsItem(String firstButtonString, String secondButtonString, BaseButtonTouchListener.Action firstAction, BaseButtonTouchListener.Action secondAction, int color) {
        this.firstButtonString = firstButtonString;
        this.secondButtonString = secondButtonString;
        this.firstAction = firstAction;
        this.secondAction = secondAction;
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        GuestsBottomButtonsItem that = (GuestsBottomButtonsItem) o;

        // The color is checked first, as a primitive comparison that exits early on a mismatch.
        if (color != that.color)
            return false;
        // The first and second slots are compared separately, so two items whose labels or actions
        // are swapped between the slots are unequal.
        if (firstButtonString != null ? !firstButtonString.equals(that.firstButtonString) : that.firstButtonString != null)
            return false;
        if (secondButtonString != null ? !secondButtonString.equals(that.secondButtonString) : that.secondButtonString != null)
            return false;
        if (firstAction != null ? !firstAction.equals(that.firstAction) : that.firstAction != null)
            return false;
        return secondAction != null ? secondAction.equals(that.secondAction) : that.secondAction == null;

    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with the 31 multiplier, so swapping the two
        // strings generally changes the hash, matching equals, which treats the slots separately.
        int result = firstButtonString != null ? firstButtonString.hashCode() : 0;
        result = 31 * result + (secondButtonString != null ? secondButtonString.hashCode() : 0);
        result = 31 * result + (firstAction != null ? firstAction.hashCode() : 0);
        result = 31 * result + (secondAction != null ? secondAction.hashCode() : 0);
        result = 31 * result + color;
        return result;
    }

    public String getFirstButtonString() {
        return firstButtonString;
    }

    public void setFirstButtonString(String firstButtonString) {
        this.firstButtonString = firstButtonString;
    }

    public String getSecondButtonString() {
        return secondButtonString;
    }

    public void setSecondButtonString(String secondButtonString) {
        this.secondButtonString = secondButtonString;
    }

    public BaseButtonTouchListener.Action getFirstAction() {
        return firstAction;
    }

    public void setFirstAction(BaseButtonTouchListener.Action firstAction) {
        this.firstAction = firstAction;
    }

    public BaseButtonTouchListener.Action getSecondAction() {
        return secondAction;
    }

    public void setSecondAction(BaseButtonTouchListener.Action secondAction) {
        this.secondAction = secondAction;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
