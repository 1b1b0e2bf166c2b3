/*
 * Room migrations that carry the daily_stats schema from version 9 to version 11, both registered
 * in AppDatabase.getDatabase and run by Room in version order. The first creates the table; the
 * second rebuilds it with a new table, copy, drop and rename, because two columns are folded into
 * one. The column definitions they write must match what Room expects for the DailyStats entity,
 * since Room checks the schema after migrating.
 */
package com.calnozo.call.zone.room;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class AppDatabaseMigrations {

    /**
     * Only a holder for the migration constants, so it cannot be instantiated.
     */
    private AppDatabaseMigrations() {
    }

    /**
     * Adds the {@code daily_stats} table.
     */
    public static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Only date may be null; every counter and bucket is NOT NULL, so inserts must supply
            // them.
            database.execSQL("CREATE TABLE `daily_stats` ("
                    + "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "`date` TEXT, "
                    + "`totalCalls` INTEGER NOT NULL, "
                    + "`outgoingCalls` INTEGER NOT NULL, "
                    + "`incomingCalls` INTEGER NOT NULL, "
                    + "`missedCalls` INTEGER NOT NULL, "
                    + "`rejectedCalls` INTEGER NOT NULL, "
                    + "`answeredCalls` INTEGER NOT NULL, "
                    + "`totalDuration` INTEGER NOT NULL, "
                    + "`bucket0To30` INTEGER NOT NULL, "
                    + "`bucket30To60` INTEGER NOT NULL, "
                    + "`bucket60To120` INTEGER NOT NULL, "
                    + "`bucket120To180` INTEGER NOT NULL, "
                    + "`bucketOver180` INTEGER NOT NULL)");
        }
    };

    /**
     * Merges {@code bucket120To180} and {@code bucketOver180} into {@code bucketOver120}.
     */
    public static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            // Same columns as the version 10 table except that bucket120To180 and bucketOver180
            // are replaced by the single bucketOver120.
            db.execSQL("CREATE TABLE `daily_stats_new` ("
                    + "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "`date` TEXT, "
                    + "`totalCalls` INTEGER NOT NULL, "
                    + "`outgoingCalls` INTEGER NOT NULL, "
                    + "`incomingCalls` INTEGER NOT NULL, "
                    + "`missedCalls` INTEGER NOT NULL, "
                    + "`rejectedCalls` INTEGER NOT NULL, "
                    + "`answeredCalls` INTEGER NOT NULL, "
                    + "`totalDuration` INTEGER NOT NULL, "
                    + "`bucket0To30` INTEGER NOT NULL, "
                    + "`bucket30To60` INTEGER NOT NULL, "
                    + "`bucket60To120` INTEGER NOT NULL, "
                    + "`bucketOver120` INTEGER NOT NULL)");
            // Ids and all other counters are copied unchanged and the new bucket is the sum of the
            // two old ones, for example bucket120To180 = 4 and bucketOver180 = 2 give
            // bucketOver120 = 6.
            db.execSQL("INSERT INTO `daily_stats_new` (`id`,`date`,`totalCalls`,`outgoingCalls`,"
                    + "`incomingCalls`,`missedCalls`,`rejectedCalls`,`answeredCalls`,`totalDuration`,"
                    + "`bucket0To30`,`bucket30To60`,`bucket60To120`,`bucketOver120`) "
                    + "SELECT `id`,`date`,`totalCalls`,`outgoingCalls`,`incomingCalls`,`missedCalls`,"
                    + "`rejectedCalls`,`answeredCalls`,`totalDuration`,`bucket0To30`,`bucket30To60`,"
                    + "`bucket60To120`,(`bucket120To180` + `bucketOver180`) FROM `daily_stats`");
            // The old table must be dropped before the rename, because the new table cannot take
            // the name daily_stats while it is still in use.
            db.execSQL("DROP TABLE `daily_stats`");
            db.execSQL("ALTER TABLE `daily_stats_new` RENAME TO `daily_stats`");
            // Writes the highest copied id, or 0 when no rows were copied, as the AUTOINCREMENT
            // counter for daily_stats; with ids 1 to 40 copied, seq becomes 40 and the next insert
            // gets 41.
            db.execSQL("INSERT OR REPLACE INTO `sqlite_sequence` (`name`,`seq`) VALUES ('daily_stats', "
                    + "(SELECT IFNULL(MAX(`id`), 0) FROM `daily_stats`))");
        }
    };
}
