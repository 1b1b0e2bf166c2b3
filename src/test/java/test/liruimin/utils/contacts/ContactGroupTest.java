/*
 * Robolectric tests of contact groups against FakeContactsProvider registered under the contacts
 * authority. Several units are covered. ContactGroupUtils creates, counts, renames and deletes
 * groups. ContactAddUtilsV2 imports contacts into named groups. Three screens list a group's
 * members, add ungrouped contacts to a group, and add a called number into a picked group. setUp
 * registers the provider, binds Utils to this test's application, and grants the contacts and
 * storage permissions. Besides returning the single group, onlyGroup asserts that exactly one
 * group exists each time it is called.
 */
package test.liruimin.utils.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;
import com.calnozo.call.activity.ContactsScreensTest;
import com.calnozo.call.mine.LoginActivity;
import com.calnozo.call.TestServer;
import com.calnozo.call.zone.LanTransferTest;
import com.calnozo.call.zone.room.entity.Contact;
import com.calnozo.call.zone.activity.AddContactActivity;
import com.calnozo.call.zone.activity.ContactsByGroupActivity;
import com.calnozo.call.zone.activity.SelectContactsToGroupActivity;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import test.liruimin.utils.bean.GroupInfo;
import test.liruimin.utils.contacts.adapter.ContactsMultiSelectAdapter;
import test.liruimin.utils.contacts.utils.ContactAddUtils;
import test.liruimin.utils.contacts.utils.ContactAddUtilsV2;
import test.liruimin.utils.contacts.utils.ContactGroupUtils;
import test.liruimin.utils.utils.VcfUtils;

