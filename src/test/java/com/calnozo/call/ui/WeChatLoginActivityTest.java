package com.calnozo.call.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;
import com.calnozo.call.TestServer;
import com.calnozo.call.mine.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "Password login" on the WeChat login screen opens the login screen on its password tab. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginActivityTest {

    @Test
    public void passwordLoginOpensThePasswordTab() {
        Utils.init(RuntimeEnvironment.getApplication());
        WeChatLoginActivity activity = Robolectric.buildActivity(WeChatLoginActivity.class).setup().get();

        activity.findViewById(R.id.tv_psw).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) login.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** WeChat sign-in is a stand-in: it ends in the screen's own cancel path, which says so. */
    @Test
    public void weChatSignInEndsCancelled() {
        Utils.init(RuntimeEnvironment.getApplication());
        WeChatLoginActivity activity = Robolectric.buildActivity(WeChatLoginActivity.class).setup().get();
        activity.findViewById(R.id.bt_login).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(TestServer.toasted("取消"));
        assertFalse(activity.isFinishing());
    }
}
