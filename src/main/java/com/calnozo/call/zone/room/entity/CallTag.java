/*
 * Room entity for call_tags, read and written through CallTagDao. Room builds it with the
 * no-argument constructor and setters. selected lives only in memory, for screens that mark tags.
 */
package com.calnozo.call.zone.room.entity;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * 通话标签: a tag belongs to one call status (contacts.status); contacts.tagId holds its id.
 */
@Entity(tableName = "call_tags")
public class CallTag {

    /**
     * An id of 0 on insert makes SQLite assign the next one.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    private String name;
    private int status;

    // UI state only, not stored.
    @Ignore
    private boolean selected;

    public CallTag() {
    }

    /**
     * Room ignores this constructor; a tag built here has status 0 until setStatus is called.
     */
    @Ignore
    public CallTag(long id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
