/*
 * Room database over six entity tables at schema version 11, handed out as one lazily built
 * instance per process. getDatabase builds it on first call under the class lock and registers the
 * 9→10 and 10→11 migrations so Room can step an older file forward. closeDatabase closes the
 * instance and clears it, so the next getDatabase call builds a fresh one.
 */
package com.calnozo.call.zone.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.calnozo.call.zone.room.dao.CallStatisticsDao;
import com.calnozo.call.zone.room.dao.CallTagDao;
import com.calnozo.call.zone.room.dao.ContactDao;
import com.calnozo.call.zone.room.dao.DailyStatsDao;
import com.calnozo.call.zone.room.dao.LeadDao;
import com.calnozo.call.zone.room.dao.PrefixDao;
import com.calnozo.call.zone.room.entity.CallStatistics;
import com.calnozo.call.zone.room.entity.CallTag;
import com.calnozo.call.zone.room.entity.Contact;
import com.calnozo.call.zone.room.entity.DailyStats;
import com.calnozo.call.zone.room.entity.Lead;
import com.calnozo.call.zone.room.entity.Prefix;

import java.io.IOException;

@Database(entities = {Lead.class, Contact.class, CallTag.class, Prefix.class, CallStatistics.class, DailyStats.class}, version = 11, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // Volatile so a thread that reads it outside the lock sees a fully built instance.
    private static volatile AppDatabase INSTANCE;

    public abstract LeadDao leadDao();

    public abstract ContactDao contactDao();

    public abstract CallTagDao callTagDao();

    public abstract PrefixDao prefixDao();

    public abstract CallStatisticsDao callStatisticsDao();

    public abstract DailyStatsDao dailyStatsDao();

    /**
     * Returns the database instance, registering the
     * {@link com.calnozo.call.zone.room.AppDatabaseMigrations} schema migrations.
     */
    public static AppDatabase getDatabase(Context context) {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each building one.
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    // The application context keeps the singleton from holding a shorter-lived
                    // context; with both migrations added, a version 9 file runs 9→10 then 10→11.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app_database")
                            .addMigrations(com.calnozo.call.zone.room.AppDatabaseMigrations.MIGRATION_9_10)
                            .addMigrations(com.calnozo.call.zone.room.AppDatabaseMigrations.MIGRATION_10_11)
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    public static void closeDatabase() throws IOException {
        // Uses the same lock as getDatabase so a close cannot interleave with a build; INSTANCE is
        // cleared even if already closed, and callers still holding the old reference keep a
        // closed database.
        synchronized (AppDatabase.class) {
            if (INSTANCE != null) {
                if (INSTANCE.isOpen()) {
                    INSTANCE.close();
                }
                INSTANCE = null;
            }
        }
    }
}
