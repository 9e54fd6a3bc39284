/*
 * Pairs a public CreationRecord with a separate id, which starts at zero.
 */
package com.rallarel.resources.database;

/** A saved creation: its id and its record. */
public class CreationHolder {
    public CreationRecord record;
    private long id;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
}
