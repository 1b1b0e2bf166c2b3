/*
 * Accesses the prefix table. updateCheckStatus flips one row's isCheck without loading it, and
 * getCheckedPrefixes returns the rows where it is set.
 */
package com.calnozo.call.zone.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.calnozo.call.zone.room.entity.Prefix;

import java.util.List;

@Dao
public interface PrefixDao {
    @Query("SELECT * FROM prefix")
    List<Prefix> getAllPrefixes();

    @Query("SELECT * FROM prefix WHERE isCheck = 1")
    List<Prefix> getCheckedPrefixes();

    @Insert
    long insert(Prefix prefix);

    @Update
    void update(Prefix prefix);

    @Query("DELETE FROM prefix WHERE id = :id")
    void deleteById(long id);

    /**
     * Room stores the boolean as 1 or 0, which matches the isCheck = 1 filter in
     * getCheckedPrefixes.
     */
    @Query("UPDATE prefix SET isCheck = :isCheck WHERE id = :id")
    void updateCheckStatus(long id, boolean isCheck);
}
