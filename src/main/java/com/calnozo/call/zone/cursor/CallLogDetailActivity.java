/*
 * Shows the device call-log entries for one day that match a named filter. start() packs the date,
 * filter key and an expected count into the Intent; onCreate reads them, sets the title, builds
 * the list, then loadRecords hands the query to DatabaseHelper.execute. queryCallLogs turns the
 * day into a millisecond range and the filter into a call-log selection, and showRecords is posted
 * with runOnUiThread to swap the results into the records list the adapter holds. If the expected
 * count is positive and differs from the rows found, a hint explaining the gap appears.
 */
package com.calnozo.call.zone.cursor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnozo.call.R;
import com.calnozo.call.zone.adapter.CallLogAdapter;
import com.calnozo.call.zone.bean.CallLogInfo;
import com.calnozo.call.zone.room.DatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.view.CustomView;

public class CallLogDetailActivity extends BaseActivity {

    /**
     * Intent extra keys; start() writes them and onCreate reads them back, so both must use these
     * same constants.
     */
    private static final String EXTRA_DATE = "date";
    private static final String EXTRA_FILTER = "filter";
    private static final String EXTRA_STAT_COUNT = "stat_count";

    /**
     * Filter keys accepted in the filter extra; queryCallLogs and getFilterLabel each switch on
     * them, so a new key needs a case in both.
     */
    public static final String FILTER_INCOMING = "incoming";
    public static final String FILTER_MISSED = "missed";
    public static final String FILTER_CONNECTED = "connected";
    public static final String FILTER_REJECTED = "rejected";
    public static final String FILTER_OUTGOING = "outgoing";
    public static final String FILTER_BUCKET_0_30 = "bucket_0_30";
    public static final String FILTER_BUCKET_30_60 = "bucket_30_60";
    public static final String FILTER_BUCKET_60_120 = "bucket_60_120";
    public static final String FILTER_BUCKET_OVER_120 = "bucket_over_120";

