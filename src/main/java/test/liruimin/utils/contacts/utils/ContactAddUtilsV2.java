/*
 * Inserts ContactInfo records into the device contacts provider in size-tuned slices, each slice
 * sent as one applyBatch call. batchAddContacts cuts the list into slices and calls
 * addBatchWithRetry up to three times per slice, then reports progress. addBatchWithRetry turns
 * each contact into one RawContacts insert followed by Data inserts built by the create*Operation
 * helpers, and those inserts point back to the raw contact insert. buildContactName forms the
 * display name from the index prefix and one chosen field. getOrCreateGroupId resolves group
 * titles to ids through the static groupCache, creating or undeleting groups right away rather
 * than inside the batch.
 */
package test.liruimin.utils.contacts.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.utils.StringUtils;

public class ContactAddUtilsV2 extends ContactAddUtils {
    private static final String TAG = "ContactAddUtilsV2";

    /**
     * Evaluated once when the class loads; when true, batchAddContacts requests System.gc() after
     * every slice.
     */
    private static final boolean IS_HUAWEI = Build.MANUFACTURER.toLowerCase().contains("huawei");
    private static final int DEFAULT_BATCH_SIZE = 50; // 基础批量大小
    /**
     * This is the total number of attempts per slice, not the number of extra attempts: with 3, a
     * slice that keeps failing is tried three times with RETRY_DELAY between attempts, which means
     * two sleeps of 1000 ms.
     */
    private static final int MAX_RETRY_COUNT = 3;     // 最大重试次数
    private static final int RETRY_DELAY = 1000;      // 重试延迟(毫秒)
    /**
     * Static map from group title to group row id, shared by all calls for the life of the
     * process. Only ids other than -1 are stored, and entries are never removed, so a group
     * renamed or deleted elsewhere keeps its cached id.
     */
    private static final Map<String, Long> groupCache = new HashMap<>();

    /**
     * Called once per slice after its attempts end: processed is the slice's start index, total is
     * the list size and added is the running success count.
     */
    public interface ProgressListener {
        void onProgress(int processed, int total, int added);
    }

