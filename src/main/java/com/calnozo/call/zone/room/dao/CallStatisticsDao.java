/*
 * Keeps one counter row per date. Inserts create the row; the update queries add to its counters
 * in SQL, with no read first.
 */
package com.calnozo.call.zone.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.calnozo.call.zone.room.entity.CallStatistics;

@Dao
public interface CallStatisticsDao {
    @Query("SELECT * FROM call_statistics WHERE date = :date LIMIT 1")
    CallStatistics getStatisticsByDate(String date);

    @Insert
    long insert(CallStatistics statistics);

    /**
     * An UPDATE on a date with no row changes nothing, so a caller must insert that date's row
     * first.
     */
    @Query("UPDATE call_statistics SET totalCalls = totalCalls + 1, updateTime = :updateTime WHERE date = :date")
    void incrementTotalCalls(String date, long updateTime);

    /**
     * One call adds 1 to connectedCalls and the given duration to totalDuration.
     */
    @Query("UPDATE call_statistics SET connectedCalls = connectedCalls + 1, totalDuration = totalDuration + :duration, updateTime = :updateTime WHERE date = :date")
    void incrementConnectedCalls(String date, long duration, long updateTime);
}
