/*
 * Plain holder for one configuration row: an id plus a WeChat ID string and a WeChat QR code
 * string, each exposed by a getter and setter.
 */
package com.calnozo.call.zone.bean;

public class ConfigBean {
    private int id;                // 唯一标识
    private String weChatId;  // 微信ID
    private String weChatQRCode; // 微信二维码

    public int getId() {
        return id;
    }

    public String getWeChatId() {
        return weChatId;
    }

    public String getWeChatQRCode() {
        return weChatQRCode;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setWeChatId(String weChatId) {
        this.weChatId = weChatId;
    }

    public void setWeChatQRCode(String weChatQRCode) {
        this.weChatQRCode = weChatQRCode;
    }
}
