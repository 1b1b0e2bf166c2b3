/*
 * Room interface for leads: a LiveData list ordered newest first by createTime, lookup by id,
 * inserts, updates, deletes and a name search. It also counts rows in the contacts table that
 * belong to one lead.
 */
package com.calnozo.call.zone.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.calnozo.call.zone.room.entity.Lead;

import java.util.List;

@Dao
public interface LeadDao {
    @Query("SELECT * FROM leads ORDER BY createTime DESC")
    LiveData<List<Lead>> getAllLeads();
    
    @Query("SELECT * FROM leads WHERE id = :id")
    Lead getLeadById(long id);

    @Insert
    long insert(Lead lead);

    @Update
    void update(Lead lead);

    @Delete
    void delete(Lead lead);
    
    @Delete
    void delete(List<Lead> leads);

    /**
     * Any status above 0 counts. For example, contacts with statuses 0, 1, 2 and 2 give 3 called
     * out of the 4 that getTotalCount reports.
     */
    @Query("SELECT COUNT(*) FROM contacts WHERE leadId = :leadId AND status > 0")
    int getCalledCount(long leadId);

    @Query("SELECT COUNT(*) FROM contacts WHERE leadId = :leadId")
    int getTotalCount(long leadId);

    /**
     * Matches the keyword anywhere in the name, with % and _ in it acting as wildcards; returns at
     * most 20 leads, newest first.
     */
    @Query("SELECT * FROM leads WHERE name LIKE '%' || :keyword || '%' ORDER BY createTime DESC LIMIT 20")
    List<Lead> searchLeads(String keyword);
}
