package com.calnozo.call.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.telephony.SmsManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;
import com.calnozo.call.TestServer;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import server.ApiServer;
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

    private ApiServer server;

    @After
    public void stopServer() {
        TestServer.stop(server);
    }

    /**
     * Keeps every text handed to the SMS service, as the radio sends each; ShadowSmsManager keeps the
     * last alone. SmsManager.getDefault() is one instance made once, so robolectric.properties names
     * this shadow for every test.
     */
    @Implements(SmsManager.class)
    public static class EveryText extends ShadowSmsManager {
        final List<TextSmsParams> sent = new ArrayList<>();

        @Override
        @Implementation
        protected void sendTextMessage(String destination, String scAddress, String text, PendingIntent sentIntent,
                                       PendingIntent deliveryIntent) {
            super.sendTextMessage(destination, scAddress, text, sentIntent, deliveryIntent);
            sent.add(getLastSentTextMessageParams());
        }
    }

    @Before
    public void init() throws Exception {
        smsService();
        Utils.init(RuntimeEnvironment.getApplication());
        server = TestServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
    }

    private static SendScheduleActivity send(String text) {
        ArrayList<ImportMobile> phones = new ArrayList<>();
        for (String number : new String[]{"13800000001", "13800000002"}) {
            ImportMobile mobile = new ImportMobile(number);
            mobile.setSendStatus("待发送");
            phones.add(mobile);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendScheduleActivity.class)
                .putExtra("phoneList", phones).putExtra("msgContent", text);
        return Robolectric.buildActivity(SendScheduleActivity.class, intent).setup().get();
    }

    /** Each sent text is counted on the server for the user logged in through mine.LoginActivity. */
    @Test
    public void sendsToEachNumberInTurn() throws Exception {
        TestServer.smsLogin(server, "13800000042");
        SendScheduleActivity activity = send("您好");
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
        TestServer.await(() -> server.account("13800000042").getIntValue("sendCount") == 2);

        // 重新开始 sends from the first number again; 暂停 stops
        TestServer.tap(activity.findViewById(R.id.ll_status));
        assertEquals("13800000001", sms.getLastSentTextMessageParams().getDestinationAddress());
        TestServer.tap(activity.findViewById(R.id.ll_status));
        assertEquals("开始", ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
    }

    /**
     * A text longer than one SMS goes out in parts; once their reports are in, the number's row is
     * marked sent and the next number gets the text, once.
     */
    @Test
    public void longTextReportsOncePerNumber() throws Exception {
        List<ShadowSmsManager.TextSmsParams> sent = ((EveryText) Shadow.extract(SmsManager.getDefault())).sent;
        sent.clear();
        SendScheduleActivity activity = send(String.join("", Collections.nCopies(100, "好")));
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sent.size());

        report(sent);
        assertEquals("发送成功", ((ImportMobile) rows.getItem(0)).getSendStatus());
        assertEquals("发送中...", ((ImportMobile) rows.getItem(1)).getSendStatus());
        assertEquals(4, sent.size());
        assertEquals("13800000002", sent.get(3).getDestinationAddress());

        report(sent.subList(2, 4));
        assertEquals("发送成功", ((ImportMobile) rows.getItem(1)).getSendStatus());
        assertEquals(4, sent.size());
        assertEquals("发送完成！", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
    }

    /** A report that comes in after 暂停 marks the row and waits: 开始 then sends to the next number, once. */
    @Test
    public void aReportAfterPauseWaitsForStart() throws Exception {
        List<ShadowSmsManager.TextSmsParams> sent = ((EveryText) Shadow.extract(SmsManager.getDefault())).sent;
        sent.clear();
        SendScheduleActivity activity = send("您好");
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.tap(activity.findViewById(R.id.ll_status)); // 暂停
        report(sent);
        assertEquals("开始", ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(1, sent.size());

        TestServer.tap(activity.findViewById(R.id.ll_status)); // 开始
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sent.size());
        assertEquals("13800000002", sent.get(1).getDestinationAddress());
    }

    /** Each part that carries a sent intent reports success, as Android does. */
    private static void report(List<ShadowSmsManager.TextSmsParams> parts) throws Exception {
        for (ShadowSmsManager.TextSmsParams part : new ArrayList<>(parts)) {
            if (part.getSentIntent() != null) {
                part.getSentIntent().send(Activity.RESULT_OK);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
