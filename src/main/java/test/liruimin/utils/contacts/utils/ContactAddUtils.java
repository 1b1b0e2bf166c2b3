/*
 * Builds insert operations for the system Contacts provider and applies them through the content
 * resolver. BatchAddContact2 composes each display name and turns the contact's group title into a
 * Groups row id with getOrCreateGroupId, which fills the static groupCache. It then collects every
 * contact's operations through addOperations into one list and passes that list to a single
 * applyBatch call. addSingleContact does the same for one contact, using a group id the caller
 * supplies. Within each contact's operations, the RawContacts insert must come first, because
 * every Data insert built by data points back to it by its index in the list.
 */
package test.liruimin.utils.contacts.utils;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.utils.StringUtils;

/**
 * Writes contacts into the system Contacts provider: a whole list in one applyBatch, or a single
 * contact into a chosen group.
 */
public class ContactAddUtils {

    /** Group title to Groups row id, found or created during a run; ContactsAddTask clears it. */
    public static final Map<String, Long> groupCache = new HashMap<>();

    /**
     * Adds every contact of the list in one batch. The display name is prefix-name, and with
     * selectedIndex 0–4 a suffix (company, job title, address, group, remarks); -1 adds none.
     *
     * @return the number of contacts added (0 for an empty list)
     */
    public static int BatchAddContact2(List<ContactInfo> list, Activity activity, String prefix, int selectedIndex)
            throws RemoteException, OperationApplicationException {
        // One list holds the operations of all contacts, and a single applyBatch call applies them
        // at the end.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (ContactInfo info : list) {
            // Worked example: with prefix "A", name "Li" and selectedIndex 1 (job title "Sales"),
            // the name is "A-Li-Sales". With an empty prefix and selectedIndex -1 it is just "Li".
            StringBuilder name = new StringBuilder();
            if (!StringUtils.isEmpty(prefix)) {
                name.append(prefix).append("-");
            }
            name.append(info.getName());
            if (selectedIndex != -1) {
                String[] suffixes = {info.getCompany(), info.getJobTitle(), info.getAddress(), info.getGroup(), info.getRemarks()};
                // An index outside 0–4 other than -1 still appends the hyphen, followed by an
                // empty suffix. For example, 7 gives "A-Li-".
                name.append("-").append(selectedIndex >= 0 && selectedIndex < suffixes.length ? suffixes[selectedIndex] : "");
            }
            // A contact with no group gets 0. A group that could be neither found nor created
            // gives -1. Neither value is above 0, so in both cases addOperations adds no group
            // membership row.
            long groupId = StringUtils.isEmpty(info.getGroup()) ? 0 : getOrCreateGroupId(activity, info.getGroup());
            addOperations(ops, info, name.toString(), groupId);
        }
        // Every contact adds at least its RawContacts insert, so only an empty list reaches this
        // point with no operations.
        if (ops.isEmpty()) {
            return 0;
        }
        // RemoteException and OperationApplicationException are passed on to the caller rather
        // than caught here.
        activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        // The count is the size of the list, which equals the number of RawContacts inserts that
        // were queued.
        return list.size();
    }

    /** Adds one contact, a member of groupId when that is above 0; false when the provider fails. */
    public static boolean addSingleContact(ContactInfo info, Context context, long groupId) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The display name is the contact's plain name, with no prefix or suffix, unlike the batch
        // path.
        addOperations(ops, info, info.getName(), groupId);
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The RawContacts insert and a Data row for each field that has a value. */
    private static void addOperations(ArrayList<ContentProviderOperation> ops, ContactInfo info, String displayName, long groupId) {
        // back is the index that this contact's RawContacts insert will have in ops. For example,
        // when two earlier contacts queued 3 operations each, back is 6.
        int back = ops.size();
        // The raw contact is inserted with a null account type and a null account name.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        // With an empty display name, no StructuredName row is written.
        if (!StringUtils.isEmpty(displayName)) {
            ops.add(data(back, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, displayName).build());
        }
        // Each non-empty number becomes its own Phone row, typed as mobile. Empty entries are
        // skipped.
        for (String phone : info.getPhoneNumbers()) {
            if (!StringUtils.isEmpty(phone)) {
                ops.add(data(back, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Phone.NUMBER, phone)
                        .withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE).build());
            }
        }
        // One Organization row holds both fields, and it is written when either field has a value.
        // The missing field is stored as it is.
        if (!StringUtils.isEmpty(info.getCompany()) || !StringUtils.isEmpty(info.getJobTitle())) {
            ops.add(data(back, CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Organization.COMPANY, info.getCompany())
                    .withValue(CommonDataKinds.Organization.TITLE, info.getJobTitle()).build());
        }
        if (!StringUtils.isEmpty(info.getAddress())) {
            ops.add(data(back, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, info.getAddress()).build());
        }
        if (!StringUtils.isEmpty(info.getRemarks())) {
            ops.add(data(back, CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Note.NOTE, info.getRemarks()).build());
        }
        if (!StringUtils.isEmpty(info.getBirthday())) {
            // The birthday text goes into START_DATE unchanged, with no parsing or reformatting.
            ops.add(data(back, CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_BIRTHDAY)
                    .withValue(CommonDataKinds.Event.START_DATE, info.getBirthday()).build());
        }
        // A row for the group is added only for a positive id, so 0 and -1 both mean no
        // membership.
        if (groupId > 0) {
            ops.add(data(back, CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId).build());
        }
    }

    /**
     * The back reference makes the provider fill RAW_CONTACT_ID with the id produced by the
     * operation at index back once the batch runs. That is why data must only be called with the
     * index of an insert that precedes it in the list.
     */
    private static ContentProviderOperation.Builder data(int back, String mimeType) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, back)
                .withValue(Data.MIMETYPE, mimeType);
    }

    /** The id of the group with this title, created when there is none; -1 when that fails. */
    private static long getOrCreateGroupId(Context context, String title) {
        // Only ids that were found or created are cached, so a title that failed to resolve is
        // looked up again on the next call.
        Long cached = groupCache.get(title);
        if (cached != null) {
            return cached;
        }
        long groupId = -1;
        // Matches the exact title among groups that are not deleted. When several rows match, the
        // first row the cursor returns is used.
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                new String[]{ContactsContract.Groups._ID}, ContactsContract.Groups.TITLE + " = ? AND "
                        + ContactsContract.Groups.DELETED + " = 0", new String[]{title}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                groupId = cursor.getLong(0);
            }
        }
        if (groupId == -1) {
            // A missing group is created with only its title set.
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Groups.TITLE, title);
            Uri uri = context.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, values);
            if (uri != null) {
                groupId = ContentUris.parseId(uri);
            }
        }
        if (groupId != -1) {
            groupCache.put(title, groupId);
        }
        return groupId;
    }
}