/** Contact groups: in the contacts provider (create, count, rename, delete, import into a group) and on their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactGroupTest {

    private Context context;
    private ContactGroupUtils groups;

    @Before
    public void setUp() {
        // Registering under ContactsContract.AUTHORITY sends the test's contacts queries and
        // inserts to this provider, so it has to happen before any of them.
        Robolectric.buildContentProvider(FakeContactsProvider.class).create(ContactsContract.AUTHORITY);
        context = RuntimeEnvironment.getApplication();
        groups = new ContactGroupUtils(context);
        Utils.init(RuntimeEnvironment.getApplication());
        // Granted up front, so the screens' permission checks pass without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Casts the latest dialog to the AppCompat AlertDialog; a dialog of another kind fails with
     * ClassCastException.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Builds a contact with just a name and one number, which is all the add utilities are given
     * in these tests.
     */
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
        // createGroup returns the new group's id, which must be positive.
        long groupId = groups.createGroup("客户A");
        assertTrue(groupId > 0);
        assertEquals("客户A", onlyGroup().getName());
        assertEquals(0, onlyGroup().getContactsCount());

        // a contact saved into the group counts as its member (the screens' own tests below add and remove them)
        assertTrue(ContactAddUtils.addSingleContact(contact("张三", "13800138000"), context, groupId));
        assertEquals(1, onlyGroup().getContactsCount());

        assertTrue(groups.renameGroup(groupId, "客户B"));
        assertEquals("客户B", onlyGroup().getName());

        // Deleting a group that still has a member must leave no groups behind.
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

        // With "A" as the prefix argument, each contact is saved under a name built as
        // A-name-company, as the assertion below shows.
        int added = ContactAddUtilsV2.batchAddContacts(Arrays.asList(a, b), context, "A", 0, null);

        // Both contacts are added, and a single 同事 group is created for the two of them, not one
        // group per contact.
        assertEquals(2, added);
        GroupInfo group = onlyGroup();
        assertEquals("同事", group.getName());
        List<ContactInfo> members = groups.getContactsByIds(groups.getContactIdsByGroupId(group.getId()));
        assertEquals(2, members.size());
        List<String> names = Arrays.asList(members.get(0).getName(), members.get(1).getName());
        // Uses contains, so the check does not depend on the order the members come back in.
        assertTrue(names.toString(), names.contains("A-王五-甲公司") && names.contains("A-赵六-乙公司"));
    }

    /** A group's members, opened from the groups tab: SMS to the ticked, export behind login and VIP, then share, and removal. */
    @Test
    public void groupMembersGetSmsExportAndRemoval() throws Exception {
        long groupId = groups.createGroup("客户");
        ContactAddUtils.addSingleContact(contact("张三", "13800138000"), context, groupId);
        ContactAddUtils.addSingleContact(contact("李四", "13900139000"), context, groupId);
        Intent open = new Intent(context, ContactsByGroupActivity.class).putExtra("id", groupId).putExtra("name", "客户");
        ContactsByGroupActivity activity = Robolectric.buildActivity(ContactsByGroupActivity.class, open).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The member list loads asynchronously, so the test waits for both rows.
        TestServer.await(() -> list.getAdapter().getItemCount() == 2);

        ((CheckBox) activity.findViewById(R.id.cb)).setChecked(true);
        // After the checkbox is ticked, the SMS intent addresses both members, each number
        // followed by a semicolon. The second-added contact comes first, as in the export below.
        activity.findViewById(R.id.fab_sms).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900139000;13800138000;", sms.getDataString());

        activity.findViewById(R.id.mb_export).performClick();
        // Without a logged-in user, the export starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Logs in a VIP user, so the second export attempt goes through.
        TestServer.vipLogin("13800000051");
        // MediaStore's first insert under Robolectric is item 1 of Downloads: the export is copied there
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        Uri download = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1");
        // The export writes through the content resolver to this URI, and the bytes are captured
        // in written.
        shadowOf(context.getContentResolver()).registerOutputStream(download, written);
        activity.findViewById(R.id.mb_export).performClick();
        // Picks the second entry of the export dialog; the file written is read back below as
        // vCard.
        dialog().getListView().performItemClick(null, 1, 1);
        // Waits until the dialog's message starts with the saved file's path, read through
        // LanTransferTest.message.
        TestServer.await(() -> LanTransferTest.message().startsWith("文件路径"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming starts a chooser; its EXTRA_INTENT is the share intent, whose stream must be
        // the Downloads item.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(download, share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Parses the captured bytes with VcfUtils; both members must come out, in list order.
        List<ContactInfo> exported = VcfUtils.importVCFFileContact(new ByteArrayInputStream(written.toByteArray()));
        assertEquals(Arrays.asList("李四", "张三"), Arrays.asList(exported.get(0).getName(), exported.get(1).getName()));

        activity.findViewById(R.id.mb_delete).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal from the group completes asynchronously, so the test waits until the group has
        // no contact ids left.
        TestServer.await(() -> groups.getContactIdsByGroupId(groupId).isEmpty());
    }

    /** Ungrouped contacts added to a group from its members' screen: a count ticks the rows shown, a search narrows them. */
    @Test
    public void ungroupedContactsAreTickedByCountOrSearchedIntoAGroup() throws Exception {
        long groupId = groups.createGroup("客户");
        ContactAddUtils.addSingleContact(contact("张三", "13800138000"), context, groupId);
        // Fifty ungrouped contacts, 客户0 to 客户49 with numbers from 13710000000 upward, plus 王五 make
        // 51 ungrouped rows. The member already in the group is not listed.
        for (int i = 0; i < 50; i++) {
            ContactAddUtils.addSingleContact(contact("客户" + i, "137" + (10000000 + i)), context, 0);
        }
        ContactAddUtils.addSingleContact(contact("王五", "13600136000"), context, 0);
        Intent open = new Intent(context, SelectContactsToGroupActivity.class).putExtra("groupId", groupId);
        SelectContactsToGroupActivity activity = Robolectric.buildActivity(SelectContactsToGroupActivity.class, open).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // rows is the adapter's own list, so its size follows reloads such as the search below.
        List<?> rows = ((ContactsMultiSelectAdapter) list.getAdapter()).getData();
        TestServer.await(() -> rows.size() == 51);
        // Laid out again after each change, so getChildAt reads the current rows.
        ContactsScreensTest.layout(list);

        // radioButton50 ticks 50 of the shown rows, starting with the first, and the add button
        // shows that count.
        activity.findViewById(R.id.radioButton50).performClick();
        ContactsScreensTest.layout(list);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_select)).isChecked());
        assertEquals("添加（50人）", ((TextView) activity.findViewById(R.id.mb_add)).getText().toString());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Submitting the query narrows the list to the single 王五 row, asynchronously.
        search.setQuery("王五", true);
        TestServer.await(() -> rows.size() == 1);
        ContactsScreensTest.layout(list);
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.mb_add).performClick();
        TestServer.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Two members means the existing one plus exactly one added: the rows ticked before the
        // search are not carried into the add.
        assertEquals(2, groups.getContactIdsByGroupId(groupId).size());
    }

    /** A called number added to the contacts (the dial dialog opens the screen with it), into a group picked there. */
    @Test
    public void calledNumberIsAddedIntoThePickedGroup() throws Exception {
        // Two groups give the picker a choice; 客户 is the second, at index 1.
        groups.createGroup("同事");
        long groupId = groups.createGroup("客户");
        // Contact's first argument is a lead id, as in NumberScreeningTest, and the number comes
        // second.
        Contact called = new Contact(1, "13800138000");
        called.setName("张三");
        called.setCompany("甲公司");
        Intent open = new Intent(context, AddContactActivity.class).putExtra("contact", called);
        AddContactActivity activity = Robolectric.buildActivity(AddContactActivity.class, open).setup().get();
        // the picker lists the groups once they are loaded
        TestServer.await(() -> {
            // Clicked repeatedly until a dialog shows, because a click made before the groups have
            // loaded opens nothing.
            activity.findViewById(R.id.ll_select_group).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        dialog().getListView().performItemClick(null, 1, 1);
        assertEquals("客户", ((TextView) activity.findViewById(R.id.tv_group)).getText().toString());

        activity.findViewById(R.id.btn_save).performClick();
        // Save finishes the activity synchronously, so no wait is needed before the provider is
        // queried.
        assertTrue(activity.isFinishing());
        // The saved contact must keep the name, the single number and the company of the Contact
        // passed in.
        ContactInfo saved = groups.getContactsByIds(groups.getContactIdsByGroupId(groupId)).get(0);
        assertEquals("张三", saved.getName());
        assertEquals(Collections.singletonList("13800138000"), saved.getPhoneNumbers());
        assertEquals("甲公司", saved.getCompany());
    }
}
