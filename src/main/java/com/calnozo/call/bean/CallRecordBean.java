package com.calnozo.call.bean;

/**
 * A call record; only its mobile phone number is shown.
 */
public class CallRecordBean {
    private String mobilePhone;

    public String getMobilePhone() {
        return mobilePhone;
    }

}
