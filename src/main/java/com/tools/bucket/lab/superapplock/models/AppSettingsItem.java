/*
 * Holds the stored lock settings for one package and activity pair: colors, icon and label
 * resources, a title, a game flag, the lock flag, a lock counter and the last unlock time. The id
 * is derived from the two names by setId(), which runs in every constructor and in some setters,
 * so two items built for the same pair share an id unless setId(Long) replaces it. equals and
 * hashCode cover every field, so changing any value changes the item's identity in hash-based
 * collections. The two nested comparators sort items by resolved app label or by lock count.
 */
package com.tools.bucket.lab.superapplock.models;

import android.content.Context;

import com.tools.bucket.lab.superapplock.utils.AppUtils;

import java.io.Serializable;
import java.util.Comparator;

import nl.qbusict.cupboard.annotation.Column;

public class AppSettingsItem implements Serializable {

    /**
     * The no-argument constructor uses these placeholders so that setId() has non-null names to
     * hash.
     */
    public final static String INVALID_PACKAGE_NAME = "INVALID_PACKAGE_NAME";
    public final static String INVALID_ACTIVITY_NAME = "INVALID_ACTIVITY_NAME";
    @Column("_id")
    private Long id;

    @Column("packageName")
    private String packageName;
    @Column("activityName")
    private String activityName;

    // other settings like color ...etc
    @Column("backgroundColor")
    private int backgroundColor;
    @Column("textColor")
    private int textColor;

    @Column("iconResource")
    private int iconResource;
    @Column("localIconResourceName")
    private String localIconResourceName;
    @Column("localIconResourceTint")
    private int localIconResourceTint;
    @Column("labelResource")
    private int labelResource;

    @Column("title")
    private String title;

    @Column("isGame")
    private boolean isGame;

    @Column("locked")
    private boolean locked;
    // time of the last unlock in millis; without @Column it is stored under its field name
    private long lastUnlockTimeMillis = 0;

    @Column("lockCount")
    private long lockCount;

    /**
     * Every constructor calls setId() last, after the names are assigned, because the id is
     * computed from them; a null packageName or activityName makes that call throw
     * NullPointerException.
     */
    public AppSettingsItem() {
        this.packageName = INVALID_PACKAGE_NAME;
        this.activityName = INVALID_ACTIVITY_NAME;
        setId();
    }

    public AppSettingsItem(String packageName, String activityName) {
        this.packageName = packageName;
        this.activityName = activityName;
        setId();
    }

