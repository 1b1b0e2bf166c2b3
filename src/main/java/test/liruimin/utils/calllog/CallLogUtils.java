/*
 * Reads and deletes rows of the system call log through the ContentResolver and regroups the
 * resulting CallRecord lists. Query methods build a selection with ? placeholders, or null for no
 * filter, and the list queries turn each row into a CallRecord through buildCallRecordFromCursor,
 * closing the cursor in a finally block. The two merge methods work in memory on an already
 * fetched list and write callCount into the records they are given.
 */
package test.liruimin.utils.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CallLogUtils {

  /**
   * Copies the current row into a new CallRecord. CACHED_NAME is read only if the column exists,
   * else the name stays null; the other columns use getColumnIndexOrThrow, so a missing one throws
   * IllegalArgumentException. TYPE passes through setType, which maps 7 to 3.
   */
  private static CallRecord buildCallRecordFromCursor(Cursor cursor) {
    CallRecord contact = new CallRecord();
    contact.setId(cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls._ID)));
    contact.setName(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME) != -1 ? cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME)) : null);
    contact.setNumber(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER)));
    contact.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE)));
    contact.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION)));
    contact.setType(cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE)));
    return contact;
  }

  /**
   * Matches the stored number exactly, so a differently formatted number is not deleted; returns
   * the row count, 0 if none.
   */
  public static int deleteCallLogsByNumber(Context context, String numberToDelete) {
    // 定义删除条件：number 等于指定号码
    String whereClause = CallLog.Calls.NUMBER + " = ?";
    String[] whereArgs = new String[]{ numberToDelete };
    // 执行删除操作
    int rowsDeleted = context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, whereClause, whereArgs);
    return rowsDeleted; // 返回删除的行数
  }

  public static boolean deleteCallLogById(Context context, long id) {
    Uri uri = CallLog.Calls.CONTENT_URI;
    String whereClause = CallLog.Calls._ID + " = ?";
    String[] whereArgs = new String[]{ String.valueOf(id) };
    int deletedRows = context.getContentResolver().delete(uri, whereClause, whereArgs);
    return deletedRows > 0;
  }

  /**
   * No selection means every row, newest first.
   */
  public static List<CallRecord> fetchAllCallLogs(Context context) {
    return queryCallLogs(context, null, null);
  }

  /**
   * BETWEEN includes both ends; the timestamps are compared with DATE in milliseconds since the
   * epoch.
   */
  public static List<CallRecord> fetchCallLogsByDateRange(Context context, long startTimestamp, long endTimestamp) {
    String selection = CallLog.Calls.DATE + " BETWEEN ? AND ?";
    String[] selectionArgs = new String[]{ String.valueOf(startTimestamp), String.valueOf(endTimestamp) };
    return queryCallLogs(context, selection, selectionArgs);
  }

  public static List<CallRecord> fetchCallLogsByType(Context context, int type) {
    String selection = CallLog.Calls.TYPE + " = ?";
    String[] selectionArgs = new String[]{ String.valueOf(type) };
    return queryCallLogs(context, selection, selectionArgs);
  }

  /**
   * With start 1000, end 5000 and type 3, only type 3 rows dated 1000 to 5000 inclusive are
   * returned.
   */
  public static List<CallRecord> fetchCallLogsByDateRangeAndType(Context context, long startTimestamp, long endTimestamp, int type) {
    String selection = CallLog.Calls.DATE + " BETWEEN ? AND ? AND " + CallLog.Calls.TYPE + " = ?";
    String[] selectionArgs = new String[]{ String.valueOf(startTimestamp), String.valueOf(endTimestamp), String.valueOf(type) };
    return queryCallLogs(context, selection, selectionArgs);
  }

  /**
   * Type 0 counts every row; any other type is inlined into the selection as a number. The cursor
   * is opened only for getCount and is closed in finally after the return value is computed; a
   * null cursor counts as 0.
   */
  public static int getCallLogCountByType(Context context, int type) {
    String selection = null;
    if (type != 0) { // 0表示查询所有类型的通话记录
      selection = CallLog.Calls.TYPE + " = " + type;
    }

    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, null, null);
      return (cursor != null) ? cursor.getCount() : 0;
    } finally {
      if (cursor != null) {
        cursor.close(); // 关闭游标
      }
    }
  }

  /**
   * Unlike the other queries, any exception here is printed and the rows read so far are returned,
   * possibly none.
   */
  public static List<CallRecord> getCallLogsByNumber(Context context, String phoneNumber) {
    List<CallRecord> callRecords = new ArrayList<>();
    String selection = CallLog.Calls.NUMBER + " = ?";
    String[] selectionArgs = new String[]{ phoneNumber };
    // 按时间降序排列（最新的通话记录在前）
    String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, selectionArgs, sortOrder);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          callRecords.add(buildCallRecordFromCursor(cursor));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return callRecords;
  }

  /**
   * Null when the cursor is null or the log is empty. The query runs outside the try, so its
   * exceptions reach the caller.
   */
  public static CallRecord getLatestCallRecord(Context context) {
    CallRecord latestRecord = null;
    Cursor cursor = context.getContentResolver().query(
        CallLog.Calls.CONTENT_URI,
        null, // 投影，查询所有列
        null, // 选择条件，无条件查询
        null, // 选择参数，无参数
        CallLog.Calls.DATE + " DESC" // 排序顺序，按日期降序
    );
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) { // 移动到第一行，即最新的通话记录
          latestRecord = buildCallRecordFromCursor(cursor);
        }
      } finally {
        cursor.close();
      }
    }
    return latestRecord;
  }

  /**
   * Groups records by number: the first record seen for a number is kept under the bare number
   * with count 1, and each later one is compared with that kept record. Within three days
   * (3*24*60*60*1000 = 259,200,000 ms, still inside int range) it only raises the kept count;
   * otherwise it is kept under number_date with count 1. LinkedHashMap keeps first-seen order.
   * Example: one number in the order day 0, day 1, day 5 gives an entry with count 2 and one with
   * count 1.
   */
  public static List<CallRecord> mergeAllCallLogsByThreeDays(List<CallRecord> callRecordList) {
    List<CallRecord> mergedRecords = new ArrayList<>();
    if (callRecordList == null || callRecordList.isEmpty()) return mergedRecords;

    Map<String, CallRecord> numberLatestMergedRecordMap = new LinkedHashMap<>();
    for (CallRecord record : callRecordList) {
      String numberKey = record.getNumber();
      if (numberLatestMergedRecordMap.containsKey(numberKey)) {
        CallRecord latestMergedRecord = numberLatestMergedRecordMap.get(numberKey);
        if (Math.abs(latestMergedRecord.getDate() - record.getDate()) <= 3 * 24 * 60 * 60 * 1000) {
          latestMergedRecord.setCallCount(latestMergedRecord.getCallCount() + 1);
        } else {
          numberKey += "_" + record.getDate();
          numberLatestMergedRecordMap.put(numberKey, record);
          record.setCallCount(1);
        }
      } else {
        numberLatestMergedRecordMap.put(numberKey, record);
        record.setCallCount(1);
      }
    }
    mergedRecords.addAll(numberLatestMergedRecordMap.values());
    return mergedRecords;
  }

  /**
   * Collapses each run of consecutive equal numbers into the run's first record, with callCount
   * set to the run length; numbers A, A, B, A give A(2), B(1), A(1). Every record after the first
   * needs a non-null number.
   */
  public static List<CallRecord> mergeCallRecords(List<CallRecord> records) {
    List<CallRecord> mergedRecords = new ArrayList<>();
    if (records == null || records.isEmpty()) {
      return mergedRecords;
    }

    CallRecord currentRecord = null;
    for (CallRecord record : records) {
      if (currentRecord == null) {
        record.setCallCount(1);
        currentRecord = record;
      } else {
        if (record.getNumber().equals(currentRecord.getNumber())) {
          currentRecord.setCallCount(currentRecord.getCallCount() + 1);
        } else {
          mergedRecords.add(currentRecord);
          record.setCallCount(1);
          currentRecord = record;
        }
      }
    }
    // Adds the last run, which the loop only adds when a different number follows.
    if (currentRecord != null) {
      mergedRecords.add(currentRecord);
    }
    return mergedRecords;
  }

  /**
   * moveToFirst guards the do-while, so an empty cursor gives an empty list; rows come newest
   * first by DATE.
   */
  private static List<CallRecord> queryCallLogs(Context context, String selection, String[] selectionArgs) {
    List<CallRecord> callLogs = new ArrayList<>();
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, selectionArgs, CallLog.Calls.DATE + " DESC");
      if (cursor != null && cursor.moveToFirst()) {
        do {
          callLogs.add(buildCallRecordFromCursor(cursor));
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return callLogs;
  }

  /**
   * Type 0 means every type. From Android 11 (API 30), limit and offset go onto the URI as query
   * parameters; earlier versions query the plain URI, so limit and offset are not used and every
   * matching row is returned.
   */
  public static List<CallRecord> queryCallLogsByType(Context context, int type, int limit, int offset) {
    List<CallRecord> callLogs = new ArrayList<>();

    // 构建查询条件
    String selection = null;
    String[] selectionArgs = null;
    if (type != 0) { // 0表示查询所有类型的通话记录
      selection = CallLog.Calls.TYPE + " = ?";
      selectionArgs = new String[]{ String.valueOf(type) };
    }

    Cursor cursor = null;
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // 检查是否为Android 11或更高版本
        // 使用Uri和分页查询参数
        Uri baseUri = CallLog.Calls.CONTENT_URI;
        Uri uri = baseUri.buildUpon().appendQueryParameter("limit", String.valueOf(limit)).appendQueryParameter("offset", String.valueOf(offset)).build();
        cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, CallLog.Calls.DATE + " DESC");
      } else {
        // 对于旧版本，使用常规查询
        cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, selectionArgs, CallLog.Calls.DATE + " DESC");
      }
      if (cursor != null) {
        while (cursor.moveToNext()) {
          callLogs.add(buildCallRecordFromCursor(cursor));
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close(); // 确保关闭游标资源
      }
    }
    return callLogs;
  }

  /**
   * The query is matched anywhere in the cached name or number, so "138" becomes "%138%" for both
   * placeholders; a % or _ inside it acts as a wildcard.
   */
  public static List<CallRecord> searchCallRecordsByNameOrNumber(Context context, String query) {
    List<CallRecord> callRecords = new ArrayList<>();
    String selection = CallLog.Calls.CACHED_NAME + " LIKE ? OR " + CallLog.Calls.NUMBER + " LIKE ?";
    String[] selectionArgs = new String[]{ "%" + query + "%", "%" + query + "%" }; // 使用%通配符进行模糊匹配
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, selectionArgs, CallLog.Calls.DATE + " DESC"); // 按日期降序
      if (cursor != null) {
        while (cursor.moveToNext()) {
          callRecords.add(buildCallRecordFromCursor(cursor));
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return callRecords;
  }


}
