/*
 * Room data-access interface for the contacts table, whose methods Room implements. Each contact
 * row belongs to a lead through leadId and carries an integer status and a tagId, and callers use
 * the methods to list, count, update and search rows by those columns. Only getContactsByLeadId
 * returns LiveData, which Room re-runs when the table changes; every other method runs
 * synchronously and blocks its calling thread.
 */
package com.calnozo.call.zone.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.calnozo.call.zone.room.entity.Contact;

import java.util.List;

@Dao
public interface ContactDao {
    @Query("SELECT * FROM contacts WHERE leadId = :leadId")
    LiveData<List<Contact>> getContactsByLeadId(long leadId);

    /**
     * Newest callTime comes first; a lead or status with no rows gives an empty list.
     */
    @Query("SELECT * FROM contacts WHERE leadId = :leadId AND status = :status ORDER BY callTime DESC")
    List<Contact> getContactsByLeadIdAndStatus(long leadId, int status);
    
    // 按多个状态查询
    @Query("SELECT * FROM contacts WHERE leadId = :leadId AND status IN (:statuses)")
    List<Contact> getContactsByLeadIdAndStatuses(long leadId, List<Long> statuses);

    @Query("SELECT * FROM contacts WHERE id = :id")
    Contact getContactById(long id);

    /**
     * Counts rows whose status is exactly 2. The sibling counts for 1 and 0 add up to the lead's
     * total only if status never holds any other value.
     */
    @Query("SELECT COUNT(*) FROM contacts WHERE leadId = :leadId AND status = 2")
    int getConnectedCount(long leadId);
    
    @Query("SELECT COUNT(*) FROM contacts WHERE leadId = :leadId AND status = 1")
    int getUnconnectedCount(long leadId);
    
    @Query("SELECT COUNT(*) FROM contacts WHERE leadId = :leadId AND status = 0")
    int getUncalledCount(long leadId);

    /**
     * Writes only these three columns for one id and leaves the rest of the row untouched; an
     * unknown id changes nothing.
     */
    @Query("UPDATE contacts SET status = :status, durationTime = :durationTime, tagId = :tagId WHERE id = :id")
    void updateContact(long id, int status, long durationTime, long tagId);

    /**
     * Returns the row id that SQLite gives the new row.
     */
    @Insert
    long insert(Contact contact);

    @Update
    void update(Contact contact);
    
    @Update
    void updateAll(List<Contact> contacts);

    /**
     * Returns how many rows were removed, which is 0 when the contact's key is not in the table.
     */
    @Delete
    int delete(Contact contact);
    
    @Delete
    void deleteAll(List<Contact> contacts);

    /**
     * If several rows share a phone number, only one of them is returned; no match gives null.
     */
    @Query("SELECT * FROM contacts WHERE phone = :phone")
    Contact queryByPhone(String phone);

    @Query("SELECT * FROM contacts WHERE leadId = :leadId AND status = :status AND tagId = :tagId ORDER BY callTime DESC")
    List<Contact> getContactsByLeadIdAndStatusAndTagId(long leadId, int status, long tagId);

    @Query("SELECT * FROM contacts WHERE leadId = :leadId AND tagId IN (:tagIds)")
    List<Contact> getContactsByLeadIdAndTagIds(long leadId, List<Long> tagIds);

    // ==================== 全局搜索 ====================
    /** 按姓名、电话、公司、备注全局模糊搜索联系人，最多返回 50 条 */
    @Query("SELECT * FROM contacts WHERE name LIKE '%' || :keyword || '%' OR phone LIKE '%' || :keyword || '%' OR company LIKE '%' || :keyword || '%' OR remark LIKE '%' || :keyword || '%' ORDER BY id DESC LIMIT 50")
    List<Contact> searchContacts(String keyword);
}
