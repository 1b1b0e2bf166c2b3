/*
 * Exercises the lead detail screen and what it opens: call settings with tags and prefixes, auto
 * dial through a prefix, export to xlsx, contact detail, adding to phone contacts, and deletion
 * from the long-press menu. It also covers PhoneStateListenerService's floating card. Each test
 * resets the database singleton, seeds a lead and its contacts through open(), and drives the UI.
 * settle() follows every step that queues database work, because that work runs on
 * DatabaseHelper's worker and posts its results to the main looper. Results are checked through
 * the DAOs, dialogs, started intents, content providers and the written workbook.
 */
package com.calnozo.call.zone;

import static com.calnozo.call.zone.NumberScreeningTest.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;
import com.calnozo.call.TestServer;
import com.calnozo.call.mine.LoginActivity;
import com.calnozo.call.zone.activity.PhonePrefixActivity;
import com.calnozo.call.zone.cursor.CallSettingFragment;
import com.calnozo.call.zone.cursor.CallSettingsActivity;
import com.calnozo.call.zone.cursor.CallTagManageActivity;
import com.calnozo.call.zone.cursor.ContactDetailActivity;
import com.calnozo.call.zone.cursor.LeadDetailActivity;
import com.calnozo.call.zone.room.AppDatabase;
import com.calnozo.call.zone.room.DatabaseHelper;
import com.calnozo.call.zone.room.entity.Contact;
import com.calnozo.call.zone.room.entity.Lead;
import com.calnozo.call.zone.room.entity.Prefix;
import com.calnozo.call.zone.service.PhoneStateListenerService;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import test.liruimin.utils.bean.EventBusMsgBean;
import test.liruimin.utils.contacts.FakeContactsProvider;

