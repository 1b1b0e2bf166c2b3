/*
 * Reads and writes call_tags rows, whole table or filtered by status or id; insert returns the new
 * row id.
 */
package com.calnozo.call.zone.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.calnozo.call.zone.room.entity.CallTag;

import java.util.List;

@Dao
public interface CallTagDao {
    @Query("SELECT * FROM call_tags WHERE status = :status")
    List<CallTag> getTagsByStatus(int status);

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM call_tags WHERE id = :id")
    CallTag getTagById(long id);

    @Query("SELECT * FROM call_tags")
    List<CallTag> getTags();

    @Insert
    long insert(CallTag tag);

    @Update
    void update(CallTag tag);
}
