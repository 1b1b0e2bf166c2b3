/*
 * Adds a list of contacts to the device address book in the background while a progress dialog
 * shows elapsed time. The constructor starts everything at once: it builds the dialog, keeps the
 * screen on and executes the AsyncTask, whose onPreExecute shows the dialog and starts a
 * one-second title timer. The background step clears ContactAddUtils.groupCache and hands the list
 * to ContactAddUtils.BatchAddContact2 in slices of 50, with the prefix and selectedIndex.
 * onPostExecute stops the timer and shows a result dialog, and the listener hears the outcome only
 * when the user taps its button.
 */
package test.liruimin.utils.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.RemoteException;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import test.liruimin.utils.contacts.utils.ContactAddUtils;

/**
 * 添加联系人异步
 */
public class ContactsAddTask {

    private ProgressDialog pd;
    private Activity activity;
    private String prefix;
    private int selectedIndex;

    private OnContactsAddListener listener;

    public ContactsAddTask(
            Activity activity,
            List<ContactInfo> contactList,
            String prefix,
            int selectedIndex,
            OnContactsAddListener listener
    ) {
        this.activity = activity;
        this.prefix = prefix;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
        initProgressDialog();
        handler = new Handler();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AddressBookAsyncTask addressBookAsyncTask = new AddressBookAsyncTask();
        addressBookAsyncTask.execute(contactList);
    }

    private void initProgressDialog() {
        pd = new ProgressDialog(activity);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setTitle("正在创建联系人，请耐心等待");
    }

    /**
     * Set at the start of doInBackground and read by the title timer and onPostExecute to compute
     * whole elapsed seconds.
     */
    long startTime;
    Handler handler;

    private void resultDialog(boolean flag, long secondsPassed) {
        // Clears the keep-screen-on flag the constructor set, so it is lifted on both outcomes.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String title = "提示";
        String msg;
        if (flag) {
            msg = "同步成功！请到通讯录中查看\n用时：" + secondsPassed + " 秒";
        } else {
            msg = "同步失败！请联系软件客服";
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(
                        "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Called only from the button, so the listener waits until the
                                // user dismisses the dialog.
                                if (listener != null)
                                    listener.onContactsAdd(flag);
                            }
                        })
                .create()
                .show();
    }

    /**
     * 开始计时
     */
    private void startElapsedTimeUpdater() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reschedules itself every second only while the dialog is showing; once it is
                // dismissed the chain ends, and onPostExecute also removes any pending post.
                if (pd.isShowing()) {
                    long endTime = System.currentTimeMillis();
                    long secondsPassed = (endTime - startTime) / 1000;
                    pd.setTitle("正在创建联系人，\n用时" + secondsPassed + "秒");
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    private class AddressBookAsyncTask extends AsyncTask<List<ContactInfo>, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            pd.show();
            startElapsedTimeUpdater();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(List<ContactInfo>... contactInfoList) {
            ContactAddUtils.groupCache.clear();

            startTime = System.currentTimeMillis();
            // Max is the contact count, matching onProgressUpdate, which reports how many contacts
            // came before the current batch.
            pd.setMax(contactInfoList[0].size());
            return sublist(contactInfoList[0]);
        }

        @Override
        protected void onPostExecute(Integer addFlag) {
            pd.dismiss();
            handler.removeCallbacksAndMessages(null);
            long endTime = System.currentTimeMillis();
            long secondsPassed = (endTime - startTime) / 1000;
            resultDialog(addFlag > 0, secondsPassed);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int id = values[0];
            // Batch index times the batch size of 50: before batch 2 the bar shows 100.
            pd.setProgress(id * 50);
        }

        private int add(List<ContactInfo> contactInfotList) {
            // Stays 0 when BatchAddContact2 throws, which sublist treats as a failed batch.
            int addFlag = 0;
            try {
                addFlag = ContactAddUtils.BatchAddContact2(
                        contactInfotList,
                        activity,
                        prefix,
                        selectedIndex
                );
            } catch (RemoteException | OperationApplicationException e) {
                e.printStackTrace();
            }
            return addFlag;
        }

        /**
         * Returns 1 when every slice was added, and 0 at the first slice whose add returns 0,
         * leaving later slices untouched. Example: 120 contacts give count 2 and remainder 20, so
         * the slices are [0,50), [50,100) and [100,120). With 100 contacts the remainder is 0 and
         * the third pass breaks; an empty list breaks at once and returns 1.
         */
        public int sublist(List<ContactInfo> contactInfoPhoneList) {
            int batchSize = 50;
            int totalCount = contactInfoPhoneList.size();
            int count = totalCount / batchSize;
            int add = count + 1;
            int remainder = totalCount % batchSize;
            int breakFlag = remainder == 0 ? 1 : 0;
            for (int i = 0; i < add; i++) {
                publishProgress(i);
                List<ContactInfo> newPhoneList;
                if (i == count) {
                    if (breakFlag == 1) {
                        break;
                    }
                    newPhoneList = contactInfoPhoneList.subList(
                            i * batchSize,
                            totalCount
                    );
                } else {
                    int retainFrom = batchSize * i;
                    int retainTo = batchSize * (i + 1);
                    newPhoneList = contactInfoPhoneList.subList(retainFrom, retainTo);
                }
                if ((add(newPhoneList) == 0)) {
                    return 0;
                }
            }
            return 1;
        }
    }

    public interface OnContactsAddListener {
        void onContactsAdd(boolean flag);
    }
}
