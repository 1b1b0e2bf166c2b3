/*
 * Drives the leads tab of MainActivity and the screens its list and toolbar open: lead detail,
 * document import into number screening, search, and import from phone contacts. Room's LiveData
 * queries run on the single-thread executor io, which the tests also use for direct DAO calls.
 * Submitting an empty task to io and waiting on it therefore means earlier queries have finished.
 * awaitDatabase does the same for DatabaseHelper's worker, and the main looper is idled afterwards
 * to deliver what the queries posted.
 */
package com.calnozo.call.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;
import com.calnozo.call.zone.activity.ScreeningNumberActivity;
import com.calnozo.call.zone.activity.TelDirectoryActivity;
import com.calnozo.call.zone.cursor.ContactDetailActivity;
import com.calnozo.call.zone.cursor.LeadDetailActivity;
import com.calnozo.call.zone.cursor.SearchActivity;
import com.calnozo.call.zone.room.DatabaseHelper;
import com.calnozo.call.zone.room.entity.Contact;
import com.calnozo.call.zone.room.entity.Lead;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.contacts.FakeContactsProvider;
import test.liruimin.utils.contacts.utils.ContactAddUtils;

/** The leads tab (zone.cursor.LeadFragment) in zone.MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LeadsTabTest {

  /** Each test has its own application: the singletons it reaches start on that one. */
  @Before
  public void onThisApplication() throws Exception {
    StartTest.closeDatabase();
    Utils.init(RuntimeEnvironment.getApplication());
  }

  /** Room's LiveData queries run here, so the test can wait for them without polling. */
  private final ExecutorService io = Executors.newSingleThreadExecutor();

  @Before
  public void roomQueriesOnIo() {
    // Results are posted to the main looper through a Handler, so they land only when the test
    // idles it.
    ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
      @Override public void executeOnDiskIO(Runnable runnable) { io.execute(runnable); }
      @Override public void postToMainThread(Runnable runnable) { new Handler(Looper.getMainLooper()).post(runnable); }
      @Override public boolean isMainThread() { return Looper.getMainLooper().isCurrentThread(); }
    });
  }

  @After
  public void roomQueriesBack() {
    // A null delegate brings back Room's default executor. io is shut down because each test
    // instance makes its own.
    ArchTaskExecutor.getInstance().setDelegate(null);
    io.shutdown();
  }

  /** Idles the main looper until the screen's database work (one worker) is done. */
  private static void awaitDatabase() throws Exception {
    // The latch task is queued behind the worker's pending tasks, so the countdown means they are
    // done.
    CountDownLatch done = new CountDownLatch(1);
    DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).execute(done::countDown);
    assertTrue(done.await(10, TimeUnit.SECONDS));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Starts what the leads tab's toolbar item opens. */
  private static <T extends Activity> T openFromToolbar(int item, Class<T> screen) {
    // A fresh MainActivity is built on every call.
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    Toolbar toolbar = leadsPage(main).findViewById(R.id.toolbar);
    // performIdentifierAction returns true only when the item was handled.
    assertTrue(toolbar.getMenu().performIdentifierAction(item, 0));
    return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
  }

  private static View leadsPage(MainActivity main) {
    ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.two);
    shadowOf(Looper.getMainLooper()).idle();
    androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.viewpager);
    return ((test.liruimin.utils.adapter.ViewPageAdapter) pager.getAdapter()).getItem(1).getView();
  }

  @Test
  public void listsTheLeadsAndOpensTheChosenOne() throws Exception {
    DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    // The lead is inserted before MainActivity starts, so the list's first query already sees it.
    long id = io.submit(() -> helper.getDatabase().leadDao().insert(new Lead("展会名单"))).get(10, TimeUnit.SECONDS);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    RecyclerView list = leadsPage(main).findViewById(R.id.recyclerView);
    // The empty task finishes only after the list's LiveData query that ran on io. Idling then
    // delivers its rows.
    io.submit(() -> { }).get(10, TimeUnit.SECONDS);
    shadowOf(Looper.getMainLooper()).idle();
    View row = list.findViewHolderForAdapterPosition(0).itemView;
    assertEquals("展会名单", ((android.widget.TextView) row.findViewById(R.id.tv_name)).getText().toString());

    row.performClick();
    Intent detail = shadowOf(main).getNextStartedActivity();
    assertEquals(LeadDetailActivity.class.getName(), detail.getComponent().getClassName());
    // -1 is the default for a missing extra, so a match proves the inserted id was passed on.
    assertEquals(id, detail.getLongExtra("leadId", -1));
  }

  @Test
  public void pickedDocumentGoesToNumberScreening() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    Toolbar toolbar = leadsPage(main).findViewById(R.id.toolbar);
    assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_import_file, 0));

    // The import item starts ACTION_OPEN_DOCUMENT for a result, and the chosen Uri must reach
    // ScreeningNumberActivity unchanged as its data.
    ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
    Uri document = Uri.parse("content://documents/leads.xlsx");
    shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
    Intent screening = shadowOf(main).getNextStartedActivity();
    assertEquals(ScreeningNumberActivity.class.getName(), screening.getComponent().getClassName());
    assertEquals(document, screening.getData());
  }

  @Test
  public void searchFindsTheLeadAndItsCustomer() throws Exception {
    DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    long leadId = io.submit(() -> helper.getDatabase().leadDao().insert(new Lead("展会名单"))).get(10, TimeUnit.SECONDS);
    Contact met = new Contact(leadId, "13800138000");
    // The contact has no name; the remark contains 展会, so the same search text can match both the
    // lead and the customer.
    met.setRemark("展会上认识");
    long contactId = io.submit(() -> helper.getDatabase().contactDao().insert(met)).get(10, TimeUnit.SECONDS);
    SearchActivity search = openFromToolbar(R.id.action_search, SearchActivity.class);

    ((EditText) search.findViewById(R.id.et_search)).setText("展会");
    // Advancing the clock 300 ms lets a search posted with a delay of up to that long run before
    // the database is awaited.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    awaitDatabase();
    RecyclerView results = search.findViewById(R.id.recycler_view);
    assertEquals(4, results.getAdapter().getItemCount()); // 线索 (1), the lead, 客户 (1), the customer
    // Position 3 is the customer row, after the lead header, the lead and the customer header.
    results.findViewHolderForAdapterPosition(3).itemView.performClick();
    Intent detail = shadowOf(search).getNextStartedActivity();
    assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
    assertEquals(contactId, detail.getLongExtra("contactId", -1));
  }

  @Test
  public void phoneContactsBecomeANewLead() throws Exception {
    Robolectric.buildContentProvider(FakeContactsProvider.class).create(ContactsContract.AUTHORITY);
    ContactInfo zhang = new ContactInfo();
    zhang.setName("张三");
    zhang.addPhoneNumber("13800138000");
    // One phone contact with one number is written into the fake provider before the screen reads
    // it.
    assertTrue(ContactAddUtils.addSingleContact(zhang, RuntimeEnvironment.getApplication(), 0));
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    TelDirectoryActivity contacts = openFromToolbar(R.id.action_import_contacts, TelDirectoryActivity.class);
    RecyclerView list = contacts.findViewById(R.id.recyclerView);
    // Polls at most 200 × 50 ms, about 10 seconds, until the list has rows.
    for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) { // the query runs on its own threads
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }

    // Selects every contact, saves, and confirms the dialog that follows.
    contacts.findViewById(R.id.cb_all).performClick();
    contacts.findViewById(R.id.mb_save).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    awaitDatabase();
    DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    // The imported contact keeps the phone contact's name and is placed in a lead named 通讯录导入.
    Contact imported = io.submit(() -> helper.getDatabase().contactDao().queryByPhone("13800138000")).get(10, TimeUnit.SECONDS);
    assertEquals("张三", imported.getName());
    assertEquals("通讯录导入", io.submit(() -> helper.getDatabase().leadDao().getLeadById(imported.getLeadId())).get(10, TimeUnit.SECONDS).getName());
  }
}
