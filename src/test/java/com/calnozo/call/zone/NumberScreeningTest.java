/*
 * Robolectric tests of ScreeningNumberActivity, which parses a .txt or .xlsx file given as intent
 * data into phone numbers. It shows them in a list with mobile, landline and all filters, and
 * imports the ticked numbers into the Room database as a new lead. The open helper runs the
 * parser's AsyncTask inline and idles the main looper, so the list is filled before a test reads
 * it. shown clicks a filter and returns the numbers ContactPickAdapter holds, checking on each
 * call that every row is selected. Database checks go through db, which runs each query off the
 * test thread.
 */
package com.calnozo.call.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;
import com.calnozo.call.zone.activity.ScreeningNumberActivity;
import com.calnozo.call.zone.adapter.ContactPickAdapter;
import com.calnozo.call.zone.room.DatabaseHelper;
import com.calnozo.call.zone.room.entity.Contact;
import com.calnozo.call.zone.room.entity.Lead;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import test.liruimin.utils.utils.SecurePreferencesUtil;

/** Numbers imported from a file in ScreeningNumberActivity: the list, its filters, the save of the ticked rows. */
@RunWith(RobolectricTestRunner.class)
public class NumberScreeningTest {

  /**
   * JUnit creates this folder before each test and deletes it, with the written files, afterwards.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Runs the query on a new single-thread executor and blocks for at most ten seconds. A timeout
   * fails the test with TimeoutException, and a failing query fails it with ExecutionException.
   */
  static <T> T db(Callable<T> query) throws Exception {
    return Executors.newSingleThreadExecutor().submit(query).get(10, TimeUnit.SECONDS);
  }

  /**
   * Opens the screen as the leads tab does, with the file as the intent's data. The parser's
   * AsyncTask runs on the calling thread; its result is posted to the main looper.
   */
  private static ScreeningNumberActivity open(File file) {
    // overrideExecutor is static, so it has to be set before setup creates the parser's task, or
    // that task would run on the default executor.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // The file URI travels as the intent's data, which is where the screen reads the file from.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreeningNumberActivity.class).setData(Uri.fromFile(file));
    ScreeningNumberActivity screen = Robolectric.buildActivity(ScreeningNumberActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return screen;
  }

  private static ContactPickAdapter adapter(ScreeningNumberActivity screen) {
    return (ContactPickAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter();
  }

  /** The numbers the list shows once the filter is chosen; all of them come selected. */
  private static List<String> shown(ScreeningNumberActivity screen, int filter) {
    screen.findViewById(filter).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    List<String> numbers = new ArrayList<>();
    for (Contact contact : adapter(screen).getData()) {
      numbers.add(contact.getPhone());
    }
    // Enforces on every filter change that the selected count equals the row count, so a filter
    // that left rows unticked fails here.
    assertEquals(numbers.size(), adapter(screen).getSelectedItemCount());
    return numbers;
  }

  @Test
  public void txtIsFilteredAndSavedWithoutTheStoredNumber() throws Exception {
    // Closes the database an earlier test left open and rebinds Utils before DatabaseHelper's
    // singleton is fetched on this application.
    StartTest.closeDatabase();
    Utils.init(RuntimeEnvironment.getApplication());
    DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    // Stores one of the file's mobiles under an earlier lead, so the import has to report it as a
    // duplicate.
    db(() -> helper.getDatabase().contactDao().insert(new Contact(helper.getDatabase().leadDao().insert(new Lead("旧名单")), "13900139000")));
    File txt = folder.newFile("展会.txt");
    // Three lines of name and number: two mobiles and a landline with an area code and dash. The
    // second mobile is the one stored above.
    Files.writeString(txt.toPath(), "张三 13800138000\n李四 010-12345678\n王五 13900139000\n");
    ScreeningNumberActivity screen = open(txt);

    // Each filter keeps file order: rb_phone keeps the two mobiles, rb_tel the landline, and
    // rb_all all three.
    assertEquals(List.of("13800138000", "13900139000"), shown(screen, R.id.rb_phone));
    assertEquals(List.of("010-12345678"), shown(screen, R.id.rb_tel));
    assertEquals(List.of("13800138000", "010-12345678", "13900139000"), shown(screen, R.id.rb_all));
    // The user unticks the landline: only the ticked rows are imported.
    ((RecyclerView) screen.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
    // The button counts ticked rows: 3 shown minus the unticked landline gives 2.
    assertEquals("导入（2）", ((TextView) screen.findViewById(R.id.mb_save)).getText().toString());

    // Logged in the way mine.LoginActivity stores it; the save asks for the lead's name.
    SecurePreferencesUtil.saveString(screen, "token", "token-1");
    // Save asks for a lead name that defaults to the file name without its extension, so 展会.txt
    // gives 展会.
    screen.findViewById(R.id.mb_save).performClick();
    AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("展会", ((EditText) nameDialog.findViewById(R.id.et_input)).getText().toString());
    nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The save runs on DatabaseHelper's single worker: a task queued after it ends after it.
    CountDownLatch saved = new CountDownLatch(1);
    helper.execute(saved::countDown);
    assertTrue(saved.await(10, TimeUnit.SECONDS));
    // Runs the result dialog that the save posts back to the main looper.
    shadowOf(Looper.getMainLooper()).idle();
    // Of the two ticked numbers, one was already stored, so the report counts one duplicate.
    assertEquals("重复号码1个", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

    // The new mobile belongs to a lead named after the file, and that lead holds only one number.
    // The unticked landline is not stored at all. The duplicate still exists exactly once, under
    // the earlier lead.
    Contact contact = db(() -> helper.getDatabase().contactDao().queryByPhone("13800138000"));
    assertEquals("展会", db(() -> helper.getDatabase().leadDao().getLeadById(contact.getLeadId())).getName());
    assertEquals(1, (int) db(() -> helper.getDatabase().leadDao().getTotalCount(contact.getLeadId())));
    assertEquals(0, db(() -> helper.getDatabase().contactDao().searchContacts("010-12345678")).size());
    assertEquals(1, db(() -> helper.getDatabase().contactDao().searchContacts("13900139000")).size());
  }

  @Test
  public void xlsxRowsShowTheirFirstNumber() throws Exception {
    // Builds a sheet with three rows: a header, one cell holding two mobiles joined by a
    // full-width semicolon, and a landline with a four-digit area code.
    File xlsx = folder.newFile("客户.xlsx");
    try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
      Sheet sheet = book.createSheet("Sheet1");
      sheet.createRow(0).createCell(0).setCellValue("手机");
      sheet.createRow(1).createCell(0).setCellValue("13800138000；13900139000");
      sheet.createRow(2).createCell(0).setCellValue("0755-1234567");
      book.write(out);
    }
    ScreeningNumberActivity screen = open(xlsx);

    // The header row gives no number, and the two-number cell yields only its first number, so two
    // rows show in sheet order.
    assertEquals(List.of("13800138000", "0755-1234567"), shown(screen, R.id.rb_all));
  }
}
