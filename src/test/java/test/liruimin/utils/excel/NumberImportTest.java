/*
 * Builds small xls, xlsx and txt files in a temporary folder and feeds them to the Excel and text
 * importers. The checks cover which rows become contacts and how several numbers in one cell are
 * split. It also checks the exact messages of ExcelParseException for a missing phone column, a
 * sheet without data and a missing file. Last, it checks the message the asynchronous parserTask
 * hands to onError for a file that is no workbook.
 */
package test.liruimin.utils.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.txt.TxtParserTask;

/** Reading numbers to call from the files a user imports: xls, xlsx and txt. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NumberImportTest {

    /**
     * Each test gets a fresh directory that is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A title row, then the header row, then the data rows given as {name, phone, company}. */
    private Uri workbook(Workbook workbook, String fileName, Object[]... rows) throws Exception {
        // A title row sits in row 0 and the header in row 1, so the parser must find the header
        // past the first row. The phone title has a space inside, and data rows are only read if
        // the parser still matches it.
        Sheet sheet = workbook.createSheet("Sheet1");
        sheet.createRow(0).createCell(0).setCellValue("客户名单");
        Row header = sheet.createRow(1);
        String[] titles = {"姓名", "手 机", "公司"};
        for (int i = 0; i < titles.length; i++) {
            header.createCell(i).setCellValue(titles[i]);
        }
        // Data rows start at sheet row 2 (r + 2). A Double becomes a numeric cell and null leaves
        // the cell absent. Any other value must be a String, or the cast throws.
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(r + 2);
            for (int c = 0; c < rows[r].length; c++) {
                if (rows[r][c] instanceof Double) {
                    row.createCell(c).setCellValue((Double) rows[r][c]);
                } else if (rows[r][c] != null) {
                    row.createCell(c).setCellValue((String) rows[r][c]);
                }
            }
        }
        // newFile throws if the name already exists in the folder, so each call within one test
        // needs a distinct file name.
        File file = folder.newFile(fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Content is written as UTF-8, so the text importer has to decode UTF-8 for the Chinese names
     * to match.
     */
    private Uri textFile(String fileName, String content) throws Exception {
        File file = folder.newFile(fileName);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(file);
    }

    @Test
    public void xlsAndXlsxGiveEveryRowWithANumber() throws Exception {
        // Row one has two numbers split by a full-width semicolon. Row two stores 13700137000 as a
        // numeric cell, which must come back without a decimal part or exponent. Row three has no
        // number and must be dropped. Row four has a number but no name. Four rows in, so 3
        // contacts out.
        Object[][] rows = {
                {"张三", "13800138000；13900139000", "甲公司"},
                {"李四", 13700137000d, null},
                {"王五", null, "没有号码"},
                {null, "010-12345678", null},
        };
        // The same rows and assertions run for both formats: HSSF writes xls and XSSF writes xlsx.
        for (String type : new String[]{"xls", "xlsx"}) {
            Workbook book = "xls".equals(type) ? new HSSFWorkbook() : new XSSFWorkbook();
            Uri uri = workbook(book, "list." + type, rows);

            List<ContactInfo> contacts = ExcelParserTask.parseExcel(RuntimeEnvironment.getApplication(), uri, type);

            assertEquals(type, 3, contacts.size());
            assertEquals("张三", contacts.get(0).getName());
            assertEquals(Arrays.asList("13800138000", "13900139000"), contacts.get(0).getPhoneNumbers());
            assertEquals("甲公司", contacts.get(0).getCompany());
            assertEquals(Arrays.asList("13700137000"), contacts.get(1).getPhoneNumbers());
            // The nameless row still yields a contact. It sits at index 2 because the row without
            // a number was skipped.
            assertEquals(Arrays.asList("010-12345678"), contacts.get(2).getPhoneNumbers());
        }
    }

    @Test
    public void txtGivesNameAndNumberOfEachLine() throws Exception {
        // The five lines are a space-separated pair, a blank line, a comma-separated pair, a name
        // with no number, and a number with a +86 prefix. Blank and name-only lines yield nothing,
        // hence 3 contacts. The last number is kept whole, space included.
        Uri uri = textFile("list.txt", "张三 13800138000\n\n李四,010-12345678\n只有名字\n+86 13900139000\n");

        List<ContactInfo> contacts = TxtParserTask.readTxt(RuntimeEnvironment.getApplication(), uri);

        assertEquals(3, contacts.size());
        assertEquals("张三", contacts.get(0).getName());
        assertEquals(Arrays.asList("13800138000"), contacts.get(0).getPhoneNumbers());
        assertEquals("李四", contacts.get(1).getName());
        assertEquals(Arrays.asList("010-12345678"), contacts.get(1).getPhoneNumbers());
        assertEquals(Arrays.asList("+86 13900139000"), contacts.get(2).getPhoneNumbers());
    }

    @Test
    public void unreadableFilesAreReportedWithAMessage() throws Exception {
        // a workbook whose header row has no phone column
        File noHeader = folder.newFile("noheader.xlsx");
        // The only row is a header with just a name column, which triggers the
        // missing-phone-column message.
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(noHeader)) {
            book.createSheet("Sheet1").createRow(0).createCell(0).setCellValue("姓名");
            book.write(out);
        }
        assertParseError(Uri.fromFile(noHeader), "xlsx", "请在表格的第一行添加列标题：电话、姓名等");
        // With no data rows, workbook() still writes the title and header rows. A sheet with a
        // header but no data gives the no-data message.
        assertParseError(workbook(new XSSFWorkbook(), "empty.xlsx"), "xlsx", "表格中没有数据，请确保表格的sheet1中有数据");
        // This file is never created, so parsing hits the file-path message.
        assertParseError(Uri.fromFile(new File(folder.getRoot(), "missing.xls")), "xls", "文件路径有误，试试从微信中或手机文件管理中选择文件");

        // a file that is no workbook, through the screen's asynchronous path
        Uri broken = textFile("broken.xlsx", "not a spreadsheet");
        // parserTask takes an Activity, built and set up by Robolectric.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The AsyncTask runs on the calling thread; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AtomicReference<String> error = new AtomicReference<>();
        AtomicReference<List<ContactInfo>> result = new AtomicReference<>();
        ExcelParserTask.parserTask(activity, broken, "xlsx", new ExcelParserTask.SyncCallback() {
            @Override
            public void onSuccess(List<ContactInfo> contactInfoList) {
                result.set(contactInfoList);
            }

            @Override
            public void onError(String message) {
                error.set(message);
            }
        });
        // Runs the result posted to the main looper. Without this, neither callback would have run
        // and error would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        // A failed parse calls onError only, never onSuccess.
        assertNull(result.get());
        assertEquals("文件格式有误，请使用电脑将文件另存为 xlsx 格式", error.get());
    }

    /**
     * Passes only if parseExcel throws ExcelParseException with exactly this message. Any other
     * exception propagates and fails the test, and a normal return reaches fail().
     */
    private static void assertParseError(Uri uri, String type, String message) {
        try {
            ExcelParserTask.parseExcel(RuntimeEnvironment.getApplication(), uri, type);
            fail("no error for " + uri);
        } catch (ExcelParseException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
