/*
 * Runs contact queries through ContactQueryUtils on one shared worker thread and delivers the
 * results to the main thread. Each fetch method first cancels the previous query if it is still
 * running, stores the new Future in currentTask, and starts a short-lived watcher thread. The
 * watcher blocks on that Future and posts the list to the callback. A cancelled or failing query
 * is only logged, so its callback never fires. After cleanup the executor rejects any further
 * fetch.
 */
package test.liruimin.utils.contacts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import test.liruimin.utils.contacts.utils.ContactQueryUtils;

public class ContactsQueryTask {
    /**
     * A single thread, so queries run one at a time in the order they were submitted.
     */
    private ExecutorService executorService;
    private Context context;
    /**
     * Holds the most recently submitted query; it is used only to cancel that query when a newer
     * one starts.
     */
    private Future<List<ContactInfo>> currentTask;

    public ContactsQueryTask(Context context) {
        this.context = context;
        this.executorService = Executors.newSingleThreadExecutor();
    }

    public void cleanup() {
        // Lets a running query finish but refuses new submits; call it only when no further
        // fetches are needed.
        executorService.shutdown();
    }

    public interface ContactsFetchCallback {
        void onContactsFetched(List<ContactInfo> contacts);
    }

    public void fetchContacts(String displayName, ContactsFetchCallback callback) {
        // 取消之前的任务
        if (currentTask != null && !currentTask.isDone()) {
            // cancel(true) interrupts the worker if the query is running; its watcher then gets
            // CancellationException and skips the callback, so only the newest result reaches the
            // UI.
            currentTask.cancel(true);
        }
        // 启动新的任务
        final Future<List<ContactInfo>> task = currentTask = executorService.submit(() ->
                ContactQueryUtils.getContactDetails(context, displayName)
        );
        // 监听任务完成
        new Thread(() -> {
            try {
                List<ContactInfo> contacts = task.get();
                // 在主线程中回调
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (callback != null) {
                        callback.onContactsFetched(contacts);
                    }
                });
            } catch (java.util.concurrent.CancellationException e) {
                // 任务被取消
                Log.e("ContactsQueryTask", "任务被取消", e);
            } catch (ExecutionException e) {
                Log.e("ContactsQueryTask", "任务执行失败", e);
                e.printStackTrace();
            } catch (InterruptedException e) {
                Log.e("ContactsQueryTask", "任务被中断", e);
                // Restores the interrupt flag, which was cleared when get threw.
                Thread.currentThread().interrupt();
            }
        }).start();
    }

    public void fetchContactsByTimeRange(String displayName, Long startDate, Long endDate, ContactsFetchCallback callback) {
        // 取消之前的任务
        if (currentTask != null && !currentTask.isDone()) {
            currentTask.cancel(true);
        }
        // 启动新的任务
        final Future<List<ContactInfo>> task = currentTask = executorService.submit(() -> {
                    // With both bounds null it falls back to the plain name query; if only one
                    // bound is null, both are still passed to the time-range query.
                    if (startDate == null && endDate == null) {
                        return ContactQueryUtils.getContactDetails(context, displayName);
                    }
                    return ContactQueryUtils.queryContactsByTimeRange(context, displayName, startDate, endDate, true);
                }
        );
        // 监听任务完成
        new Thread(() -> {
            try {
                List<ContactInfo> contacts = task.get();
                // 在主线程中回调
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (callback != null) {
                        callback.onContactsFetched(contacts);
                    }
                });
            } catch (java.util.concurrent.CancellationException e) {
                // 任务被取消
                Log.e("ContactsQueryTask", "任务被取消", e);
            } catch (ExecutionException e) {
                Log.e("ContactsQueryTask", "任务执行失败", e);
                e.printStackTrace();
            } catch (InterruptedException e) {
                Log.e("ContactsQueryTask", "任务被中断", e);
                Thread.currentThread().interrupt();
            }
        }).start();
    }

    public void getUngroupedContacts(String displayName, ContactsFetchCallback callback) {
        if (currentTask != null && !currentTask.isDone()) {
            currentTask.cancel(true);
        }
        // 使用 ExecutorService 启动新的任务
        final Future<List<ContactInfo>> task = currentTask = executorService.submit(() -> ContactQueryUtils.getUngroupedContacts(context, displayName));
        // 使用回调获取结果
        new Thread(() -> {
            try {
                List<ContactInfo> contacts = task.get(); // 阻塞等待结果
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (callback != null) {
                        callback.onContactsFetched(contacts);
                    }
                });
            } catch (CancellationException e) {
                // 任务被取消
                Log.e("ContactsQueryTask", "任务被取消", e);
            } catch (InterruptedException | ExecutionException e) {
                // Unlike the other two methods, failures here are only printed, not logged with a
                // tag, and the interrupt flag is not restored.
                e.printStackTrace(); // 处理异常
            }
        }).start();
    }

}
