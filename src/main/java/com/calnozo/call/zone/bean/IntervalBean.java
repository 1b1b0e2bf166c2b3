/*
 * Pairs a number of seconds with a text label for that interval, both set by the constructor and
 * changeable afterwards.
 */
package com.calnozo.call.zone.bean;

import androidx.annotation.NonNull;

public class IntervalBean {

    private int second;
    private String desc;

    public IntervalBean(int second, String desc) {
        this.second = second;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public int getSecond() {
        return second;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    /**
     * Returns only desc, so wherever the object is rendered as text the label shows rather than
     * the seconds value.
     */
    @NonNull
    @Override
    public String toString() {
        return desc;
    }
}
