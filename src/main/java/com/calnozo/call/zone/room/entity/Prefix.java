/*
 * Room entity for the "prefix" table, holding a title and a checked flag. Room uses the
 * no-argument constructor with the setters, while app code uses the @Ignore constructors. It is
 * Serializable so instances can be passed whole between components.
 */
package com.calnozo.call.zone.room.entity;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "prefix")
public class Prefix implements Serializable {

    @PrimaryKey(autoGenerate = true)
    private long id;

    private String title;
    /**
     * Toggled through setCheck and read through isCheck.
     */
    private boolean isCheck;

    @Ignore
    public Prefix(long id, String title,boolean isCheck) {
        this.id = id;
        this.title = title;
        this.isCheck = isCheck;
    }

    /**
     * Leaves id at 0, so inserting assigns a new id, and isCheck defaults to false.
     */
    @Ignore
    public Prefix(String title) {
        this.title = title;
    }

    @Ignore
    public Prefix(String title, boolean isCheck) {
        this.title = title;
        this.isCheck = isCheck;
    }

    public Prefix() {
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
