/*
 * Deletes contacts from the device contacts provider by the contactId of each ContactInfo, in
 * three variants that differ in granularity and error handling. batchDeleteContacts1 and
 * batchDeleteContacts2 collect ContentProviderOperations and submit them in one applyBatch call,
 * logging failures instead of throwing. batchDeleteContacts3 issues one delete call per contact,
 * so one failure does not stop the rest. None of them returns a result to the caller.
 */
package test.liruimin.utils.contacts.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.contacts.ContactInfo;

public class ContactDeleteUtils {
    /**
     * Each id becomes a delete on its Contacts URI. An operation that cannot be built is logged
     * and left out while the rest go ahead.
     */
    public static void batchDeleteContacts1(Context context, List<ContactInfo> contactInfos) {
        // 空列表检查
        if (contactInfos == null || contactInfos.isEmpty()) {
            Log.w("batchDeleteContacts", "联系人列表为空，跳过删除操作");
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for (ContactInfo contactInfo : contactInfos) {
            long contactId = contactInfo.getContactId();

            try {
                ContentProviderOperation op = ContentProviderOperation
                        .newDelete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId))
                        .build();
                operations.add(op);
            } catch (Exception e) {
                Log.e("batchDeleteContacts", "无法构建删除操作，联系人 ID: " + contactId, e);
            }
        }

        try {
            // The logged total is the input size, not a count of rows the provider removed.
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
            Log.i("batchDeleteContacts", "联系人批量删除成功，总计删除: " + contactInfos.size() + " 个联系人");
        } catch (Exception e) {
            // Failures are only logged, so the caller cannot tell whether anything was deleted.
            Log.e("batchDeleteContacts", "批量删除联系人失败", e);
        }
    }

    /**
     * There is no null or empty check. Each contact adds two operations in order: a RawContacts
     * delete selected by CONTACT_ID, then a Data delete selected by CONTACT_ID.
     */
    public static void batchDeleteContacts2(Context context, List<ContactInfo> contactInfos) {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // For n contacts the batch holds 2n operations; for example, 3 contacts give 6.
        for (int i = 0; i < contactInfos.size(); i++) {
            long contactId = contactInfos.get(i).getContactId();

            ContentProviderOperation op1 = ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)})
                    .build();
            operations.add(op1);

            ContentProviderOperation op2 = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                    .withSelection(ContactsContract.Data.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)})
                    .build();
            operations.add(op2);
        }
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
            Log.i("batchDeleteContacts", "批量删除操作成功");
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
            Log.e("batchDeleteContacts", "批量删除失败");
        }

    }

    public static void batchDeleteContacts3(Context context, List<ContactInfo> contactInfos) {
        ContentResolver resolver = context.getContentResolver();

        // Deletes run one at a time: earlier contacts stay deleted even if a later one fails, and
        // each exception is printed before the loop continues.
        for(int i = 0; i < contactInfos.size(); i++) {
            long contactId = contactInfos.get(i).getContactId();

            try {
                int rowsDeleted = resolver.delete(ContentUris.withAppendedId
                        (ContactsContract.Contacts.CONTENT_URI,contactId),null,null);
                // Zero rows means no contact with that id was removed; this is logged and the loop
                // continues.
                if (rowsDeleted <= 0) {
                    Log.e("test", "无法删除联系人 " + contactId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
