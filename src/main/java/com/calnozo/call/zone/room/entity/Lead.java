/*
 * Room entity for the leads table, filled by Room through the no-argument constructor and setters;
 * code creating a new lead uses the name constructor, which records the creation time.
 */
package com.calnozo.call.zone.room.entity;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * 线索: a named list of contacts to call. progress holds "called/total".
 */
@Entity(tableName = "leads")
public class Lead {

    /**
     * The id stays 0 until insertion assigns one.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    private String name;
    private long createTime;
    private String progress;

    public Lead() {
    }

    /**
     * Room ignores this constructor. It takes createTime from the current clock in epoch
     * milliseconds and leaves progress null.
     */
    @Ignore
    public Lead(String name) {
        this.name = name;
        this.createTime = System.currentTimeMillis();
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
