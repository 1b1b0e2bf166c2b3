/*
 * Deletes a list of contacts from the device address book on a single background thread, starting
 * as soon as it is constructed. The constructor shows a progress dialog with a stop button, keeps
 * the screen on and submits the batch loop to the executor. Each batch of 100 goes to one of three
 * ContactDeleteUtils methods chosen by model. Progress and the final result are posted back to the
 * main looper, where the dialog is dismissed, the result dialog is shown unless the task was
 * stopped, and the executor is shut down.
 */
package test.liruimin.utils.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import test.liruimin.utils.contacts.utils.ContactDeleteUtils;

/**
 * 从通讯录删除联系人
 */

public class ContactsDeleteTask {

    private List<ContactInfo> contactList;
    private Activity activity;
    private OnContactsDeletedListener listener;
    private ProgressDialog progressDialog;

    /**
     * 0, 1 and 2 select batchDeleteContacts1, 2 and 3; any other value deletes nothing but still
     * reports success.
     */
    private int model;
    // 执行删除的单线程线程池
    private ExecutorService executorService;
    // 标记操作是否应该被取消
    private volatile boolean isCancelled = false;

    public ContactsDeleteTask(Activity activity, List<ContactInfo> contactList, int model, OnContactsDeletedListener listener) {
        this.contactList = contactList;
        this.activity = activity;
        this.listener = listener;
        this.model = model;
        initProgressDialog();

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        executorService = Executors.newSingleThreadExecutor();
        executorService.submit(() -> {
            // 分批次删除联系人
            boolean deleted;
            try {
                deleted = deleteContactsInBatches(contactList);
            } catch (RuntimeException e) {
                deleted = false;
            }
            final boolean isSuccess = deleted;
            // 更新 UI 在主线程
            new Handler(Looper.getMainLooper()).post(() -> {
                dismissProgressDialog();
                // After a stop, the button handler has already shown the result, so only the
                // dismissal and shutdown run here.
                if (!isCancelled) {
                    showResultDialog(isSuccess);
                }
                cleanup(); // 清理资源
            });
        });
    }

    private boolean deleteContactsInBatches(List<ContactInfo> contactList) {
        int totalSize = contactList.size();

        int batchSize = 100; // 每批删除的联系人数量
        // One extra batch covers a remainder, and when the remainder is 0 that last pass breaks.
        // Example: 250 contacts give 3 batches [0,100), [100,200) and [200,250); 200 contacts
        // break on the third; an empty list breaks at once and returns true.
        int numBatches = (totalSize / batchSize) + 1; // 计算批次数量

        int remainder = totalSize % batchSize;


        int flag = remainder == 0 ? 1 : 0;
        // isCancelled is volatile because the stop button writes it on the main thread; it is
        // checked before each batch, so a batch already running completes.
        for (int i = 0; i < numBatches && !isCancelled; i++) {
            final int start = i * batchSize;
            final int end = Math.min(start + batchSize, totalSize);
            if (i == numBatches - 1 && flag == 1) {
                break;
            }
            List<ContactInfo> batch = contactList.subList(start, end);

            if (model == 0) {
                ContactDeleteUtils.batchDeleteContacts1(activity, batch);
            } else if (model == 1) {
                ContactDeleteUtils.batchDeleteContacts2(activity, batch);
            } else if (model == 2) {
                ContactDeleteUtils.batchDeleteContacts3(activity, batch);
            }

            // 更新进度，确保在主线程中更新 UI
            new Handler(Looper.getMainLooper()).post(() -> updateProgress(start));

        }

        // 如果操作被取消，返回 false
        return !isCancelled;
    }


    // 关闭进度对话框
    private void dismissProgressDialog() {

        progressDialog.dismiss();

    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在删除联系人，请稍候...");
        progressDialog.setMax(contactList.size());
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "停止", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 标记取消
                isCancelled = true;
                // 关闭进度对话框并显示结果
                dismissProgressDialog();
                // Shows the stopped result at once, before the batch still running in the
                // background finishes.
                showResultDialog(false); // 操作已停止
            }
        });

        progressDialog.show();
    }

    private void updateProgress(int progress) {
     progressDialog.setProgress(progress);
    }


    private void showResultDialog(boolean isSuccess) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The success title counts the whole list.
        String title = isSuccess ? contactList.size() + " 个联系人删除成功" : "删除操作已停止";
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton("好的", (dialog, which) -> {
                    if (listener != null) {
                        listener.onContactsDeleted(isSuccess);
                    }
                })
                .create()
                .show();
    }

    // 清理资源
    public void cleanup() {
        // shutdown lets the submitted work finish and accepts no more tasks; it runs after the
        // result post.
        executorService.shutdown(); // 关闭线程池
    }


    public interface OnContactsDeletedListener {
        void onContactsDeleted(boolean flag);
    }
}
