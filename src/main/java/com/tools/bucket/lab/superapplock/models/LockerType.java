/*
 * Lists the lock kinds, PIN and PATTERN, plus NOT_SET for when neither has been chosen.
 */
package com.tools.bucket.lab.superapplock.models;

public enum LockerType {
    PIN,
    PATTERN,
    NOT_SET
}
