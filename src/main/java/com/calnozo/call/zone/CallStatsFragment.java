/*
 * Shows call statistics for a chosen date range. When the screen resumes, it checks the call-log
 * read permission. It then imports call-log entries newer than a stored timestamp into per-day
 * DailyStats rows, reads the rows for the range, sums them into an overview card and lists each
 * day. The range lives in startDate and endDate as yyyy-MM-dd strings; it is edited through a
 * bottom sheet and committed only on confirm. Loads are serialized by syncInProgress, stale
 * results are dropped by comparing loadToken, and a user-info request on first creation refreshes
 * or clears the saved user.
 */
package com.calnozo.call.zone;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.calnozo.call.R;
import com.calnozo.call.app.MyApplication;
import com.calnozo.call.mine.LoginActivity;
import com.calnozo.call.mine.User;
import com.calnozo.call.zone.adapter.DayStatsAdapter;
import com.calnozo.call.zone.room.DatabaseHelper;
import com.calnozo.call.zone.room.dao.DailyStatsDao;
import com.calnozo.call.zone.room.entity.DailyStats;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import test.liruimin.utils.base.BaseFragment;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.permission.PermissionInterceptor;
import test.liruimin.utils.utils.DateUtils;
import test.liruimin.utils.utils.StringUtils;

/**
 * @description 首頁統計碎片類別
 */
public class CallStatsFragment extends BaseFragment {
    /**
     * Root view kept across onCreateView calls, so the views are inflated and wired only once for
     * this fragment instance.
     */
    private View view;
    private static final String SP_SHOW_SUMMARY = "SHOW_SUMMARY_IN_HOME_STATS";
    private static final String SP_SHOW_DURATION_DISTRIBUTION = "SHOW_DURATION_DISTRIBUTION_HOME";
    /**
     * Fallback range length: it sets the initial range to the last 30 days, today included, and
     * getRangeDays returns it when the range strings cannot be parsed.
     */
    private static final int DEFAULT_RANGE_DAYS = 30;
    /**
     * Preference holding the epoch millis of the newest call-log entry already merged into the
     * database; the next import asks only for entries strictly after it.
     */
    private static final String SP_LAST_PROCESSED_CALL_LOG_TIMESTAMP = "LAST_PROCESSED_CALL_LOG_TIMESTAMP_HOME";

    private DayStatsAdapter statsAdapter;
    /**
     * Backing list handed to the adapter; applyLoadResult clears and refills this same instance
     * and then notifies the adapter, so the field is never reassigned.
     */
    private final List<DailyStats> dayStats = new ArrayList<>();

    private RecyclerView recyclerView;
    private View cardSummary;
    private LinearLayout llDateRange;
    private LinearLayout layoutPermission;
    private LinearLayout layoutStatsContent;
    private TextView tvDateRange;
    private TextView tvDateRangeTag;
    private BottomSheetDialog bottomSheetDialog;

    private TextView tvStartDate;
    private TextView tvEndDate;

    /**
     * Committed range bounds as yyyy-MM-dd strings; the bottom sheet edits only its own text views
     * and the two Calendars below until the user confirms.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Calendars seeding the date pickers; onDatePicked writes the picked day straight into them.
     */
    private Calendar selectedStartDate;
    private Calendar selectedEndDate;

    private TextView tvSummaryTitle;
    private View summaryDurationLayout;
    private TextView tvSummaryOutgoing;
    private TextView tvSummaryIncoming;
    private TextView tvSummaryMissed;
    private TextView tvSummaryRejected;
    private TextView tvSummaryConnected;
    private TextView tvSummaryRate;
    private TextView tvSummaryDuration;
    private TextView tvSummaryAvg;
    private TextView tvSummaryBucket0To30;
    private TextView tvSummaryBucket30To60;
    private TextView tvSummaryBucket60To120;
    private TextView tvSummaryBucketOver120;
    
