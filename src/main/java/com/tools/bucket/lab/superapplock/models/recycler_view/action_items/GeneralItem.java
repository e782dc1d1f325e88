/*
 * Holds the icon, tint, text and button values for one list entry that also carries an Action
 * handed to ActionItem, and gives it equality by value. The full constructor sets everything at
 * once, while the no-arg constructor plus setters let a caller fill it step by step; fields never
 * set stay at 0 or at empty strings. equals and hashCode read the same nine fields and never
 * consult the superclass, so two entries with identical values compare equal and hash alike even
 * when their Action objects differ.
 */
package com.tools.bucket.lab.superapplock.models.recycler_view.action_items;

public class GeneralItem extends ActionItem {
    /**
     * Int fields start at 0 and string fields start as empty strings, so a no-arg instance returns
     * non-null strings from its getters until a setter or the full constructor stores a null.
     */
    private int iconResource = 0;
    private int iconTint = 0;
    private String titleString = "";
    private String insideTitleString = "";
    private String descriptionString = "";
    private String extraInfoString = "";
    private String buttonString = "";
    private int buttonIconResource = 0;
    private int buttonBackgroundColor = 0;

    public GeneralItem() {

    }

    /**
     * Passes action up to ActionItem first, as Java requires, then copies each argument into its
     * field with no checks, so null strings are kept as given and are later handled by the
     * null-aware tests in equals and hashCode.
     */
    public GeneralItem(int iconResource, int iconTint, String titleString, String insideTitleString, String descriptionString,
                       String extraInfoString, String buttonString, int buttonIconResource, int buttonBackgroundColor,
                       Action action) {
        super(action);
        this.titleString = titleString;
        this.insideTitleString = insideTitleString;
        this.iconResource = iconResource;
        this.iconTint = iconTint;
        this.descriptionString = descriptionString;
        this.extraInfoString = extraInfoString;
        this.buttonString = buttonString;
        this.buttonIconResource = buttonIconResource;
        this.buttonBackgroundColor = buttonBackgroundColor;
    }

    /**
     * Demands the exact same runtime class, so a subclass instance never equals a GeneralItem; the
     * four int fields are compared before the five strings, and two null strings count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GeneralItem that = (GeneralItem) o;

        if (iconResource != that.iconResource) return false;
        if (iconTint != that.iconTint) return false;
        if (buttonIconResource != that.buttonIconResource) return false;
        if (buttonBackgroundColor != that.buttonBackgroundColor) return false;
        if (titleString != null ? !titleString.equals(that.titleString) : that.titleString != null)
            return false;
        if (insideTitleString != null ? !insideTitleString.equals(that.insideTitleString) : that.insideTitleString != null)
            return false;
        if (descriptionString != null ? !descriptionString.equals(that.descriptionString) : that.descriptionString != null)
            return false;
        if (extraInfoString != null ? !extraInfoString.equals(that.extraInfoString) : that.extraInfoString != null)
            return false;
        return buttonString != null ? buttonString.equals(that.buttonString) : that.buttonString == null;

    }

    /**
     * Starts from iconResource and folds in each field with the multiplier 31 in a fixed order,
     * using 0 for a null string; any field added to equals belongs here too, so that equal items
     * keep equal hashes. With every int 0 and every string empty, each step yields 0 and the
     * result is 0.
     */
    @Override
    public int hashCode() {
        int result = iconResource;
        result = 31 * result + iconTint;
        result = 31 * result + (titleString != null ? titleString.hashCode() : 0);
        result = 31 * result + (insideTitleString != null ? insideTitleString.hashCode() : 0);
        result = 31 * result + (descriptionString != null ? descriptionString.hashCode() : 0);
        result = 31 * result + (extraInfoString != null ? extraInfoString.hashCode() : 0);
        result = 31 * result + (buttonString != null ? buttonString.hashCode() : 0);
        result = 31 * result + buttonIconResource;
        result = 31 * result + buttonBackgroundColor;
        return result;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public int getIconTint() {
        return iconTint;
    }

    public void setIconTint(int iconTint) {
        this.iconTint = iconTint;
    }

    public String getTitleString() {
        return titleString;
    }

    public void setTitleString(String titleString) {
        this.titleString = titleString;
    }

    public String getInsideTitleString() {
        return insideTitleString;
    }

    public void setInsideTitleString(String insideTitleString) {
        this.insideTitleString = insideTitleString;
    }

    public String getDescriptionString() {
        return descriptionString;
    }

    public void setDescriptionString(String descriptionString) {
        this.descriptionString = descriptionString;
    }

    public String getButtonString() {
        return buttonString;
    }

    public void setButtonString(String buttonString) {
        this.buttonString = buttonString;
    }

    public String getExtraInfoString() {
        return extraInfoString;
    }

    public void setExtraInfoString(String extraInfoString) {
        this.extraInfoString = extraInfoString;
    }

    public int getButtonIconResource() {
        return buttonIconResource;
    }

    public void setButtonIconResource(int buttonIconResource) {
        this.buttonIconResource = buttonIconResource;
    }

    public int getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public void setButtonBackgroundColor(int buttonBackgroundColor) {
        this.buttonBackgroundColor = buttonBackgroundColor;
    }
}
