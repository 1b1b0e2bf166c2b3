/*
 * Robolectric test of PermissionManagerActivity given a list in the "permissions_list" extra. It
 * checks that the activity shows one row per permission, with 允许 for a granted permission and 未允许
 * for one that is not. It runs on a plain Application and grants only READ_CONTACTS, so CALL_PHONE
 * stays denied.
 */
package test.liruimin.utils.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import test.liruimin.utils.R;

/** The permission manager lists the permissions it is given, each with its grant state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionManagerActivityTest {

    @Test
    public void listsEachPermissionWithItsGrantState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ArrayList<IPermission> permissions = new ArrayList<>();
        permissions.add(PermissionLists.getReadContactsPermission());
        permissions.add(PermissionLists.getCallPhonePermission());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionManagerActivity.class)
                .putParcelableArrayListExtra("permissions_list", permissions);

        PermissionManagerActivity activity = Robolectric.buildActivity(PermissionManagerActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measured and laid out at a fixed 480×800, so the list has bound its rows before they are
        // counted.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("权限管理", activity.getSupportActionBar().getTitle());
        // Rows keep the list's order: READ_CONTACTS, which is granted, first, and CALL_PHONE,
        // which is not, second.
        assertEquals(2, list.getChildCount());
        assertEquals("允许", ((TextView) list.getChildAt(0).findViewById(R.id.tv_allow)).getText().toString());
        assertEquals("未允许", ((TextView) list.getChildAt(1).findViewById(R.id.tv_allow)).getText().toString());
    }
}