    /**
     * Incremented on each started load; a result carrying an older token is discarded, so only the
     * latest range's data reaches the list.
     */
    private int loadToken = 0;
    /**
     * Read and written under synchronized(this) because it is set on the UI thread and cleared by
     * the load task; while true, new load requests return immediately rather than queue.
     */
    private boolean syncInProgress = false;
    /**
     * Shared formatter; every range string, map key and comparison in this class uses this
     * pattern, so they sort and match as plain text.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Moves back one week with Monday as the first weekday, then snaps to that week's Monday. If
     * today is a Wednesday, the result runs from the Monday nine days ago to the Sunday three days
     * ago.
     */
    private String[] getLastWeekRange() {
        String[] range = new String[2];
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        range[0] = dateFormat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_WEEK, 6);
        range[1] = dateFormat.format(calendar.getTime());
        return range;
    }

    /**
     * Counts days inclusively: a start and end 29 days apart give 29 + 1 = 30. It returns
     * DEFAULT_RANGE_DAYS if either string fails to parse.
     */
    private long getRangeDays() {
        try {
            Date start = dateFormat.parse(startDate);
            Date end = dateFormat.parse(endDate);
            if (start == null || end == null) {
                return DEFAULT_RANGE_DAYS;
            }
            return (end.getTime() - start.getTime()) / (24L * 60L * 60L * 1000L) + 1;
        } catch (ParseException e) {
            return DEFAULT_RANGE_DAYS;
        }
    }

    /**
     * Returns local midnight of the given day in millis, or 0 when the string cannot be parsed; 0
     * then makes the import query ask for all entries after the epoch.
     */
    private long getStartOfDayMillis(String date) {
        try {
            Date parsed = dateFormat.parse(date);
            if (parsed == null) {
                return 0L;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsed);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * Day 0 of the next month is read leniently by Calendar as the last day of the current month.
     * For a 30-day month, this yields the 1st through the 30th.
     */
    private String[] getThisMonthRange() {
        String[] range = new String[2];
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.DAY_OF_MONTH, 1);
        range[0] = dateFormat.format(calendar.getTime());

        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 0);
        range[1] = dateFormat.format(calendar.getTime());

        return range;
    }

    /**
     * Skipped without a stored token; the response arrives in requestSuccess or requestError with
     * request type 2, which requestSuccess checks for.
     */
    private void fetchUserInfo() {
        String token = MyApplication.getInstance().getToken();
        if (StringUtils.isEmpty(token)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        request.get(params, "http://server.example:8081/api/user/userInfo", token, 2);
    }

    /**
     * Snaps to Monday of the current Monday-first week and adds six days, giving Monday through
     * Sunday, which may end after today.
     */
    private String[] getThisWeekRange() {
        String[] range = new String[2];
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);

        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        range[0] = dateFormat.format(calendar.getTime());

        calendar.add(Calendar.DAY_OF_WEEK, 6);
        range[1] = dateFormat.format(calendar.getTime());

        return range;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view means initViews and the user-info request run only on the first
        // creation, not when the fragment's view is requested again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);
            initViews();
            fetchUserInfo();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so calls made while the screen was hidden are imported; on the
        // first show this repeats the load started in initViews, and that second call returns
        // early if the first is still running.
        checkPermissionAndLoad();
    }

    /**
     * Order matters here. The default range must be set before it is parsed into the picker
     * Calendars, and the adapter must exist before applySummaryVisibility, which calls into it.
     */
    private void initViews() {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_home_stats);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);

        initDefaultDateRange();
        selectedStartDate = Calendar.getInstance();
        selectedEndDate = Calendar.getInstance();
        // A parse failure only logs, leaving the Calendars at the current time.
        try {
            selectedStartDate.setTime(Objects.requireNonNull(dateFormat.parse(startDate)));
            selectedEndDate.setTime(Objects.requireNonNull(dateFormat.parse(endDate)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        layoutPermission = view.findViewById(R.id.layout_permission);
        layoutStatsContent = view.findViewById(R.id.layout_stats_content);
        view.findViewById(R.id.btn_request_permission).setOnClickListener(this::onRequestPermissionClick);

        cardSummary = view.findViewById(R.id.card_summary);
        View summaryItem = view.findViewById(R.id.layout_summary_item);
        tvSummaryTitle = summaryItem.findViewById(R.id.tv_day_title);
        tvSummaryOutgoing = summaryItem.findViewById(R.id.tv_day_outgoing);
        tvSummaryIncoming = summaryItem.findViewById(R.id.tv_day_incoming);
        tvSummaryMissed = summaryItem.findViewById(R.id.tv_day_missed);
        tvSummaryRejected = summaryItem.findViewById(R.id.tv_day_rejected);
        tvSummaryConnected = summaryItem.findViewById(R.id.tv_day_connected);
        tvSummaryRate = summaryItem.findViewById(R.id.tv_day_rate);
        tvSummaryDuration = summaryItem.findViewById(R.id.tv_day_duration);
        tvSummaryAvg = summaryItem.findViewById(R.id.tv_day_avg);
        tvSummaryBucket0To30 = summaryItem.findViewById(R.id.tv_day_0_30);
        tvSummaryBucket30To60 = summaryItem.findViewById(R.id.tv_day_30_60);
        tvSummaryBucket60To120 = summaryItem.findViewById(R.id.tv_day_60_120);
        tvSummaryBucketOver120 = summaryItem.findViewById(R.id.tv_day_over_120);
        summaryDurationLayout = summaryItem.findViewById(R.id.layout_duration_distribution);

        llDateRange = view.findViewById(R.id.ll_date_range);
        tvDateRange = view.findViewById(R.id.tv_date_range);
        tvDateRangeTag = view.findViewById(R.id.tv_date_range_tag);
        updateDateRangeText();
        llDateRange.setOnClickListener(this::onDateRangeClick);

        recyclerView = view.findViewById(R.id.recyclerView);
        // Nested scrolling is turned off, presumably so that an outer scrolling container moves
        // the list with the rest of the page.
        recyclerView.setNestedScrollingEnabled(false);
        statsAdapter = new DayStatsAdapter(R.layout.item_calllog_day, dayStats);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(statsAdapter);

        applySummaryVisibility();
        checkPermissionAndLoad();
    }

    private boolean onMenuItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.action_stats_settings) {
            showDisplaySettingsDialog();
            return true;
        }
        return false;
    }

    private void onRequestPermissionClick(View v) {
        requestCallLogPermission();
    }

    private void onDateRangeClick(View v) {
        showDateRangeSheet();
    }

    /**
     * Runs on the UI thread. The token is checked again because a newer load may have started
     * after this result was posted; a null list is shown as empty while the summary is still
     * bound.
     */
    private void applyLoadResult(int requestToken, List<DailyStats> stats, DailyStats summary) {
        if (requestToken != loadToken) {
            return;
        }
        dayStats.clear();
        if (stats != null) {
            dayStats.addAll(stats);
        }
        statsAdapter.notifyDataSetChanged();
        bindSummary(summary);
    }

    /**
     * Imports new call-log entries first, so the range query that follows sees them. Results are
     * posted only if the fragment is still attached, because requireActivity would throw
     * otherwise; the finally block clears syncInProgress even when a step throws, so later loads
     * are not blocked.
     */
    private void loadStatsInBackground(DatabaseHelper db, String start, String end, int requestToken) {
        try {
            syncCallLogsToDatabase(db, start);
            DailyStatsDao dao = db.getDatabase().dailyStatsDao();
            List<DailyStats> stats = dao.getDailyStatsBetween(start, end);
            DailyStats summary = aggregateStats(stats);
            if (!isAdded() || requestToken != loadToken) {
                return;
            }
            requireActivity().runOnUiThread(() -> applyLoadResult(requestToken, stats, summary));
        } finally {
            synchronized (this) {
                syncInProgress = false;
            }
        }
    }

    /**
     * Without the permission it shows the permission panel instead of loading. The range strings
     * and the new token are copied into locals so the task works on the range that was current
     * when it started.
     */
    private void syncCallLogs() {
        if (!XXPermissions.isGrantedPermission(requireContext(), PermissionLists.getReadCallLogPermission())) {
            showPermissionState(true);
            return;
        }
        synchronized (this) {
            if (syncInProgress) {
                return;
            }
            syncInProgress = true;
        }
        int requestToken = ++loadToken;
        final String start = startDate;
        final String end = endDate;
        DatabaseHelper db = DatabaseHelper.getInstance(requireContext());
        // The load is handed to the database helper's execute, and the results come back to the UI
        // thread through runOnUiThread.
        db.execute(() -> loadStatsInBackground(db, start, end, requestToken));
    }

    /**
     * The grant result is checked explicitly for the call-log permission; if it is granted, the
     * content is shown and a load starts at once.
     */
    private void requestCallLogPermission() {
        XXPermissions.with(this)
                .permissions(PermissionLists.getReadCallLogPermission())
                .interceptor(new PermissionInterceptor())
                .request(new OnPermissionCallback() {
                    @Override
                    public void onResult(List<IPermission> grantedList, List<IPermission> deniedList) {
                        boolean granted = grantedList.contains(PermissionLists.getReadCallLogPermission());
                        if (granted) {
                            showPermissionState(false);
                            syncCallLogs();
                        } else {
                            showPermissionState(true);
                        }
                    }
                });
    }

    /**
     * The picker opens on the Calendar already chosen for that end, and the callback writes the
     * picked day into that same object.
     */
    private void showDatePicker(boolean isStartDate) {
        Calendar calendar = isStartDate ? selectedStartDate : selectedEndDate;
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                requireActivity(),
                (view, year, month, dayOfMonth) -> onDatePicked(calendar, isStartDate, view, year, month, dayOfMonth),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.show();
    }

    /**
     * The sheet is built once and reused; each later opening only resets its two date labels to
     * the committed range, dropping edits from a sheet that was cancelled or closed without
     * confirming.
     */
    private void showDateRangeSheet() {
        if (bottomSheetDialog == null) {
            View bottomSheetView = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_sheet_date_range, null);
            bottomSheetDialog = new BottomSheetDialog(requireActivity());
            bottomSheetDialog.setContentView(bottomSheetView);

            tvStartDate = bottomSheetView.findViewById(R.id.tv_start_date);
            tvEndDate = bottomSheetView.findViewById(R.id.tv_end_date);
            LinearLayout llStartDate = bottomSheetView.findViewById(R.id.ll_start_date);
            LinearLayout llEndDate = bottomSheetView.findViewById(R.id.ll_end_date);
            TextView tvCancel = bottomSheetView.findViewById(R.id.tv_cancel);
            TextView tvConfirm = bottomSheetView.findViewById(R.id.tv_confirm);
            MaterialButton tvThisWeek = bottomSheetView.findViewById(R.id.tv_this_week);
            MaterialButton tvLastWeek = bottomSheetView.findViewById(R.id.tv_last_week);
            MaterialButton tvThisMonth = bottomSheetView.findViewById(R.id.tv_this_month);
            MaterialButton tvLastMonth = bottomSheetView.findViewById(R.id.tv_last_month);

            tvStartDate.setText(startDate);
            tvEndDate.setText(endDate);
            llStartDate.setOnClickListener(this::onStartDateClick);
            llEndDate.setOnClickListener(this::onEndDateClick);

            tvCancel.setOnClickListener(this::onCancelClick);
            tvConfirm.setOnClickListener(this::onConfirmClick);
            tvThisWeek.setOnClickListener(this::onThisWeekClick);
            tvLastWeek.setOnClickListener(this::onLastWeekClick);
            tvThisMonth.setOnClickListener(this::onThisMonthClick);
            tvLastMonth.setOnClickListener(this::onLastMonthClick);
        } else {
            tvStartDate.setText(startDate);
            tvEndDate.setText(endDate);
        }
        bottomSheetDialog.show();
    }

    /**
     * The permission panel and the stats content with the range selector are exclusive: one is
     * visible and the others are gone. The null checks allow a call before initViews has found the
     * views.
     */
    private void showPermissionState(boolean showPermission) {
        if (layoutPermission != null) {
            layoutPermission.setVisibility(showPermission ? View.VISIBLE : View.GONE);
        }
        if (layoutStatsContent != null) {
            layoutStatsContent.setVisibility(showPermission ? View.GONE : View.VISIBLE);
        }
        if (llDateRange != null) {
            llDateRange.setVisibility(showPermission ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The checked array is shared by both listeners: ticking a box only changes the array, and
     * nothing is saved until OK. Cancel therefore leaves the stored preferences untouched.
     */
    private void showDisplaySettingsDialog() {
        String[] items = new String[]{"显示总览卡片", "显示通话时长分布"};
        boolean[] checked = new boolean[]{
                SPUtils.getInstance().getBoolean(SP_SHOW_SUMMARY, true),
                SPUtils.getInstance().getBoolean(SP_SHOW_DURATION_DISTRIBUTION, true)
        };
        new AlertDialog.Builder(requireContext())
                .setTitle("显示设置")
                .setMultiChoiceItems(items, checked, (dialog, which, isChecked) -> onSettingChecked(checked, dialog, which, isChecked))
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> onSettingConfirmed(checked, dialog, which))
                .show();
    }

    /**
     * Reads call log entries newer than the last processed timestamp and merges
     * their per-day counts into the database.
     */
    private boolean syncCallLogsToDatabase(DatabaseHelper db, String start) {
        // Runs on the load task. The first step restarts the import from scratch when the table is
        // empty but a timestamp is stored, so history is read again rather than skipped.
        long lastProcessed = SPUtils.getInstance().getLong(SP_LAST_PROCESSED_CALL_LOG_TIMESTAMP, 0L);
        DailyStatsDao dao = db.getDatabase().dailyStatsDao();
        if (dao.countAllRows() == 0 && lastProcessed > 0L) {
            lastProcessed = 0L;
            SPUtils.getInstance().put(SP_LAST_PROCESSED_CALL_LOG_TIMESTAMP, 0L);
        }
        // With no stored timestamp, the import begins at midnight of the range's start, so entries
        // before that day are not read on this run.
        if (lastProcessed == 0L) {
            lastProcessed = getStartOfDayMillis(start);
        }
        Uri uri = CallLog.Calls.CONTENT_URI;
        String[] projection = new String[]{
                CallLog.Calls.DATE,
                CallLog.Calls.TYPE,
                CallLog.Calls.DURATION
        };
        String selection = "date > ?";
        String[] selectionArgs = new String[]{String.valueOf(lastProcessed)};
        String sortOrder = CallLog.Calls.DATE + " DESC";
        // Collects per-day totals for this run, keyed by the yyyy-MM-dd date of each entry in the
        // device's time zone, before anything is written.
        Map<String, DailyStats> toInsert = new HashMap<>();
        try (Cursor cursor = requireContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder)) {
            if (cursor == null) {
                return false;
            }
            int dateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
            int typeIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int durationIndex = cursor.getColumnIndex(CallLog.Calls.DURATION);
            while (cursor.moveToNext()) {
                long logDate = cursor.getLong(dateIndex);
                int callType = cursor.getInt(typeIndex);
                long duration = cursor.getLong(durationIndex);
                // Tracks the newest entry date seen; it becomes the stored timestamp once the data
                // is written.
                if (logDate > lastProcessed) {
                    lastProcessed = logDate;
                }
                String dateKey = dateFormat.format(new Date(logDate));
                DailyStats aggregated = toInsert.get(dateKey);
                if (aggregated == null) {
                    aggregated = new DailyStats();
                    aggregated.setDate(dateKey);
                    toInsert.put(dateKey, aggregated);
                }
                // Every entry counts toward the total, but only outgoing, incoming, missed and
                // rejected types get their own counter, so other types appear in the total alone.
                aggregated.setTotalCalls(aggregated.getTotalCalls() + 1);
                if (callType == CallLog.Calls.OUTGOING_TYPE) {
                    aggregated.setOutgoingCalls(aggregated.getOutgoingCalls() + 1);
                } else if (callType == CallLog.Calls.INCOMING_TYPE) {
                    aggregated.setIncomingCalls(aggregated.getIncomingCalls() + 1);
                } else if (callType == CallLog.Calls.MISSED_TYPE) {
                    aggregated.setMissedCalls(aggregated.getMissedCalls() + 1);
                } else if (callType == CallLog.Calls.REJECTED_TYPE) {
                    aggregated.setRejectedCalls(aggregated.getRejectedCalls() + 1);
                }
                // Any positive duration counts the call as answered and adds it to the total
                // seconds and one length bucket, whatever its type.
                if (duration > 0) {
                    aggregated.setAnsweredCalls(aggregated.getAnsweredCalls() + 1);
                    aggregated.setTotalDuration(aggregated.getTotalDuration() + duration);
                    addDurationBucket(aggregated, duration);
                }
            }
        } catch (Exception e) {
        }
        if (toInsert.isEmpty()) {
            return false;
        }
        // Days already stored are increased field by field, not replaced, because only entries
        // after the last timestamp were read; an absent day is inserted as built.
        for (DailyStats aggregated : toInsert.values()) {
            DailyStats existing = dao.getDailyStatsByDate(aggregated.getDate());
            if (existing == null) {
                dao.insert(aggregated);
            } else {
                existing.setTotalCalls(existing.getTotalCalls() + aggregated.getTotalCalls());
                existing.setOutgoingCalls(existing.getOutgoingCalls() + aggregated.getOutgoingCalls());
                existing.setIncomingCalls(existing.getIncomingCalls() + aggregated.getIncomingCalls());
                existing.setMissedCalls(existing.getMissedCalls() + aggregated.getMissedCalls());
                existing.setRejectedCalls(existing.getRejectedCalls() + aggregated.getRejectedCalls());
                existing.setAnsweredCalls(existing.getAnsweredCalls() + aggregated.getAnsweredCalls());
                existing.setTotalDuration(existing.getTotalDuration() + aggregated.getTotalDuration());
                existing.setBucket0To30(existing.getBucket0To30() + aggregated.getBucket0To30());
                existing.setBucket30To60(existing.getBucket30To60() + aggregated.getBucket30To60());
                existing.setBucket60To120(existing.getBucket60To120() + aggregated.getBucket60To120());
                existing.setBucketOver120(existing.getBucketOver120() + aggregated.getBucketOver120());
                dao.update(existing);
            }
        }
        // The timestamp is saved only after the writes, and only when at least one day was
        // collected.
        SPUtils.getInstance().put(SP_LAST_PROCESSED_CALL_LOG_TIMESTAMP, lastProcessed);
        return true;
    }

    /**
     * Shows the committed range and its inclusive length, for example "30天" for the default range.
     */
    private void updateDateRangeText() {
        tvDateRange.setText(startDate + " 至 " + endDate);
        tvDateRangeTag.setText(getRangeDays() + "天");
    }

    /**
     * Answer rate is answered calls over all calls, rounded: 7 of 9 gives 77.8, shown as 78%. With
     * no calls it shows "-%".
     */
    private void bindSummary(DailyStats stats) {
        String rateText = "-%";
        if (stats.getTotalCalls() > 0) {
            int rate = Math.round((stats.getAnsweredCalls() * 100f) / stats.getTotalCalls());
            rateText = rate + "%";
        }
        tvSummaryTitle.setText("总览");
        tvSummaryOutgoing.setText(String.valueOf(stats.getOutgoingCalls()));
        tvSummaryIncoming.setText(String.valueOf(stats.getIncomingCalls()));
        tvSummaryMissed.setText(String.valueOf(stats.getMissedCalls()));
        tvSummaryRejected.setText(String.valueOf(stats.getRejectedCalls()));
        tvSummaryConnected.setText(String.valueOf(stats.getAnsweredCalls()));
        tvSummaryRate.setText(rateText);

        if (stats.getTotalDuration() > 0) {
            tvSummaryDuration.setText(formatDuration(stats.getTotalDuration()));
        } else {
            tvSummaryDuration.setText("-");
        }
        // The average is total seconds divided by answered calls using integer division: 250
        // seconds over 3 calls gives 83, shown as 1:23.
        if (stats.getAnsweredCalls() > 0 && stats.getTotalDuration() > 0) {
            tvSummaryAvg.setText(formatDuration(stats.getTotalDuration() / stats.getAnsweredCalls()));
        } else {
            tvSummaryAvg.setText("-");
        }
        tvSummaryBucket0To30.setText(String.valueOf(stats.getBucket0To30()));
        tvSummaryBucket30To60.setText(String.valueOf(stats.getBucket30To60()));
        tvSummaryBucket60To120.setText(String.valueOf(stats.getBucket60To120()));
        tvSummaryBucketOver120.setText(String.valueOf(stats.getBucketOver120()));
    }

    /**
     * Bounds are inclusive at the top: 30 seconds falls into 0–30, 31 into 30–60, 120 into 60–120
     * and 121 into over 120.
     */
    private void addDurationBucket(DailyStats stats, long duration) {
        if (duration <= 30) {
            stats.setBucket0To30(stats.getBucket0To30() + 1);
        } else if (duration <= 60) {
            stats.setBucket30To60(stats.getBucket30To60() + 1);
        } else if (duration <= 120) {
            stats.setBucket60To120(stats.getBucket60To120() + 1);
        } else {
            stats.setBucketOver120(stats.getBucketOver120() + 1);
        }
    }

    private static void onSettingChecked(boolean[] checked, DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
    }

    /**
     * Indexes 0 and 1 follow the item order in showDisplaySettingsDialog; the new choices are
     * applied at once, without a reload.
     */
    private void onSettingConfirmed(boolean[] checked, DialogInterface dialog, int which) {
        SPUtils.getInstance().put(SP_SHOW_SUMMARY, checked[0]);
        SPUtils.getInstance().put(SP_SHOW_DURATION_DISTRIBUTION, checked[1]);
        applySummaryVisibility();
    }

    private void onThisWeekClick(View v) {
        String[] range = getThisWeekRange();
        applyDateRange(range);
    }

    private void onLastWeekClick(View v) {
        String[] range = getLastWeekRange();
        applyDateRange(range);
    }

    private void onThisMonthClick(View v) {
        String[] range = getThisMonthRange();
        applyDateRange(range);
    }

    private void onLastMonthClick(View v) {
        String[] range = getLastMonthRange();
        applyDateRange(range);
    }

    /**
     * The end is today, and the start is 29 days earlier, so getRangeDays reports 30.
     */
    private void initDefaultDateRange() {
        Calendar calendar = Calendar.getInstance();
        endDate = dateFormat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, -(DEFAULT_RANGE_DAYS - 1));
        startDate = dateFormat.format(calendar.getTime());
    }

    private void onStartDateClick(View v) {
        showDatePicker(true);
    }

    private void onEndDateClick(View v) {
        showDatePicker(false);
    }

    /**
     * The Calendar is changed in place; it is also assigned back to the field, which keeps the
     * field right even if a preset has replaced the Calendar since this picker opened.
     */
    private void onDatePicked(Calendar cal, boolean isStartDate, DatePicker view, int year, int month, int dayOfMonth) {
        cal.set(year, month, dayOfMonth);
        String selectedDate = dateFormat.format(cal.getTime());
        if (isStartDate) {
            tvStartDate.setText(selectedDate);
            selectedStartDate = cal;
        } else {
            tvEndDate.setText(selectedDate);
            selectedEndDate = cal;
        }
    }

    private void onCancelClick(View v) {
        bottomSheetDialog.dismiss();
    }

    /**
     * A reversed range is swapped so that the start is the earlier day. Because compareDates
     * returns 0 when either string fails to parse, such text is kept in its entered order.
     */
    private void onConfirmClick(View v) {
        String start = tvStartDate.getText().toString();
        String end = tvEndDate.getText().toString();
        if (compareDates(start, end) > 0) {
            startDate = end;
            endDate = start;
        } else {
            startDate = start;
            endDate = end;
        }
        updateDateRangeText();
        bottomSheetDialog.dismiss();
        // A new load starts only if none is running; otherwise this range change is not loaded
        // until a later resume or confirm.
        checkPermissionAndLoad();
    }

    /**
     * Presets fill only the sheet's labels and the picker Calendars; the range takes effect on
     * confirm, like a hand-picked one.
     */
    private void applyDateRange(String[] range) {
        tvStartDate.setText(range[0]);
        tvEndDate.setText(range[1]);
        try {
            selectedStartDate = Calendar.getInstance();
            selectedEndDate = Calendar.getInstance();
            selectedStartDate.setTime(Objects.requireNonNull(dateFormat.parse(range[0])));
            selectedEndDate.setTime(Objects.requireNonNull(dateFormat.parse(range[1])));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both preferences default to shown. The duration setting reaches both the overview card and
     * every day row through the adapter.
     */
    private void applySummaryVisibility() {
        boolean show = SPUtils.getInstance().getBoolean(SP_SHOW_SUMMARY, true);
        boolean showDuration = SPUtils.getInstance().getBoolean(SP_SHOW_DURATION_DISTRIBUTION, true);
        if (cardSummary != null) {
            cardSummary.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        statsAdapter.setShowDurationDistribution(showDuration);
        if (summaryDurationLayout != null) {
            summaryDurationLayout.setVisibility(showDuration ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null list yields a fresh DailyStats to which no sums are added, and bindSummary then shows
     * it as an empty overview.
     */
    private DailyStats aggregateStats(List<DailyStats> stats) {
        DailyStats summary = new DailyStats();
        if (stats == null) {
            return summary;
        }
        for (DailyStats day : stats) {
            summary.setTotalCalls(summary.getTotalCalls() + day.getTotalCalls());
            summary.setOutgoingCalls(summary.getOutgoingCalls() + day.getOutgoingCalls());
            summary.setIncomingCalls(summary.getIncomingCalls() + day.getIncomingCalls());
            summary.setMissedCalls(summary.getMissedCalls() + day.getMissedCalls());
            summary.setRejectedCalls(summary.getRejectedCalls() + day.getRejectedCalls());
            summary.setAnsweredCalls(summary.getAnsweredCalls() + day.getAnsweredCalls());
            summary.setTotalDuration(summary.getTotalDuration() + day.getTotalDuration());
            summary.setBucket0To30(summary.getBucket0To30() + day.getBucket0To30());
            summary.setBucket30To60(summary.getBucket30To60() + day.getBucket30To60());
            summary.setBucket60To120(summary.getBucket60To120() + day.getBucket60To120());
            summary.setBucketOver120(summary.getBucketOver120() + day.getBucketOver120());
        }
        return summary;
    }

    /**
     * The shared entry point used by initViews, onResume and the range confirm: it checks the
     * permission first, so a revoked permission brings back the permission panel.
     */
    private void checkPermissionAndLoad() {
        boolean granted = XXPermissions.isGrantedPermission(requireContext(), PermissionLists.getReadCallLogPermission());
        if (granted) {
            showPermissionState(false);
            syncCallLogs();
        } else {
            showPermissionState(true);
        }
    }

    /**
     * Runs for any failed request. If the saved user is flagged as a member and the stored
     * expiration time has passed, the flag is cleared and the user is saved again.
     */
    @Override
    public void requestError(String errorMsg, int requestType) {
        super.requestError(errorMsg, requestType);
        User user = MyApplication.getInstance().getUser();
        if (user == null){
            return;
        }
        if(user.getIsVip() == 1) {
            long nowTimeMillis = System.currentTimeMillis();
            String expirationDate = user.getExpirationDate();
            if (StringUtils.isEmpty(expirationDate)){
                return;
            }
            long expirationTime = DateUtils.dateStrToTimestamp(expirationDate);
            if(expirationTime < nowTimeMillis) {
                Log.d("HomeFragment", "会员过期");
                user.setIsVip(0);
                MyApplication.getInstance().saveUser(user);
            }else{
                Log.d("HomeFragment", "会员未过期");
            }
        }
    }

    /**
     * Only request type 2, the user-info call, is handled. Code 0 saves the returned user, code -3
     * clears the user data and opens the login screen, and other codes change nothing.
     */
    @Override
    public void requestSuccess(String result, int requestType) {
        super.requestSuccess(result, requestType);
        BaseResult baseResult = JSON.parseObject(result,BaseResult.class);
        if (requestType == 2) {
            if (baseResult.getCode() == 0) {
                JSONObject jsonObject = (JSONObject) baseResult.getData();
                User tempUser = JSON.parseObject(jsonObject.toJSONString(), User.class);
                MyApplication.getInstance().saveUser(tempUser);
            }else if (baseResult.getCode() == -3) {
                MyApplication.getInstance().clearUserData();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Returns the sign of the comparison, or 0 when either string fails to parse, so unparsable
     * input counts as equal.
     */
    private int compareDates(String start, String end) {
        try {
            Date startDate = dateFormat.parse(start);
            Date endDate = dateFormat.parse(end);
            if (startDate == null || endDate == null) {
                return 0;
            }
            return startDate.compareTo(endDate);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Hours appear only when there is at least one: 3725 seconds gives "1:02:05", and 125 gives
     * "2:05". Negative input shows as zero.
     */
    private static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.getDefault(), "%d:%02d", minutes, secs);
    }

    /**
     * Steps back one month and snaps to its 1st. Stepping forward again and using day 0 gives that
     * month's last day, so a 31-day month yields the 1st through the 31st.
     */
    private String[] getLastMonthRange() {
        String[] range = new String[2];
        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        range[0] = dateFormat.format(calendar.getTime());

        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 0);
        range[1] = dateFormat.format(calendar.getTime());

        return range;
    }

}
