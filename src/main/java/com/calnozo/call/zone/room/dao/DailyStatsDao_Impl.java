/*
 * Implements DailyStatsDao against a RoomDatabase. The constructor builds two statement adapters
 * that bind every DailyStats field in column order, and the write methods run those adapters
 * inside a transaction. The read methods bind their arguments to a pooled query and map cursor
 * rows onto new DailyStats objects through setters, then close the cursor and release the query.
 * Each method opens its own transaction or cursor, so none depends on another being called first,
 * and all column names here must match the daily_stats schema or the reads fail.
 */
package com.calnozo.call.zone.room.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calnozo.call.zone.room.entity.DailyStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DailyStatsDao_Impl implements DailyStatsDao {
  // Database shared by every method; it supplies the transactions and runs the queries.
  private final RoomDatabase __db;

  // Reusable insert statement; Room compiles it from createQuery and fills it for each entity
  // through bind.
  private final EntityInsertionAdapter<DailyStats> __insertionAdapterOfDailyStats;

  // Reusable update statement that finds its row by id.
  private final EntityDeletionOrUpdateAdapter<DailyStats> __updateAdapterOfDailyStats;

  public DailyStatsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDailyStats = new EntityInsertionAdapter<DailyStats>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an unsaved entity gets a new id from SQLite. For
        // example, id 0 inserts under the next free id while id 7 is kept as 7, and OR ABORT makes
        // a clash, such as an existing row with id 7, throw and undo the statement.
        return "INSERT OR ABORT INTO `daily_stats` (`id`,`date`,`totalCalls`,`outgoingCalls`,`incomingCalls`,`missedCalls`,`rejectedCalls`,`answeredCalls`,`totalDuration`,`bucket0To30`,`bucket30To60`,`bucket60To120`,`bucketOver120`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DailyStats entity) {
        // Placeholder indexes start at 1 and follow the column list in createQuery, so adding a
        // column means shifting every later index.
        statement.bindLong(1, entity.getId());
        // A null date is bound as SQL NULL rather than as a string.
        if (entity.getDate() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDate());
        }
        statement.bindLong(3, entity.getTotalCalls());
        statement.bindLong(4, entity.getOutgoingCalls());
        statement.bindLong(5, entity.getIncomingCalls());
        statement.bindLong(6, entity.getMissedCalls());
        statement.bindLong(7, entity.getRejectedCalls());
        statement.bindLong(8, entity.getAnsweredCalls());
        statement.bindLong(9, entity.getTotalDuration());
        statement.bindLong(10, entity.getBucket0To30());
        statement.bindLong(11, entity.getBucket30To60());
        statement.bindLong(12, entity.getBucket60To120());
        statement.bindLong(13, entity.getBucketOver120());
      }
    };
    this.__updateAdapterOfDailyStats = new EntityDeletionOrUpdateAdapter<DailyStats>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Every column, id included, is rewritten for the row whose id matches; an id that is not
        // present updates no row and raises nothing.
        return "UPDATE OR ABORT `daily_stats` SET `id` = ?,`date` = ?,`totalCalls` = ?,`outgoingCalls` = ?,`incomingCalls` = ?,`missedCalls` = ?,`rejectedCalls` = ?,`answeredCalls` = ?,`totalDuration` = ?,`bucket0To30` = ?,`bucket30To60` = ?,`bucket60To120` = ?,`bucketOver120` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DailyStats entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getDate() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDate());
        }
        statement.bindLong(3, entity.getTotalCalls());
        statement.bindLong(4, entity.getOutgoingCalls());
        statement.bindLong(5, entity.getIncomingCalls());
        statement.bindLong(6, entity.getMissedCalls());
        statement.bindLong(7, entity.getRejectedCalls());
        statement.bindLong(8, entity.getAnsweredCalls());
        statement.bindLong(9, entity.getTotalDuration());
        statement.bindLong(10, entity.getBucket0To30());
        statement.bindLong(11, entity.getBucket30To60());
        statement.bindLong(12, entity.getBucket60To120());
        statement.bindLong(13, entity.getBucketOver120());
        // The 14th placeholder is the WHERE id, so id is bound twice: once as a value to set and
        // once to find the row.
        statement.bindLong(14, entity.getId());
      }
    };
  }

  @Override
  public void insert(final DailyStats dailyStats) {
    // Room check that throws if this blocking call is made while a suspending transaction is open.
    __db.assertNotSuspendingTransaction();
    // The write runs in its own transaction. setTransactionSuccessful marks it for commit; if the
    // insert throws, that mark is skipped and endTransaction in finally rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDailyStats.insert(dailyStats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DailyStats dailyStats) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which this method drops, so callers cannot tell
      // a missing id from a real update.
      __updateAdapterOfDailyStats.handle(dailyStats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DailyStats getDailyStatsByDate(final String selectedDate) {
    final String _sql = "SELECT * FROM daily_stats WHERE date = ?";
    // Takes a statement from Room's pool, sized for one argument; the finally block must release
    // it so the pool gets it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null date binds NULL, and date = NULL is never true in SQL, so the method then returns
    // null.
    if (selectedDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, selectedDate);
    }
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before any row is read; a missing column throws
      // here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfTotalCalls = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCalls");
      final int _cursorIndexOfOutgoingCalls = CursorUtil.getColumnIndexOrThrow(_cursor, "outgoingCalls");
      final int _cursorIndexOfIncomingCalls = CursorUtil.getColumnIndexOrThrow(_cursor, "incomingCalls");
      final int _cursorIndexOfMissedCalls = CursorUtil.getColumnIndexOrThrow(_cursor, "missedCalls");
      final int _cursorIndexOfRejectedCalls = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectedCalls");
      final int _cursorIndexOfAnsweredCalls = CursorUtil.getColumnIndexOrThrow(_cursor, "answeredCalls");
      final int _cursorIndexOfTotalDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDuration");
      final int _cursorIndexOfBucket0To30 = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket0To30");
      final int _cursorIndexOfBucket30To60 = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket30To60");
      final int _cursorIndexOfBucket60To120 = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket60To120");
      final int _cursorIndexOfBucketOver120 = CursorUtil.getColumnIndexOrThrow(_cursor, "bucketOver120");
      final DailyStats _result;
      // Only the first row is read. If two rows share the date, SQLite's row order decides which
      // one comes back, and no row at all gives null.
      if (_cursor.moveToFirst()) {
        _result = new DailyStats();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _result.setDate(null);
        } else {
          _result.setDate(_cursor.getString(_cursorIndexOfDate));
        }
        // Counters are read as int, and id and totalDuration as long, to match the setter types.
        _result.setTotalCalls(_cursor.getInt(_cursorIndexOfTotalCalls));
        _result.setOutgoingCalls(_cursor.getInt(_cursorIndexOfOutgoingCalls));
        _result.setIncomingCalls(_cursor.getInt(_cursorIndexOfIncomingCalls));
        _result.setMissedCalls(_cursor.getInt(_cursorIndexOfMissedCalls));
        _result.setRejectedCalls(_cursor.getInt(_cursorIndexOfRejectedCalls));
        _result.setAnsweredCalls(_cursor.getInt(_cursorIndexOfAnsweredCalls));
        _result.setTotalDuration(_cursor.getLong(_cursorIndexOfTotalDuration));
        _result.setBucket0To30(_cursor.getInt(_cursorIndexOfBucket0To30));
        _result.setBucket30To60(_cursor.getInt(_cursorIndexOfBucket30To60));
        _result.setBucket60To120(_cursor.getInt(_cursorIndexOfBucket60To120));
        _result.setBucketOver120(_cursor.getInt(_cursorIndexOfBucketOver120));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is always closed and the statement always
      // returned to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DailyStats> getDailyStatsBetween(final String startDate, final String endDate) {
    // Both bounds are inclusive, and the list comes back with the latest date first by text order.
    final String _sql = "SELECT * FROM daily_stats WHERE date >= ? AND date <= ? ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Each bound binds NULL when it is null, and any comparison with NULL fails, so a null bound
    // yields an empty list.
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startDate);
    }
    _argIndex = 2;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endDate);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfTotalCalls = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCalls");
      final int _cursorIndexOfOutgoingCalls = CursorUtil.getColumnIndexOrThrow(_cursor, "outgoingCalls");
      final int _cursorIndexOfIncomingCalls = CursorUtil.getColumnIndexOrThrow(_cursor, "incomingCalls");
      final int _cursorIndexOfMissedCalls = CursorUtil.getColumnIndexOrThrow(_cursor, "missedCalls");
      final int _cursorIndexOfRejectedCalls = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectedCalls");
      final int _cursorIndexOfAnsweredCalls = CursorUtil.getColumnIndexOrThrow(_cursor, "answeredCalls");
      final int _cursorIndexOfTotalDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDuration");
      final int _cursorIndexOfBucket0To30 = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket0To30");
      final int _cursorIndexOfBucket30To60 = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket30To60");
      final int _cursorIndexOfBucket60To120 = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket60To120");
      final int _cursorIndexOfBucketOver120 = CursorUtil.getColumnIndexOrThrow(_cursor, "bucketOver120");
      // Sized to the cursor's row count so adding rows does not reallocate.
      final List<DailyStats> _result = new ArrayList<DailyStats>(_cursor.getCount());
      // The cursor starts before the first row, so the loop visits each row once; no rows gives an
      // empty list, never null.
      while (_cursor.moveToNext()) {
        final DailyStats _item;
        _item = new DailyStats();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _item.setDate(null);
        } else {
          _item.setDate(_cursor.getString(_cursorIndexOfDate));
        }
        _item.setTotalCalls(_cursor.getInt(_cursorIndexOfTotalCalls));
        _item.setOutgoingCalls(_cursor.getInt(_cursorIndexOfOutgoingCalls));
        _item.setIncomingCalls(_cursor.getInt(_cursorIndexOfIncomingCalls));
        _item.setMissedCalls(_cursor.getInt(_cursorIndexOfMissedCalls));
        _item.setRejectedCalls(_cursor.getInt(_cursorIndexOfRejectedCalls));
        _item.setAnsweredCalls(_cursor.getInt(_cursorIndexOfAnsweredCalls));
        _item.setTotalDuration(_cursor.getLong(_cursorIndexOfTotalDuration));
        _item.setBucket0To30(_cursor.getInt(_cursorIndexOfBucket0To30));
        _item.setBucket30To60(_cursor.getInt(_cursorIndexOfBucket30To60));
        _item.setBucket60To120(_cursor.getInt(_cursorIndexOfBucket60To120));
        _item.setBucketOver120(_cursor.getInt(_cursorIndexOfBucketOver120));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countAllRows() {
    final String _sql = "SELECT COUNT(*) FROM daily_stats";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields one row, so the 0 branch is only a fallback.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
