/*
 * Turns a list of ImportMobile entries into a single ContentResolver batch against the contacts
 * provider, three insert operations per entry.
 */
package com.calnozo.call.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.sql.ImportMobile;

/**
 * Writes numbers to the system address book.
 */
public class ContactsUtils {

    /**
     * Adds one contact (name and mobile number) for each entry, in one batch.
     */
    public static void BatchAddContact(List<ImportMobile> list, Context context) throws Exception {
        // All operations for all entries go into one list and are sent together by applyBatch,
        // instead of one provider call per contact.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (ImportMobile mobile : list) {
            // index is the position the raw-contact insert is about to take, taken before it is
            // added. For the second entry it is 3, because the first entry already added
            // operations 0, 1 and 2.
            int index = ops.size();
            // A null account type and name make a contact that is not tied to any sync account.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());
            // The back reference fills RAW_CONTACT_ID with the id produced by the operation at
            // index, so the name row attaches to the raw contact inserted just above.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, index)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, mobile.getName())
                    .build());
            // The phone row uses the same back reference and is typed as a mobile number.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, index)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile.getMobileNumber())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }
        // Provider failures propagate to the caller through the declared throws Exception.
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }
}
