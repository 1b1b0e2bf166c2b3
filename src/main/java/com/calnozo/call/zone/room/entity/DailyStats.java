/*
 * Room entity for the "daily_stats" table, one row per date string. It holds counts by call type
 * (incoming, outgoing, missed, rejected, answered and total) and a duration histogram of four
 * buckets plus the summed duration. Every column has an explicit @ColumnInfo name equal to its
 * field name, so renaming a Java field leaves the schema unchanged while the annotation stays.
 * Room builds rows with the implicit no-argument constructor and the setters, and the class
 * computes nothing itself.
 */
package com.calnozo.call.zone.room.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 每日统计数据模型
 */
@Entity(tableName = "daily_stats")
public class DailyStats {

    /**
     * A zero id before insert lets the database assign one; reusing an existing id with a
     * replacing insert overwrites that day's row.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    /**
     * Stored as plain text, so queries by date compare strings, and one consistent format across
     * writers keeps those comparisons meaningful.
     */
    @ColumnInfo(name = "date")
    private String date;

    // 通话类型统计
    @ColumnInfo(name = "totalCalls")
    private int totalCalls;

    /**
     * The type counters are independent columns; nothing here checks that they add up to
     * totalCalls.
     */
    @ColumnInfo(name = "incomingCalls")
    private int incomingCalls;

    @ColumnInfo(name = "outgoingCalls")
    private int outgoingCalls;

    @ColumnInfo(name = "missedCalls")
    private int missedCalls;

    @ColumnInfo(name = "rejectedCalls")
    private int rejectedCalls;

    @ColumnInfo(name = "answeredCalls")
    private int answeredCalls;

    // 通话时长分布
    @ColumnInfo(name = "bucket0To30")
    private int bucket0To30;

    /**
     * The bucket bounds are given only by the column names. The class records counts, and whoever
     * fills them decides the unit and which bucket a boundary value falls into.
     */
    @ColumnInfo(name = "bucket30To60")
    private int bucket30To60;

    @ColumnInfo(name = "bucket60To120")
    private int bucket60To120;

    @ColumnInfo(name = "bucketOver120")
    private int bucketOver120;

    /**
     * Held as a long so a day's summed durations can exceed the int range of the counters.
     */
    @ColumnInfo(name = "totalDuration")
    private long totalDuration;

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

    public int getIncomingCalls() {
        return incomingCalls;
    }

    public void setIncomingCalls(int incomingCalls) {
        this.incomingCalls = incomingCalls;
    }

    public int getOutgoingCalls() {
        return outgoingCalls;
    }

    public void setOutgoingCalls(int outgoingCalls) {
        this.outgoingCalls = outgoingCalls;
    }

    public int getMissedCalls() {
        return missedCalls;
    }

    public void setMissedCalls(int missedCalls) {
        this.missedCalls = missedCalls;
    }

    public int getRejectedCalls() {
        return rejectedCalls;
    }

    public void setRejectedCalls(int rejectedCalls) {
        this.rejectedCalls = rejectedCalls;
    }

    public int getAnsweredCalls() {
        return answeredCalls;
    }

    public void setAnsweredCalls(int answeredCalls) {
        this.answeredCalls = answeredCalls;
    }

    public int getBucket0To30() {
        return bucket0To30;
    }

    public void setBucket0To30(int bucket0To30) {
        this.bucket0To30 = bucket0To30;
    }

    public int getBucket30To60() {
        return bucket30To60;
    }

    public void setBucket30To60(int bucket30To60) {
        this.bucket30To60 = bucket30To60;
    }

    public int getBucket60To120() {
        return bucket60To120;
    }

    public void setBucket60To120(int bucket60To120) {
        this.bucket60To120 = bucket60To120;
    }

    public int getBucketOver120() {
        return bucketOver120;
    }

    public void setBucketOver120(int bucketOver120) {
        this.bucketOver120 = bucketOver120;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }
}
