/*
 * Exports a list of contacts to an Excel or vCard file in the background and copies it into the
 * Downloads area, showing a non-cancelable progress dialog meanwhile. Creating the object is what
 * starts the export: the constructor builds the dialog and immediately executes ExportAsyncTask,
 * so it must be constructed on the main thread, where AsyncTask requires execute to be called. The
 * background step writes the file, copies it and returns the copied path. onPostExecute then
 * closes the dialog and hands that path and the file name to the listener.
 */
package test.liruimin.utils.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.excel.ContactsToExcel;
import test.liruimin.utils.utils.FileUtils;
import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.utils.VcfUtils;

/**
 * 导出联系人（生成联系人文件+保存到下载）
 */
public class ContactsExportTask {
    private ProgressDialog pd;
    private Activity activity;
    private String appName;
    private String displayName;
    /**
     * Only the value 1 counts as VIP; any other value caps the export at two contacts.
     */
    private int isVip;
    /**
     * Selects which exporter doInBackground calls; a null value would make the switch throw.
     */
    private Type type;
    private OnContactsExportListener listener;

    public ContactsExportTask(Activity activity, String appName, List<ContactInfo> contactInfoList, int isVip, Type type, OnContactsExportListener listener) {
        this.activity = activity;
        this.appName = appName;
        this.isVip = isVip;
        this.type = type;
        this.listener = listener;
        initProgressDialog();
        // The list is passed as the single varargs element, which is why doInBackground reads it
        // from lists[0].
        new ExportAsyncTask().execute(contactInfoList);
    }

    private class ExportAsyncTask extends AsyncTask<List<ContactInfo>, Integer, String> {

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int progress = values[0];
            pd.setProgress(progress);
        }

        @Override
        protected String doInBackground(List<ContactInfo>... lists) {
            List<ContactInfo> contactInfoList = lists[0];
            // Copied so the later subList trim never changes the caller's list. Example: 5
            // contacts with isVip 0 leaves a view of the first 2 entries of this copy.
            List<ContactInfo> resultList = new ArrayList<>(contactInfoList);
            //非vip最多只能生成两条
            if (isVip != 1 && resultList.size() > 2) {
                resultList = resultList.subList(0, 2);
            }
            //0 开始导出,1 生成文件,3 开始复制到下载,5 复制完成
            //show progress
            publishProgress(1);
            String exportFilePath = null;
            String savePath = null;
            switch (type) {
                case Excel:
                    exportFilePath = ContactsToExcel.exportContacts(activity, appName, resultList);
                    break;
                case Vcf:
                    exportFilePath = VcfUtils.exportVcf(activity, resultList);
                    break;
            }
            //show progress
            publishProgress(3);
            //复制文件到下载
            if (!StringUtils.isEmpty(exportFilePath)) {
                // Keeps the part after the last slash, e.g. a path ending in /files/contacts.xls
                // gives contacts.xls; with no slash, lastIndexOf returns -1 and the whole path is
                // kept.
                displayName = exportFilePath.substring(exportFilePath.lastIndexOf("/") + 1);
                savePath = FileUtils.copyPrivateToDownload(activity, exportFilePath, displayName, appName);
            }
            //show progress
            publishProgress(5);
            return savePath;
        }

        @Override
        protected void onPostExecute(String s) {
            //hide progress
            dismissProgressDialog();
            if (listener != null) {
                // s is the copied file's path or null; displayName is still null when no file was
                // produced.
                listener.onContactsExport(s,displayName);
            }
        }

        @Override
        protected void onPreExecute() {
            //show progress
            showProgressDialog();
            super.onPreExecute();
        }
    }

    private void showProgressDialog() {
        pd.show();
    }

    private void dismissProgressDialog() {
        pd.dismiss();
    }

    private void initProgressDialog() {
        pd = new ProgressDialog(activity);
        // Not cancelable, so the user cannot close it before onPostExecute dismisses it.
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMax(5);
        pd.setMessage("正在生成文件,请稍候...");
    }

    public interface OnContactsExportListener {
        void onContactsExport(String path, String name);
    }

    public enum Type {
        Excel,Vcf
    }
}
