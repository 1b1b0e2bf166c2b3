/*
 * Holds one contact's data for display and sorting in a multi-type list adapter. Setting the name
 * also derives a pinyin spelling and an uppercase index letter. compareTo then uses these together
 * with updateTime to order contacts, and most text getters turn empty values into an empty string.
 */
package test.liruimin.utils.contacts;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.github.promeg.pinyinhelper.Pinyin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.utils.StringUtils;

public class ContactInfo implements Serializable, Comparable<ContactInfo>, MultiItemEntity {

    private long contactId;     // 联系人id
    /**
     * Primary sort key in compareTo: larger values sort first.
     */
    private long updateTime;
    private String name;        // 姓名
    private String address;     // 地址
    private String remarks;     // 备注
    private String company;     // 公司
    private String jobTitle;    // 岗位
    private String birthday;    // 生日
    private String group;       // 联系人分组

    /**
     * Starts as an empty list so addPhoneNumber works before any setPhoneNumbers call;
     * setPhoneNumbers replaces it with the caller's list, which later additions then modify.
     */
    private List<String> phoneNumbers = new ArrayList<>();           // 电话号码
    private List<String> followUpRecords;
    private long id;

    /**
     * Index letter, 'A' to 'Z' or '#', normally filled by setName; it is public and has its own
     * setter, so a value set directly is not checked.
     */
    public String firstLetter;
    public String pinyin;

    public void addPhoneNumber(String phone) {
        phoneNumbers.add(phone);
    }

    public String getAddress() {
        return StringUtils.isEmpty(address) ? "" : address;
    }

    public String getBirthday() {
        return StringUtils.isEmpty(birthday) ? "" : birthday;
    }

    public String getCompany() {
        return StringUtils.isEmpty(company) ? "" : company;
    }

    public long getContactId() {
        return contactId;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public List<String> getFollowUpRecords() {
        return followUpRecords;
    }


    public String getGroup() {
        return StringUtils.isEmpty(group) ? "" : group;
    }

    public long getId() {
        return id;
    }

    @Override
    public int getItemType() {
        // Every contact reports view type 2 to the multi-type adapter.
        return 2;
    }

    public String getJobTitle() {
        // Unlike the other text getters, returns the stored value as is, including null.
        return jobTitle;
    }

    public String getName() {
        return StringUtils.isEmpty(name) ? "" : name;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getRemarks() {
        return StringUtils.isEmpty(remarks) ? "" : remarks;
    }

    public long getUpdateTime() {
        return updateTime;
    }




    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public void setFollowUpRecords(List<String> followUpRecords) {
        this.followUpRecords = followUpRecords;
    }


    public void setGroup(String group) {
        this.group = group;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }


    public void setName(String name) {
        this.name = name;

        // Pinyin.toPinyin joins the spelling of each character with no separator, and the index
        // letter is its first character in upper case. An empty name leaves pinyin and firstLetter
        // as they were.
        if (!StringUtils.isEmpty(name)) {
            pinyin = Pinyin.toPinyin(name, "");
            firstLetter = pinyin.substring(0, 1).toUpperCase();
        }


        // Anything that is not a single letter A to Z, such as a pinyin starting with a digit or a
        // letter never set, falls back to '#'.
        if (StringUtils.isEmpty(firstLetter) || !firstLetter.matches("[A-Z]")) {
            firstLetter = "#";
        }
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    /**
     * Does not recompute firstLetter, so the two can disagree after this call.
     */
    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }




    @Override
    public String toString() {
        return "ContactInfo{" +
                "name='" + name + '\'' +
                ", company='" + company + '\'' +
                ", address='" + address + '\'' +
                ", remarks='" + remarks + '\'' +
                ", phoneNumbers=" + phoneNumbers +
                ", followUpRecords=" + followUpRecords +
                '}';
    }

    @Override
    public int compareTo(@NonNull ContactInfo that) {
         // Order: newer updateTime first, then letters before '#', then contacts without pinyin
         // last, then pinyin ignoring case. Example: times 200 and 100 give Long.compare(100, 200)
         // = -1, so the newer contact comes first. firstLetter must be non-null on both sides,
         // which setName ensures.
         if (this.updateTime != that.updateTime) {
            return Long.compare(that.updateTime, this.updateTime);
        }
        if (this.firstLetter.equals("#") && !that.firstLetter.equals("#"))
            return 1;
        if (!this.firstLetter.equals("#") && that.firstLetter.equals("#"))
            return -1;
        // Two contacts without pinyin count as equal; one without pinyin goes after the other.
        if (this.pinyin == null && that.pinyin == null)
            return 0;
        if (this.pinyin == null)
            return 1;
        if (that.pinyin == null)
            return -1;
        return this.pinyin.compareToIgnoreCase(that.pinyin);
    }
}
