/*
 * Tests the two contact screens against a fake contacts provider, so every query the activities
 * make sees three fixed rows and every phone insert is recorded. Before each test, init clears the
 * recorded numbers, registers the provider and grants contacts and storage permissions. One test
 * taps rows and reads back the serializable "phones" result. Another ticks all rows, exports, and
 * finds the written .xls by walking external storage. The third feeds typed numbers through
 * onActivityResult and checks they reach the provider in order.
 */
package com.calnozo.call.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;
import com.calnozo.call.TestServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import test.liruimin.utils.sql.ImportMobile;

/** The phone's contacts as an A–Z list: picked for the dial list, or ticked and exported to .xls. */
@RunWith(RobolectricTestRunner.class)
public class ContactsScreensTest {

    /** The address book: rows as Android gives them, sorted by phonebook_label; numbers added are kept. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so the test can read what the activity inserted through the resolver; it is
         * cleared in init because a static list outlives each test instance.
         */
        static final List<String> added = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so the resolver routes calls to it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection, but each row gives four values by
            // position: name, number, id, letter label. MatrixCursor.addRow throws when the value
            // count differs from the column count, so the screens must ask for exactly four
            // columns in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The first number carries "+86", so the pick and export tests can check the prefix is
            // cut off.
            cursor.addRow(new Object[]{"陈一", "+8613800000001", 1, "C"});
            // A second row under letter C tests a group row whose header stays hidden.
            cursor.addRow(new Object[]{"陈二", "13800000002", 2, "C"});
            // The last row starts a new letter group, W.
            cursor.addRow(new Object[]{"王三", "13800000003", 3, "W"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only rows whose MIME type is the phone item type are recorded; inserts of any other
            // type, or with none, pass through unrecorded.
            if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
                added.add(values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            // Every insert returns the request URI with id 1 appended, so callers always get a
            // non-null result.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void init() {
        Utils.init(RuntimeEnvironment.getApplication());
        Contacts.added.clear();
        // Registering under ContactsContract.AUTHORITY makes every contacts URI the screens use
        // resolve to this fake.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Read and write let the screens query and insert contacts; the all-files permission lets
        // export write to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, "android.permission.MANAGE_EXTERNAL_STORAGE");
        // Android checks all-files access against the first external storage volume.
        ShadowEnvironment.addExternalDir("sdcard");
    }

    /** Tapped contacts go back to the dial list as "phones", "+86" cut off. */
    @Test
    @SuppressWarnings("unchecked")
    public void pickedContactsGoBackAsPhones() {
        TelDirectoryActivity activity = Robolectric.buildActivity(TelDirectoryActivity.class).setup().get();
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);

        // Positions 0 and 2 are 陈一 and 王三; leaving the middle row untapped shows that only tapped
        // rows are returned.
        TestServer.tap(recyclerView.getChildAt(0));
        TestServer.tap(recyclerView.getChildAt(2));
        TestServer.tap(activity.findViewById(R.id.tv_save));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<ImportMobile> phones = (List<ImportMobile>) shadowOf(activity).getResultIntent().getSerializableExtra("phones");
        assertEquals(2, phones.size());
        // This number went in as "+8613800000001"; it comes back with the prefix removed.
        assertEquals("13800000001", phones.get(0).getMobileNumber());
        assertEquals("王三", phones.get(1).getName());
    }

    /** Letter headers head each group; "select all" then "export" writes name and number rows. */
    @Test
    public void listedByLetterAndExportedToXls() throws Exception {
        UpdateTelDirectoryActivity activity = Robolectric.buildActivity(UpdateTelDirectoryActivity.class).setup().get();
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        // Idling the main looper runs work posted during setup, so the list is filled before it is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, recyclerView.getAdapter().getItemCount());
        // Row 0 opens group C and shows its header; row 1 is also C, so its header is gone; row 2
        // opens W.
        assertEquals(View.VISIBLE, recyclerView.getChildAt(0).findViewById(R.id.t1).getVisibility());
        assertEquals(View.GONE, recyclerView.getChildAt(1).findViewById(R.id.t1).getVisibility());
        assertEquals("W", ((TextView) recyclerView.getChildAt(2).findViewById(R.id.t1)).getText().toString());

        // 导出 swaps the 导入/导出 bar for 取消/确定
        TestServer.tap(activity.findViewById(R.id.ll_export));
        // Ticks every row, then the next tap confirms the export.
        TestServer.tap(activity.findViewById(R.id.tv_right_toolbar));
        TestServer.tap(activity.findViewById(R.id.tv_ok));

        // The file name is not fixed here, so the first .xls found anywhere under external storage
        // is taken.
        File xls = find(Environment.getExternalStorageDirectory());
        assertNotNull(xls);
        Workbook workbook = Workbook.getWorkbook(xls);
        Sheet sheet = workbook.getSheet(0);
        // One header row plus three contacts gives four rows; column 0 holds names, column 1
        // numbers, and row 1's number shows "+86" dropped again.
        assertEquals(4, sheet.getRows());
        assertEquals("姓名", sheet.getCell(0, 0).getContents());
        assertEquals("陈一", sheet.getCell(0, 1).getContents());
        assertEquals("13800000001", sheet.getCell(1, 1).getContents());
        assertEquals("13800000003", sheet.getCell(1, 3).getContents());
        workbook.close();
    }

    /** Numbers typed in are listed in a dialog, however many; "select all" then "import" adds each to the address book. */
    @Test
    public void typedNumbersAreAddedToContacts() {
        UpdateTelDirectoryActivity activity = Robolectric.buildActivity(UpdateTelDirectoryActivity.class).setup().get();
        ArrayList<String> typed = new ArrayList<>();
        // i runs 10 to 39, giving thirty distinct eleven-digit numbers, "13900000010" to
        // "13900000039".
        for (int i = 10; i < 40; i++) {
            typed.add("139000000" + i);
        }

        // Calls onActivityResult directly with request code 2020, as if the input screen had
        // returned these numbers; this opens the import dialog.
        activity.onActivityResult(2020, Activity.RESULT_OK, new Intent().putStringArrayListExtra("phones", typed));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestServer.tap(dialog.findViewById(R.id.cb_select));
        TestServer.tap(dialog.findViewById(R.id.tv_ok));

        // List equality checks both that each number was added once and that the order matches the
        // typed order.
        assertEquals(typed, Contacts.added);
    }

    /**
     * Depth-first search that returns the first file whose name ends in ".xls", or null; a null
     * listing, as for a file or an unreadable directory, counts as empty.
     */
    private static File find(File dir) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            File found = file.isDirectory() ? find(file) : file.getName().endsWith(".xls") ? file : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Measures and lays out at exactly 480 by 1600 pixels so the RecyclerView creates child views;
     * SmsTemplateActivityTest and AccountScreensTest call it before reading rows.
     */
    public static void layout(RecyclerView recyclerView) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 1600);
    }
}
