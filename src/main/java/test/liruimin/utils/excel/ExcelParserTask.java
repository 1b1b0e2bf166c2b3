/*
 * Parses contacts from an Excel file given by Uri, choosing between a streaming parser and an
 * in-memory parser by file size. The parsing is also wrapped in AsyncTasks that show a
 * non-cancellable progress dialog and report back through callbacks on the main thread. The
 * synchronous parseExcel overloads and listAllSheetNames do the work, and each of the three
 * parserTask methods starts one task whose doInBackground calls them. parserTaskLoadSheets returns
 * the sheet names together with sheet 0, while parserTaskForSheet reads one sheet by index.
 */
package test.liruimin.utils.excel;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.utils.MyUtils;

/**
 * 根据文件大小优先选择不同的解析方式。
 */
public class ExcelParserTask {

    /** 大于该大小时使用流式解析。 */
    private static final int MAX_FILE_SIZE = 2 * 1024 * 1024;

    /**
     * 解析 Excel。
     *
     * @param context  Context
     * @param uri 文件 Uri
     * @param type     文件后缀（"xlsx"/"xls"）
     * @return 成功返回联系人列表；失败抛 {@link ExcelParseException}
     */
    public static List<ContactInfo> parseExcel(Context context, Uri uri, String type) throws ExcelParseException {
        try {
            long fileSize = MyUtils.getFileSize(context, uri);
            // Only files strictly larger than 2 * 1024 * 1024 = 2,097,152 bytes go to the
            // streaming parser; a file of exactly that size is loaded in memory.
            if (fileSize > MAX_FILE_SIZE) {
                return ExcelStreamParserUtil.parseExcelStream(context, uri, type);
            }
            return ExcelParserUtil.parser(context, uri, type);
        } catch (ExcelParseException e) {
            throw e;
        } catch (Exception e) {
            throw new ExcelParseException("文件解析失败：" + e.getMessage());
        }
    }

    /**
     * 解析 Excel 中指定的 sheet。
     */
    public static List<ContactInfo> parseExcel(Context context, Uri uri, String type, int sheetIndex) throws ExcelParseException {
        // Same size routing as the overload above, but limited to the sheet at sheetIndex.
        try {
            long fileSize = MyUtils.getFileSize(context, uri);
            if (fileSize > MAX_FILE_SIZE) {
                return ExcelStreamParserUtil.parseExcelStream(context, uri, type, sheetIndex);
            }
            return ExcelParserUtil.parser(context, uri, type, sheetIndex);
        } catch (ExcelParseException e) {
            throw e;
        } catch (Exception e) {
            throw new ExcelParseException("文件解析失败：" + e.getMessage());
        }
    }

    /**
     * 仅枚举所有 sheet 名称，不解析联系人。大的 xlsx 文件用流式枚举。
     */
    public static List<String> listAllSheetNames(Context context, Uri uri, String extension) throws Exception {
        long fileSize = MyUtils.getFileSize(context, uri);
        // Streaming enumeration is used only for large xlsx files; a large xls file still goes
        // through ExcelParserUtil. Exceptions here propagate unwrapped, unlike parseExcel.
        if (fileSize > MAX_FILE_SIZE && "xlsx".equals(extension)) {
            return ExcelStreamParserUtil.listSheetNamesXlsx(context, uri);
        }
        return ExcelParserUtil.listSheetNames(context, uri, extension);
    }

    /** 触发异步解析。 */
    public static void parserTask(Context context, Uri uri, String type, final SyncCallback callback) {
        // AsyncTask.execute must be called on the main thread; onPreExecute then shows a
        // ProgressDialog built from context, so the context must be able to display a dialog.
        new SyncExcelTask(context, uri, type, callback).execute();
    }

    /** 给定 sheet 的异步解析。 */
    public static void parserTaskForSheet(Context context, Uri uri, String type, int sheetIndex, final SheetParseCallback callback) {
        new SheetSwitchExcelTask(context, uri, type, sheetIndex, callback).execute();
    }

    /**
     * 在后台同时加载「所有 sheet 名称」与 sheet0 数据，由 {@link LoadSheetsCallback#onResult(List, List, String)} 一次性返回。
     */
    public static void parserTaskLoadSheets(Context context, Uri uri, String extension, final LoadSheetsCallback callback) {
        new LoadSheetsExcelTask(context, uri, extension, callback).execute();
    }

