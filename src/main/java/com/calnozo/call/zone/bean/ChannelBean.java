/*
 * Plain holder pairing a channel string with its call count, voice count and a cloud value, each
 * accessed through a getter and setter.
 */
package com.calnozo.call.zone.bean;

public class ChannelBean {

    private String channel;// 渠道
    private int CallCount;// 通话次数
    private int cloud;
    private int voiceCount;// 语音数量


    public int getCallCount() {
        return CallCount;
    }

    public String getChannel() {
        return channel;
    }

    public int getCloud() {
        return cloud;
    }

    public int getVoiceCount() {
        return voiceCount;
    }

    public void setCallCount(int callCount) {
        // No this. prefix is needed: the parameter callCount differs in case from the field
        // CallCount, so the assignment reaches the field.
        CallCount = callCount;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCloud(int cloud) {
        this.cloud = cloud;
    }

    public void setVoiceCount(int voiceCount) {
        this.voiceCount = voiceCount;
    }
}
