/*
 * Plain mutable holder for one user's remaining minutes and call and send voice counts, keyed by
 * an id and a user id; its fields are read and written only through their getters and setters.
 */
package com.calnozo.call.zone.bean;

public class CallCount {

    private int id;//唯一标识

    private int userId;

    /**
     * The three counters start at 0, so a freshly built object reports no minutes and no counts
     * until set.
     */
    private int leftMinute = 0;// 剩余分钟数
    private int callCount = 0;// 通话语音数量
    private int sendCount = 0;// 发送语音数量

    public int getCallCount() {
        return callCount;
    }

    public int getId() {
        return id;
    }

    public int getLeftMinute() {
        return leftMinute;
    }

    public int getSendCount() {
        return sendCount;
    }

    public int getUserId() {
        return userId;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLeftMinute(int leftMinute) {
        this.leftMinute = leftMinute;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