    /** 后台执行 parseExcel 的 AsyncTask。 */
    private static class SyncExcelTask extends AsyncTask<Void, Void, List<ContactInfo>> {
        private final Context context;
        private final Uri uri;
        private final String fileType;
        private final SyncCallback callback;
        private ProgressDialog progressDialog;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask orders these two steps,
         * so no extra synchronization is added.
         */
        private String errorMessage;

        public SyncExcelTask(Context context, Uri uri, String fileType, SyncCallback callback) {
            this.context = context;
            this.uri = uri;
            this.fileType = fileType;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在读取文件，请稍候...");
            // Not cancellable, so the dialog stays until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected List<ContactInfo> doInBackground(Void... voids) {
            try {
                return parseExcel(context, uri, fileType);
            } catch (ExcelParseException e) {
                // parseExcel turns every other exception into ExcelParseException, so any failure
                // ends here and returns null as the failure marker.
                errorMessage = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<ContactInfo> list) {
            super.onPostExecute(list);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Null means failure, so onError gets the exception message or a generic fallback when
            // that message is null; onSuccess may receive an empty list.
            if (list != null) {
                callback.onSuccess(list);
            } else {
                callback.onError(errorMessage != null ? errorMessage : "文件读取失败！");
            }
        }
    }

    /** 解析回调。 */
    public interface SyncCallback {
        void onSuccess(List<ContactInfo> contactInfoList);
        void onError(String message);
    }

    /** 单 sheet 异步解析。 */
    private static class SheetSwitchExcelTask extends AsyncTask<Void, Void, List<ContactInfo>> {
        private final Context context;
        private final Uri uri;
        private final String fileType;
        private final int sheetIndex;
        private final SheetParseCallback callback;
        private ProgressDialog progressDialog;
        private String errorMessage;

        SheetSwitchExcelTask(Context context, Uri uri, String fileType, int sheetIndex, SheetParseCallback callback) {
            this.context = context;
            this.uri = uri;
            this.fileType = fileType;
            this.sheetIndex = sheetIndex;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在读取文件，请稍候...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected List<ContactInfo> doInBackground(Void... voids) {
            try {
                return parseExcel(context, uri, fileType, sheetIndex);
            } catch (ExcelParseException e) {
                errorMessage = e.getMessage();
                // An empty list on failure keeps the callback's list argument non-null; the cause
                // travels in errorMessage.
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<ContactInfo> contactInfoList) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            callback.onResult(contactInfoList == null ? new ArrayList<>() : contactInfoList, errorMessage);
        }
    }

    /** 单 sheet 解析回调。 */
    public interface SheetParseCallback {
        /**
         * contactInfoList is never null; errorMessage is null after a successful parse.
         */
        void onResult(List<ContactInfo> contactInfoList, String errorMessage);
    }

    /** sheet 列表 + sheet0 合并解析的单次 AsyncTask。 */
    private static class LoadSheetsExcelTask extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final Uri uri;
        private final String fileType;
        private final LoadSheetsCallback callback;
        private ProgressDialog progressDialog;
        private List<String> sheetNames;
        private List<ContactInfo> contacts;
        private String errorMessage;

        LoadSheetsExcelTask(Context context, Uri uri, String fileType, LoadSheetsCallback callback) {
            this.context = context;
            this.uri = uri;
            this.fileType = fileType;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在读取文件，请稍候...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Listing comes first; a null or empty result is replaced by the single
                // placeholder name "Sheet1", so the caller always has at least one entry.
                sheetNames = listAllSheetNames(context, uri, fileType);
                if (sheetNames == null || sheetNames.isEmpty()) {
                    sheetNames = new ArrayList<>();
                    sheetNames.add("Sheet1");
                }
                // Sheet index 0 is parsed even when the names are only the placeholder.
                contacts = parseExcel(context, uri, fileType, 0);
            } catch (Exception e) {
                errorMessage = e.getMessage();
                if (sheetNames == null) {
                    sheetNames = new ArrayList<>();
                    sheetNames.add("Sheet1");
                }
                contacts = new ArrayList<>();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Both lists are non-null here; errorMessage stays null when both steps succeeded.
            callback.onResult(sheetNames, contacts == null ? new ArrayList<>() : contacts, errorMessage);
        }
    }

    /** 首次加载 sheet 列表 + sheet0 的回调。 */
    public interface LoadSheetsCallback {
        void onResult(List<String> sheetNames, List<ContactInfo> contactInfoList, String errorMessage);
    }
}
