/*
 * Reads contacts out of spreadsheet files opened through an Android content URI. The public entry
 * points choose by file-type string: xls goes to ExcelParserUtil, while xlsx is parsed here. For
 * xlsx, one sheet is picked from the package and its XML is streamed through a SAX handler that
 * builds each row cell by cell. The first row containing a header from the phone resource array
 * fixes the column positions. Every later row becomes a ContactInfo, kept only when it yields at
 * least one phone number, and listSheetNamesXlsx supplies the names whose order matches
 * sheetIndex.
 */
package test.liruimin.utils.excel;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.model.SharedStringsTable;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import test.liruimin.utils.R;
import test.liruimin.utils.contacts.ContactInfo;

/**
 * Excel流解析工具类
 * 支持XLS和XLSX两种格式，XLSX使用SAX流式处理XML，避免一次性读取整个文件到内存
 */
public class ExcelStreamParserUtil {

    /**
     * File-type strings are compared with equals in parseExcelStream; any other value, null
     * included, ends in an exception.
     */
    public static final String FILE_TYPE_XLS = "xls";
    public static final String FILE_TYPE_XLSX = "xlsx";

    /**
     * 解析Excel文件流并返回联系人列表（第一个工作表）
     *
     * @param context  上下文
     * @param fileUri  文件URI
     * @param fileType 文件类型 (xls 或 xlsx)
     * @return 联系人列表
     * @throws Exception 解析异常
     */
    public static List<ContactInfo> parseExcelStream(Context context, Uri fileUri, String fileType) throws Exception {
        // In the single-sheet form, xlsx reads sheet 0 and does not allow an empty result, so a
        // sheet with no usable contact throws an ExcelParseException rather than returning an
        // empty list.
        if (FILE_TYPE_XLS.equals(fileType)) {
            // 使用原有的XLS解析方式
            return ExcelParserUtil.parser(context, fileUri, fileType);
        } else if (FILE_TYPE_XLSX.equals(fileType)) {
            // 使用SAX流式处理XLSX文件
            return parseXLSX(context, fileUri);
        } else {
            throw new Exception("不支持的文件类型");
        }
    }

    /**
     * Reads sheet 0 with allowEmpty false, so an empty result becomes an ExcelParseException. A
     * file with no sheets still returns an empty list, because the missing-sheet path returns
     * before that check.
     */
    public static List<ContactInfo> parseXLSX(Context context, Uri fileUri) throws ExcelParseException {
        return parseXLSX(context, fileUri, 0, false);
    }

    /**
     * 解析Excel文件流中指定工作表并返回联系人列表
     *
     * @param context    上下文
     * @param fileUri    文件URI
     * @param fileType   文件类型 (xls 或 xlsx)
     * @param sheetIndex 工作表索引，从0开始
     * @return 联系人列表，可能为空
     * @throws Exception 解析异常
     */
    public static List<ContactInfo> parseExcelStream(Context context, Uri fileUri, String fileType, int sheetIndex) throws Exception {
        // Unlike the single-sheet form, xlsx here passes allowEmpty true, so a chosen sheet
        // without contacts returns an empty list; for xls, sheetIndex is handed to ExcelParserUtil
        // unchanged.
        if (FILE_TYPE_XLS.equals(fileType)) {
            return ExcelParserUtil.parser(context, fileUri, fileType, sheetIndex);
        } else if (FILE_TYPE_XLSX.equals(fileType)) {
            return parseXLSX(context, fileUri, sheetIndex, true);
        } else {
            throw new Exception("不支持的文件类型");
        }
    }

