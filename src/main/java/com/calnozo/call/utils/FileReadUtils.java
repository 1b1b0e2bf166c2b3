/*
 * Reads phone numbers or contacts from files the user picked: lines of a text file, the first
 * column of the first sheet of an .xls workbook via jxl, or name and number columns mapped to
 * ImportMobile. I/O failures are caught and logged, and the list built so far, possibly empty, is
 * returned. getPath turns a content or file Uri into a filesystem path for these readers.
 */
package com.calnozo.call.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.textmining.text.extraction.WordExtractor;

import test.liruimin.utils.sql.ImportMobile;
import test.liruimin.utils.utils.StringUtils;

public class FileReadUtils {

    /**
     * 读取文本文档中的号码到list
     */
    public static List<String> readTxt(Context context, String filePath) {
        List<String> list = new ArrayList<>();
        try {
            File txtFile = new File(filePath);
            // A path that is not a regular file shows a toast and returns the empty list.
            if (txtFile.isFile() && txtFile.exists()) {
                InputStreamReader read = new InputStreamReader(new FileInputStream(txtFile));
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt;
                int i = 0;
                //读文件，一行一行进行读入
                while (null != (lineTxt = bufferedReader.readLine())) {
                    if (!"".equals(lineTxt)) {
                        // Only the text before the first "+" is kept: "13800000000+note" gives
                        // "13800000000", a line with no "+" is kept whole, and a line starting
                        // with "+" yields an empty string.
                        String[] info = lineTxt.split("\\+");// 对读到的文件进行截取，截取之后刚好是需要的内容
                        // i always equals the list size here, so this appends.
                        list.add(i, info[0]);
                        i++;
                    }
                }
                read.close();
                bufferedReader.close();
                return list;
            } else
                Toast.makeText(context, "对不起，导入有误，请检查是否按照要求进行导入的txt文本", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<String> readWord(Context context, String filePath) {
        List<String> phoneNumbers = new ArrayList<String>();

        try {
            FileInputStream fis = new FileInputStream(new File(filePath));

            WordExtractor ex = new WordExtractor();
            ex.extractText(fis);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneNumbers;
    }

    public static List<String> readExcel(Context context, String filePath) {
        List<String> phoneNumbers = new ArrayList<String>();
        FileInputStream is = null;
        Workbook workbook = null;

        try {
            is = new FileInputStream(filePath);
            try {
                // A file that cannot be read or is not an .xls workbook returns an empty list.
                workbook = Workbook.getWorkbook(is);
            } catch (IOException e) {
                e.printStackTrace();
                return phoneNumbers;
            } catch (BiffException e) {
                e.printStackTrace();
                return phoneNumbers;
            }
            Sheet rs = workbook.getSheet(0);
            int rowsRScol = rs.getRows();

            // Only column 0 of the first sheet is checked, row by row, header row included.
            for (int j = 0; j < rowsRScol; j++) {
                Cell cellPhone = rs.getCell(0, j);
                String str = cellPhone.getContents();
                System.out.print(str + " ");
                // A cell is kept only if it is exactly 11 digits: "13800000000" passes, while "138
                // 0000 0000", "+8613800000000" or a 12-digit value is dropped.
                String regex = "^[0-9]{11}$";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(cellPhone.getContents());
                if (m.find()) {
                    phoneNumbers.add(str);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return phoneNumbers;
    }

    public static List<ImportMobile> readExcelToContacts(String filePath) {
        List<ImportMobile> mobiles = new ArrayList<>();
        FileInputStream is = null;
        Workbook workbook = null;

        try {
            is = new FileInputStream(filePath);
            try {
                workbook = Workbook.getWorkbook(is);
            } catch (IOException e) {
                e.printStackTrace();
                return mobiles;
            } catch (BiffException e) {
                e.printStackTrace();
                return mobiles;
            }
            Sheet rs = workbook.getSheet(0);
            //获得所有的行数
            int rowNum = rs.getRows();
            //获得所有的列数
            int celNum = rs.getColumns();
            //测试获得的内容
            System.out.println("当前工作表的名字:" + rs.getName());
            System.out.println("总行数:" + rowNum);
            System.out.println("总列数:" + celNum);
            //通过rs对象获得响应的内容
            for (int j = 0; j < rowNum; j++) {
                String name = rs.getCell(0, j).getContents();
                // Column 0 holds the name and column 1 the number; a one-column sheet gives "" for
                // every number, so every row is dropped.
                String number = celNum > 1 ? rs.getCell(1, j).getContents() : "";

                // "[0-9]*" with matches() accepts only digits but also accepts "", hence the
                // separate isEmpty check; "138-0000" or a text header row is skipped.
                Pattern pattern = Pattern.compile("[0-9]*");
                Matcher isNum = pattern.matcher(number);
                if (isNum.matches() && !StringUtils.isEmpty(number)) {
                    mobiles.add(new ImportMobile(number, name, true));
                }


            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return mobiles;
    }


    /**
     * 根据URI获取文件的路径Path
     */
    public static String getPath(final Context context, final Uri uri) {

        // A content Uri is queried for the MediaStore DATA column; a failed query, a missing
        // column or an empty result leaves null, since any exception is swallowed.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            String picturePath = null;
            try {
                Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                if (cursor.moveToFirst()) {
                    picturePath = cursor.getString(column_index);
                }
            } catch (Exception e) {
            }
            return picturePath;
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

}
