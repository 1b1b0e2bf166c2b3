/*
 * Round-trips two contacts through the Excel and VCF exporters under Robolectric, then reads each
 * written file back with the matching importer. The checks cover order, names, numbers and, for
 * Excel, company and group. The second contact has only a name and one number, so export also has
 * to cope with unset fields.
 */
package test.liruimin.utils.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import test.liruimin.utils.excel.ContactsToExcel;
import test.liruimin.utils.excel.ExcelParserTask;
import test.liruimin.utils.utils.VcfUtils;

/** Exporting contacts to Excel and VCF files that read back the same contacts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactsExportTest {

    /**
     * Robolectric's application context, handed to both exporters, which return the path of the
     * file they wrote.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The first contact fills every field the Excel check reads and has two numbers. The second
     * leaves company and group unset.
     */
    private static List<ContactInfo> contacts() {
        ContactInfo a = new ContactInfo();
        a.setName("张三");
        a.setPhoneNumbers(Arrays.asList("13800138000", "13900139000"));
        a.setCompany("甲公司");
        a.setGroup("客户");
        ContactInfo b = new ContactInfo();
        b.setName("李四");
        b.setPhoneNumbers(Arrays.asList("13700137000"));
        return Arrays.asList(a, b);
    }

    @Test
    public void excelExportReadsBackAsTheSameContacts() throws Exception {
        String path = ContactsToExcel.exportContacts(context, "拨号", contacts());

        assertTrue(path, path.endsWith(".xlsx") && new File(path).length() > 0);
        // The file is read back through the same entry point used for user imports, with type
        // "xlsx", so the test fails if export writes a layout the importer cannot parse.
        List<ContactInfo> back = ExcelParserTask.parseExcel(context, Uri.fromFile(new File(path)), "xlsx");
        assertEquals(2, back.size());
        assertEquals("张三", back.get(0).getName());
        // The two numbers of one contact must come back as two list entries in their original
        // order, not as one joined string.
        assertEquals(Arrays.asList("13800138000", "13900139000"), back.get(0).getPhoneNumbers());
        assertEquals("甲公司", back.get(0).getCompany());
        assertEquals("客户", back.get(0).getGroup());
        assertEquals("李四", back.get(1).getName());
        assertEquals(Arrays.asList("13700137000"), back.get(1).getPhoneNumbers());
    }

    @Test
    public void vcfExportWritesOneCardPerContact() throws Exception {
        String path = VcfUtils.exportVcf(context, contacts());

        assertTrue(path, path.endsWith(".vcf"));
        List<ContactInfo> back;
        // try-with-resources closes the stream even when parsing throws.
        try (InputStream in = new FileInputStream(path)) {
            back = VcfUtils.importVCFFileContact(in);
        }
        assertEquals(2, back.size());
        assertEquals("张三", back.get(0).getName());
        assertEquals("李四", back.get(1).getName());
        // trim() allows whitespace around the number as read from the card. Only the second
        // contact's number is checked.
        assertEquals("13700137000", back.get(1).getPhoneNumbers().get(0).trim());
    }
}
