/*
 * Exports contacts to an .xlsx file in a folder named after the app inside the public Downloads
 * folder, with a bold header row and one row per contact. Tag names come from all call tags,
 * loaded once from the database, and status codes are turned into text. Empty values leave their
 * cell absent. Returns the absolute path of the written file, or null for a null or empty list or
 * when writing fails.
 */
package com.calnozo.call.zone.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.calnozo.call.R;
import com.calnozo.call.zone.room.DatabaseHelper;
import com.calnozo.call.zone.room.entity.CallTag;
import com.calnozo.call.zone.room.entity.Contact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import test.liruimin.utils.utils.StringUtils;

public class ExcelUtils {
    private static final String TAG = "ExcelUtils";

    public static String exportContacts(Context context, String fileName, List<Contact> contactList) {
        if (contactList == null || contactList.isEmpty()) {
            return null;
        }

        // Loaded once and shared by all rows; each row scans this list linearly for its tag id.
        List<CallTag> tagList = DatabaseHelper.getInstance(context).getDatabase().callTagDao().getTags();

        try {
            // 创建工作簿
            SXSSFWorkbook workbook = new SXSSFWorkbook();
            Sheet sheet = workbook.createSheet("拨号多多");

            // 设置标题样式
            CellStyle headerStyle = workbook.createCellStyle();
            Font headerFont = workbook.createFont();
            headerFont.setBold(true);
            headerStyle.setFont(headerFont);

            // 创建标题行
            Row headerRow = sheet.createRow(0);
            String[] headers = {"姓名", "电话", "公司", "地址", "备注", "状态", "标签", "呼出时间", "通话时长"};
            for (int i = 0; i < headers.length; i++) {
                Cell cell = headerRow.createCell(i);
                cell.setCellValue(headers[i]);
                cell.setCellStyle(headerStyle);
            }

            // 填充数据
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            for (int i = 0; i < contactList.size(); i++) {
                Contact contact = contactList.get(i);
                Row row = sheet.createRow(i + 1);

                setSell(row, contact.getName(), 0);
                setSell(row, contact.getPhone(), 1);
                setSell(row, contact.getCompany(), 2);
                setSell(row, contact.getAddress(), 3);
                setSell(row, contact.getRemark(), 4);

                String statusText = "";
                // Status codes other than 0, 1 and 2 leave the status cell empty.
                switch (contact.getStatus()) {
                    case 0: statusText = "未拨打"; break;
                    case 1: statusText = "未接通"; break;
                    case 2: statusText = "已接通"; break;
                }
                setSell(row, statusText, 5);

                String tagName = "";
                for (CallTag tag : tagList) {
                    // A contact whose tag id matches no tag gets an empty tag cell.
                    if (tag.getId() == contact.getTagId()) {
                        tagName = tag.getName();
                        break;
                    }
                }
                setSell(row, tagName, 6);

                // A call time of 0 is treated as unset and leaves the cell empty; any other value
                // is epoch milliseconds, formatted in the device's default time zone.
                String callTimeStr = contact.getCallTime() == 0 ? "" : sdf.format(new Date(contact.getCallTime()));
                setSell(row, callTimeStr, 7);

                // Duration is always written, so 0 appears as the text "0" rather than an empty
                // cell. Every value in the sheet is stored as text, not as a number.
                setSell(row, String.valueOf(contact.getDurationTime()), 8);
            }

            // 保存文件
            String exportPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    + "/" + context.getResources().getString(R.string.app_name);
            File exportDir = new File(exportPath);
            if (!exportDir.exists()) {
                // If the folder still does not exist after this, opening the stream below throws
                // IOException and the method returns null.
                exportDir.mkdirs();
            }

            SimpleDateFormat fileSdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            // The name is fileName followed by a yyyyMMdd_HHmmss timestamp and .xlsx, so exports
            // in different seconds get different files, while a second export in the same second
            // overwrites the first.
            String filePath = fileName + fileSdf.format(new Date()) + ".xlsx";
            File file = new File(exportDir, filePath);

            FileOutputStream fos = new FileOutputStream(file);
            workbook.write(fos);
            // The stream is closed before the workbook; an IOException at any step skips the
            // remaining steps and returns null.
            fos.close();
            workbook.close();

            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "导出联系人失败", e);
            return null;
        }
    }

    /**
     * Creates the cell only for a non-empty value, so null or empty strings leave no cell in that
     * column of the row.
     */
    private static void setSell(Row row, String value, int column) {
        if (!StringUtils.isEmpty(value)) {
            Cell cell = row.createCell(column);
            cell.setCellValue(value);
        }
    }

}
