/*
 * Room entity for one row of the "call_statistics" table. Each row holds a date string, counts of
 * total and connected calls, a summed call duration, and creation and update timestamps. Room
 * builds rows through the implicit no-argument constructor and fills them through the getter and
 * setter pairs. The class stores whatever it is given and never checks that connectedCalls stays
 * at or below totalCalls.
 */
package com.calnozo.call.zone.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 通话统计表
 */
@Entity(tableName = "call_statistics")
public class CallStatistics {

    /**
     * Left at 0 before insert, Room treats the id as unset and the database assigns the next row
     * id; a nonzero value is written as given.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    /**
     * 日期
     */
    private String date;

    /**
     * 总通话次数
     */
    private int totalCalls;

    /**
     * 接通通话次数
     */
    private int connectedCalls;

    /**
     * 总通话时长
     */
    private long totalDuration;

    /**
     * 创建时间
     */
    private long createTime;

    /**
     * 更新时间
     */
    private long updateTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTotalCalls() {
        return totalCalls;
    }

    public void setTotalCalls(int totalCalls) {
        this.totalCalls = totalCalls;
    }

    public int getConnectedCalls() {
        return connectedCalls;
    }

    public void setConnectedCalls(int connectedCalls) {
        this.connectedCalls = connectedCalls;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