    /**
     * Builds the header lookup sets, opens the package and walks the sheet iterator to the
     * requested position. That sheet is then streamed through the handler below, which appends to
     * contactList as each row ends. allowEmpty decides whether an empty list is returned or turned
     * into an exception. Any other exception from opening, reading or parsing is wrapped with its
     * message.
     */
    private static List<ContactInfo> parseXLSX(Context context, Uri fileUri, int sheetIndex, boolean allowEmpty) throws ExcelParseException {
        List<ContactInfo> contactList = new ArrayList<>();

        // 定义字段映射关系

        String[] keyName = context.getResources().getStringArray(R.array.name);
        String[] keyPhone = context.getResources().getStringArray(R.array.phone);
        String[] keyMorePhone = context.getResources().getStringArray(R.array.more_phone);
        String[] keyRemark = context.getResources().getStringArray(R.array.remark);
        String[] keyFollow = context.getResources().getStringArray(R.array.follow);
        String[] keyCompany = context.getResources().getStringArray(R.array.company);
        String[] keyAddress = context.getResources().getStringArray(R.array.address);
        String[] keyGroup = context.getResources().getStringArray(R.array.group);
        String[] keyJobTitle = context.getResources().getStringArray(R.array.job_title);
        String[] keyBirthday = context.getResources().getStringArray(R.array.birthday);


        // A header cell matches only by exact equality after all whitespace is removed from it, so
        // resource entries containing spaces can never match.
        Set<String> s_name = new HashSet<>(Arrays.asList(keyName));
        Set<String> s_phone = new HashSet<>(Arrays.asList(keyPhone));
        Set<String> s_more_phone = new HashSet<>(Arrays.asList(keyMorePhone));
        Set<String> s_remark = new HashSet<>(Arrays.asList(keyRemark));
        Set<String> s_follow = new HashSet<>(Arrays.asList(keyFollow));
        Set<String> s_company = new HashSet<>(Arrays.asList(keyCompany));
        Set<String> s_address = new HashSet<>(Arrays.asList(keyAddress));
        Set<String> s_group = new HashSet<>(Arrays.asList(keyGroup));
        Set<String> s_job_title = new HashSet<>(Arrays.asList(keyJobTitle));
        Set<String> s_birthday = new HashSet<>();
        s_birthday.addAll(Arrays.asList(keyBirthday));

        // 解析XLSX文件
        try (InputStream inputStream = context.getContentResolver().openInputStream(fileUri)) {
            OPCPackage opcPackage = OPCPackage.open(inputStream);
            XSSFReader xssfReader = new XSSFReader(opcPackage);
            // sst holds the workbook's shared strings, which cells of type s reference by index.
            SharedStringsTable sst = xssfReader.getSharedStringsTable();

            // 使用SAX解析器处理XLSX文件
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // 不解析外部实体
            xmlReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

            // 获取指定索引的工作表，其余工作表流直接关闭
            XSSFReader.SheetIterator sheets = (XSSFReader.SheetIterator) xssfReader.getSheetsData();
            // Streams before the requested position are closed as they are passed, and the
            // matching one stays open for parsing. Example: sheetIndex 2 closes sheets 0 and 1 and
            // keeps the third.
            InputStream sheetInputStream = null;
            int sheetPos = 0;
            while (sheets.hasNext()) {
                InputStream sheetStream = sheets.next();
                if (sheetPos == sheetIndex) {
                    sheetInputStream = sheetStream;
                    break;
                }
                sheetStream.close();
                sheetPos++;
            }
            // An index past the last sheet, or a negative one, leaves no stream. The method then
            // returns the empty list without applying the allowEmpty check.
            if (sheetInputStream == null) {
                opcPackage.close();
                return contactList;
            }
            InputSource sheetSource = new InputSource(sheetInputStream);

            // 设置自定义的处理器
            DefaultHandler handler = new DefaultHandler() {
                // Handler state is shared across SAX callbacks. isCellValue limits text collection
                // to v and t elements, and cellValue accumulates the current cell's text.
                // currentRow holds the row's cells by column position, and isSharedString records
                // whether the current value is a shared-string index.
                private boolean isCellValue = false;
                private String cellValue = "";
                private List<String> currentRow = new ArrayList<>();
                private int rowNum = 0;
                private int colNum = 0;
                private boolean isSharedString = false;
                private boolean headerFound = false;
                // Slots 0 to 9 hold the columns of name, phone, more phone, remark, follow,
                // company, address, group, job title and birthday, in the order of the header
                // checks; -1 means that header was not seen.
                private int[] columnIndexes = new int[10]; // 存储各字段的列索引
                private ContactInfo contact;

                {
                    Arrays.fill(columnIndexes, -1); // 初始化为-1
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    // A new row resets the cell list and the column counter before its cells
                    // arrive.
                    if (qName.equals("row")) {
                        currentRow.clear();
                        colNum = 0;
                        rowNum++;
                    } else if (qName.equals("c")) {
                        // 获取单元格引用
                        String ref = attributes.getValue("r");
                        if (ref != null) {
                            // Column letters are read as base 26 with A=1, then shifted to
                            // zero-based. Example: ref AB3 gives AB, 1*26+2 = 28, so colNum is 27.
                            // A cell without r keeps the previous colNum.
                            String colRef = ref.replaceAll("[0-9]", "");
                            colNum = 0;
                            for (int i = 0; i < colRef.length(); i++) {
                                colNum = colNum * 26 + (colRef.charAt(i) - 'A' + 1);
                            }
                            colNum--; // 从0开始计数
                        }

                        // 获取单元格类型
                        String cellType = attributes.getValue("t");
                        // Only t="s" marks a shared-string index; other types keep their literal
                        // text. cellValue is reset here so a value never carries over from the
                        // previous cell.
                        isSharedString = "s".equals(cellType);
                        cellValue = "";
                    } else if (qName.equals("v") || qName.equals("t")) {
                        isCellValue = true;
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    if (isCellValue) {
                        // SAX may deliver an element's text in several chunks, so the pieces are
                        // concatenated rather than assigned.
                        cellValue += new String(ch, start, length);
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    if (qName.equals("v") || qName.equals("t")) {
                        isCellValue = false;
                        // 处理共享字符串
                        if (isSharedString && !cellValue.isEmpty()) {
                            try {
                                int idx = Integer.parseInt(cellValue);
                                XSSFRichTextString rtss = new XSSFRichTextString(sst.getEntryAt(idx));
                                cellValue = rtss.toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (qName.equals("c")) {
                        // 确保列索引值有效
                        while (currentRow.size() <= colNum) {
                            currentRow.add("");
                        }
                        currentRow.set(colNum, cellValue);
                    } else if (qName.equals("row")) {
                        // 处理标题行
                        if (!headerFound) {
                            for (int i = 0; i < currentRow.size(); i++) {
                                String headerCell = currentRow.get(i).trim().replaceAll("\\s", "");

                                // 检查每个字段
                                if (s_name.contains(headerCell)) {
                                    columnIndexes[0] = i;
                                } else if (s_phone.contains(headerCell)) {
                                    columnIndexes[1] = i;
                                } else if (s_more_phone.contains(headerCell)) {
                                    columnIndexes[2] = i;
                                } else if (s_remark.contains(headerCell)) {
                                    columnIndexes[3] = i;
                                } else if (s_follow.contains(headerCell)) {
                                    columnIndexes[4] = i;
                                } else if (s_company.contains(headerCell)) {
                                    columnIndexes[5] = i;
                                } else if (s_address.contains(headerCell)) {
                                    columnIndexes[6] = i;
                                } else if (s_group.contains(headerCell)) {
                                    columnIndexes[7] = i;
                                } else if (s_job_title.contains(headerCell)) {
                                    columnIndexes[8] = i;
                                } else if (s_birthday.contains(headerCell)) {
                                    columnIndexes[9] = i;
                                }
                            }

                            // 如果找到了手机号码列，认为标题行已处理完成
                            if (columnIndexes[1] != -1) {
                                headerFound = true;
                            }
                        } else {
                            // 处理数据行
                            contact = new ContactInfo();

                            // 设置联系人姓名
                            if (columnIndexes[0] != -1 && currentRow.size() > columnIndexes[0]) {
                                String name = currentRow.get(columnIndexes[0]);
                                contact.setName(name);
                            }

                            // 设置电话号码
                            if (columnIndexes[1] != -1 && currentRow.size() > columnIndexes[1]) {
                                String phone = currentRow.get(columnIndexes[1]);
                                List<String> phoneList = parsePhoneNumbers(phone);
                                if (phoneList != null && !phoneList.isEmpty()) {
                                    contact.setPhoneNumbers(phoneList);
                                }
                            }

                            // 追加更多号码
                            if (columnIndexes[2] != -1 && currentRow.size() > columnIndexes[2]) {
                                String phone = currentRow.get(columnIndexes[2]);
                                List<String> phoneList = parsePhoneNumbers(phone);
                                if (phoneList != null && !phoneList.isEmpty()) {
                                    if (contact.getPhoneNumbers() == null) {
                                        contact.setPhoneNumbers(new ArrayList<>());
                                    }
                                    contact.getPhoneNumbers().addAll(phoneList);
                                }
                            }

                            // 设置备注
                            if (columnIndexes[3] != -1 && currentRow.size() > columnIndexes[3]) {
                                contact.setRemarks(currentRow.get(columnIndexes[3]));
                            }

                            // 设置公司
                            if (columnIndexes[5] != -1 && currentRow.size() > columnIndexes[5]) {
                                contact.setCompany(currentRow.get(columnIndexes[5]));
                            }

                            // 设置地址
                            if (columnIndexes[6] != -1 && currentRow.size() > columnIndexes[6]) {
                                contact.setAddress(currentRow.get(columnIndexes[6]));
                            }

                            // 设置分组
                            if (columnIndexes[7] != -1 && currentRow.size() > columnIndexes[7]) {
                                contact.setGroup(currentRow.get(columnIndexes[7]));
                            }

                            // 设置职务
                            if (columnIndexes[8] != -1 && currentRow.size() > columnIndexes[8]) {
                                contact.setJobTitle(currentRow.get(columnIndexes[8]));
                            }

                            // 设置生日
                            if (columnIndexes[9] != -1 && currentRow.size() > columnIndexes[9]) {
                                // A birthday cell may hold an Excel date serial, so it is
                                // converted before storing; a blank result leaves the birthday
                                // unset.
                                String birthdayValue = formatBirthdayCellValue(currentRow.get(columnIndexes[9]));
                                if (birthdayValue != null && !birthdayValue.isEmpty()) {
                                    contact.setBirthday(birthdayValue);
                                }
                            }

                            // 只有当手机号码不为空时才添加到列表
                            if (contact.getPhoneNumbers() != null && !contact.getPhoneNumbers().isEmpty()) {
                                contactList.add(contact);
                            }
                        }
                    }
                }
            };

            xmlReader.setContentHandler(handler);
            // The sheet stream is closed whether or not parsing throws.
            try {
                xmlReader.parse(sheetSource);
            } finally {
                sheetInputStream.close();
            }
            opcPackage.close();
            // 无有效联系人且不允许为空时抛出异常
            if (contactList.isEmpty() && !allowEmpty) {
                throw new ExcelParseException("表格中没有数据，请确保表格的sheet1中有数据");
            }
        } catch (ExcelParseException e) {
            throw e;
        } catch (Exception e) {
            throw new ExcelParseException("文件解析失败：" + e.getMessage());
        }

        return contactList;
    }

    // 生日列：Excel 序列日转换为 yyyy/M/d，其他文本原样返回
    private static String formatBirthdayCellValue(String raw) {
        // Null or blank input gives "".
        if (raw == null) {
            return "";
        }
        String trimmed = raw.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        boolean looksNumeric = true;
        try {
            Double.parseDouble(trimmed);
        } catch (NumberFormatException e) {
            looksNumeric = false;
        }
        if (!looksNumeric) {
            return trimmed;
        }
        try {
            double serial = Double.parseDouble(trimmed);
            // Only serials from 1 to 100000 are converted; inputs such as 0.5 or 200000 come back
            // as the trimmed text. A fractional serial such as 45000.75 is accepted, and the
            // format drops the time of day.
            if (serial < 1) {
                return trimmed;
            }
            if (serial > 100000) {
                return trimmed;
            }
            Date date = DateUtil.getJavaDate(serial);
            if (date == null) {
                return trimmed;
            }
            // The pattern gives no zero padding on month and day, and uses the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d", Locale.getDefault());
            return sdf.format(date);
        } catch (NumberFormatException e) {
            return trimmed;
        }
    }

    /**
     * 获取Excel工作表名称列表（仅支持XLSX文件）
     *
     * @param context 上下文
     * @param fileUri 文件Uri
     * @return 工作表名称列表
     * @throws ExcelParseException 解析异常
     */
    public static List<String> listSheetNamesXlsx(Context context, Uri fileUri) throws ExcelParseException {
        // Walks every sheet and closes each sheet stream right after reading its name. Names come
        // back in iterator order, the same position that parseXLSX counts as sheetIndex.
        List<String> sheetNames = new ArrayList<>();

        try (InputStream inputStream = context.getContentResolver().openInputStream(fileUri)) {
            // openInputStream can return null, which is reported as an ExcelParseException here.
            if (inputStream == null) {
                throw new ExcelParseException("无法打开文件");
            }

            // 打开文件包和读取器
            OPCPackage opcPackage = OPCPackage.open(inputStream);
            XSSFReader xssfReader = new XSSFReader(opcPackage);

            // 迭代所有sheet
            XSSFReader.SheetIterator sheetsData = (XSSFReader.SheetIterator) xssfReader.getSheetsData();
            while (sheetsData.hasNext()) {
                // 获取sheet流
                try (InputStream sheetStream = sheetsData.next()) {
                    // 获取当前sheet名称
                    String sheetName = sheetsData.getSheetName();
                    sheetNames.add(sheetName);

                }
            }
            opcPackage.close();
        } catch (ExcelParseException e) {
            throw e;
        } catch (Exception e) {
            throw new ExcelParseException("读取工作表列表失败：" + e.getMessage());
        }

        return sheetNames;
    }

    /**
     * 解析电话号码字符串，支持多种分隔符
     *
     * @param phoneString 电话号码字符串，可能包含多个号码
     * @return 解析后的号码列表
     */
    private static List<String> parsePhoneNumbers(String phoneString) {
        // Null, blank or a lone dash means no number and yields null; the caller checks for null
        // before using the list.
        if (phoneString == null || phoneString.trim().isEmpty() || "-".equals(phoneString.trim())) {
            return null;
        }

        List<String> phoneList = new ArrayList<>();

        // 使用StringTokenizer分割多种分隔符的电话号码
        StringTokenizer tokenizer = new StringTokenizer(phoneString, ",;，；、/\n\r");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken().trim();
            phoneList.add(token);
        }

        return phoneList;
    }
}
