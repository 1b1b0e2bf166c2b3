/*
 * Runs each contact-group operation of ContactGroupUtils off the main thread and delivers its
 * result to a Callback on the main thread. Every public method follows the same pattern: a fresh
 * single-thread executor runs one job, and shutdown lets that job finish before freeing the
 * thread. The job then posts its result through the shared main-looper handler. Calls do not wait
 * for each other, so two operations started back to back may run and complete in either order.
 */
package test.liruimin.utils.contacts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import test.liruimin.utils.bean.GroupInfo;
import test.liruimin.utils.contacts.utils.ContactGroupUtils;

public class ContactsGroupsTask {
    /**
     * Created once per instance and shared by every background job, so all operations use the same
     * Context.
     */
    private ContactGroupUtils utils;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread called the
     * method.
     */
    private android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());

    public ContactsGroupsTask(Context context) {
        utils = new ContactGroupUtils(context);
    }

    public void fetchGroups(final Callback<List<GroupInfo>> callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            List<GroupInfo> result = utils.getGroups();
            handler.post(() -> callback.onResult(result));
        });
        // shutdown does not cancel the submitted job; it only refuses new ones, so the thread ends
        // once the job and its post are done.
        executor.shutdown();
    }

    // 异步创建分组
    public void createGroup(String groupName, Callback<Long> callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            long groupId = utils.createGroup(groupName);
            handler.post(() -> callback.onResult(groupId));
        });
        executor.shutdown();
    }

    // 异步重命名分组
    public void renameGroup(long groupId, String newName, Callback<Boolean> callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            boolean success = utils.renameGroup(groupId, newName);
            handler.post(() -> callback.onResult(success));
        });
        executor.shutdown();
    }

    // 异步删除分组
    public void deleteGroup(long groupId, Callback<Boolean> callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            boolean success = utils.deleteGroup(groupId);
            handler.post(() -> callback.onResult(success));
        });
        executor.shutdown();
    }

    // 异步添加联系人到分组
    public void addContactToGroup(long groupId, ContactInfo contact, Callback<Boolean> callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            List<ContactInfo> lists = new ArrayList<>();
            lists.add(contact);
            // Wraps the single contact in a one-item list to reuse the batch call; success means
            // at least one contact was reported as added.
            boolean success = utils.addContactsToGroup(groupId, lists) > 0;
            handler.post(() -> callback.onResult(success));
        });
        executor.shutdown();
    }

    // 异步添加联系人到分组
    public void addContactsToGroup(long groupId, List<ContactInfo> contacts, Callback<Integer> callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // The count from ContactGroupUtils is passed to the callback unchanged.
            int totalAdded = utils.addContactsToGroup(groupId, contacts);
            handler.post(() -> callback.onResult(totalAdded));
        });
        executor.shutdown();
    }

    // 异步根据分组ID获取联系人
    public void fetchContactsByGroupId(long groupId, Callback<List<ContactInfo>> callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // Two steps on the same worker thread: look up the member contact ids, then load those
            // contacts.
            List<Long> contactIds = utils.getContactIdsByGroupId(groupId);
            List<ContactInfo> result = utils.getContactsByIds(contactIds);
            handler.post(() -> callback.onResult(result));
        });
        executor.shutdown();
    }

    // 异步从分组中删除联系人
    public void removeContactsFromGroup(long groupId, List<ContactInfo> contacts, Callback<Boolean> callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // The result reports the outcome of the whole batch, not of each contact.
            boolean success = utils.removeContactsFromGroup(groupId, contacts);
            handler.post(() -> callback.onResult(success));
        });
        executor.shutdown();
    }

    /**
     * 异步回调接口
     */
    public interface Callback<T> {
        void onResult(T result);
    }
}