    private RecyclerView recyclerView;
    private TextView tvHint;
    private CallLogAdapter adapter;
    /**
     * The adapter keeps this same list, so showRecords refills it in place and then notifies
     * rather than replacing it.
     */
    private final List<CallLogInfo> records = new ArrayList<>();
    /**
     * Date pattern the date extra must follow; a string in any other form makes parseDayRange
     * return null and the list stay empty.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public static void start(Context context, String date, String filter, int statCount) {
        Intent intent = new Intent(context, CallLogDetailActivity.class);
        intent.putExtra(EXTRA_DATE, date);
        intent.putExtra(EXTRA_FILTER, filter);
        intent.putExtra(EXTRA_STAT_COUNT, statCount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calllog_detail);

        String date = getIntent().getStringExtra(EXTRA_DATE);
        String filter = getIntent().getStringExtra(EXTRA_FILTER);
        // Defaults to 0 when the extra is absent, which turns off the mismatch hint in
        // showRecords.
        int statCount = getIntent().getIntExtra(EXTRA_STAT_COUNT, 0);

        setTitle(date + " " + getFilterLabel(filter), true);

        initView();
        // Runs after initView because showRecords needs adapter and tvHint already assigned.
        loadRecords(date, filter, statCount);
    }

    @Override
    public void initView() {
        tvHint = findViewById(R.id.tv_hint);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_light)));
        recyclerView.addItemDecoration(divider);

        adapter = new CallLogAdapter(records);
        adapter.setEmptyView(new CustomView(this, "没有找到通话记录"));
        recyclerView.setAdapter(adapter);
    }

    private void loadRecords(String date, String filter, int statCount) {
        // The query runs inside the task given to DatabaseHelper.execute; its result reaches the
        // views only through loadRecordsOnUi's runOnUiThread post.
        DatabaseHelper.getInstance(this).execute(() -> loadRecordsOnUi(date, filter, statCount));
    }

    private void loadRecordsOnUi(String date, String filter, int statCount) {
        List<CallLogInfo> infos = queryCallLogs(date, filter);
        // Views may only be touched on the UI thread, so the list is handed over there together
        // with the expected count.
        runOnUiThread(() -> showRecords(infos, statCount));
    }

    private void showRecords(List<CallLogInfo> infos, int statCount) {
        records.clear();
        records.addAll(infos);
        adapter.notifyDataSetChanged();
        // Example: statCount 12 with 9 rows found shows the hint with 12 and 9; statCount 0 never
        // shows it, and equal counts leave the hint hidden.
        if (statCount > 0 && infos.size() != statCount) {
            tvHint.setText("统计记录 " + statCount + " 条，实际查到 " + infos.size() + " 条（通话记录可能已被系统清理）");
            tvHint.setVisibility(View.VISIBLE);
        }
    }

    private List<CallLogInfo> queryCallLogs(String date, String filter) {
        List<CallLogInfo> infos = new ArrayList<>();
        long[] range = parseDayRange(date);
        // An unparsable date yields an empty list and so the adapter's empty view.
        if (range == null) {
            return infos;
        }

        String selection;
        String[] selectionArgs;
        switch (filter) {
            case FILTER_INCOMING:
                selection = "date >= ? AND date < ? AND type = ?";
                selectionArgs = new String[]{String.valueOf(range[0]), String.valueOf(range[1]),
                        String.valueOf(CallLog.Calls.INCOMING_TYPE)};
                break;
            case FILTER_MISSED:
                selection = "date >= ? AND date < ? AND type = ?";
                selectionArgs = new String[]{String.valueOf(range[0]), String.valueOf(range[1]),
                        String.valueOf(CallLog.Calls.MISSED_TYPE)};
                break;
            case FILTER_CONNECTED:
                // Connected means any entry with a positive duration, whatever its call type.
                selection = "date >= ? AND date < ? AND duration > 0";
                selectionArgs = new String[]{String.valueOf(range[0]), String.valueOf(range[1])};
                break;
            case FILTER_REJECTED:
                selection = "date >= ? AND date < ? AND type = ?";
                selectionArgs = new String[]{String.valueOf(range[0]), String.valueOf(range[1]),
                        String.valueOf(CallLog.Calls.REJECTED_TYPE)};
                break;
            case FILTER_OUTGOING:
                selection = "date >= ? AND date < ? AND type = ?";
                selectionArgs = new String[]{String.valueOf(range[0]), String.valueOf(range[1]),
                        String.valueOf(CallLog.Calls.OUTGOING_TYPE)};
                break;
            // Buckets split on duration in seconds with the upper bound inclusive: 30 falls in
            // 0-30, 31 in 30-60, 120 in 60-120 and 121 in over-120; a duration of 0 belongs to no
            // bucket.
            case FILTER_BUCKET_0_30:
                selection = "date >= ? AND date < ? AND duration > 0 AND duration <= 30";
                selectionArgs = new String[]{String.valueOf(range[0]), String.valueOf(range[1])};
                break;
            case FILTER_BUCKET_30_60:
                selection = "date >= ? AND date < ? AND duration > 30 AND duration <= 60";
                selectionArgs = new String[]{String.valueOf(range[0]), String.valueOf(range[1])};
                break;
            case FILTER_BUCKET_60_120:
                selection = "date >= ? AND date < ? AND duration > 60 AND duration <= 120";
                selectionArgs = new String[]{String.valueOf(range[0]), String.valueOf(range[1])};
                break;
            case FILTER_BUCKET_OVER_120:
                selection = "date >= ? AND date < ? AND duration > 120";
                selectionArgs = new String[]{String.valueOf(range[0]), String.valueOf(range[1])};
                break;
            // An unrecognised filter key returns the empty list without querying.
            default:
                return infos;
        }

        String[] projection = {
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
                CallLog.Calls.DATE,
                CallLog.Calls.DURATION
        };

        // Newest entries come first; try-with-resources closes the cursor even when reading stops
        // early.
        try (Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                projection, selection, selectionArgs, CallLog.Calls.DATE + " DESC")) {
            if (cursor == null) {
                return infos;
            }
            while (cursor.moveToNext()) {
                CallLogInfo item = new CallLogInfo();
                // Each column is looked up by name, so this works with whatever column order the
                // provider returns for the projection.
                item.setNumber(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
                item.setType(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)));
                item.setDate(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
                item.setDuration(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)));
                infos.add(item);
            }
        } catch (Exception e) {
            // 查询失败时返回已读取到的记录
        }
        return infos;
    }

    /**
     * Returns the local-time start of the given day and the start of the next day, used as an
     * inclusive start and exclusive end; null when the string cannot be parsed.
     */
    private long[] parseDayRange(String date) {
        try {
            java.util.Date parsed = dateFormat.parse(date);
            if (parsed == null) {
                return null;
            }
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.setTime(parsed);
            // Clearing the time fields pins start to 00:00:00.000 of that day in the default time
            // zone.
            calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
            calendar.set(java.util.Calendar.MINUTE, 0);
            calendar.set(java.util.Calendar.SECOND, 0);
            calendar.set(java.util.Calendar.MILLISECOND, 0);
            long start = calendar.getTimeInMillis();
            // Adding one calendar day keeps wall-clock midnight, so across a daylight-saving
            // change the range spans 23 or 25 hours rather than exactly 86,400,000 ms; at year end
            // the day rolls into the next year.
            calendar.add(java.util.Calendar.DAY_OF_YEAR, 1);
            long end = calendar.getTimeInMillis();
            return new long[]{start, end};
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Maps a filter key to the label appended to the title; null or an unknown key gives an empty
     * label, leaving only the date and a space.
     */
    private String getFilterLabel(String filter) {
        if (filter == null) {
            return "";
        }
        switch (filter) {
            case FILTER_INCOMING:
                return "来电";
            case FILTER_MISSED:
                return "未接";
            case FILTER_CONNECTED:
                return "接通";
            case FILTER_REJECTED:
                return "拒接";
            case FILTER_OUTGOING:
                return "总拨打";
            case FILTER_BUCKET_0_30:
                return "0-30s";
            case FILTER_BUCKET_30_60:
                return "30-60s";
            case FILTER_BUCKET_60_120:
                return "1-2min";
            case FILTER_BUCKET_OVER_120:
                return ">2min";
            default:
                return "";
        }
    }

    @Override
    public void onClick(View v) {
    }
}
