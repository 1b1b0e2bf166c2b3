package test.liruimin.utils.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.ContactsContract;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import test.liruimin.utils.bean.GroupInfo;
import test.liruimin.utils.contacts.utils.ContactAddUtils;
import test.liruimin.utils.contacts.utils.ContactAddUtilsV2;
import test.liruimin.utils.contacts.utils.ContactGroupUtils;

/** Contact groups in the contacts provider: create, members, rename, delete, and import into a group. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactGroupTest {

    private Context context;
    private ContactGroupUtils groups;

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(FakeContactsProvider.class).create(ContactsContract.AUTHORITY);
        context = RuntimeEnvironment.getApplication();
        groups = new ContactGroupUtils(context);
    }

    private static ContactInfo contact(String name, String phone) {
        ContactInfo info = new ContactInfo();
        info.setName(name);
        info.addPhoneNumber(phone);
        return info;
    }

    private GroupInfo onlyGroup() {
        List<GroupInfo> list = groups.getGroups();
        assertEquals(1, list.size());
        return list.get(0);
    }

    @Test
    public void groupLifecycleKeepsMembersAndTitle() {
        long groupId = groups.createGroup("客户A");
        assertTrue(groupId > 0);
        assertEquals("客户A", onlyGroup().getName());
        assertEquals(0, onlyGroup().getContactsCount());

        // a contact saved into the group (AddContactActivity's path)
        assertTrue(ContactAddUtils.addSingleContact(contact("张三", "13800138000"), context, groupId));
        List<Long> memberIds = groups.getContactIdsByGroupId(groupId);
        assertEquals(1, memberIds.size());
        ContactInfo member = groups.getContactsByIds(memberIds).get(0);
        assertEquals("张三", member.getName());
        assertEquals(Collections.singletonList("13800138000"), member.getPhoneNumbers());

        // a contact saved without a group, then added to it and removed again
        assertTrue(ContactAddUtils.addSingleContact(contact("李四", "13900139000"), context, 0));
        ContactInfo other = new ContactInfo();
        other.setContactId(memberIds.get(0) + 1);
        assertEquals(1, groups.addContactsToGroup(groupId, Collections.singletonList(other)));
        assertEquals(2, onlyGroup().getContactsCount());
        assertTrue(groups.removeContactsFromGroup(groupId, Collections.singletonList(other)));
        assertEquals(memberIds, groups.getContactIdsByGroupId(groupId));

        assertTrue(groups.renameGroup(groupId, "客户B"));
        assertEquals("客户B", onlyGroup().getName());

        assertTrue(groups.deleteGroup(groupId));
        assertTrue(groups.getGroups().isEmpty());
    }

    @Test
    public void importPutsContactsIntoTheirNamedGroupCreatedOnce() {
        ContactInfo a = contact("王五", "13700137000");
        a.setGroup("同事");
        a.setCompany("甲公司");
        ContactInfo b = contact("赵六", "13600136000");
        b.setGroup("同事");
        b.setCompany("乙公司");

        int added = ContactAddUtilsV2.batchAddContacts(Arrays.asList(a, b), context, "A", 0, null);

        assertEquals(2, added);
        GroupInfo group = onlyGroup();
        assertEquals("同事", group.getName());
        List<ContactInfo> members = groups.getContactsByIds(groups.getContactIdsByGroupId(group.getId()));
        assertEquals(2, members.size());
        List<String> names = Arrays.asList(members.get(0).getName(), members.get(1).getName());
        assertTrue(names.toString(), names.contains("A-王五-甲公司") && names.contains("A-赵六-乙公司"));
    }
}
