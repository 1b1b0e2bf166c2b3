/*
 * LitePal model of one imported number. It is Serializable, so whole instances can be put into an
 * Intent or Bundle. Two fields track list state: selected marks whether the entry is chosen, and
 * location marks whether it is the current position. Progress is split between an integer status
 * and a text sendStatus, and startTime and endTime are kept as strings.
 */
package test.liruimin.utils.sql;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/**
 * A number imported into the call list (LitePal model): name, number, initial letter, call and SMS
 * progress, and whether it is selected and is the current position in the list.
 */
public class ImportMobile extends LitePalSupport implements Serializable {

    private String name;
    private String mobileNumber;
    /**
     * This holds the initial letter that the class comment mentions. It is not computed here;
     * callers must set it.
     */
    private String key;
    private String remark;
    private String startTime;
    private String endTime;
    private String sendStatus;
    private int status;
    /** Not named select: that is an SQL keyword and can't be a column. */
    private boolean selected;
    private boolean location;

    /**
     * LitePal uses this constructor to create instances when it loads rows.
     */
    public ImportMobile() {
    }

    /**
     * Builds an entry with only a number; every other field stays null, 0 or false.
     */
    public ImportMobile(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    /**
     * The select argument goes into the selected field.
     */
    public ImportMobile(String mobileNumber, String name, boolean select) {
        this.mobileNumber = mobileNumber;
        this.name = name;
        this.selected = select;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(String sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The accessor is named isSelect while the field is named selected. LitePal maps columns from
     * field names, so the column is selected.
     */
    public boolean isSelect() {
        return selected;
    }

    public void setSelect(boolean select) {
        this.selected = select;
    }

    public boolean isLocation() {
        return location;
    }

    public void setLocation(boolean location) {
        this.location = location;
    }

}
