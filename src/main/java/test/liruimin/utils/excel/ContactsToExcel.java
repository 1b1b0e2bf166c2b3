/*
 * Writes a list of contacts to an .xlsx file with Apache POI's streaming workbook: one header row
 * from the given titles, then one row per contact with seven fixed columns. exportContacts builds
 * the target path under the app's external files directory and delegates to export. export returns
 * the written path, or an empty string on failure.
 */
package test.liruimin.utils.excel;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.utils.DateUtils;
import test.liruimin.utils.utils.StringUtils;

public class ContactsToExcel {
    /**
     * fileName is the full output path and is opened directly; dirPath is only created as a
     * directory, so fileName should lie inside it. Titles are expected in the same order as the
     * seven columns written for each contact.
     */
    public static String export(String dirPath, String fileName, List<ContactInfo> lists,String sheetTitle,String[] titles) {
        try {
            SXSSFWorkbook workBook = new SXSSFWorkbook();//Excel对象
            // 第一行为表头
            Sheet sheet = workBook.createSheet(sheetTitle);
            Row row = sheet.createRow(0);
            int index = 0;
            for (String title : titles) {
                row.createCell(index).setCellValue(title);
                // POI widths are in 1/256 of a character, so 5000 is roughly 19 characters wide.
                sheet.setColumnWidth(index, 5000);//调整excel宽度
                index++;
            }
            for (int i = 0; i < lists.size(); i++) {
                row = sheet.createRow(i + 1);
                ContactInfo contactInfo = lists.get(i);


                setCell(row, contactInfo.getName(), 0);// 第n+1行,第一个单元格
                // Numbers are joined with semicolons and no trailing separator, e.g. ["123",
                // "456"] becomes "123;456"; an empty list leaves the phone cell out.
                StringBuffer stringBuffer = new StringBuffer();
                for (int j = 0; j < contactInfo.getPhoneNumbers().size(); j++) {
                    if (j == contactInfo.getPhoneNumbers().size()-1) {
                        stringBuffer.append(contactInfo.getPhoneNumbers().get(j));
                    } else {
                        stringBuffer.append(contactInfo.getPhoneNumbers().get(j));
                        stringBuffer.append(";");
                    }
                }
                setCell(row, stringBuffer.toString(), 1);//第n+1行，第二个单元格
                setCell(row, contactInfo.getCompany(), 2);//第n+1行，第三个单元格
                setCell(row, contactInfo.getJobTitle(), 3);//第n+1行，第四个单元格
                setCell(row, contactInfo.getAddress(), 4);//第n+1行，第五个单元格
                setCell(row, contactInfo.getRemarks(), 5);//第n+1行，第六个单元格
                setCell(row, contactInfo.getGroup(), 6);//第n+1行，第七个单元格
            }
            String ABSOLUTE_PATH = dirPath;
            try {
                File file=new File(ABSOLUTE_PATH);
                if(!file.exists()){
                    file.mkdirs();//文件不存在创建文件夹
                }
                FileOutputStream out = new FileOutputStream(fileName);
                workBook.write(out);
                out.close();
                // dispose removes the temporary files SXSSF keeps for flushed rows; it is skipped
                // if writing throws.
                workBook.dispose();
                return fileName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Empty values create no cell at all, so that column stays blank in the row.
     */
    private static void setCell(Row row, String val, int i) {
        if(!StringUtils.isEmpty(val)){
            Cell cell = row.createCell(i);
            cell.setCellValue(val);
        }
    }

    /**
     * 生成的表格放置进外部文件
     */
    public static String exportContacts(Context context, String sheetName, List<ContactInfo> contacts) {
        String parentDir = context.getExternalFilesDir(null).getPath();
        return export(parentDir,parentDir + "/" + sheetName + "_" + DateUtils.dateStr10(new Date()) + ".xlsx",contacts,"联系人",new String[]{"姓名", "电话", "公司", "职位", "地址", "备注", "群组"});
    }





}
