/*
 * Describes a profile with a title, a color, a list of AppSettingsItem entries and a creation
 * time, mapped to columns through Cupboard annotations. Its id is the creation time plus a static
 * counter that each constructor reads and then increments. The counter starts at 0 when the class
 * loads, so profiles built in one process with the same creation time still get different ids.
 */
package com.tools.bucket.lab.superapplock.models.guests;

import com.tools.bucket.lab.superapplock.models.AppSettingsItem;

import java.io.Serializable;
import java.util.List;

import nl.qbusict.cupboard.annotation.Column;

public class GuestsProfileItem implements Serializable {
    public static final float DARKER_COLOR_PERCENTAGE = 0.75f;
    public static final float EXTRA_DARKER_COLOR_PERCENTAGE = 0.65f;
    // counter added to dateCrated to build the id, raised on every new instance
    private static long currentId = 0;
    @Column("_id")
    private Long id;
    @Column("title")
    private String title;
    @Column("color")
    private int color;
    @Column("appSettingsItems")
    private List<AppSettingsItem> appSettingsItems;
    @Column("dateCreated")
    private long dateCrated;

    /**
     * dateCrated is still 0 here, so the id is just the current counter value, for example 0 for
     * the first instance.
     */
    public GuestsProfileItem() {
        setId();
        incrementId();
    }

    /**
     * The counter is read before it is incremented: with dateCrated 1000 and the counter at 2, the
     * id becomes 1002 and the counter moves to 3.
     */
    public GuestsProfileItem(String title, int color, List<AppSettingsItem> appSettingsItems, long dateCrated) {
        this.title = title;
        this.color = color;
        this.appSettingsItems = appSettingsItems;
        this.dateCrated = dateCrated;
        setId();
        incrementId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        GuestsProfileItem that = (GuestsProfileItem) o;

        // dateCrated is not compared, so two profiles with different creation times are equal when
        // their ids, titles, colors and lists match.
        if (color != that.color)
            return false;
        if (id != null ? !id.equals(that.id) : that.id != null)
            return false;
        if (title != null ? !title.equals(that.title) : that.title != null)
            return false;
        return appSettingsItems != null ? appSettingsItems.equals(that.appSettingsItems) : that.appSettingsItems == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + color;
        result = 31 * result + (appSettingsItems != null ? appSettingsItems.hashCode() : 0);
        return result;
    }

    /**
     * Reads the shared counter without changing it; only the constructors advance it.
     */
    private void setId() {
        this.id = dateCrated + currentId;
    }

    private static void incrementId() {
        currentId += 1;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getDateCrated() {
        return dateCrated;
    }

    /**
     * Recomputes the id with the counter's present value, which later constructions may have
     * advanced. A profile built when the counter was 2, then given dateCrated 500 after four more
     * instances exist, gets id 500 + 7 = 507.
     */
    public void setDateCrated(long dateCrated) {
        this.dateCrated = dateCrated;
        setId();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public List<AppSettingsItem> getAppSettingsItems() {
        return appSettingsItems;
    }

    public void setAppSettingsItems(List<AppSettingsItem> appSettingsItems) {
        this.appSettingsItems = appSettingsItems;
    }
}
