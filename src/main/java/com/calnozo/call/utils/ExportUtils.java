/*
 * Writes dial records or contacts to a new .xls file in a folder under external storage. Each
 * method builds a path from the current time, lets ExcelUtil create the sheet with its header row,
 * then fills in the rows. It then shows a toast with the path and returns it.
 */
package com.calnozo.call.utils;

import android.content.Context;
import android.os.Environment;

import com.luck.picture.lib.tools.ToastUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

import test.liruimin.utils.sql.ImportMobile;
import test.liruimin.utils.utils.StringUtils;

public class ExportUtils {

    /**
     * 导出excel
     */
    public static String export(List<ImportMobile> list, Context myContext) {

//导出后的文件路径
        String filePath = Environment.getExternalStorageDirectory() + "/拨号多多-自动拨打电话/拨打记录";
        File excelFile = new File(filePath);
//如果文件夹不存在,则创建新的目录
        if (!excelFile.exists()) {
            excelFile.mkdirs();
        }
        // The name starts with "/" because filePath has no trailing separator; the time string is
        // put before the fixed suffix.
        String fileName = "/" + StringUtils.getTime(new Date()) + "拨打记录.xls";

//生成的excel文件
        filePath = filePath + fileName;


//初始化excel
        String[] title = {"电话号码", "备注", "状态", "开始时间", "结束时间"};
        String sheetName = "拨打记录";
        // The header columns are written first; writeObjListToExcel then fills the data rows.
        ExcelUtil.initExcel(filePath, sheetName, title);
//往excel写入数据
        ExcelUtil.writeObjListToExcel(list, filePath, myContext);

        ToastUtils.s(myContext, "excel已导出至：" + filePath);

        return filePath;
    }

    /**
     * Same flow as export, with a two-column name and number sheet in a separate folder, filled by
     * writeContactsToExcel.
     */
    public static String exportContacts(List<ImportMobile> list, Context myContext) {

//导出后的文件路径
        String filePath = Environment.getExternalStorageDirectory() + "/拨号多多-自动拨打电话/通讯录";
        File excelFile = new File(filePath);
//如果文件夹不存在,则创建新的目录
        if (!excelFile.exists()) {
            excelFile.mkdirs();
        }
        String fileName = "/" + StringUtils.getTime(new Date()) + "通讯录.xls";

//生成的excel文件
        filePath = filePath + fileName;


//初始化excel
        String[] title = {"姓名", "号码"};
        String sheetName = "通讯录";
        ExcelUtil.initExcel(filePath, sheetName, title);
//往excel写入数据
        ExcelUtil.writeContactsToExcel(list, filePath, myContext);

        ToastUtils.s(myContext, "excel已导出至：" + filePath);

        return filePath;
    }

}
