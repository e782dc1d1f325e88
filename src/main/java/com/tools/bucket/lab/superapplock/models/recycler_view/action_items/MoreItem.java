/*
 * Holds category, icon, text and button resource values for one list entry that also carries an
 * Action passed to ActionItem, and defines equality over those nine values. Unlike GeneralItem,
 * its fields have no initial values, so the no-arg constructor leaves the strings null and the
 * ints 0 until setters fill them. equals and hashCode both read all nine fields and neither
 * consults the superclass, so the Action plays no part in comparison.
 */
package com.tools.bucket.lab.superapplock.models.recycler_view.action_items;

public class MoreItem extends ActionItem {
    /**
     * Any of the four string fields may be null; equals and hashCode treat a null as matching only
     * another null.
     */
    private String categoryString;
    private int iconResource;
    private String titleString;
    private String descriptionString;
    private String buttonString;
    private int buttonTextColorResource;
    private int buttonIconResource;
    private int buttonBackgroundResource;
    private int buttonImageResource;

    public MoreItem() {

    }

    /**
     * Hands action to ActionItem before anything else, then stores every argument as given without
     * validation.
     */
    public MoreItem(String categoryString, int iconResource, String titleString, String descriptionString,
                    String buttonString, int buttonTextColorResource, int buttonIconResource, int buttonBackgroundResource,
                    int buttonImageResource, Action action) {
        super(action);
        this.categoryString = categoryString;
        this.iconResource = iconResource;
        this.titleString = titleString;
        this.descriptionString = descriptionString;
        this.buttonString = buttonString;
        this.buttonTextColorResource = buttonTextColorResource;
        this.buttonIconResource = buttonIconResource;
        this.buttonBackgroundResource = buttonBackgroundResource;
        this.buttonImageResource = buttonImageResource;
    }

    /**
     * Rejects any other runtime class, subclasses included, then checks the five int resource
     * fields before the four strings, so a mismatched resource returns false without any string
     * comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MoreItem moreItem = (MoreItem) o;

        if (iconResource != moreItem.iconResource) return false;
        if (buttonTextColorResource != moreItem.buttonTextColorResource) return false;
        if (buttonIconResource != moreItem.buttonIconResource) return false;
        if (buttonBackgroundResource != moreItem.buttonBackgroundResource) return false;
        if (buttonImageResource != moreItem.buttonImageResource) return false;
        if (categoryString != null ? !categoryString.equals(moreItem.categoryString) : moreItem.categoryString != null)
            return false;
        if (titleString != null ? !titleString.equals(moreItem.titleString) : moreItem.titleString != null)
            return false;
        if (descriptionString != null ? !descriptionString.equals(moreItem.descriptionString) : moreItem.descriptionString != null)
            return false;
        return buttonString != null ? buttonString.equals(moreItem.buttonString) : moreItem.buttonString == null;

    }

    /**
     * Begins with the category string's hash, or 0 when it is null, and multiplies by 31 before
     * adding each later field, so the order of fields changes the result. A default-constructed
     * item gives 0 at every step and hashes to 0, as does any item whose fields are all null or 0.
     */
    @Override
    public int hashCode() {
        int result = categoryString != null ? categoryString.hashCode() : 0;
        result = 31 * result + iconResource;
        result = 31 * result + (titleString != null ? titleString.hashCode() : 0);
        result = 31 * result + (descriptionString != null ? descriptionString.hashCode() : 0);
        result = 31 * result + (buttonString != null ? buttonString.hashCode() : 0);
        result = 31 * result + buttonTextColorResource;
        result = 31 * result + buttonIconResource;
        result = 31 * result + buttonBackgroundResource;
        result = 31 * result + buttonImageResource;
        return result;
    }

    public String getCategoryString() {
        return categoryString;
    }

    public void setCategoryString(String categoryString) {
        this.categoryString = categoryString;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public String getTitleString() {
        return titleString;
    }

    public void setTitleString(String titleString) {
        this.titleString = titleString;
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

    public int getButtonTextColorResource() {
        return buttonTextColorResource;
    }

    public void setButtonTextColorResource(int buttonTextColorResource) {
        this.buttonTextColorResource = buttonTextColorResource;
    }

    public int getButtonIconResource() {
        return buttonIconResource;
    }

    public void setButtonIconResource(int buttonIconResource) {
        this.buttonIconResource = buttonIconResource;
    }

    public int getButtonBackgroundResource() {
        return buttonBackgroundResource;
    }

    public void setButtonBackgroundResource(int buttonBackgroundResource) {
        this.buttonBackgroundResource = buttonBackgroundResource;
    }

    public int getButtonImageResource() {
        return buttonImageResource;
    }

    public void setButtonImageResource(int buttonImageResource) {
        this.buttonImageResource = buttonImageResource;
    }
}