    public AppSettingsItem(String packageName, String activityName, int labelResource, int iconResource, boolean isGame, boolean locked) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.labelResource = labelResource;
        this.iconResource = iconResource;
        this.isGame = isGame;
        this.locked = locked;
        setId();
    }

    public AppSettingsItem(String packageName, String activityName, boolean locked) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.locked = locked;
        setId();

    }

    /**
     * Copies every field but lastUnlockTimeMillis, including id, so the two items can still be
     * unequal afterwards.
     */
    public void copy(AppSettingsItem other) {
        // The id is copied directly rather than recomputed, so an id given to the source through
        // setId(Long) carries over.
        this.id = other.id;
        this.packageName = other.packageName;
        this.activityName = other.activityName;

        this.backgroundColor = other.backgroundColor;
        this.textColor = other.textColor;

        this.iconResource = other.iconResource;
        this.localIconResourceName = other.localIconResourceName;
        this.localIconResourceTint = other.localIconResourceTint;

        this.labelResource = other.labelResource;
        this.title = other.title;

        this.isGame = other.isGame;
        this.locked = other.locked;
        this.lockCount = other.lockCount;

    }

    @Override
    public boolean equals(Object o) {
        // Primitive fields are checked first as cheap early exits; object fields use the null-safe
        // pattern, where two nulls count as equal.
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AppSettingsItem that = (AppSettingsItem) o;

        if (backgroundColor != that.backgroundColor)
            return false;
        if (textColor != that.textColor)
            return false;
        if (iconResource != that.iconResource)
            return false;
        if (localIconResourceTint != that.localIconResourceTint)
            return false;
        if (labelResource != that.labelResource)
            return false;
        if (lockCount != that.lockCount)
            return false;
        if (isGame != that.isGame)
            return false;
        if (locked != that.locked)
            return false;
        // lastUnlockTimeMillis counts here and in hashCode, so an item unlocked in memory since it
        // was read back from the database is unequal to the stored one.
        if (lastUnlockTimeMillis != that.lastUnlockTimeMillis)
            return false;
        if (id != null ? !id.equals(that.id) : that.id != null)
            return false;
        if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null)
            return false;
        if (activityName != null ? !activityName.equals(that.activityName) : that.activityName != null)
            return false;
        if (localIconResourceName != null ? !localIconResourceName.equals(that.localIconResourceName) : that.localIconResourceName != null)
            return false;
        return title != null ? title.equals(that.title) : that.title == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals in a multiply-by-31 chain, so items that are equal always
        // get equal hashes.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        result = 31 * result + (activityName != null ? activityName.hashCode() : 0);
        result = 31 * result + backgroundColor;
        result = 31 * result + textColor;
        result = 31 * result + iconResource;
        result = 31 * result + (localIconResourceName != null ? localIconResourceName.hashCode() : 0);
        result = 31 * result + localIconResourceTint;
        result = 31 * result + labelResource;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        // Folds the 64-bit value into an int by XORing its high half into its low half; lockCount
        // 3 has a zero high half, so it contributes 3.
        result = 31 * result + (int) (lockCount ^ (lockCount >>> 32));
        result = 31 * result + (isGame ? 1 : 0);
        result = 31 * result + (locked ? 1 : 0);
        result = 31 * result + (int) (lastUnlockTimeMillis ^ (lastUnlockTimeMillis >>> 32));
        return result;
    }

    /**
     * The arithmetic is done in int, which wraps on overflow, and only the final int is widened to
     * long, so the id always fits the int range; name hashes 2 and 5 give id 2 * 31 + 5 = 67, and
     * distinct pairs can produce the same id.
     */
    private void setId() {
        this.id = (long) (this.packageName.hashCode() * 31 + this.activityName.hashCode());
    }

    /**
     * Replaces the derived id; any later call to setPackageName, setActivityName,
     * setBackgroundColor or setTextColor recomputes the id and drops this value.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Recomputes the id from the new name, so changing the package gives the item a different id.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
        setId();
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
        setId();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Also recomputes the id from the current names; when the names are unchanged, this only
     * resets an id given through setId(Long) back to the derived value.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        setId();
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Recomputes the id in the same way as setBackgroundColor.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        setId();
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public String getLocalIconResourceName() {
        return localIconResourceName;
    }

    public void setLocalIconResourceName(String localIconResourceName) {
        this.localIconResourceName = localIconResourceName;
    }

    public int getLocalIconResourceTint() {
        return localIconResourceTint;
    }

    public void setLocalIconResourceTint(int localIconResourceTint) {
        this.localIconResourceTint = localIconResourceTint;
    }

    public int getLabelResource() {
        return labelResource;
    }

    public void setLabelResource(int labelResource) {
        this.labelResource = labelResource;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isGame() {
        return isGame;
    }

    public void setGame(boolean game) {
        isGame = game;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public long getLastUnlockTimeMillis() {
        return lastUnlockTimeMillis;
    }

    /**
     * This value and lockCount both feed equals and hashCode, so setting either one on an item
     * already used as a HashMap key or held in a HashSet leaves it stored under its old hash.
     */
    public void setLastUnlockTimeMillis(long lastUnlockTimeMillis) {
        this.lastUnlockTimeMillis = lastUnlockTimeMillis;
    }

    public long getLockCount() {
        return lockCount;
    }

    public void setLockCount(long lockCount) {
        this.lockCount = lockCount;
    }

    //--------------------------------------------------------------------------------------------------------------------------------//
    //----------------------------------------------LABEL COMPARATOR----------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------------------------------------------//

    public static class LabelComparator implements Comparator<AppSettingsItem> {
        /**
         * Passed to AppUtils.getAppString to resolve the label strings.
         */
        private Context context;

        public LabelComparator(Context context) {
            this.context = context;
        }

        /**
         * Each side resolves its label from its label resource first, then from the package-level
         * lookup, then falls back to an empty string. compareTo therefore never gets null, and
         * items without a resolvable label sort before all others. The comparison is
         * case-sensitive by UTF-16 code unit, and labels are looked up again on every call.
         */
        @Override
        public int compare(AppSettingsItem lhs, AppSettingsItem rhs) {
            String label1 = AppUtils.getAppString(context, lhs.getPackageName(), lhs.getLabelResource());
            if (label1 == null)
                label1 = AppUtils.getAppString(context, lhs.getPackageName());
            if (label1 == null)
                label1 = "";
            String label2 = AppUtils.getAppString(context, rhs.getPackageName(), rhs.getLabelResource());
            if (label2 == null)
                label2 = AppUtils.getAppString(context, rhs.getPackageName());
            if (label2 == null)
                label2 = "";
            return label1.compareTo(label2);
        }

        @Override
        public boolean equals(Object object) {

            return false;
        }
    }

    public static class LockCountComparator implements Comparator<AppSettingsItem> {
        /**
         * Compares rhs against lhs to sort in descending order: for counts 5 and 2, Long 2
         * compareTo 5 is negative, so the item with 5 comes first. The boxed compareTo avoids the
         * overflow that subtracting two longs could cause.
         */
        @Override
        public int compare(AppSettingsItem lhs, AppSettingsItem rhs) {
            Long lockCount1 = lhs.getLockCount();
            Long lockCount2 = rhs.getLockCount();
            return lockCount2.compareTo(lockCount1);
        }

    }
}
