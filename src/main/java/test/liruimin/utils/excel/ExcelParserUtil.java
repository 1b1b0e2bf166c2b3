/*
 * Reads contacts out of an Excel workbook opened through a content URI and returns them as
 * ContactInfo objects. parser builds label sets from string-array resources and opens the workbook
 * as HSSF or XSSF, retrying as XSSF if that fails. It then finds a header row by locating a phone
 * label near the top of a sheet, maps columns by header label, and turns each later row into a
 * contact, keeping only rows that yield phone numbers. getCellFormatValue, formatCellValueAsDate
 * and parsePhoneNumbers turn cells into text, dates and number lists, while listSheetNames opens a
 * workbook the same way and returns its sheet names.
 */
package test.liruimin.utils.excel;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import test.liruimin.utils.R;
import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.utils.StringUtils;

/**
 * Stateless helper: every method is static and each call opens, reads and closes its own stream
 * and workbook.
 */
public class ExcelParserUtil {
    
    /**
     * Sheet index meaning "search all sheets". parser takes the search path for any negative
     * index, but only this exact value makes an empty result throw; for example -2 searches all
     * sheets yet returns an empty list instead of throwing.
     */
    public static final int SHEET_INDEX_AUTO = -1;

    /**
     * Auto-sheet variant, so it throws when no sheet has a phone header or when no row yields a
     * phone number.
     */
    public static List<ContactInfo> parser(Context context, Uri sourceUri, String format) throws ExcelParseException {
        return parser(context, sourceUri, format, SHEET_INDEX_AUTO);
    }

