/*
 * Reads and edits the device address book through ContentResolver queries on the ContactsContract
 * tables, turning rows into ContactInfo objects. The read paths share one pattern: query Data
 * rows, switch on each row's MIMETYPE to fill name, phones, company, job title, address or note,
 * and then run a separate GroupMembership query whose group id getGroupNameById turns into a
 * title. getUngroupedContacts builds on getContactDetails by removing the ids that
 * getGroupedContactIds reports. queryContactsByTimeRange first picks ordered ids from the Contacts
 * table and then fetches their Data rows in one IN query. updateContactInfo writes a single field
 * of a contact through one applyBatch call, and every method is static with no shared fields.
 */
package test.liruimin.utils.contacts.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.contacts.ContactInfo;

public class ContactQueryUtils {
    /**
     * Builds a ContactInfo for one aggregate contact by reading every Data row whose CONTACT_ID
     * matches, then adds one group title. Returns null for an id of zero or below, for a failed
     * query, or when no Data row exists, so a non-null result means at least one row was read.
     */
    public static ContactInfo getContactById(Context context, long contactId) {
        if (contactId <= 0) {
            return null; // 无效ID直接返回null
        }
        ContentResolver resolver = context.getContentResolver();
        // The object is filled in place by the loop below; the id is set first so it is present
        // even if no row carries a name.
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.setContactId(contactId);

        // 查询所有关联数据
        String[] projection = {
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Organization.COMPANY,
                ContactsContract.CommonDataKinds.Organization.TITLE,
                ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                ContactsContract.CommonDataKinds.Note.NOTE
        };

        // 通过contactId查询，CONTACT_ID是稳定的
        String selection = ContactsContract.Data.CONTACT_ID + " = ?";
        // Data rows of every raw contact joined into this contact share the CONTACT_ID, so all of
        // them come back and a field of one kind may be set more than once.
        String[] selectionArgs = new String[]{String.valueOf(contactId)};


        // No sort order is given, so rows of different kinds arrive in provider order; for
        // company, address and note, a later row of the same kind replaces what an earlier one
        // set.
        Cursor cursor = resolver.query(
                ContactsContract.Data.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null
        );

        if (cursor == null) {
            return null; // 查询出错
        }

        boolean found = false; // 标记是否在Data表中找到了对应的数据

        // 循环遍历游标，处理所有关联数据
        while (cursor.moveToNext()) {
            found = true; // 只要找到一条数据，就说明联系人存在

            // 从游标中获取当前数据的MIMETYPE和数据值
            String mimeType = cursor.getString(1); // 索引1对应 Data.MIMETYPE
            // The getString indexes follow the projection order: 0 id, 1 MIME type, 2 the number
            // column, 3 the name column, 5 the title; indexes 4, 6 and 7 are projected but not
            // read in this loop.
            String data1 = cursor.getString(2);    // 索引2是手机号 / 姓名 / 公司等
            String displayName = cursor.getString(3); // 索引3对应 DISPLAY_NAME，用于设置name

            // 如果姓名为空，则尝试用显示名称设置
            if (contactInfo.getName().isEmpty() && displayName != null) {
                // The index 3 value is only a fallback while no name is set yet; a StructuredName
                // row later in the cursor still replaces it through setName in the switch.
                contactInfo.setName(displayName);
            }

            // 根据MIMETYPE，填充ContactInfo对象
            switch (mimeType) {
                // Phones go through addPhoneNumber once per phone row, so a contact with two
                // numbers gets two calls; rows with a null number are skipped.
                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                    // 找到手机号，添加到联系人信息中
                    if (data1 != null) {
                        contactInfo.addPhoneNumber(data1);
                    }
                    break;
                case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                    // 找到结构化姓名，获取姓名
                    if (data1 != null) {
                        contactInfo.setName(data1);
                    }
                    break;
                case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                    // 找到组织信息（公司和职位）
                    if (data1 != null) {
                        contactInfo.setCompany(data1); // 索引2是公司
                    }
                    // Company and title are two columns of the same Organization row, so the title
                    // is read here from index 5 instead of from data1.
                    String jobTitle = cursor.getString(5); // 索引5是职位
                    if (jobTitle != null) {
                        contactInfo.setJobTitle(jobTitle);
                    }
                    break;
                case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                    // 找到邮政地址
                    if (data1 != null) {
                        contactInfo.setAddress(data1); // 索引2是地址
                    }
                    break;
                case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                    // 找到备注
                    if (data1 != null) {
                        contactInfo.setRemarks(data1); // 索引2是备注
                    }
                    break;
            }
        }
        // Closed before the group lookup starts, so the Data cursor is not open while the group
        // queries run.
        cursor.close(); // 关闭Data表查询的游标

        // The found flag gates the group lookup, so an id with no Data rows costs only the single
        // query above.
        if (found) {
            // 仅在找到联系人数据后，才去查询群组信息
            String[] groupProjection = new String[]{ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID};
            // The MIME type filter is needed because the Data table mixes every row kind, and
            // GROUP_ROW_ID only holds a group id on membership rows.
            String groupSelection = ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID + " = ? AND " +
                    ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE + " = ?";

            Cursor groupCursor = resolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    groupProjection,
                    groupSelection,
                    new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE},
                    null
            );

