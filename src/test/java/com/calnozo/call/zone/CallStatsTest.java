/*
 * Fills a fake call log with six calls today and one ten days earlier, then opens MainActivity,
 * whose first page summarises the log for a date range and for each day. The first test checks the
 * summary for the default range and for this week, and it hides the length distribution through
 * the settings dialog. The second test opens the call list behind today's outgoing count after one
 * of those calls was deleted. Figures are compared as one space-joined string built by figures.
 */
package com.calnozo.call.zone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;
import com.calnozo.call.TestServer;
import com.calnozo.call.activity.ContactsScreensTest;
import com.calnozo.call.zone.cursor.CallLogDetailActivity;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import test.liruimin.utils.contacts.FakeContactsProvider;

/** The statistics tab, zone.MainActivity's first page, over a call log the test fills; and the calls behind one figure. */
@RunWith(RobolectricTestRunner.class)
public class CallStatsTest {

  /**
   * One hour in milliseconds, used to place calls at set hours after midnight.
   */
  private static final long HOUR = 3600_000L;
  private final Context context = RuntimeEnvironment.getApplication();
  private MainActivity main;
  private View summary;

  /**
   * Inserts one call through the content resolver. The number is 1380000 followed by the duration,
   * so a 200-second call gets 1380000200 and a row can be told apart by its length.
   */
  private void call(long date, int type, long duration) {
    ContentValues values = new ContentValues();
    values.put(CallLog.Calls.NUMBER, "1380000" + duration);
    values.put(CallLog.Calls.DATE, date);
    values.put(CallLog.Calls.TYPE, type);
    values.put(CallLog.Calls.DURATION, duration);
    context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
  }

  /** Outgoing, incoming, missed, rejected, connected, rate, total and average length, the four length buckets. */
  private static String figures(View day) {
    // Joins the texts in the fixed order above with single spaces and no leading space.
    StringBuilder figures = new StringBuilder();
    for (int id : new int[] {R.id.tv_day_outgoing, R.id.tv_day_incoming, R.id.tv_day_missed, R.id.tv_day_rejected,
        R.id.tv_day_connected, R.id.tv_day_rate, R.id.tv_day_duration, R.id.tv_day_avg,
        R.id.tv_day_0_30, R.id.tv_day_30_60, R.id.tv_day_60_120, R.id.tv_day_over_120}) {
      figures.append(figures.length() == 0 ? "" : " ").append(((TextView) day.findViewById(id)).getText());
    }
    return figures.toString();
  }

  @Before
  public void openStatsTab() throws Exception {
    StartTest.closeDatabase();
    Utils.init(RuntimeEnvironment.getApplication());
    // Registers the fake provider under the call log authority, so the inserts below and the app's
    // queries both reach it.
    Robolectric.buildContentProvider(FakeContactsProvider.class).create(CallLog.AUTHORITY);
    // Midnight today in the default time zone; the calls sit between 9:00 and 14:00 so they all
    // fall on today.
    Calendar day = Calendar.getInstance();
    day.set(Calendar.HOUR_OF_DAY, 0);
    day.set(Calendar.MINUTE, 0);
    day.set(Calendar.SECOND, 0);
    day.set(Calendar.MILLISECOND, 0);
    long today = day.getTimeInMillis();
    call(today + 9 * HOUR, CallLog.Calls.OUTGOING_TYPE, 20);
    call(today + 10 * HOUR, CallLog.Calls.OUTGOING_TYPE, 0);
    call(today + 11 * HOUR, CallLog.Calls.INCOMING_TYPE, 45);
    call(today + 12 * HOUR, CallLog.Calls.MISSED_TYPE, 0);
    call(today + 13 * HOUR, CallLog.Calls.REJECTED_TYPE, 0);
    call(today + 14 * HOUR, CallLog.Calls.OUTGOING_TYPE, 200);
    // One outgoing 90-second call ten days earlier, inside the default 30 days but outside this
    // week.
    day.add(Calendar.DAY_OF_YEAR, -10);
    call(day.getTimeInMillis() + 9 * HOUR, CallLog.Calls.OUTGOING_TYPE, 90);
    // The permission is granted before the activity is built, so it can read the log when it
    // starts.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);

    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    summary = main.findViewById(R.id.layout_summary_item);
    // The summary title reads 总览 once the statistics have loaded.
    TestServer.await(() -> "总览".contentEquals(((TextView) summary.findViewById(R.id.tv_day_title)).getText()));
  }

