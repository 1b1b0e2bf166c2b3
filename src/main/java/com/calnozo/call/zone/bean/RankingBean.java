/*
 * Serializable holder for one ranking entry: a nickname, an avatar string and a call count, each
 * with a getter and setter.
 */
package com.calnozo.call.zone.bean;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances be written with Java serialization, for example as an
 * Intent extra.
 */
public class RankingBean implements Serializable {

    private String nickName;// 昵称
    private String avatar;// 头像
    private int callCount;// 拨打次数

    public String getAvatar() {
        return avatar;
    }

    public int getCallCount() {
        return callCount;
    }

    public String getNickName() {
        return nickName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
