/*
 * Writes a list of contacts to the device address book in batches of 100 on a background task,
 * showing a horizontal progress dialog and then a success or failure dialog. The constructor does
 * all of this: it builds the dialog, keeps the screen on and starts the task, so creating an
 * instance starts the import. ImportTask shows the dialog before work begins and writes each batch
 * through ContactWriter, stopping at the first batch that writes nothing. When it finishes, it
 * dismisses the dialog, clears keep-screen-on and reports the result.
 */
package com.calnozo.call.zone.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.calnozo.call.zone.room.entity.Contact;

import java.util.List;

import contacts.ContactWriter;

import test.liruimin.utils.utils.MyUtils;

public class ContactImporter {
    List<Contact> contacts;
    Activity activity;
    ProgressDialog progressDialog;

    private class ImportTask extends AsyncTask<List<Contact>, Integer, Integer>
    {
        /**
         * Returns the count ContactWriter reports for the batch, or 0 when the write throws;
         * importAll treats 0 as a failure and stops.
         */
        private int importBatch(List<Contact> list)
        {
            int ret = 0;
            try {
                ret = ContactWriter.writeContacts(list, activity);
                return ret;
            } catch (RemoteException | OperationApplicationException ignored) {
                ignored.printStackTrace();
            }
            return 0;
        }

        @Override
        protected Integer doInBackground(List<Contact>... params)
        {
            // The maximum is the number of contacts, while progress is set per batch as batch
            // index times 100, so the bar advances in steps of 100 contacts.
            progressDialog.setMax(params[0].size());
            return importAll(params[0]);
        }

        @Override
        protected void onPreExecute() {
            ContactImporter.this.showProgress();
            super.onPreExecute();
        }

        protected void onPostExecute(Integer result) {
            ContactImporter.this.dismissProgress();
            // Any positive result counts as success; importAll only ever returns 1 or 0.
            ContactImporter.this.showResultDialog(result > 0);
        }

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int i = values[0];
            // Example: before the third batch j is 2, so the bar shows 200. Progress is published
            // before each batch is written, so it counts contacts already finished.
            progressDialog.setProgress(i * 100);
        }

        public int importAll(List<Contact> list)
        {
            int size = list.size();
            // Example: 250 contacts give i = 2 and i2 = 3 passes, covering 0-99, 100-199 and then
            // the remainder 200-249. With exactly 200 contacts, the third pass returns 1 at once
            // because there is no remainder. An empty list gives i = 0 with multiEnd true, so the
            // first pass returns 1 without writing anything.
            int i = size / 100;
            int i2 = i + 1;
            //是否整除100， 如果是，最后一个extra循环不需要
            boolean multiEnd = size % 100 == 0;

            int j = 0;
            while (j < i2) {
                //更新进度
                this.publishProgress(j);

                List<Contact> ret;
                if (j != i)
                {
                    int start = j * 100;
                    int end = start + 100;
                    // subList is a view of the original list rather than a copy, so the list must
                    // not be structurally changed while the task runs.
                    ret = list.subList(start, end);
                }
                else
                {
                    //如果整除，那么最后一个extra循环不需要，直接返回成功
                    if (multiEnd)
                    {
                        return 1;
                    }

                    ret = list.subList(j * 100, size);
                }
                if(importBatch(ret) == 0)
                {
                    // Batches written before a failing batch stay written; only the remaining
                    // batches are skipped.
                    return 0;
                }

                j++;
            }
            return 1;
        }
    }

    private void dismissProgress() {
        this.progressDialog.dismiss();
    }

    private void initProgressDialog() {
        this.progressDialog = new ProgressDialog(activity);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setTitle("正在创建联系人，请耐心等待");
    }

    private void showProgress() {
        this.progressDialog.show();
    }

    private void showResultDialog(final boolean success) {
        // Clears the keep-screen-on flag that the constructor set for the duration of the import.
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String message;
        if (success) {
            message = "同步成功！请到通讯录查看";
        } else {
            message = "同步失败！请联系软件客服";
        }
        new AlertDialog.Builder(this.activity).setTitle("提示").setMessage(message).setCancelable(false).setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only after a failure does the confirm button open the support web page; the
                // close button just dismisses the dialog.
                if (!success) {
                    MyUtils.startWebActivity(ContactImporter.this.activity, "联系客服", "https://support.example/app/service/service.html");
                }
            }
        }).create().show();
    }

    public ContactImporter(Activity activity2, List<Contact> list) {
        this.contacts = list;
        this.activity = activity2;
        initProgressDialog();
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Starts the task immediately. The list is wrapped in an array because execute takes
        // varargs of the generic parameter type.
        new ImportTask().execute(new List[]{list});
    }
}