  /**
   * Over 30 days the seven calls give 4 outgoing, 1 incoming, 1 missed and 1 rejected. Four calls
   * have a length (20, 45, 200 and 90 s), so the rate is 4 of 7, 57%. The total of 355 s is 5:55,
   * 355 / 4 rounds down to 88 s, which is 1:28, and one call lands in each length bucket.
   */
  @Test
  public void statisticsForEachRangeAndDisplaySettings() throws Exception {
    // the default range: the last 30 days
    assertEquals("4 1 1 1 4 57% 5:55 1:28 1 1 1 1", figures(summary));
    RecyclerView days = main.findViewById(R.id.recyclerView);
    // Two day rows: today and ten days ago.
    assertEquals(2, days.getAdapter().getItemCount());

    main.findViewById(R.id.ll_date_range).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_this_week).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    TestServer.await(() -> days.getAdapter().getItemCount() == 1);
    // This week keeps today's six calls: 3 outgoing and 3 connected (20, 45 and 200 s), so the
    // rate is 3 of 6, 50%. The total of 265 s is 4:25, 265 / 3 again gives 1:28, and no call falls
    // in the 60–120 bucket.
    assertEquals("3 1 1 1 3 50% 4:25 1:28 1 1 0 1", figures(summary));

    Toolbar toolbar = main.findViewById(R.id.toolbar);
    // Opens the statistics settings from the toolbar menu.
    toolbar.getMenu().performIdentifierAction(R.id.action_stats_settings, 0);
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
    // Clicks list item 1 and confirms, which gives the hidden length distribution checked below.
    settings.getListView().performItemClick(null, 1, 1);
    settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.GONE, summary.findViewById(R.id.layout_duration_distribution).getVisibility());
  }

  @Test
  public void aFigureOpensTheCallsBehindIt() throws Exception {
    RecyclerView days = main.findViewById(R.id.recyclerView);
    // Lays out the day list so its first child exists.
    ContactsScreensTest.layout(days);
    // the newest day first: today's three outgoing calls, of which the log has since lost one
    context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "duration = 0 AND type = ?",
        new String[] {String.valueOf(CallLog.Calls.OUTGOING_TYPE)});
    // The delete above removes only today's 10:00 zero-length outgoing call, since the call ten
    // days back has a length; the day row, built before the delete, still counts three.
    days.getChildAt(0).findViewById(R.id.cell_outgoing).performClick();
    Intent detail = shadowOf(main).getNextStartedActivity();
    CallLogDetailActivity calls = Robolectric.buildActivity(CallLogDetailActivity.class, detail).setup().get();
    RecyclerView rows = calls.findViewById(R.id.recyclerView);
    TestServer.await(() -> calls.findViewById(R.id.tv_hint).getVisibility() == View.VISIBLE);
    // The two remaining rows are the 20 s and 200 s calls, and the hint reports the gap between 3
    // counted and 2 found.
    assertEquals(2, rows.getAdapter().getItemCount());
    assertEquals("统计记录 3 条，实际查到 2 条（通话记录可能已被系统清理）",
        ((TextView) calls.findViewById(R.id.tv_hint)).getText().toString());
    ContactsScreensTest.layout(rows);
    // Row 0 is the 200-second call from 14:00, shown as 3:20.
    assertEquals("1380000200 拨出 3:20", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_number)).getText()
        + " " + ((TextView) rows.getChildAt(0).findViewById(R.id.tv_type)).getText()
        + " " + ((TextView) rows.getChildAt(0).findViewById(R.id.tv_duration)).getText());
  }
}