/** A lead's detail screen (LeadDetailActivity, opened from the leads tab) and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class LeadDetailTest {

  private AppDatabase database;
  /**
   * Set by open(). Later checks look up the lead's contacts by this id.
   */
  private long leadId;

  /** Each test has its own application: the singletons it reaches start on that one. */
  @Before
  public void onThisApplication() throws Exception {
    StartTest.closeDatabase();
    Utils.init(RuntimeEnvironment.getApplication());
    database = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
  }

  /** Runs the screens' database work (one worker) and what it posts back, a few rounds deep. */
  private static void settle() throws Exception {
    // Each round queues a latch task after the pending work and idles the main looper to run what
    // that work posted, which may queue more. Four rounds cover chains up to that depth; deeper
    // work is left pending. A worker that does not finish within 10 seconds fails the assert.
    for (int i = 0; i < 4; i++) {
      CountDownLatch done = new CountDownLatch(1);
      DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).execute(done::countDown);
      assertTrue(done.await(10, TimeUnit.SECONDS));
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** A lead with a contact for each number, opened as the leads tab opens it. */
  private LeadDetailActivity open(String leadName, String... phones) throws Exception {
    // leadId is assigned before the contacts are inserted because the lambdas read the field, and
    // each Contact links to that id.
    leadId = db(() -> database.leadDao().insert(new Lead(leadName)));
    for (String phone : phones) {
      db(() -> database.contactDao().insert(new Contact(leadId, phone)));
    }
    // The "leadId" extra is the key the leads tab puts on the intent when a row is clicked.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeadDetailActivity.class).putExtra("leadId", leadId);
    LeadDetailActivity detail = Robolectric.buildActivity(LeadDetailActivity.class, intent).setup().get();
    settle();
    return detail;
  }

  private static View row(LeadDetailActivity detail, int position) {
    // Idling first lets the RecyclerView lay out. A position that is not laid out has no view
    // holder, and .itemView would then throw.
    shadowOf(Looper.getMainLooper()).idle();
    return ((RecyclerView) detail.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView;
  }

  private static void confirm() throws Exception {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    settle();
  }

  /** Types the text into the latest dialog's field and presses its positive button. */
  private static void enter(int field, String text) throws Exception {
    // Fails with a ClassCastException if the latest dialog is a framework android.app.AlertDialog.
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(field)).setText(text);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    settle();
  }

  @Test
  public void callSettingsOpenTheTagsAndThePrefixes() throws Exception {
    LeadDetailActivity detail = open("展会名单");
    detail.findViewById(R.id.ll_set).performClick();
    // The intent started by ll_set is passed on unchanged, so the settings screen gets the same
    // extras.
    CallSettingsActivity settings = Robolectric.buildActivity(CallSettingsActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    CallSettingFragment fragment = (CallSettingFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);

    // The preference click starts the tag screen from the settings activity, so its intent is read
    // from there.
    fragment.findPreference("pref_key_call_tag").performClick();
    Intent tagIntent = shadowOf(settings).getNextStartedActivity();
    assertEquals(CallTagManageActivity.class.getName(), tagIntent.getComponent().getClassName());
    CallTagManageActivity tags = Robolectric.buildActivity(CallTagManageActivity.class, tagIntent).setup().get();
    shadowOf(tags).clickMenuItem(R.id.action_add);
    enter(R.id.et_name, "意向强");
    // The new tag is looked up among the status-1 tags.
    assertEquals("意向强", db(() -> database.callTagDao().getTagsByStatus(1)).get(0).getName());

    fragment.findPreference("pref_key_prefix").performClick();
    Intent prefixIntent = shadowOf(settings).getNextStartedActivity();
    assertEquals(PhonePrefixActivity.class.getName(), prefixIntent.getComponent().getClassName());
    PhonePrefixActivity prefixes = Robolectric.buildActivity(PhonePrefixActivity.class, prefixIntent).setup().get();
    shadowOf(prefixes).clickMenuItem(R.id.action_add);
    enter(R.id.et, "17951");
    // A newly added prefix shows up among the checked prefixes.
    assertEquals("17951", db(() -> database.prefixDao().getCheckedPrefixes()).get(0).getTitle());
  }

  /** A prefixed call: the phone logs the number with its prefix, and the countdown finds it. */
  @Test
  public void autoDialThroughAPrefixCountsTheConnectedCall() throws Exception {
    // Registers the fake provider under the call-log authority, so the screen's call-log query and
    // the insert below both go to it.
    Robolectric.buildContentProvider(FakeContactsProvider.class).create(CallLog.AUTHORITY);
    TestServer.vipLogin("13800000050");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimState(0, TelephonyManager.SIM_STATE_READY);
    // With a checked prefix, the dialed string is "17951" + "13800138000" =
    // "tel:1795113800138000".
    db(() -> database.prefixDao().insert(new Prefix("17951", true)));
    LeadDetailActivity detail = open("展会名单", "13800138000");

    detail.findViewById(R.id.fab).performClick();
    assertEquals("tel:1795113800138000", shadowOf(detail).getNextStartedActivity().getDataString());
    // The logged call carries the prefixed number, a 35-second duration and the outgoing type. The
    // screen has to tie it back to the contact despite the prefix.
    ContentValues call = new ContentValues();
    call.put(CallLog.Calls.NUMBER, "1795113800138000");
    call.put(CallLog.Calls.DATE, System.currentTimeMillis());
    call.put(CallLog.Calls.DURATION, 35);
    call.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
    RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    // What PhoneStateListenerService posts when the call ends.
    EventBus.getDefault().postSticky(new EventBusMsgBean("callEnd", "1795113800138000"));
    // Advancing one second runs the main-looper work delayed after the sticky event. The countdown
    // dialog then shows the 35 seconds taken from the log.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Dialog countdown = ShadowDialog.getLatestDialog();
    assertEquals("呼出35秒", ((TextView) countdown.findViewById(R.id.tv_duration)).getText().toString());

    // Confirming records the call. The contact moves to status 2 with a duration of 35, the third
    // tab counts it, and today's statistics show one connected call.
    countdown.findViewById(R.id.mb_ok).performClick();
    settle();
    Contact called = db(() -> database.contactDao().getContactsByLeadIdAndStatus(leadId, 2)).get(0);
    assertEquals(35, called.getDurationTime());
    assertEquals("已接通(1)", ((TabLayout) detail.findViewById(R.id.tab_layout)).getTabAt(2).getText().toString());
    // Statistics are keyed by the date formatted as yyyy-MM-dd, so today's key is built the same
    // way.
    String today = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM-dd"));
    assertEquals(1, db(() -> database.callStatisticsDao().getStatisticsByDate(today)).getConnectedCalls());
  }

  @Test
  public void exportWritesTheChosenStatus() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    LeadDetailActivity detail = open("展会名单", "13800138000", "13900139000");
    // Only the second number becomes status 2; the first keeps the status it was inserted with.
    db(() -> {
      Contact connected = database.contactDao().queryByPhone("13900139000");
      connected.setStatus(2);
      database.contactDao().update(connected);
      return null;
    });

    // The first list item leads to a second list of statuses. Position 2 is chosen there and
    // confirmed.
    detail.findViewById(R.id.ll_export).performClick();
    ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    android.app.AlertDialog statuses = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    statuses.getListView().performItemClick(null, 2, 2);
    statuses.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    settle();
    android.app.AlertDialog done = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    String message = ((TextView) done.findViewById(android.R.id.message)).getText().toString();
    // The path is the message with the 联系人已成功导出到： prefix removed.
    File file = new File(message.substring("联系人已成功导出到：".length()));
    try (XSSFWorkbook book = new XSSFWorkbook(file)) {
      Sheet sheet = book.getSheetAt(0);
      assertEquals("13900139000", sheet.getRow(1).getCell(1).getStringCellValue());
      assertEquals("已接通", sheet.getRow(1).getCell(5).getStringCellValue());
      // Row 0 holds the headers. A last row index of 1 means only the status-2 contact was
      // written, with its phone in column 1 and its status text in column 5.
      assertEquals(1, sheet.getLastRowNum());
    }
  }

  @Test
  public void contactDetailShowsAndEditsTheContact() throws Exception {
    LeadDetailActivity detail = open("展会名单", "13800138000");
    // iv_more on the first row opens ContactDetailActivity, which shows the name of the contact's
    // lead.
    row(detail, 0).findViewById(R.id.iv_more).performClick();
    ContactDetailActivity contact = Robolectric.buildActivity(ContactDetailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    settle();
    assertEquals("展会名单", ((TextView) contact.findViewById(R.id.tv_lead_name)).getText().toString());

    // ll_remark opens a dialog with ed_remark. The saved remark must reach both the view and the
    // database.
    contact.findViewById(R.id.ll_remark).performClick();
    enter(R.id.ed_remark, "下周再打");
    assertEquals("下周再打", ((TextView) contact.findViewById(R.id.tv_remark)).getText().toString());
    assertEquals("下周再打", db(() -> database.contactDao().queryByPhone("13800138000")).getRemark());
  }

  /** The user is read when the import is confirmed, not once when the screen opened. */
  @Test
  public void addToContactsAfterLoggingInOnTheWay() throws Exception {
    // Fake contacts provider under the contacts authority, so the sync writes where the query
    // below reads.
    Robolectric.buildContentProvider(FakeContactsProvider.class).create(ContactsContract.AUTHORITY);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
    // Makes AsyncTask work run at once on the calling thread, so the sync has finished by the time
    // confirm() returns.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    LeadDetailActivity detail = open("展会名单", "13800138000");
    // action_edit enters selection mode, and clicking the first row selects it.
    shadowOf(detail).clickMenuItem(R.id.action_edit);
    row(detail, 0).performClick();
    detail.findViewById(R.id.ll_contact_book).performClick();
    // With no user logged in, confirming sends the user to LoginActivity instead of syncing.
    confirm();
    assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

    TestServer.vipLogin("13800000050");
    // The same steps are repeated after logging in. This time the sync succeeds and writes one
    // phone row holding the contact's number.
    detail.findViewById(R.id.ll_contact_book).performClick();
    confirm();
    assertEquals("同步成功！请到通讯录查看", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    try (Cursor phones = detail.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"data1"},
        "mimetype = ?", new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null)) {
      assertTrue(phones.moveToFirst());
      assertEquals("13800138000", phones.getString(0));
    }
  }

  /** A row deleted through its long-press menu leaves no selection behind for the bottom bar. */
  @Test
  public void deletingASelectedRowAloneLeavesNoSelection() throws Exception {
    LeadDetailActivity detail = open("展会名单", "13800138000", "13900139000");
    shadowOf(detail).clickMenuItem(R.id.action_edit);
    // The second row is selected and then long-pressed. Menu item 3 asks for confirmation, and
    // confirm() deletes the row.
    row(detail, 1).performClick();
    row(detail, 1).performLongClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
    confirm();
    // "13" matches both seeded numbers, so a count of 1 means exactly one was deleted.
    assertEquals(1, db(() -> database.contactDao().searchContacts("13")).size());

    // If ll_delete opened a dialog, the latest dialog would change. Finding the same object shows
    // the bottom bar had no selection left to act on.
    Dialog confirmed = ShadowDialog.getLatestDialog();
    detail.findViewById(R.id.ll_delete).performClick();
    assertSame(confirmed, ShadowDialog.getLatestDialog());
  }

  /** The contact card PhoneStateListenerService shows during a call closes from its own icon, and when the call ends. */
  @Test
  public void floatingCardClosesFromItsIconAndAtTheCallsEnd() {
    // The floating-window preference is on and overlays are allowed, so the service adds its card
    // when a call goes off-hook.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_key_floating_window", true).apply();
    ShadowSettings.setCanDrawOverlays(true);
    ServiceController<PhoneStateListenerService> service = Robolectric.buildService(PhoneStateListenerService.class).create();
    ShadowTelephonyManager telephony = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
    telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
    ShadowWindowManagerImpl windowManager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
    // The card is the first view the service added through the shadow WindowManager. A non-null
    // parent means it is attached.
    View card = windowManager.getViews().get(0);
    assertNotNull(card.getParent());

    card.findViewById(R.id.iv_stop).performClick();
    assertNull(card.getParent());

    // An outgoing call ends with IDLE and no number.
    telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
    assertNotNull(card.getParent());
    telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
    assertNull(card.getParent());
    service.destroy();
  }
}
