/*
 * LitePal model of one call record. Each private field becomes a column and is read and written
 * only through the accessors below. createTime is stored as text, so sorting it as a string
 * matches time order only while every value keeps the fixed yyyy-MM-dd HH:mm:ss layout.
 */
package test.liruimin.utils.sql;

import org.litepal.crud.LitePalSupport;

/**
 * A call made from the call list (LitePal model): number, name, remark, outcome status and
 * when (yyyy-MM-dd HH:mm:ss).
 */
public class CallHistory extends LitePalSupport {

    private String mobileNumber;
    private String name;
    private String remark;
    /**
     * This is an integer code. Its meanings are set by the code that records calls.
     */
    private int status;
    private String createTime;

    /**
     * LitePal needs this no-argument constructor to create instances when it reads rows back.
     */
    public CallHistory() {
    }


    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}