            if (groupCursor != null) {
                // Only the first membership row is used, so a contact in several groups gets the
                // title of whichever row the provider returns first; no sort order is set.
                if (groupCursor.moveToFirst()) {
                    long groupId = groupCursor.getLong(0);
                    // Each call opens its own query on the Groups table; a null title leaves the
                    // group field unchanged.
                    String groupName = getGroupNameById(resolver, groupId);
                    if (groupName != null) {
                        contactInfo.setGroup(groupName);
                    }
                }
                groupCursor.close(); // 关闭群组查询游标
            }

            return contactInfo; // 返回填充好的联系人信息
        } else {
            return null; // 如果循环了一圈都没找到数据，说明联系人不存在
        }
    }

    /**
     * Returns the TITLE of the Groups row with the given _ID, or null when the query fails or no
     * such row exists; index 1 is TITLE because _ID is projected at index 0.
     */
    private static String getGroupNameById(ContentResolver resolver, long groupId) {
        String groupName = null;
        Cursor cursor = resolver.query(
                ContactsContract.Groups.CONTENT_URI,
                new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE},
                ContactsContract.Groups._ID + " = ?",
                new String[]{String.valueOf(groupId)},
                null
        );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                groupName = cursor.getString(1);
            }
            cursor.close();
        }
        return groupName;
    }
    /**
     * 根据输入内容模糊搜索联系人信息
     * 支持搜索联系人姓名、电话号码
     *
     * @param context 上下文对象
     * @return 包含所有匹配联系人信息的列表
     */
    public static List<ContactInfo> getContactDetails(Context context, String content) {
        // Rows are merged in a map keyed by contact id while reading and copied into this list
        // only at the end.
        List<ContactInfo> contacts = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();

        // 定义查询字段
        String[] projection = {
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Organization.COMPANY,
                ContactsContract.CommonDataKinds.Organization.TITLE,
                ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                ContactsContract.CommonDataKinds.Note.NOTE
        };

        // 条件：搜索联系人姓名、电话号码
        String selection = "("+ ContactsContract.Data.MIMETYPE + " = ? AND " +ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?)" +
                " OR " +
                "(" + ContactsContract.Data.DISPLAY_NAME + " LIKE ?" +
                ")";
        // Example: content "138" gives "%138%" for both placeholders, matching phone rows whose
        // NUMBER contains 138 and any Data row whose contact DISPLAY_NAME contains 138. A name
        // match returns all of that contact's Data rows, while a number-only match returns just
        // its phone rows, so such a contact comes back without company, address or note. A null
        // content becomes the text "%null%"; an empty one becomes "%%", which matches every
        // non-null value.
        String[] selectionArgs = {
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                "%" + content + "%",
                "%" + content + "%"
        };

        // 查询数据表
        Cursor cursor = resolver.query(
                ContactsContract.Data.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                ContactsContract.Data.CONTACT_ID // 按联系人ID排序，方便分组
        );

        // A failed query yields an empty list rather than null, so callers can iterate the result
        // directly.
        if (cursor == null) {
            return contacts;
        }

        // 用于存储联系人数据的Map
        Map<Long, ContactInfo> contactInfoMap = new HashMap<>();

        // 遍历查询结果
        while (cursor.moveToNext()) {
            // Indexes follow this method's projection; here index 3 is Data.DISPLAY_NAME, the
            // contact's display name, used as the starting name.
            long contactId = cursor.getLong(0);
            String mimeType = cursor.getString(1);
            String data1 = cursor.getString(2);
            String displayName = cursor.getString(3);

            ContactInfo contactInfo;

            // 检查Map中是否已经存在该联系人，若不存在则创建
            if (contactInfoMap.containsKey(contactId)) {
                // The cursor is sorted by CONTACT_ID, so a contact's rows are adjacent, but the
                // map lookup joins them whether adjacent or not.
                contactInfo = contactInfoMap.get(contactId);
                // 如果当前姓名为空，且displayName不为null，则更新
                if (contactInfo.getName().isEmpty() && displayName != null && !displayName.isEmpty()) {
                    contactInfo.setName(displayName);
                }
            } else {
                contactInfo = new ContactInfo();
                // A null display name is stored as an empty string, so the getName().isEmpty()
                // check above sees text from this path.
                contactInfo.setName(displayName != null ? displayName : "");
                contactInfo.setContactId(contactId);
                contactInfoMap.put(contactId, contactInfo);
            }

            // 根据MIMETYPE将数据添加到对应的ContactInfo字段
            switch (mimeType) {
                // Unlike getContactById, these cases pass data1 even when it is null, except the
                // company, which is set only when present.
                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                    contactInfo.addPhoneNumber(data1);
                    break;
                case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                    contactInfo.setName(data1);
                    break;
                case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                    if (data1 != null) {
                        contactInfo.setCompany(data1);
                    }
                    // The title at index 5 is set for every Organization row, null included.
                    contactInfo.setJobTitle(cursor.getString(5));
                    break;
                case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                    contactInfo.setAddress(data1);
                    break;
                case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                    contactInfo.setRemarks(data1);
                    break;
            }
        }
        cursor.close();

        // 查询联系人的群组信息
        Map<Long, String> groupMap = new HashMap<>();

        // 查询GroupMembership表获取联系人与群组的关系
        String[] groupProjection = {
                ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID,
                ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
        };

        // This membership query covers every contact on the device, not just the matches; rows
        // whose contact is not in contactInfoMap are skipped below.
        String groupSelection = ContactsContract.Data.MIMETYPE + " = ?";
        String[] groupSelectionArgs = {
                ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
        };

        Cursor groupCursor = resolver.query(
                ContactsContract.Data.CONTENT_URI,
                groupProjection,
                groupSelection,
                groupSelectionArgs,
                null
        );

        if (groupCursor != null) {
            while (groupCursor.moveToNext()) {
                long contactId = groupCursor.getLong(0);
                // Index 0 is the membership row's CONTACT_ID and index 1 its GROUP_ROW_ID, per
                // groupProjection.
                long groupId = groupCursor.getLong(1);

                // 获取群组名称
                String groupName = groupMap.get(groupId);
                // groupMap caches titles per group id, so several members of the same group need
                // only one Groups query when the title was found.
                if (groupName == null) {
                    groupName = getGroupNameById(resolver, groupId);
                    groupMap.put(groupId, groupName);
                }

                // 更新联系人的群组信息
                if (contactInfoMap.containsKey(contactId)) {
                    ContactInfo contactInfo = contactInfoMap.get(contactId);
                    // setGroup runs for each membership row, so a contact in several groups ends
                    // with the title of the last row read.
                    contactInfo.setGroup(groupName);
                }
            }
            groupCursor.close();
        }

        // The list follows HashMap iteration order, not the CONTACT_ID sort of the query.
        contacts.addAll(contactInfoMap.values());
        return contacts;
    }
    /**
     * Collects the CONTACT_ID of every GroupMembership row; the set keeps one entry when a contact
     * has several memberships. A failed query yields an empty set, which makes
     * getUngroupedContacts keep every match.
     */
    private static HashSet<Long> getGroupedContactIds(ContentResolver resolver) {
        HashSet<Long> groupedIds = new HashSet<>();
        Cursor cursor = resolver.query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ ContactsContract.Data.CONTACT_ID },
                ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{ ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE },
                null
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                groupedIds.add(cursor.getLong(0));
            }
            cursor.close();
        }
        return groupedIds;
    }
    /**
     * Returns the getContactDetails matches for content that have no GroupMembership row at all.
     * Example: if the search finds contacts 4, 7 and 9 and contacts 7 and 12 have memberships, the
     * result holds 4 and 9.
     */
    public static List<ContactInfo> getUngroupedContacts(Context context, String content) {
        List<ContactInfo> result = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();

        // 第一步：获取所有有分组的联系人的ID
        HashSet<Long> groupedContactIds = getGroupedContactIds(resolver);

        // 第二步：调用这个基础方法，拿到所有搜索到的联系人
        List<ContactInfo> allContacts = getContactDetails(context, content);

        // 第三步：在内存里进行“减法”，过滤出没有分组的联系人
        for (ContactInfo contact : allContacts) {
            // The id is boxed for the HashSet lookup; the result keeps the order of allContacts.
            if (!groupedContactIds.contains(contact.getContactId())) {
                result.add(contact);
            }
        }

        return result;
    }
    /**
     * Returns true when the contact has at least one GroupMembership row, and false when it has
     * none or the query fails; only whether a first row exists is checked.
     */
    private static boolean isContactInAnyGroup(ContentResolver resolver, long contactId) {
        Cursor cursor = resolver.query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID},
                ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID + " = ? AND " +
                        ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE + " = ?",
                new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE},
                null
        );

        // The && stops before moveToFirst when the cursor is null.
        boolean isGrouped = (cursor != null && cursor.moveToFirst());
        if (cursor != null) {
            cursor.close();
        }
        return isGrouped;
    }






    /**
     * Returns contacts whose last-update timestamp lies in the optional range and whose display
     * name contains keyword, in the chosen sort order. The Contacts table supplies ordered ids and
     * timestamps, one Data query then fetches their details, and the list is rebuilt in the first
     * pass's order. startTime and endTime are inclusive; null leaves that side open, and both null
     * with a blank keyword selects every contact.
     */
    public static List<ContactInfo> queryContactsByTimeRange(Context context, String keyword,Long startTime, Long endTime, boolean isUpdateTime) {
        List<ContactInfo> result = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Map<Long, Long> showedContactIdMap = new LinkedHashMap<>();  // 联系人ID -> 更新时间
        // 1. 先根据时间范围查询符合条件的联系人ID
        String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP};

        // 2. 构建联系人查询的条件 (时间范围 + 关键字)
        StringBuilder contactSelectionBuilder = new StringBuilder();
        // Arguments are added in the same order as their ? markers are appended, which positional
        // binding requires.
        List<String> contactArgsList = new ArrayList<>();

        // 添加关键字搜索条件
        if (keyword != null && !keyword.trim().isEmpty()) {
            contactSelectionBuilder.append(ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?");
            // The blank test uses the trimmed keyword but the pattern uses it as given, so " li"
            // searches for "% li%".
            contactArgsList.add("%" + keyword + "%");
        }

        // 添加时间范围条件
        if (startTime != null || endTime != null) {
            // AND is inserted only when the keyword clause is already there, so a time-only search
            // starts directly with a timestamp clause.
            if (contactSelectionBuilder.length() > 0) {
                contactSelectionBuilder.append(" AND ");
            }

            if (startTime != null) {
                contactSelectionBuilder.append(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " >= ?");
                contactArgsList.add(String.valueOf(startTime));
            }

            if (endTime != null) {
                // Example: keyword "li", startTime 1000 and endTime 2000 give DISPLAY_NAME LIKE ?
                // AND CONTACT_LAST_UPDATED_TIMESTAMP >= ? AND CONTACT_LAST_UPDATED_TIMESTAMP <= ?
                // with arguments %li%, 1000, 2000; with only endTime set it is just the <= clause.
                if (startTime != null) {
                    contactSelectionBuilder.append(" AND ");
                }
                contactSelectionBuilder.append(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " <= ?");
                contactArgsList.add(String.valueOf(endTime));
            }
        }

        // 设置排序规则
        final String sortOrder;
        // This order governs the first cursor. The ids keep it in a LinkedHashMap, and the final
        // list follows that order.
        if (isUpdateTime) {
            // 按更新时间降序（新数据在前）
            sortOrder = ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " DESC";
        } else {
            // 按显示名称升序
            sortOrder =ContactsContract.Contacts.DISPLAY_NAME
                    + " COLLATE LOCALIZED ASC";
        }
        // An empty builder and argument list become null, so the provider receives no WHERE clause
        // instead of an empty string.
        Cursor contactsCursor = contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI,
                projection,
                contactSelectionBuilder.length() > 0 ? contactSelectionBuilder.toString() : null,
                contactArgsList.size() > 0 ? contactArgsList.toArray(new String[0]) : null,
                sortOrder
        );

        // 3. 解析联系人ID
        if (contactsCursor != null) {
            while (contactsCursor.moveToNext()) {
                // Index 1 is CONTACT_LAST_UPDATED_TIMESTAMP; each id is put once and keeps the
                // position in which the sorted cursor delivered it.
                long id = contactsCursor.getLong(0);
                long updateTime = contactsCursor.getLong(1);
                showedContactIdMap.put(id, updateTime);



            }
            contactsCursor.close();
        }

        //  无ID则返回空列表
        if (showedContactIdMap.isEmpty()) {
            // Returning here also avoids building an IN () clause with no ids.
            return result;
        }

        //  使用IN查询批量联系人数据，ID均为数值，可直接拼接
        StringBuilder dataSelectionBuilder = new StringBuilder();
        List<String> dataArgsList = new ArrayList<>();

        // Example: ids 9, 5 and 12 in the map give CONTACT_ID IN (9,5,12); the comma goes before
        // the second and later ids only.
        dataSelectionBuilder.append(ContactsContract.Data.CONTACT_ID + " IN (");
        StringBuilder idsPlaceholder = new StringBuilder();  // 拼接ID列表
        for (Long id : showedContactIdMap.keySet()) {
            if (idsPlaceholder.length() > 0) {
                idsPlaceholder.append(",");
            }
            idsPlaceholder.append(id);
        }
        dataSelectionBuilder.append(idsPlaceholder.toString());
        dataSelectionBuilder.append(")");

        // 添加关键字搜索到二次查询
        if (keyword != null && !keyword.trim().isEmpty()) {
            // The keyword is matched again on the Data rows' display name, adding the only bound
            // argument of this query.
            dataSelectionBuilder.append(" AND " + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?");
            dataArgsList.add("%" + keyword + "%");
        }

        // Same layout as in getContactById: index 2 the number column, index 3 the name column,
        // index 5 the title.
        String[] dataProjection = {
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Organization.COMPANY,
                ContactsContract.CommonDataKinds.Organization.TITLE,
                ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                ContactsContract.CommonDataKinds.Note.NOTE
        };

        // 批量获取所有联系人的详细信息
        Cursor cursor = contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                dataProjection,
                dataSelectionBuilder.toString(),
                dataArgsList.size() > 0 ? dataArgsList.toArray(new String[0]) : null,
                null
        );

        // Merges the many Data rows of each contact; its order does not matter because the result
        // is rebuilt from showedContactIdMap.
        Map<Long, ContactInfo> contactInfoMap = new HashMap<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                long contactId = cursor.getLong(0);
                String mimeType = cursor.getString(1);
                String data1 = cursor.getString(2);
                String displayName = cursor.getString(3);

                ContactInfo contactInfo;

                // 检查Map中是否已存在该联系人
                if (contactInfoMap.containsKey(contactId)) {
                    contactInfo = contactInfoMap.get(contactId);
                } else {
                    contactInfo = new ContactInfo();
                    // The first row seen for a contact supplies the starting name and the
                    // first-pass timestamp; later rows of that contact only add to the same
                    // object.
                    contactInfo.setName(displayName);
                    contactInfo.setContactId(contactId);
                    // 设置更新时间
                    Long updateTime = showedContactIdMap.get(contactId);
                    // The null check keeps a missing map entry from being unboxed into
                    // setUpdateTime.
                    if (updateTime != null) {
                        contactInfo.setUpdateTime(updateTime);
                    }

                    contactInfoMap.put(contactId, contactInfo);
                }

                // 填充联系人信息
                switch (mimeType) {
                    case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                        // As in getContactDetails, values are passed even when null, except the
                        // company.
                        contactInfo.addPhoneNumber(data1);
                        break;
                    case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                        contactInfo.setName(data1);
                        break;
                    case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                        if (data1 != null) {
                            contactInfo.setCompany(data1);
                        }
                        contactInfo.setJobTitle(cursor.getString(5));
                        break;
                    case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                        contactInfo.setAddress(data1);
                        break;
                    case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                        contactInfo.setRemarks(data1);
                        break;
                }
            }
            cursor.close();
        }

        // Walking the ids in first-pass order restores the requested sort, and an id with no Data
        // rows in the second query is dropped; for example, ids 9, 5, 12 with details found for 9
        // and 12 give 9, 12.
        for (Long id : showedContactIdMap.keySet()) {
            ContactInfo info = contactInfoMap.get(id);
            if (info != null) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Writes one field of a contact, chosen by target: 0 note, 1 company, 2 postal address, 3
     * name, 4 phone number. The value goes to the first raw contact the provider returns for
     * contactId, updating an existing row of that kind or inserting a new one. Returns true only
     * when a batch was applied; an id of zero or below, no raw contact, a target outside 0 to 4,
     * or a failed batch gives false.
     */
    public static boolean updateContactInfo(Context context, long contactId, int target, String contactInfo) {
        if (contactId <= 0) {
            return false; // 无效ID直接返回false
        }
        ContentResolver contentResolver = context.getContentResolver();


        // Holds at most one operation, since exactly one branch of the target checks runs per
        // call.
        ArrayList<ContentProviderOperation> opList = new ArrayList<>();

        try {
            // 1. 根据此id查询rawid

            Cursor cursor = contentResolver.query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts._ID},
                    ContactsContract.RawContacts.CONTACT_ID + " = ?",
                    new String[]{String.valueOf(contactId)},
                    null
            );

            // Only the first raw contact row is used, so a contact joined from several raw
            // contacts is edited in just one of them.
            if (cursor != null && cursor.moveToFirst()) {
                long rawId = cursor.getLong(0);
                cursor.close();

                // 2. 根据不同的字段类型判断是插入还是更新


                // 处理姓名 (3)
                if (target == 3) {
                    // When no StructuredName row exists, one is inserted.
                    Cursor dataCursor = contentResolver.query(
                            ContactsContract.Data.CONTENT_URI,
                            new String[]{ContactsContract.Data._ID},
                            ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " +
                                    ContactsContract.Data.MIMETYPE + " = ?",
                            new String[]{String.valueOf(rawId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},
                            null
                    );

                    if (dataCursor != null && dataCursor.moveToFirst()) {
                        // The update selects by raw contact and MIME type, so every StructuredName
                        // row of that raw contact gets the new DISPLAY_NAME, not only the row
                        // found.
                        opList.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                .withSelection(
                                        ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " +
                                                ContactsContract.Data.MIMETYPE + " = ?",
                                        new String[]{String.valueOf(rawId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
                                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactInfo)
                                .build());
                    } else {
                        opList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactInfo)
                                .build());
                    }
                    // The cursor only decided between update and insert; the operation carries its
                    // own selection and values.
                    if (dataCursor != null) dataCursor.close();
                }
                // 处理公司 (1)
                else if (target == 1) {
                    // 检查是否已有公司信息
                    Cursor dataCursor = contentResolver.query(
                            ContactsContract.Data.CONTENT_URI,
                            new String[]{ContactsContract.Data._ID},
                            ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " +
                                    ContactsContract.Data.MIMETYPE + " = ?",
                            new String[]{String.valueOf(rawId), ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE},
                            null
                    );

                    // The query here also only picks update or insert; the update then reaches
                    // every Organization row of this raw contact and writes only COMPANY, leaving
                    // the title as it was.
                    if (dataCursor != null && dataCursor.moveToFirst()) {
                        // 更新存在的记录
                        opList.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                .withSelection(
                                        ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " +
                                                ContactsContract.Data.MIMETYPE + " = ?",
                                        new String[]{String.valueOf(rawId), ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE})
                                .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, contactInfo)
                                .build());
                    } else {
                        // 插入新记录
                        opList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, contactInfo)
                                .build());
                    }
                    if (dataCursor != null) dataCursor.close();
                }
                // 处理地址 (2)
                else if (target == 2) {
                    Cursor dataCursor = contentResolver.query(
                            ContactsContract.Data.CONTENT_URI,
                            new String[]{ContactsContract.Data._ID},
                            ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " +
                                    ContactsContract.Data.MIMETYPE + " = ?",
                            new String[]{String.valueOf(rawId), ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE},
                            null
                    );

                    // Same update-or-insert choice, writing FORMATTED_ADDRESS for every postal row
                    // of this raw contact.
                    if (dataCursor != null && dataCursor.moveToFirst()) {
                        opList.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                .withSelection(
                                        ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " +
                                                ContactsContract.Data.MIMETYPE + " = ?",
                                        new String[]{String.valueOf(rawId), ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE})
                                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, contactInfo)
                                .build());
                    } else {
                        opList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, contactInfo)
                                .build());
                    }
                    if (dataCursor != null) dataCursor.close();
                }


                // 处理备注 (0)
                else if (target == 0) {
                    Cursor dataCursor = contentResolver.query(
                            ContactsContract.Data.CONTENT_URI,
                            new String[]{ContactsContract.Data._ID},
                            ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " +
                                    ContactsContract.Data.MIMETYPE + " = ?",
                            new String[]{String.valueOf(rawId), ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE},
                            null
                    );

                    // Same update-or-insert choice, writing NOTE for every note row of this raw
                    // contact.
                    if (dataCursor != null && dataCursor.moveToFirst()) {
                        opList.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                .withSelection(
                                        ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " +
                                                ContactsContract.Data.MIMETYPE + " = ?",
                                        new String[]{String.valueOf(rawId), ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE})
                                .withValue(ContactsContract.CommonDataKinds.Note.NOTE, contactInfo)
                                .build());
                    } else {
                        opList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Note.NOTE, contactInfo)
                                .build());
                    }
                    if (dataCursor != null) dataCursor.close();
                }
                else if (target == 4) {
                    Cursor dataCursor = contentResolver.query(
                            ContactsContract.Data.CONTENT_URI,
                            new String[]{ContactsContract.Data._ID},
                            ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " +
                                    ContactsContract.Data.MIMETYPE + " = ?",
                            new String[]{String.valueOf(rawId), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                            null
                    );

                    if (dataCursor != null && dataCursor.moveToFirst()) {
                        // Only the first phone row found is changed; other stored numbers stay.
                        opList.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                .withSelection(
                                        ContactsContract.Data._ID + " = ?",
                                        new String[]{String.valueOf(dataCursor.getLong(0))})
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactInfo)
                                .build());
                    } else {
                        // A new phone row is tagged TYPE_MOBILE; the update path leaves an
                        // existing row's type as it was.
                        opList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactInfo)
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                                .build());
                    }
                    // Closed only after the update was built, because that update read the row _ID
                    // from this cursor.
                    if (dataCursor != null) dataCursor.close();
                }
            } else {
                // 如果 rawId 不存在，说明联系人原始数据被删或ID错误
                if (cursor != null) cursor.close();
                // Returns before any batch runs, so nothing is written when the contact has no raw
                // contact.
                return false;
            }

            // 3. 执行事务
            if (!opList.isEmpty()) {
                // The result array of applyBatch is not inspected, so true means the call returned
                // without throwing.
                contentResolver.applyBatch(ContactsContract.AUTHORITY, opList);
                return true;
            }

        } catch (RemoteException | OperationApplicationException e) {
            // Failures are printed and the method falls through to return false.
            e.printStackTrace();
        }
        // Also reached when opList is empty, which happens for a target outside 0 to 4.
        return false;
    }
}
