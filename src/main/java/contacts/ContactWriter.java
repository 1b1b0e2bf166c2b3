/*
 * Turns each lead into one raw-contact insert followed by data-row inserts that point back at it,
 * collects every contact's operations in a single list, and hands that list to the contacts
 * provider in one applyBatch call. Data rows find their raw contact through a back reference to
 * its position in the list, so each contact's rows must come after its own raw-contact insert.
 */
package contacts;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.calnozo.call.zone.room.entity.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes lead contacts into the phone's address book (WRITE_CONTACTS), one raw contact each with
 * its name, mobile number, company/position and note, in one batch.
 */
public final class ContactWriter {

    private ContactWriter() {
    }

    /**
     * Returns how many contacts were written.
     */
    public static int writeContacts(List<Contact> list, Activity activity)
            throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (Contact contact : list) {
            // This is the index of the raw-contact insert about to be added. The first contact's
            // is 0, and if it gets name, phone and note rows, the second contact's is 4.
            int back = ops.size();
            // A null account type and name make a local contact tied to no account. The yield
            // point lets the provider end a transaction before each new contact.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .withYieldAllowed(true)
                    .build());
            // A missing or empty name falls back to the phone number as the display name.
            String name = contact.getName() != null && !contact.getName().isEmpty() ? contact.getName() : contact.getPhone();
            ops.add(data(back, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                    .build());
            ops.add(data(back, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getPhone())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
            // Written when either field is set; the other goes in as null.
            if (contact.getCompany() != null || contact.getPosition() != null) {
                ops.add(data(back, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, contact.getCompany())
                        .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, contact.getPosition())
                        .build());
            }
            if (contact.getRemark() != null) {
                ops.add(data(back, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Note.NOTE, contact.getRemark())
                        .build());
            }
        }
        // An empty list returns 0 without calling the provider.
        if (ops.isEmpty()) {
            return 0;
        }
        // Provider failures surface as the declared exceptions; otherwise the count returned is
        // the list's size.
        activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        return list.size();
    }

    private static ContentProviderOperation.Builder data(int rawContactIndex, String mimeType) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }
}
