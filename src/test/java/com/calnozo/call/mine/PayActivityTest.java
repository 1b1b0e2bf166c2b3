package com.calnozo.call.mine;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calnozo.call.app.MyApplication;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** An order handed to Alipay comes back unpaid: the screen says so and opens no success screen. */
    @Test
    public void unpaidAlipayOrderIsNotMarkedPaid() throws Exception {
        // The screen's own server calls go to a closed local port and fail there.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        User user = new User();
        user.setNickName("tester");
        MyApplication.getInstance().saveUser(user);
        PayActivity activity = Robolectric.buildActivity(PayActivity.class).setup().get();

        activity.requestSuccess("{\"status\":true,\"data\":\"order-info\"}", 3);
        boolean failed = false;
        for (int i = 0; i < 250 && !failed; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
                failed |= text(toast.getView()).startsWith("支付失败");
            }
        }
        assertTrue(failed);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    public static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    return text;
                }
            }
        }
        return "";
    }
}
