/*
 * Covers the WeChat login screen: its password link, its sign-in button, and the sign-in callback
 * fed by hand through the screen's authListener field. Only the last test needs the server, which
 * is started and stopped around it in try/finally. Each test calls Utils.init itself because there
 * is no @Before.
 */
package com.calnozo.call.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;
import com.calnozo.call.TestServer;
import com.calnozo.call.app.MyApplication;
import com.calnozo.call.mine.LoginActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** "Password login" on the WeChat login screen opens the login screen on its password tab. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginActivityTest {

    @Test
    public void passwordLoginOpensThePasswordTab() {
        Utils.init(RuntimeEnvironment.getApplication());
        WeChatLoginActivity activity = Robolectric.buildActivity(WeChatLoginActivity.class).setup().get();

        activity.findViewById(R.id.tv_psw).performClick();
        // The started intent is read rather than launched, then used to build LoginActivity, so
        // its extras decide which page opens.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Page 1 is the password tab, between the WeChat and SMS tabs.
        assertEquals(1, ((ViewPager) login.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** WeChat sign-in is a stand-in: it ends in the screen's own cancel path, which says so. */
    @Test
    public void weChatSignInEndsCancelled() {
        Utils.init(RuntimeEnvironment.getApplication());
        WeChatLoginActivity activity = Robolectric.buildActivity(WeChatLoginActivity.class).setup().get();
        // The sign-in button ends in the cancel path; after idling, the cancel toast has been
        // shown and the screen stays open.
        activity.findViewById(R.id.bt_login).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(TestServer.toasted("取消"));
        assertFalse(activity.isFinishing());
    }

    /** The data a sign-in hands the screen (made up here: the sign-in stand-in only cancels) logs in for both generations. */
    @Test
    public void signInDataLogsInForBothGenerations() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        ApiServer server = TestServer.start();
        try {
            WeChatLoginActivity activity = Robolectric.buildActivity(WeChatLoginActivity.class).setup().get();
            // The map uses the keys a sign-in result carries: openid, unionid, screen_name and
            // gender.
            Map<String, String> data = new HashMap<>();
            data.put("openid", "open-1");
            data.put("unionid", "union-1");
            data.put("screen_name", "微信用户");
            data.put("gender", "男");
            // Calls the listener directly as a completed WeChat sign-in, and the screen then logs
            // in on the server with this data.
            activity.authListener.onComplete(SHARE_MEDIA.WEIXIN, 0, data);
            // The screen finishes once the server login succeeds.
            TestServer.await(activity::isFinishing);

            assertFalse(MyApplication.getInstance().getToken().isEmpty());
            assertEquals("微信用户", MyApplication.getInstance().getUser().getNickName());
            // The nickname from screen_name reaches both the application's user and SPUtils.
            assertEquals("微信用户", SPUtils.getInstance().getString("nickName"));
        } finally {
            TestServer.stop(server);
        }
    }
}