    /**
     * Expects format "xls" or "xlsx". Any other value builds no workbook, which gives an empty
     * list for a non-negative index and the no-data exception for SHEET_INDEX_AUTO. Contacts come
     * back in sheet row order.
     */
    public static List<ContactInfo> parser(Context context, Uri sourceUri, String format, int specifiedSheetIndex) throws ExcelParseException {
        // Header labels per field. A header cell matches only when its whitespace-stripped text
        // equals an entry exactly.
        Set<String> nameSet = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.name)));
        Set<String> phoneSet = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.phone)));
        Set<String> morePhoneSet = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.more_phone)));
        Set<String> remarkSet = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.remark)));
        Set<String> followSet = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.follow)));
        Set<String> companySet = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.company)));
        Set<String> addrSet = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.address)));
        Set<String> groupSet = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.group)));
        Set<String> jobTitleSet = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.job_title)));
        Set<String> birthdaySet = new HashSet<>();
        // If the birthday array resource cannot be loaded, the catch fills the set from a built-in
        // list of labels instead.
        try {
            birthdaySet.addAll(Arrays.asList(context.getResources()
                    .getStringArray(R.array.birthday)));
        } catch (Exception e) {
            birthdaySet.addAll(Arrays.asList("生日", "birthday", "Birthday", "BIRTHDAY", "出生日期", "出生年月", "生日日期"));
        }
        List<ContactInfo> peoples = new ArrayList<>();
        InputStream in = null;
        Workbook workbook = null;
        FormulaEvaluator evaluator = null;

        try {
            in = context.getContentResolver().openInputStream(sourceUri);

            // The first read consumes the stream. So on any failure, for example an "xls" name
            // over xlsx content, the stream is closed and reopened for a second attempt as XSSF.
            try {
                switch (format) {
                    case "xls":
                        workbook = new HSSFWorkbook(in);
                        evaluator = new HSSFFormulaEvaluator((HSSFWorkbook) workbook);
                        break;
                    case "xlsx":
                        workbook = new XSSFWorkbook(in);
                        evaluator = new XSSFFormulaEvaluator((XSSFWorkbook) workbook);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                if (in != null) {
                    in.close();
                }
                in = context.getContentResolver().openInputStream(sourceUri);
                try {
                    workbook = new XSSFWorkbook(in);
                } catch (RuntimeException notWorkbook) {
                    // Wrapping as IOException routes a non-workbook file to the file-format
                    // message below.
                    throw new IOException(notWorkbook);
                }
                // The retry has no evaluator, so formula cells are later formatted by
                // DataFormatter without being evaluated.
                evaluator = null;
            }

            if (workbook != null) {
                Sheet sheet = null;
                Row row = null;
                int headerRowIndex = -1;

                // With an explicit index, only that sheet is searched. An index at or past the
                // sheet count leaves sheet null and the result empty.
                if (specifiedSheetIndex >= 0) {
                    if (specifiedSheetIndex < workbook.getNumberOfSheets()) {
                        sheet = workbook.getSheetAt(specifiedSheetIndex);
                        int maxRows = sheet.getLastRowNum();
                        // Only rows 0 through min(4, lastRowNum) are examined. A lastRowNum of 2
                        // scans rows 0 to 2, and 10 scans rows 0 to 4. The first row holding a
                        // phone label becomes the header.
                        for (int r = 0; r <= Math.min(4, maxRows); r++) {
                            Row candidateRow = sheet.getRow(r);
                            if (candidateRow == null) continue;
                            for (int c = 0; c < candidateRow.getLastCellNum(); c++) {
                                Cell cell = candidateRow.getCell(c);
                                String candidate = getCellFormatValue(cell, evaluator, true);
                                if (phoneSet.contains(candidate)) {
                                    headerRowIndex = r;
                                    row = candidateRow;
                                    break;
                                }
                            }
                            if (headerRowIndex != -1) break;
                        }
                    }
                } else {
                    // The first sheet, in index order, whose top five rows hold a phone label
                    // wins. The header state is reset before each sheet so a partial match cannot
                    // leak into the next one.
                    for (int s = 0; s < workbook.getNumberOfSheets(); s++) {
                        sheet = workbook.getSheetAt(s);
                        int maxRows = sheet.getLastRowNum();
                        headerRowIndex = -1;
                        row = null;
                        for (int r = 0; r <= Math.min(4, maxRows); r++) {
                            Row candidateRow = sheet.getRow(r);
                            if (candidateRow == null) continue;
                            for (int c = 0; c < candidateRow.getLastCellNum(); c++) {
                                Cell cell = candidateRow.getCell(c);
                                String candidate = getCellFormatValue(cell, evaluator, true);
                                if (phoneSet.contains(candidate)) {
                                    headerRowIndex = r;
                                    row = candidateRow;
                                    break;
                                }
                            }
                            if (headerRowIndex != -1) break;
                        }
                        if (headerRowIndex != -1) break;
                    }
                    // no sheet has a phone header within its first rows
                    if (headerRowIndex == -1) {
                        // Clearing sheet makes the auto path below throw the header-hint message
                        // instead of reading the last sheet scanned.
                        sheet = null;
                    }
                }

                // A chosen sheet without a header quietly yields no contacts, while auto mode
                // reports to the user how to label the columns.
                if (specifiedSheetIndex >= 0) {
                    if (sheet == null || headerRowIndex == -1) {
                        return new ArrayList<>();
                    }
                } else {
                    if (sheet == null) {
                        throw new ExcelParseException("请在表格的第一行添加列标题：电话、姓名等");
                    }
                }
                int physicalNumberOfCells = row.getPhysicalNumberOfCells();
                // One past the last header cell index. It bounds both the header scan and every
                // data row, so data beyond the header's last cell is ignored.
                short lastCellNum = row.getLastCellNum();
                int nameIndex = -1;
                int phoneIndex = -1;
                int morePhoneIndex = -1;
                int remarkIndex = -1;
                int companyIndex = -1;
                int addrIndex = -1;
                int groupIndex = -1;
                int jobIndex = -1;
                int birthdayIndex = -1;
                int followIndex = -1;
                // The else-if order decides a label found in several sets; for example, a label in
                // both the name and phone sets maps to name. When two columns carry labels of the
                // same field, the rightmost wins.
                for (int i = 0; i < lastCellNum; i++) {
                    Cell cell = row.getCell(i);
                    String cellValue = getCellFormatValue(cell, evaluator, true);
                    if (nameSet.contains(cellValue)) {
                        nameIndex = i;
                    } else if (phoneSet.contains(cellValue)) {
                        phoneIndex = i;
                    } else if (morePhoneSet.contains(cellValue)) {
                        morePhoneIndex = i;
                    } else if (remarkSet.contains(cellValue)) {
                        remarkIndex = i;
                    } else if (followSet.contains(cellValue)) {
                        followIndex = i;
                    } else if (companySet.contains(cellValue)) {
                        companyIndex = i;
                    } else if (addrSet.contains(cellValue)) {
                        addrIndex = i;
                    } else if (groupSet.contains(cellValue)) {
                        groupIndex = i;
                    } else if (jobTitleSet.contains(cellValue)) {
                        jobIndex = i;
                    } else if (birthdaySet.contains(cellValue)){
                        birthdayIndex = i;
                    }
                }

                int maxRows = sheet.getLastRowNum();
                // Data starts right after the header. Rows never created in the sheet come back
                // null and are skipped.
                for (int r = headerRowIndex + 1; r <= maxRows; r++) {
                    row = sheet.getRow(r);
                    if (row != null) {
                        ContactInfo ContactInfo = new ContactInfo();
                        for (int i = 0; i < lastCellNum; i++) {
                            Cell cell = row.getCell(i);
                            // Data values keep their inner whitespace, unlike header matching, so
                            // names and addresses stay intact.
                            String cellValue = getCellFormatValue(cell, evaluator, false);

                            // Main and extra phone columns feed the same list, main first. A cell
                            // "111;222" adds two numbers.
                            if (i == phoneIndex || i == morePhoneIndex) {
                                List<String> phoneNumbers = parsePhoneNumbers(cellValue);
                                    if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
                                    if (ContactInfo.getPhoneNumbers() == null) {
                                        ContactInfo.setPhoneNumbers(new ArrayList<String>());
                                    }
                                    ContactInfo.getPhoneNumbers().addAll(phoneNumbers);
                                }
                                }
                            if (i == nameIndex) {
                                ContactInfo.setName(cellValue);
                            }
                            if (i == remarkIndex) {
                                ContactInfo.setRemarks(cellValue);
                            }
                            if (i == companyIndex) {
                                ContactInfo.setCompany(cellValue);
                            }
                                if (i == addrIndex) {
                                ContactInfo.setAddress(cellValue);
                            }
                            if (i == groupIndex) {
                                ContactInfo.setGroup(cellValue);
                            }
                            if (i == jobIndex) {
                                ContactInfo.setJobTitle(cellValue);
                            }
                            if (i == birthdayIndex) {
                                // Reads the raw cell, not cellValue, so a date-formatted serial
                                // number becomes text like yyyy/M/d instead of a long decimal.
                                String birthdayValue = formatCellValueAsDate(row.getCell(i), evaluator);
                                if (!StringUtils.isEmpty(birthdayValue)) {
                                    ContactInfo.setBirthday(birthdayValue);
                                }
                            }
                            if (i == followIndex) {
                                // Entries are split on the ideographic full stop. Each entry with
                                // a '+' is cut at its first '+', so "a+b+c" gives followDate "a"
                                // and followCon "b+c".
                                String[] followInfos = cellValue.split("。");
                                for (int idx = 0; idx < followInfos.length; idx++) {
                                    String followInfo = followInfos[idx];
                                    if (followInfo.contains("+")) {
                                        String followDate = followInfo.substring(0, followInfo.indexOf("+"));
                                        String followCon = followInfo
                                                .substring(followInfo.indexOf("+") + 1, followInfo.length());
                                    }
                                }
                            }
                        }
                        // A row with no phone number, including one whose phone cell is blank or
                        // "-", is dropped.
                        if (ContactInfo.getPhoneNumbers() != null && !ContactInfo.getPhoneNumbers().isEmpty()) {
                                peoples.add(ContactInfo);
                        }
                    }
                }
            }
        } catch (ExcelParseException e){
            // Passes the header-hint message through unchanged instead of letting a broader
            // handler replace it.
            throw e;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A URI that cannot be opened is reported as a path problem with a hint about where to
            // pick the file.
            throw new ExcelParseException("文件路径有误，试试从微信中或手机文件管理中选择文件");
        } catch (IOException e) {
            e.printStackTrace();
            // Unreadable content, including a failed XSSF retry, is reported as a format problem
            // that asks for an xlsx copy.
            throw new ExcelParseException("文件格式有误，请使用电脑将文件另存为 xlsx 格式");
        } finally {
            // Runs on every exit, including the early empty-list return, closing the workbook
            // before the stream it was read from.
            if (workbook != null) {
                try {
                    workbook.close();
                } catch (IOException ignored) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Checked after the finally block, so resources are already closed when the no-data
        // exception is thrown.
        if (specifiedSheetIndex == SHEET_INDEX_AUTO) {
            if (peoples.size() == 0) {
                throw new ExcelParseException("表格中没有数据，请确保表格的sheet1中有数据");
            }
        }

        return peoples;
    }

    /**
     * Formats a birthday cell as yyyy/M/d when it holds a date serial, otherwise as plain text. A
     * null cell gives "".
     */
    private static String formatCellValueAsDate(Cell cell, FormulaEvaluator evaluator) {
        if (cell == null) {
            return "";
        }
        try {
            int cellType = cell.getCellType();
            double numericValue = Double.NaN;

            // A formula is evaluated only when an evaluator exists. Without one, cellType stays
            // FORMULA and the method falls through to text.
            if (cellType == Cell.CELL_TYPE_FORMULA && evaluator != null) {
                CellValue cv = evaluator.evaluate(cell);
                cellType = cv.getCellType();
                if (cellType == Cell.CELL_TYPE_NUMERIC) {
                    numericValue = cv.getNumberValue();
                }
            } else if (cellType == Cell.CELL_TYPE_NUMERIC) {
                numericValue = cell.getNumericCellValue();
            }

            if (cellType == Cell.CELL_TYPE_NUMERIC && !Double.isNaN(numericValue)) {
                // Besides date-formatted cells, a bare number from 1 to 100000 is taken as a day
                // serial. So 3.5 in General format becomes a date, while 0.5 or 200000 falls back
                // to text.
                boolean looksLikeDate = DateUtil.isCellDateFormatted(cell)
                        || (numericValue >= 1.0 && numericValue <= 100000.0);
                if (looksLikeDate) {
                    Date date = DateUtil.getJavaDate(numericValue);
                    if (date != null) {
                        // The pattern has no zero padding, and the default locale is used. A new
                        // formatter per call keeps calls independent.
                        SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy/M/d", Locale.getDefault());
                        return sdf.format(date);
                    }
                }
            }

            // Non-numeric or out-of-range values, and any exception above, fall back to the plain
            // text form.
            return getCellFormatValue(cell, evaluator, false);
        } catch (Exception e) {
            return getCellFormatValue(cell, evaluator, false);
        }
    }

    /**
     * 根据Cell类型取得单元格的文本，removeSpecialChars 为 true 时去掉所有空白字符
     */
    public static String getCellFormatValue(Cell cell, FormulaEvaluator evaluator, boolean removeSpecialChars) {
        String cellvalue = "";
        if (cell == null) {
            return cellvalue;
        }

        try {
            // Boolean, blank and error cells match no case and stay "". Any exception while
            // reading also yields "".
            switch (cell.getCellType()) {
                case Cell.CELL_TYPE_NUMERIC:
                    double dv = cell.getNumericCellValue();
                    // toPlainString avoids exponent notation, so 13812345678 stays "13812345678".
                    // BigDecimal(double) keeps the exact binary value, so 1.1 comes out with many
                    // trailing digits.
                    cellvalue = new BigDecimal(dv).toPlainString();
                    break;
                case Cell.CELL_TYPE_STRING:
                    RichTextString ru = cell.getRichStringCellValue();

                    if (ru == null)
                        cellvalue = "";
                    else
                        cellvalue = ru.getString().trim();
                    break;
                case Cell.CELL_TYPE_FORMULA:
                    DataFormatter formatter = new DataFormatter();
                    // With an evaluator, the formula's result is formatted with the cell's display
                    // format.
                    String formatted = formatter.formatCellValue(cell, evaluator);
                    cellvalue = formatted.trim();
                    break;
            }
        } catch (Exception e) {
            cellvalue = "";
        }

        // Used for header labels, so a header "Phone No" matches the entry "PhoneNo".
        if (removeSpecialChars && !StringUtils.isEmpty(cellvalue)) {
            cellvalue = cellvalue.replaceAll("\\s", "");
        }
        return cellvalue;
    }

    /**
     * 列出Excel文件中的工作表列表
     */
    public static List<String> listSheetNames(Context context, Uri sourceUri, String format) throws ExcelParseException {
        // Returns sheet names in workbook order. The outer stream is closed by try-with-resources
        // on every path.
        List<String> sheetNames = new ArrayList<>();
        try (InputStream in = context.getContentResolver().openInputStream(sourceUri)) {
            if (in == null) {
                throw new ExcelParseException("无法打开文件");
            }

            Workbook workbook = null;
            try {
                // An unsupported format throws inside this try, so the catch below still retries
                // as XSSF. An unknown format therefore succeeds when the content is xlsx.
                if ("xls".equals(format)) {
                    workbook = new HSSFWorkbook(in);
                } else if ("xlsx".equals(format)) {
                    workbook = new XSSFWorkbook(in);
                } else {
                    throw new ExcelParseException("不支持的文件类型");
                }
            } catch (Exception e) {
                // A fresh stream is needed because the failed attempt consumed the first one. Any
                // non-ExcelParseException failure becomes a generic read error.
                try (InputStream retryIn = context.getContentResolver().openInputStream(sourceUri)) {
                    if (retryIn == null) {
                        throw new ExcelParseException("无法打开文件");
                    }
                    workbook = new XSSFWorkbook(retryIn);
                } catch (ExcelParseException e2) {
                    throw e2;
                } catch (Exception e2) {
                    throw new ExcelParseException("读取工作表列表失败");
                }
            }

            int sheetCount = workbook.getNumberOfSheets();
            for (int i = 0; i < sheetCount; i++) {
                sheetNames.add(workbook.getSheetName(i));
            }

            // The names are copied out before closing, so the returned list does not depend on the
            // workbook.
            workbook.close();
        } catch (ExcelParseException e) {
            throw e;
        } catch (FileNotFoundException e) {
            throw new ExcelParseException("文件路径有误，试试从微信中或手机文件管理中选择文件");
        } catch (IOException e) {
            throw new ExcelParseException("读取工作表列表失败");
        }
        return sheetNames;
    }

    /**
     * Returns null for null, blank or "-" input, and callers treat that like an empty list.
     */
    private static List<String> parsePhoneNumbers(String cellValue) {
        if (cellValue == null || cellValue.trim().isEmpty() || "-".equals(cellValue.trim())) {
            return null;
        }
        List<String> phoneNumbers = new java.util.ArrayList<>();
        // Delimiters are ASCII and full-width semicolons, the full-width comma, the enumeration
        // comma, slash, and line breaks. Runs of adjacent delimiters produce no empty tokens.
        StringTokenizer st = new StringTokenizer(cellValue,";，；、/\n\r");
        while (st.hasMoreTokens()) {
            // Trimming a token of only spaces leaves "", which is still added. For example "1 ;
            // ;2" gives "1", "" and "2".
            String phone = st.nextToken().trim();
            phoneNumbers.add(phone);
        }
        return phoneNumbers;
    }
}
