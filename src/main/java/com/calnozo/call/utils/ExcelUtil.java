/*
 * Creates .xls files through jxl and appends rows to them. initExcel must run first, because write
 * opens the existing file and fails without it. Both writers turn entries into string rows and
 * hand them to write, which appends them below the rows already in sheet 0. Errors are printed and
 * swallowed, so a caller cannot tell whether anything was written.
 */
package com.calnozo.call.utils;

import android.content.Context;

import com.calnozo.call.R;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import test.liruimin.utils.sql.ImportMobile;

/**
 * Writes .xls files: initExcel makes the file with one sheet and a title row, the write methods
 * then append one row per entry below it.
 */
public class ExcelUtil {

    public static void initExcel(String path, String sheetName, String[] colNames) {
        WritableWorkbook workbook = null;
        try {
            workbook = Workbook.createWorkbook(new File(path));
            WritableSheet sheet = workbook.createSheet(sheetName, 0);
            // Column names fill row 0, so data rows appended later start at row 1.
            for (int col = 0; col < colNames.length; col++) {
                sheet.addCell(new Label(col, 0, colNames[col]));
            }
            // jxl keeps the workbook in memory until write; closing without this call leaves
            // nothing in the file.
            workbook.write();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(workbook);
        }
    }

    /**
     * Call records: number, remark, status label (R.array.status; none before a call), start and
     * end time.
     */
    public static void writeObjListToExcel(List<ImportMobile> list, String path, Context context) {
        // The status index picks the label from this resource array.
        String[] status = context.getResources().getStringArray(R.array.status);
        String[][] rows = new String[list.size()][];
        for (int i = 0; i < list.size(); i++) {
            ImportMobile mobile = list.get(i);
            // The status label is filled only for an in-range index and a non-null start time;
            // otherwise the cell is empty.
            rows[i] = new String[]{mobile.getMobileNumber(), mobile.getRemark(),
                    mobile.getStatus() >= 0 && mobile.getStatus() < status.length && mobile.getStartTime() != null
                            ? status[mobile.getStatus()] : "",
                    mobile.getStartTime(), mobile.getEndTime()};
        }
        write(path, rows);
    }

    /**
     * Contacts: name and number.
     */
    public static void writeContactsToExcel(List<ImportMobile> list, String path, Context context) {
        String[][] rows = new String[list.size()][];
        for (int i = 0; i < list.size(); i++) {
            rows[i] = new String[]{list.get(i).getName(), list.get(i).getMobileNumber()};
        }
        write(path, rows);
    }

    private static void write(String path, String[][] rows) {
        Workbook existing = null;
        WritableWorkbook workbook = null;
        try {
            File file = new File(path);
            // jxl cannot edit a file in place. The file is read, copied into a writable workbook
            // aimed at the same path, and rewritten.
            existing = Workbook.getWorkbook(file);
            workbook = Workbook.createWorkbook(file, existing);
            WritableSheet sheet = workbook.getSheet(0);
            // getRows is the count of rows used, which is also the first free row index. With only
            // the title row, start is 1.
            int start = sheet.getRows();
            for (int row = 0; row < rows.length; row++) {
                for (int col = 0; col < rows[row].length; col++) {
                    String value = rows[row][col];
                    // Null values become empty cells.
                    sheet.addCell(new Label(col, start + row, value == null ? "" : value));
                }
            }
            workbook.write();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The writable copy is closed before the workbook it was read from.
            close(workbook);
            if (existing != null) {
                existing.close();
            }
        }
    }

    private static void close(WritableWorkbook workbook) {
        if (workbook != null) {
            try {
                workbook.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