    /**
     * 批量添加联系人
     * @param contactInfos 联系人列表
     * @param context 上下文
     * @param index 序号
     * @param indexType 序号类型
     * @param listener 进度监听器
     * @return 成功添加的数量
     */
    public static int batchAddContacts(List<ContactInfo> contactInfos, Context context,
            String index, int indexType, ProgressListener listener) {
        // Null or empty input returns 0 without touching the provider or calling the listener.
        if (contactInfos == null || contactInfos.isEmpty()) {
            return 0;
        }

        int successCount = 0;
        // Example: 250 contacts give a slice size of 30, so slices start at 0, 30, … 240 and the
        // last slice holds 10.
        int batchSize = calculateBatchSize(contactInfos.size());
        Exception lastException = null;

        // 分批处理
        for (int i = 0; i < contactInfos.size(); i += batchSize) {
            int end = Math.min(i + batchSize, contactInfos.size());
            // subList is a view on the caller's list, so that list must not be structurally
            // changed while this runs.
            List<ContactInfo> batch = contactInfos.subList(i, end);

            // 每批次重试机制
            boolean batchSuccess = false;
            // The loop stops on the first attempt that reports added > 0. A slice whose three
            // attempts all fail is skipped, and its contacts are not counted.
            for (int retry = 0; !batchSuccess && retry < MAX_RETRY_COUNT; retry++) {
                try {
                    // On success the whole slice size is added. A failure arrives here as the
                    // RuntimeException thrown by addBatchWithRetry.
                    int added = addBatchWithRetry(batch, context, index, indexType);
                    if (added > 0) {
                        successCount += added;
                        batchSuccess = true;
                    } else if (retry < MAX_RETRY_COUNT - 1) {
                        // An InterruptedException from this sleep is handled by the catch below
                        // like any other failure.
                        Thread.sleep(RETRY_DELAY);
                    }
                } catch (Exception e) {
                    lastException = e;
                    Log.e(TAG, "添加联系人失败: " + e.getMessage(), e);
                    // There is no sleep after the final attempt, so a failing slice costs at most
                    // two delays.
                    if (retry < MAX_RETRY_COUNT - 1) {
                        try {
                            Thread.sleep(RETRY_DELAY);
                        } catch (InterruptedException ie) {
                            // Restores the interrupt flag instead of swallowing it; the loop still
                            // goes on to the next attempt.
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }

            // 进度报告
            if (listener != null) {
                // i is the index where this slice began: for 120 contacts in slices of 30, the
                // calls report 0, 30, 60 and 90.
                listener.onProgress(i, contactInfos.size(), successCount);
            }

            // 华为设备内存管理
            if (IS_HUAWEI) {
                System.gc();
            }
        }

        // An exception is rethrown only when nothing at all was added. If any slice succeeded,
        // earlier failures are dropped and the partial count is returned.
        if (successCount == 0 && lastException != null) {
            throw new RuntimeException(lastException.getMessage(), lastException);
        }

        return successCount;
    }

    /**
     * Larger inputs get smaller slices: 100 gives 50, 101 to 500 give 30, 501 to 1000 give 20, and
     * 1001 or more give 10.
     */
    private static int calculateBatchSize(int totalCount) {
        if (totalCount <= 100) {
            return 50;
        } else if (totalCount <= 500) {
            return 30;
        } else if (totalCount <= 1000) {
            return 20;
        } else {
            return 10;
        }
    }

    /**
     * Builds one operation list for the whole slice and applies it with a single applyBatch.
     * Returns the slice's contact count on success, and throws a RuntimeException wrapping any
     * provider failure.
     */
    private static int addBatchWithRetry(List<ContactInfo> batch, Context context,
            String index, int indexType) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        int added = 0;

        for (ContactInfo contactInfo : batch) {
            // Position of this contact's RawContacts insert in the list; every Data insert for the
            // contact back-references it to get the new raw contact id. Example: a first contact
            // with a name and one phone fills positions 0 to 2, so the second contact's
            // backRefIndex is 3.
            int backRefIndex = operations.size();
            // Counted before the batch is applied, so this is the number of contacts submitted,
            // and it is returned only if applyBatch succeeds.
            added++;

            // 创建基本联系人信息
            operations.add(createContactOperation(backRefIndex));

            // 创建姓名信息
            String displayName = buildContactName(contactInfo, index, indexType);
            if (!StringUtils.isEmpty(displayName)) {
                operations.add(createNameOperation(backRefIndex, displayName));
            }

            // 创建电话信息
            for (String phoneNumber : contactInfo.getPhoneNumbers()) {
                if (!StringUtils.isEmpty(phoneNumber)) {
                    operations.add(createPhoneOperation(backRefIndex, phoneNumber));
                }
            }

            // 创建组织信息
            if (!StringUtils.isEmpty(contactInfo.getCompany()) ||
                    !StringUtils.isEmpty(contactInfo.getJobTitle())) {
                operations.add(createOrganizationOperation(backRefIndex, contactInfo));
            }

            // 创建地址信息
            if (!StringUtils.isEmpty(contactInfo.getAddress())) {
                operations.add(createAddressOperation(backRefIndex, contactInfo.getAddress()));
            }

            // 创建备注信息
            if (!StringUtils.isEmpty(contactInfo.getRemarks())) {
                operations.add(createNoteOperation(backRefIndex, contactInfo.getRemarks()));
            }

            // 创建生日信息
            if (!StringUtils.isEmpty(contactInfo.getBirthday())) {
                operations.add(createBirthdayOperation(backRefIndex, contactInfo.getBirthday()));
            }

            // 创建群组关系
            if (!StringUtils.isEmpty(contactInfo.getGroup())) {
                // Runs a query, and possibly an insert or update, immediately and outside the
                // batch, so the group exists even if the later applyBatch fails. A result of -1
                // means no id was found or created, and the membership row is left out.
                long groupId = getOrCreateGroupId(context, contactInfo.getGroup());
                if (groupId > 0) {
                    operations.add(createGroupOperation(backRefIndex, groupId));
                }
            }
        }

        if (!operations.isEmpty()) {
            try {
                ContentResolver resolver = context.getContentResolver();
                resolver.applyBatch(ContactsContract.AUTHORITY, operations);
                return added;
            } catch (Exception e) {
                Log.e(TAG, "批量添加联系人失败: " + e.getMessage(), e);
                // Rethrown so that batchAddContacts treats the slice as failed and retries it.
                throw new RuntimeException("批量添加失败: " + e.getMessage(), e);
            }
        }

        return 0;
    }

    // 以下是各种创建操作的方法
    private static ContentProviderOperation createContactOperation(int backRefIndex) {
        // A null account type and name make the raw contact local to the device rather than tied
        // to a sync account.
        return ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .withYieldAllowed(true)
                .build();
    }

    private static ContentProviderOperation createNameOperation(int backRefIndex, String displayName) {
        // The Data inserts share one shape: RAW_CONTACT_ID comes from the result of the operation
        // at backRefIndex, MIMETYPE selects the kind of row, and withYieldAllowed lets the
        // provider yield between operations in a long batch.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
                .withYieldAllowed(true)
                .build();
    }

    private static ContentProviderOperation createPhoneOperation(int backRefIndex, String phoneNumber) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .withYieldAllowed(true)
                .build();
    }

    private static ContentProviderOperation createOrganizationOperation(int backRefIndex, ContactInfo contactInfo) {
        // Built only when company or job title is non-empty. Each column is set only when its own
        // value is non-empty, so a contact with only a title gets a row with no company.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);

        if (!StringUtils.isEmpty(contactInfo.getCompany())) {
            builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, contactInfo.getCompany());
        }
        if (!StringUtils.isEmpty(contactInfo.getJobTitle())) {
            builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, contactInfo.getJobTitle());
        }

