/*
 * Drives the sign-in screen under Robolectric against a local ApiServer that is started fresh
 * before each test and stopped after it. Each test builds the activity and reaches a tab's
 * fragment through TestServer.fragment. It then fills the fields, clicks, and waits with
 * TestServer.await for a toast or for the screen to finish, because server calls complete off the
 * main thread. The server's own state, such as the code it sent or an account it registered,
 * decides what is typed. Results are read back from MyApplication and from the SPUtils store, and
 * the first test also goes from the Mine tab of MainActivity into LoginActivity and back.
 */
package com.calnozo.call.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.calnozo.call.R;
import com.google.android.material.tabs.TabLayout;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.calnozo.call.TestServer;
import com.calnozo.call.app.MyApplication;
import com.calnozo.call.app.PrefsUtils;
import com.calnozo.call.zone.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Holds the server for the current test only; startServer sets it and stopServer hands it back
     * to TestServer.stop.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Binds the blankj utilities to the Robolectric application before anything reads or
        // writes SPUtils.
        Utils.init(RuntimeEnvironment.getApplication());
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        TestServer.stop(server);
    }

    /** From the 我的 tab: a code is sent, a wrong one refused, the right one logs in; both generations see the user. */
    @Test
    public void smsLoginFromTheMineTab() throws Exception {
        // The agreement flag is stored before MainActivity is built, so it is already present when
        // the activity starts.
        PrefsUtils.getInstance("stet").putBoolean2("agree", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.four);
        // Runs the tab switch and the work it posted to the main looper, so the Mine page's views
        // exist before tv_username is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = main.findViewById(R.id.tv_username);
        // The logged-out text is the baseline; the later 用户0001 on this same view shows that the
        // login reached the page already open.
        assertEquals("未登录", name.getText().toString());
        main.findViewById(R.id.ll_login).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds
        // LoginActivity itself from that intent and keeps its extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((TabLayout) login.findViewById(R.id.tab_title)).getTabAt(2).select();
        // Lets the SMS tab's fragment attach before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View page = TestServer.fragment(login.getSupportFragmentManager(), SmsLoginFragment.class).getView();
        ((EditText) page.findViewById(R.id.ed_phone)).setText("13800000001");
        page.findViewById(R.id.tv_getCode).performClick();
        // Sending the code is asynchronous, so the wait polls until the confirmation toast
        // appears; only then does the server hold a code for this number.
        TestServer.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) page.findViewById(R.id.ed_sms_code)).setText("000000".equals(server.smsCode("13800000001")) ? "111111" : "000000");
        ((CheckBox) page.findViewById(R.id.check)).setChecked(true);
        // The code typed above always differs from the server's: if the server sent 000000 the
        // test types 111111, otherwise it types 000000. The agreement box is ticked first so the
        // click goes to the server rather than stopping at the agreement dialog.
        page.findViewById(R.id.mb).performClick();
        TestServer.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code must leave the screen open so the user can retry.
        assertFalse(login.isFinishing());

        ((EditText) page.findViewById(R.id.ed_sms_code)).setText(server.smsCode("13800000001"));
        // Same button, now with the code the server actually sent.
        page.findViewById(R.id.mb).performClick();
        TestServer.await(login::isFinishing);
        // The main activity's refresh is posted to the looper, so the looper is drained before the
        // Mine views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("用户0001", name.getText().toString());
        // The middle four digits of the number are masked: 13800000001 shows as 138****0001.
        assertEquals("138****0001", ((TextView) main.findViewById(R.id.tv_phone)).getText().toString());
        // the older screens' store holds the same login
        assertEquals(MyApplication.getInstance().getToken(), SPUtils.getInstance().getString("token"));
        assertEquals("用户0001", SPUtils.getInstance().getString("nickName"));
    }

    /** Password login: a wrong password is refused, the right one logs in. */
    @Test
    public void passwordLoginChecksThePassword() throws Exception {
        // Creates the account and its password on the server before the screen tries them.
        server.register("13800000002", "secret");
        // The type extra of 1 opens the password page directly, the second of the three tabs.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("type", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View page = TestServer.fragment(login.getSupportFragmentManager(), PasswordLoginFragment.class).getView();
        ((EditText) page.findViewById(R.id.ed_phone)).setText("13800000002");
        ((EditText) page.findViewById(R.id.ed_psw)).setText("wrong");
        ((CheckBox) page.findViewById(R.id.check)).setChecked(true);
        // The wrong password is tried first, with the agreement already ticked.
        page.findViewById(R.id.mb).performClick();
        TestServer.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the token empty rather than null, so isEmpty can be called on it
        // directly.
        assertTrue(MyApplication.getInstance().getToken().isEmpty());

        ((EditText) page.findViewById(R.id.ed_psw)).setText("secret");
        page.findViewById(R.id.mb).performClick();
        // Finishing the screen signals that the login went through; the stored user then carries
        // the number that was typed.
        TestServer.await(login::isFinishing);
        assertEquals("13800000002", MyApplication.getInstance().getUser().getMobileNumber());
    }

    /** WeChat sign-in is a stand-in: the app login ends cancelled, the QR login in its error, shown in the dialog. */
    @Test
    public void weChatSignInEndsInItsCancelAndErrorPaths() {
        // Built without extras; the WeChat page is then found among the activity's fragments.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View page = TestServer.fragment(login.getSupportFragmentManager(), WeChatLoginFragment.class).getView();
        ((CheckBox) page.findViewById(R.id.check)).setChecked(true);
        // The app sign-in button; after idling, the screen stays open and no token has been
        // stored.
        page.findViewById(R.id.mb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertTrue(MyApplication.getInstance().getToken().isEmpty());

        page.findViewById(R.id.mb_qr).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the one the QR button just opened.
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        // The progress bar is hidden once the error path has run, and the toast reports that QR
        // login is unavailable.
        assertEquals(View.GONE, qr.findViewById(R.id.pb).getVisibility());
        assertEquals("微信扫码登录不可用", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    /** The three sign-in tabs show; password login waits for the agreement, then checks the number. */
    @Test
    public void passwordLoginWaitsForTheAgreement() {
        // Built without extras, so the default tab set can be checked before a tab is picked.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_title);
        assertEquals(3, tabs.getTabCount());
        assertEquals("微信登录", tabs.getTabAt(0).getText().toString());
        assertEquals("密码登录", tabs.getTabAt(1).getText().toString());
        assertEquals("短信登录", tabs.getTabAt(2).getText().toString());

        // Selecting the password tab by index and idling attaches its fragment.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        PasswordLoginFragment fragment = null;
        // Scans the activity's fragments for the password page; if several matched, the last would
        // win, and a miss leaves null for the assertion below.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PasswordLoginFragment) {
                fragment = (PasswordLoginFragment) f;
            }
        }
        assertNotNull(fragment);
        View page = fragment.getView();
        ((EditText) page.findViewById(R.id.ed_phone)).setText("1380013");
        ((EditText) page.findViewById(R.id.ed_psw)).setText("secret");
        CheckBox agreement = page.findViewById(R.id.check);
        // The agreement starts unticked, which is why the first click stops at the dialog.
        assertFalse(agreement.isChecked());

        page.findViewById(R.id.mb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No toast yet: without the agreement the number is not checked at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        AgreementDialogFragment dialog = null;
        // The agreement dialog is held by the page's child fragment manager, not by the
        // activity's.
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            if (f instanceof AgreementDialogFragment) {
                dialog = (AgreementDialogFragment) f;
            }
        }
        assertNotNull(dialog);

        // Accepting in the dialog ticks the page's box and resumes the login, which then reaches
        // the format check and its toast.
        dialog.getView().findViewById(R.id.mb1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(agreement.isChecked());
        assertEquals("手机号或账号格式不正确", ShadowToast.getTextOfLatestToast());
    }
}
