/*
 * Logs in through a local server and stops it at once, then drives the settings screen from stored
 * values only. It checks a forced newer version, the version row's download link, the feedback row
 * and logout. Taps go through TestServer.tap, and the started intents are read from Robolectric.
 */
package com.calnozo.call.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;
import com.calnozo.call.TestServer;
import com.calnozo.call.app.MyApplication;
import com.calnozo.call.mine.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Settings: a newer version is offered and opens its download page; feedback; logout logs out both generations. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    @Test
    public void versionFeedbackAndLogout() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        ApiServer server = TestServer.start();
        // Only the stored login is needed, so the server is stopped right after it.
        TestServer.smsLogin(server, "13800000043");
        TestServer.stop(server);
        // Integer.MAX_VALUE is above any installed version code, so the screen must offer an
        // update.
        SPUtils.getInstance().put("apkVersion", Integer.MAX_VALUE);
        SPUtils.getInstance().put("apkDownloadUrl", "http://localhost/app.apk");
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals("发现新版本", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        TestServer.tap(activity.findViewById(R.id.ll_version));
        // The version row opens the stored download address with a view intent.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost/app.apk", browser.getDataString());

        TestServer.tap(activity.findViewById(R.id.ll_idea));
        assertEquals(FeedBackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TestServer.tap(activity.findViewById(R.id.tv_exit));
        // Logout removes isVip from SPUtils as well as clearing the application's user, and then
        // closes the screen.
        assertFalse(SPUtils.getInstance().contains("isVip"));
        assertNull(MyApplication.getInstance().getUser());
        assertTrue(activity.isFinishing());
    }
}