        return builder.withYieldAllowed(true).build();
    }

    private static ContentProviderOperation createAddressOperation(int backRefIndex, String address) {
        // The whole address goes into FORMATTED_ADDRESS; no street, city or postcode fields are
        // split out.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address)
                .withYieldAllowed(true)
                .build();
    }

    private static ContentProviderOperation createNoteOperation(int backRefIndex, String note) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Note.NOTE, note)
                .withYieldAllowed(true)
                .build();
    }

    private static ContentProviderOperation createBirthdayOperation(int backRefIndex, String birthday) {
        // The birthday string is stored as START_DATE exactly as given, with no parsing or format
        // check.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Event.TYPE,
                        ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
                .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, birthday)
                .withYieldAllowed(true)
                .build();
    }

    private static ContentProviderOperation createGroupOperation(int backRefIndex, long groupId) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId)
                .withYieldAllowed(true)
                .build();
    }

    /**
     * 构建联系人名称
     */
    private static String buildContactName(ContactInfo contactInfo, String index, int indexType) {
        // Joins the parts with "-": index "A", name "Tom", indexType 0 and company "Acme" give
        // "A-Tom-Acme"; an empty index with indexType -1 gives "Tom".
        StringBuilder displayName = new StringBuilder();
        if (!StringUtils.isEmpty(index)) {
            displayName.append(index).append("-");
        }

        displayName.append(contactInfo.getName());

        // Any value other than -1 adds the dash, but only 0 to 4 add a field, so indexType 7
        // yields "A-Tom-". StringBuilder appends a null field value as the text "null".
        if (indexType != -1) {
            displayName.append("-");
            switch (indexType) {
                case 0:
                    displayName.append(contactInfo.getCompany());
                    break;
                case 1:
                    displayName.append(contactInfo.getJobTitle());
                    break;
                case 2:
                    displayName.append(contactInfo.getAddress());
                    break;
                case 3:
                    displayName.append(contactInfo.getGroup());
                    break;
                case 4:
                    displayName.append(contactInfo.getRemarks());
                    break;
            }
        }

        return displayName.toString();
    }

    private static long getOrCreateGroupId(Context context, String groupName) {
        // A cache hit returns without any provider query.
        if (groupCache.containsKey(groupName)) {
            return groupCache.get(groupName);
        }

        String[] projection = {
                ContactsContract.Groups._ID,
                ContactsContract.Groups.DELETED
        };

        // Matches on title only. When several groups share the title, only the first row returned
        // is used.
        String selection = ContactsContract.Groups.TITLE + " = ?";
        String[] selectionArgs = {groupName};

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(
                ContactsContract.Groups.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null
        );

        long groupId = -1;
        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(ContactsContract.Groups._ID);
            int deletedIndex = cursor.getColumnIndex(ContactsContract.Groups.DELETED); // 获取 DELETED 字段索引
            if (idIndex != -1) {
                groupId = cursor.getLong(idIndex);
            }

            // 检查群组是否被删除
            if (deletedIndex != -1) {
                int deleted = cursor.getInt(deletedIndex);
                // A soft-deleted group with the same title is revived by clearing DELETED, so no
                // second group with that title is created.
                if (deleted != 0) { // 如果 deleted 为 true（非 0），恢复群组
                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Groups.DELETED, 0); // 设置未删除
                    String where = ContactsContract.Groups._ID + " = ?";
                    String[] whereArgs = {String.valueOf(groupId)};
                    int rowsAffected = resolver.update(
                            ContactsContract.Groups.CONTENT_URI,
                            values,
                            where,
                            whereArgs
                    );
                    if (rowsAffected > 0) {
                        Log.d("ContactGroup", "Deleted group restored: " + groupName);
                    }
                }
            }
            cursor.close();
        } else {
            // No row has this title, so a new group is inserted with only TITLE set. Any exception
            // from the insert or from parseId is logged, and groupId stays -1.
            try {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Groups.TITLE, groupName);

                Uri uri = resolver.insert(ContactsContract.Groups.CONTENT_URI, values);
                groupId = ContentUris.parseId(uri);
                android.util.Log.e("test", "Group created: " + groupName);
            } catch (Exception e) {
                android.util.Log.e("test", "Failed to create group: " + groupName, e);
            }
        }

        // Only ids other than -1 are cached, so a failed lookup is tried again on the next call
        // for that name.
        if (groupId != -1) {
            groupCache.put(groupName, groupId);
        }

        return groupId;
    }
}
