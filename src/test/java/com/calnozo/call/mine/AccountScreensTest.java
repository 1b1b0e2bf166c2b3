/*
 * Runs the account screens against a local ApiServer started before each test and stopped after,
 * logging in by SMS wherever a screen needs a user. Server replies arrive off the test thread, so
 * checks that depend on them wait through TestServer.await. Screens opened by a tap are read
 * through started, which never throws. The referral test uses two accounts, binding one's code to
 * the other and checking the commission order. Feedback and messages go through the server. About
 * and privacy check which screen each menu row opens, and revoking consent or deleting the account
 * must clear both the user and the saved token.
 */
package com.calnozo.call.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnozo.call.R;
import com.calnozo.call.TestServer;
import com.calnozo.call.activity.ContactsScreensTest;
import com.calnozo.call.app.MyApplication;
import com.calnozo.call.zone.MainActivity;
import com.calnozo.call.zone.activity.PrivacyPolicyRevokeActivity;
import com.calnozo.call.zone.activity.PrivacySettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import test.liruimin.utils.activity.PermissionManagerActivity;
import test.liruimin.utils.activity.UserDeviceListActivity;
import test.liruimin.utils.activity.WebViewActivity;

/** The account screens that 我的 opens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Started in startServer and stopped in stopServer around each test.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // The utility library is bound first, since SPUtils and the login helpers rely on it.
        Utils.init(RuntimeEnvironment.getApplication());
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        TestServer.stop(server);
    }

    /**
     * Returns the class name of the next started activity; with none it returns "null", and for an
     * intent without a component its text, so a wrong screen shows in the failure message rather
     * than as a NullPointerException.
     */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? String.valueOf(intent) : intent.getComponent().getClassName();
    }

    /** Own code copied; a wrong referrer code refused, the right one bound; the referrer sees the commission order. */
    @Test
    public void referral() throws Exception {
        // The first account's code is read before logging in as the second account, which will
        // bind it.
        TestServer.smsLogin(server, "13800000020");
        String referrerCode = MyApplication.getInstance().getUser().getReferralCode();
        TestServer.smsLogin(server, "13800000021");
        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        String ownCode = ((TextView) referral.findViewById(R.id.tv_referral)).getText().toString();
        assertEquals(MyApplication.getInstance().getUser().getReferralCode(), ownCode);
        // Copy must put exactly the shown code on the clipboard.
        referral.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) referral.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ownCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The invalid code goes first so the refusal is seen before the valid one binds; each pass
        // reopens the bind dialog.
        for (String code : new String[]{"NOCODE", referrerCode}) {
            referral.findViewById(R.id.tv_edit).performClick();
            AlertDialog bind = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) bind.findViewById(R.id.et)).setText(code);
            bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waiting for the expected toast ensures the server reply was handled before the next
            // dialog opens.
            TestServer.await(() -> TestServer.toasted(code.equals(referrerCode) ? "绑定成功" : "推广码无效"));
        }
        assertEquals(referrerCode, ((TextView) referral.findViewById(R.id.tv_referrer)).getText().toString());

        // The bound account buys VIP, which should give the referrer a commission; the referrer
        // logs back in and opens a new screen, whose unsettled-orders fragment must list one
        // order.
        server.buyVip("13800000021", 1);
        TestServer.smsLogin(server, "13800000020");
        referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        // The orders fragment is found by class in the activity's support fragment manager.
        ReferralOrderFragment unsettled = TestServer.fragment(referral.getSupportFragmentManager(), ReferralOrderFragment.class);
        RecyclerView orders = unsettled.getView().findViewById(R.id.recyclerView);
        TestServer.await(() -> ((BaseQuickAdapter<?, ?>) orders.getAdapter()).getData().size() == 1);
    }

    /** Feedback: an empty text is refused, a text is sent and the screen closes. */
    @Test
    public void feedback() throws Exception {
        TestServer.smsLogin(server, "13800000022");
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // addFeedBack is called directly with a null view; the empty text is refused with a toast.
        feedback.addFeedBack(null);
        assertTrue(TestServer.toasted("请输入内容"));
        ((EditText) feedback.findViewById(R.id.et_content)).setText("导入后号码重复");
        feedback.addFeedBack(null);
        // The screen closes only after the server replies, so the test waits for isFinishing.
        TestServer.await(feedback::isFinishing);
        assertTrue(TestServer.toasted("感谢您的反馈"));
    }

    /** Messages come from the server. */
    @Test
    public void messages() throws Exception {
        // No login is made first; the messages load without a user.
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        // The server's two messages must fill the list.
        TestServer.await(() -> list.getAdapter().getItemCount() == 2);
    }

    /** About: update check in the app market, rating, feedback, and the referral behind the login. */
    @Test
    public void about() {
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        RecyclerView menu = about.findViewById(R.id.recyclerView);
        // Row 0 opens this package's page in the app market.
        TestServer.clickRow(menu, 0);
        assertEquals("market://details?id=com.calnozo.call", shadowOf(about).getNextStartedActivity().getDataString());
        TestServer.clickRow(menu, 1);
        // Row 1 shows a rating dialog; choosing item 1 opens the web view screen.
        android.app.AlertDialog rating = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(rating).clickOnItem(1);
        Intent service = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), service.getComponent().getClassName());
        TestServer.clickRow(menu, 2);
        assertEquals(FeedBackActivity.class.getName(), started(about));
        TestServer.clickRow(menu, 3);
        // Row 3 leads to the login screen, since no user is logged in here.
        assertEquals(LoginActivity.class.getName(), started(about));
    }

    /** Privacy: permissions, the two agreements, revoking consent (which logs out), deleting the account. */
    @Test
    public void privacy() throws Exception {
        PrivacySettingsActivity privacy = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
        RecyclerView menu = privacy.findViewById(R.id.recyclerView);
        // Four rows without a login; the deletion row clicked later at index 4 is reached only
        // once a user is logged in.
        assertEquals(4, menu.getAdapter().getItemCount());
        TestServer.clickRow(menu, 0);
        Intent permissions = shadowOf(privacy).getNextStartedActivity();
        assertEquals(PermissionManagerActivity.class.getName(), permissions.getComponent().getClassName());
        // The permissions screen receives seven permission entries.
        assertEquals(7, permissions.getParcelableArrayListExtra("permissions_list").size());
        TestServer.clickRow(menu, 1);
        assertEquals(WebViewActivity.class.getName(), started(privacy));
        TestServer.clickRow(menu, 2);
        assertEquals(WebViewActivity.class.getName(), started(privacy));
        TestServer.clickRow(menu, 3);
        assertEquals(PrivacyPolicyRevokeActivity.class.getName(), started(privacy));

        TestServer.smsLogin(server, "13800000023");
        PrivacyPolicyRevokeActivity revoke = Robolectric.buildActivity(PrivacyPolicyRevokeActivity.class).setup().get();
        revoke.findViewById(R.id.mb).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(MyApplication.getInstance().getUser());
        // The token is cleared to an empty string, not left as before.
        assertEquals("", SPUtils.getInstance().getString("token"));

        TestServer.smsLogin(server, "13800000023");
        privacy = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
        // Row 4 starts the deletion screen; its intent is reused to build LogoutActivity so the
        // screen gets the same extras.
        TestServer.clickRow(privacy.findViewById(R.id.recyclerView), 4);
        Intent deletion = shadowOf(privacy).getNextStartedActivity();
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class, deletion).setup().get();
        // showLogoutDialog is called directly with a null view, then its positive button confirms
        // deletion.
        logout.showLogoutDialog(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(logout::isFinishing);
        // Once deletion finishes, the screen goes to MainActivity and the user and token are
        // cleared as after revoking.
        assertEquals(MainActivity.class.getName(), started(logout));
        assertNull(MyApplication.getInstance().getUser());
        assertEquals("", SPUtils.getInstance().getString("token"));
    }

    /** Login devices: the list the server keeps for the token, from the url and token the screen is given. */
    @Test
    public void loginDevices() throws Exception {
        TestServer.smsLogin(server, "13800000024");
        // The device screen takes its endpoint and token as extras instead of reading the saved
        // login.
        Intent intent = new Intent().putExtra("url", "http://api.app-site.example:8081/api/user/deviceList")
                .putExtra("token", MyApplication.getInstance().getToken());
        UserDeviceListActivity devices = Robolectric.buildActivity(UserDeviceListActivity.class, intent).setup().get();
        RecyclerView list = devices.findViewById(R.id.recyclerView);
        // The login just made is the one device the server lists for this token.
        TestServer.await(() -> list.getAdapter().getItemCount() == 1);
        // Layout gives position 0 a view holder whose platform text can be read.
        ContactsScreensTest.layout(list);
        assertEquals("Android", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_platform)).getText().toString());
        // Loading the list leaves the screen open.
        assertFalse(devices.isFinishing());
    }
}
