/*
 * Manages contact groups and their members through the contacts provider, using the Context given
 * at construction for every ContentResolver call. Groups are created, renamed, deleted and listed
 * in the Groups table. Membership lives in Data rows of the GroupMembership kind, which
 * addContactsToGroup inserts, removeContactsFromGroup deletes and getContactIdsByGroupId reads.
 * getContactIdsByGroupId and getContactsByIds can be chained to turn a group id into filled
 * ContactInfo objects. getGroups calls getGroupContactsCount once per group to attach a member
 * count.
 */
package test.liruimin.utils.contacts.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.bean.GroupInfo;
import test.liruimin.utils.contacts.ContactInfo;

public class ContactGroupUtils {
    /**
     * Held for the object's lifetime; every method gets its ContentResolver from it.
     */
    private Context context;

    public ContactGroupUtils(Context context) {
        this.context = context;
    }
    /**
     * 获取群组下的联系人数量
     */
    private int getGroupContactsCount(long groupId) {
        int count = 0;
        Uri uri = ContactsContract.Data.CONTENT_URI;

        String[] projection = null; // 不需要返回特定字段

        ContentResolver resolver = context.getContentResolver();
        // Counts Data rows whose GROUP_ROW_ID equals the id, with no MIMETYPE condition, by taking
        // the cursor's row count. A null cursor gives 0.
        Cursor cursor = resolver.query(uri, projection,
                ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = ?",
                new String[]{String.valueOf(groupId)}, null);

        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * 将联系人添加到群组
     * @param groupId 群组ID
     * @param contactIds 联系人列表
     * @return 成功添加到群组的联系人数量
     */
    public int addContactsToGroup(long groupId, List<ContactInfo> contactIds) {
        // Membership rows attach to a raw contact, so each contact id is first mapped to a raw
        // contact id. Contacts with no raw contact are skipped and not counted.
        int successCount = 0;
        ContentResolver resolver = context.getContentResolver();

        for (ContactInfo contactInfo : contactIds) {
            long contactId = contactInfo.getContactId();
            // 首先获取联系人的原始ID
            Uri rawContactUri = ContactsContract.RawContacts.CONTENT_URI;
            String[] projection = {ContactsContract.RawContacts._ID};
            String selection = ContactsContract.RawContacts.CONTACT_ID + "=?";
            String[] selectionArgs = {String.valueOf(contactId)};

            Cursor cursor = resolver.query(rawContactUri, projection, selection, selectionArgs, null);
            // Only the first raw contact found is used, so a contact made of several raw contacts
            // gets one membership row.
            if (cursor != null && cursor.moveToFirst()) {
                long rawContactId = cursor.getLong(0);
                cursor.close();

                ContentValues values = new ContentValues();
                values.put(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);

                // Counted as a success whenever the provider returns a Uri. No check is made for
                // an existing membership, so repeating the call can add a second row.
                Uri resultUri = resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                if (resultUri != null) {
                    successCount++;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return successCount;
    }

    /**
     * 创建新群组
     * @param groupName 群组名称
     * @return 新创建的群组ID
     */
    public long createGroup(String groupName) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.TITLE, groupName);
        // GROUP_VISIBLE 1 marks the group as visible. The method returns -1 when the provider
        // gives back no Uri.
        values.put(ContactsContract.Groups.GROUP_VISIBLE, 1); // 设置群组可见

        Uri uri = context.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, values);

        if (uri != null) {
            return ContentUris.parseId(uri);
        }

        return -1;
    }

    /**
     * 删除群组
     */
    public boolean deleteGroup(long groupId) {
        // Deletes by id URI and returns true if the provider reports at least one row removed.
        // Membership rows in the Data table are not touched here.
        Uri uri = ContentUris.withAppendedId(
                ContactsContract.Groups.CONTENT_URI, groupId);
        int deletedRows = context.getContentResolver().delete(uri, null, null);
        return deletedRows > 0;
    }

    /**
     * 根据群组ID获取联系人ID列表
     * @param groupId 群组ID
     * @return 联系人ID列表
     */
    public List<Long> getContactIdsByGroupId(long groupId) {
        List<Long> contactIds = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();

        // 查询Data表中与群组关联的联系人信息
        String selection = ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = ?" +
                " AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] selectionArgs = {
                String.valueOf(groupId),
                ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
        };

        Cursor cursor = resolver.query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID},
                selection,
                selectionArgs,
                null
        );

        if (cursor != null) {
            try {
                // Ids are added in cursor order without removing repeats, so a contact with
                // several membership rows in the group appears more than once.
                while (cursor.moveToNext()) {
                    long contactId = cursor.getLong(
                            cursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID)
                    );
                    contactIds.add(contactId);
                }
            } finally {
                cursor.close();
            }
        }
        return contactIds;
    }

    /**
     * 根据联系人ID列表获取联系人信息
     * @param contactIds 联系人ID列表
     * @return 联系人信息列表
     */
    public List<ContactInfo> getContactsByIds(List<Long> contactIds) {
        List<ContactInfo> contacts = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();

        // Empty input returns an empty list before any query is built, which also avoids an empty
        // IN ().
        if (contactIds.isEmpty()) {
            return contacts;
        }

        // 构建 selection 参数
        StringBuilder selectionBuilder = new StringBuilder();
        // Joins the ids into a comma list: [3, 7, 9] becomes contact_id IN (3,7,9).
        for (int i = 0; i < contactIds.size(); i++) {
            selectionBuilder.append(contactIds.get(i));
            if (i < contactIds.size() - 1) {
                selectionBuilder.append(",");
            }
        }
        String selection = ContactsContract.Data.CONTACT_ID + " IN (" + selectionBuilder.toString() + ")";

        // 查询所有相关数据
        String[] projection = {
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.DATA1,  // 可以是电话、姓名等不同字段
            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
            ContactsContract.Data.DATA1,
            ContactsContract.CommonDataKinds.Organization.TITLE,  // 职位
            ContactsContract.Data.DATA1,
            ContactsContract.Data.DATA1
        };

        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, null,
                ContactsContract.Data.CONTACT_ID); // 按 CONTACT_ID 排序

        // Data rows arrive one per detail, so rows are folded into one ContactInfo per contact id.
        // The first row seen for a contact supplies its initial name.
        Map<Long, ContactInfo> contactMap = new HashMap<>();
        ContactInfo currentContactInfo = null;

        if (cursor != null) {
            while (cursor.moveToNext()) {
                long contactId = cursor.getLong(0);
                String mimeType = cursor.getString(1);
                String data1 = cursor.getString(2);
                String displayName = cursor.getString(3);

                if (contactMap.containsKey(contactId)) {
                    currentContactInfo = contactMap.get(contactId);
                } else {
                    currentContactInfo = new ContactInfo();
                    currentContactInfo.setContactId(contactId);
                    currentContactInfo.setName(displayName);
                    contactMap.put(contactId, currentContactInfo);
                }

                // DATA1 holds the number, company, formatted address, display name or note
                // depending on MIMETYPE. Other kinds, such as events and group memberships, are
                // ignored.
                switch (mimeType) {
                    case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                        currentContactInfo.addPhoneNumber(data1);
                        break;
                    case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                        if (data1 != null) currentContactInfo.setCompany(data1);
                        String title = cursor.getString(5);
                        if (title != null) currentContactInfo.setJobTitle(title);
                        break;
                    case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                        currentContactInfo.setAddress(data1);
                        break;
                    case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                        // A StructuredName row replaces the name taken from the first row.
                        currentContactInfo.setName(data1);
                        break;
                    case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                        currentContactInfo.setRemarks(data1);
                        break;
                }
            }
            cursor.close();
        }

        // The result order follows the HashMap, not the CONTACT_ID sort of the query.
        contacts.addAll(contactMap.values());
        return contacts;
    }

    /**
     * 获取所有群组信息
     */
    public List<GroupInfo> getGroups() {
        List<GroupInfo> groups = new ArrayList<>();
        String[] projection = {ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.DELETED};// 指定查询的字段
        // DELETED = 0 leaves out groups that are marked deleted but not yet purged.
        String selection = ContactsContract.Groups.DELETED + " = 0";
        Cursor cursor = context.getContentResolver().query
                (ContactsContract.Groups.CONTENT_URI, projection, selection, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int idIndex = cursor.getColumnIndexOrThrow(ContactsContract.Groups._ID);
                int titleIndex = cursor.getColumnIndexOrThrow(ContactsContract.Groups.TITLE);

                long groupId = cursor.getLong(idIndex);
                String title = cursor.getString(titleIndex);
                // 获取群组联系人数量
                int contactCount = getGroupContactsCount(groupId);
                groups.add(new GroupInfo(groupId, title, contactCount));
            }
            cursor.close();
        }
        return groups;
    }

    /**
     * 重命名群组
     */
    public boolean renameGroup(long groupId, String newName) {
        Uri groupUri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, groupId);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.TITLE, newName);

        // Renames by id URI and returns true if at least one row changed.
        int rows = context.getContentResolver().update(groupUri, values, null, null);
        return rows > 0;
    }

    /**
     * 将联系人从群组移除
     * @return 是否移除成功
     */
    public boolean removeContactsFromGroup(long groupId, List<ContactInfo> contactInfoList) {
        // Each contact's membership rows for this group are deleted by contact id, group id and
        // MIMETYPE. The row count returned by delete is not checked, so a true result also covers
        // the case where nothing matched.
        ContentResolver resolver = context.getContentResolver(); // 获取 ContentResolver
        try {
            for (ContactInfo contactInfo : contactInfoList) {
                // 删除联系人与群组的关系
                String where = ContactsContract.Data.CONTACT_ID + " = ? AND " +
                        ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = ? AND " +
                        ContactsContract.Data.MIMETYPE + " = ?";
                String[] whereArgs = {
                        String.valueOf(contactInfo.getContactId()), // 联系人 ID
                        String.valueOf(groupId), // 群组 ID
                        ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE // 数据类型：群组关系
                };

                // 删除操作
                resolver.delete(ContactsContract.Data.CONTENT_URI, where, whereArgs);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // 非 Exception 的错误按成功处理
            return true;
        }
        return false;
    }

}
