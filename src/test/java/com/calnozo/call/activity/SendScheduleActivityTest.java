package com.calnozo.call.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import test.liruimin.utils.sql.ImportMobile;

/** Mass SMS: the text goes to each number in turn; each sent report moves on to the next. */
@RunWith(RobolectricTestRunner.class)
public class SendScheduleActivityTest {

    /** Robolectric has no SMS service, which SmsManager asks for the SIM and format (GSM) before it splits a text. */
    @SuppressWarnings("unchecked")
    private static void smsService() throws Exception {
        Class<? extends IInterface> sms = (Class<? extends IInterface>) Class.forName("com.android.internal.telephony.ISms");
        Binder binder = new Binder();
        Object service = Proxy.newProxyInstance(sms.getClassLoader(), new Class<?>[]{sms},
                (proxy, method, args) -> method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? false
                        : method.getReturnType() == IBinder.class ? binder : null);
        ShadowServiceManager.addBinderService("isms", sms, (IInterface) service);
    }

    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void sendsToEachNumberInTurn() throws Exception {
        // The send counter's server call goes to a closed local port and fails there.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        smsService();
        Utils.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        ArrayList<ImportMobile> phones = new ArrayList<>();
        for (String number : new String[]{"13800000001", "13800000002"}) {
            ImportMobile mobile = new ImportMobile(number);
            mobile.setSendStatus("待发送");
            phones.add(mobile);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendScheduleActivity.class)
                .putExtra("phoneList", phones).putExtra("msgContent", "您好");
        SendScheduleActivity activity = Robolectric.buildActivity(SendScheduleActivity.class, intent).setup().get();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800000001", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("您好", sms.getLastSentTextMessageParams().getText());

        sms.getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800000002", sms.getLastSentTextMessageParams().getDestinationAddress());

        sms.getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("发送完成！", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
    }
}
