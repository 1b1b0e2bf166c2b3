/*
 * Room interface for call statistics kept as one row per date string: lookup by exact date or by
 * an inclusive date range, plain insert and update, and a row count, all implemented by
 * DailyStatsDao_Impl.
 */
package com.calnozo.call.zone.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.calnozo.call.zone.room.entity.DailyStats;

import java.util.List;

@Dao
public interface DailyStatsDao {
    
    @Query("SELECT * FROM daily_stats WHERE date = :selectedDate")
    DailyStats getDailyStatsByDate(String selectedDate);
    
    /**
     * Dates compare as text, so the range is correct only if stored dates sort lexically, such as
     * zero-padded year-month-day.
     */
    @Query("SELECT * FROM daily_stats WHERE date >= :startDate AND date <= :endDate ORDER BY date DESC")
    List<DailyStats> getDailyStatsBetween(String startDate, String endDate);
    
    @Insert
    void insert(DailyStats dailyStats);
    
    @Update
    void update(DailyStats dailyStats);
    
    @Query("SELECT COUNT(*) FROM daily_stats")
    int countAllRows();
}
