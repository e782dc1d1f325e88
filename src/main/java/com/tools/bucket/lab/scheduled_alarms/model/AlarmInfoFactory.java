/*
 * Row holding a factory class name. Each instance takes the next value of a static in-process
 * counter, starting at 0, as its _id.
 */
package com.tools.bucket.lab.scheduled_alarms.model;

import nl.qbusict.cupboard.annotation.Ignore;

public class AlarmInfoFactory {
    @Ignore
    private static Long currentID = 0L;
    private Long _id;
    private String className;

    public AlarmInfoFactory() {
        this._id = currentID;
        currentID++;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
