/*
 * Holds the signed-in user as received from the server. fastjson fills it from response data, and
 * MyApplication.saveUser stores it. Callers read it through the getters, two of which replace
 * empty values.
 */
package com.calnozo.call.mine;

import test.liruimin.utils.utils.StringUtils;

public class User {

    private long id;
    private String mobileNumber;
    private String nickName;
    private String avatar;

    private String sex;
    private String loginType;
    private String expirationDate;
    /**
     * Defaults to 0; PaymentSuccessActivity treats exactly 1 as an active membership.
     */
    private int isVip = 0;
    private String referralCode;
    private String referrerCode;

    private long rewardExpiry;

    /**
     * Returns "" for an empty avatar, so callers never receive null here.
     */
    public String getAvatar() {
        return StringUtils.isEmpty(avatar) ? "" : avatar;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public long getId() {
        return id;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Unlike getAvatar and getReferrerCode, this may return null when the server sent no code.
     */
    public String getReferralCode() {
        return referralCode;
    }

    /**
     * Never null: ReferralActivity passes the result to setText and its empty check without a null
     * test.
     */
    public String getReferrerCode() {
        return StringUtils.isEmpty(referrerCode) ? "" : referrerCode;
    }

    public long getRewardExpiry() {
        return rewardExpiry;
    }

    public String getSex() {
        return sex;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public void setReferrerCode(String referrerCode) {
        this.referrerCode = referrerCode;
    }

    public void setRewardExpiry(long rewardExpiry) {
        this.rewardExpiry = rewardExpiry;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
