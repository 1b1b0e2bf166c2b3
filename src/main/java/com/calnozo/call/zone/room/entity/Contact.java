/*
 * Room entity for a contact row that belongs to a Lead, with extra in-memory fields for
 * alphabetical sorting. Calling setName derives a pinyin spelling and an uppercase index letter,
 * falling back to "#", and compareTo sorts on those two values. Since name is private, Room loads
 * it through setName, so contacts read from the database get their sort keys too. The pinyin,
 * firstLetter and prefix fields are marked @Ignore and are never stored.
 */
package com.calnozo.call.zone.room.entity;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.github.promeg.pinyinhelper.Pinyin;

import java.io.Serializable;

import test.liruimin.utils.utils.StringUtils;

/**
 * Every leadId must match an existing Lead id, and deleting a Lead deletes its contacts. The index
 * on leadId serves lookups by lead and the cascade delete.
 */
@Entity(tableName = "contacts",indices = {@Index("leadId")},
      foreignKeys = {@ForeignKey(entity = Lead.class, parentColumns = "id", childColumns = "leadId",onDelete = ForeignKey.CASCADE)})
public class Contact implements Serializable,Comparable<Contact> {

    @PrimaryKey(autoGenerate = true)
    private long id;

    private String name;
    private String phone;
    private long leadId;
    private long callTime;
    private long durationTime;//通话时长

    private String company;
    private String position;
    private String address;
    private String remark;

    // Not stored; set by setName from the name with no separator between syllables, or directly
    // through setPinyin.
    @Ignore
    public String pinyin;

    // Not stored; one uppercase letter A to Z, or "#" for anything else, as chosen in setName.
    @Ignore
    public String firstLetter;

    // Not stored in the table, so it is lost whenever the contact is reloaded.
    @Ignore
    private String prefix;

    private int status;

    private long tagId;

    // Creates a contact tied to a lead with only a phone number. Room ignores it and uses the
    // no-argument constructor. Name stays null, so pinyin and firstLetter stay null until setName
    // runs.
    @Ignore
    public Contact(long leadId, String phone){
        this.leadId = leadId;
        this.phone = phone;

    }

    public Contact() {
    }

    // Requires firstLetter on both contacts to be non-null, and pinyin too when neither is "#".
    // For example, "#" against "A" returns 1, so "#" contacts sort after lettered ones.
    @Override
    public int compareTo(Contact user) {
        // #号排在最末尾
        if (firstLetter.equals("#") && !user.firstLetter.equals("#")) {
            return 1;
        } else if (!firstLetter.equals("#") && user.firstLetter.equals("#")) {
            return -1;
        } else {
            // Both contacts are in the same group, both "#" or both lettered, so pinyin decides,
            // ignoring case.
            return pinyin.compareToIgnoreCase(user.pinyin);
        }
    }

    public String getAddress() {
        return address;
    }

    public long getCallTime() {
        return callTime;
    }

    public String getCompany() {
        return company;
    }

    public long getDurationTime() {
        return durationTime;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public long getId() {
        return id;
    }

    public long getLeadId() {
        return leadId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getPosition() {
        return position;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getRemark() {
        return remark;
    }

    public int getStatus() {
        return status;
    }

    public long getTagId() {
        return tagId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLeadId(long leadId) {
        this.leadId = leadId;
    }

    // For an empty name, pinyin and firstLetter keep their earlier values, and only the "#"
    // fallback below can change firstLetter.
    public void setName(String name) {
        this.name = name;
        if (!StringUtils.isEmpty(name)) {
            pinyin = Pinyin.toPinyin(name, "");
            firstLetter = pinyin.substring(0, 1).toUpperCase();
        }

        // Runs even when the name is empty, so a contact never left with a null firstLetter after
        // this call. A name whose pinyin starts with a digit, say "8号", gets "#".
        if (StringUtils.isEmpty(firstLetter) || !firstLetter.matches("[A-Z]")) { // 如果不是A-Z则使用"#"
            firstLetter = "#";
        }
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }
}
