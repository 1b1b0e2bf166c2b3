/*
 * Covers buying VIP as a user logged in by SMS against a fresh ApiServer before each test.
 * PayActivity loads packages and creates orders, WXPayEntryActivity turns a WeChat response into a
 * payment check, PaymentSuccessActivity polls for the result, and OrderActivity lists the orders.
 * Waits go through TestServer.await because the server answers off the main thread.
 */
package com.calnozo.call.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnozo.call.R;
import com.calnozo.call.TestServer;
import com.calnozo.call.activity.ContactsScreensTest;
import com.calnozo.call.app.MyApplication;
import com.calnozo.call.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Buying VIP against the replacement server: billing never completes, so every order stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    /**
     * The running server; the stale-token test replaces it, and stopServer stops whichever
     * instance the field holds at the end.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        server = TestServer.start();
        // Every test starts logged in as this number, and the stale-token test relies on the token
        // that this login stored.
        TestServer.smsLogin(server, "13800000010");
    }

    @After
    public void stopServer() {
        TestServer.stop(server);
    }

    /** Packages come from the server; each pay method saves an order and starts; none is paid, and the screen says so. */
    @Test
    public void eachPayMethodEndsUnpaid() throws Exception {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        RecyclerView packages = pay.findViewById(R.id.recyclerView);
        // The packages list fills once the server answers, and three packages are expected.
        TestServer.await(() -> packages.getAdapter().getItemCount() == 3);
        assertTrue(((TextView) pay.findViewById(R.id.tv_date)).getText().toString().startsWith("购买后会员至："));

        pay.findViewById(R.id.mb).performClick(); // 微信支付: there is no WeChat on the device
        // The default payment row is tried first; its toast arrives only after the order round
        // trip to the server.
        TestServer.await(() -> "当前微信版本不支持支付".equals(ShadowToast.getTextOfLatestToast()));

        // clickRow selects the second payment method before the same pay button is pressed.
        TestServer.clickRow(pay.findViewById(R.id.recyclerViewPayment), 1); // 支付宝支付: the billing stand-in answers unpaid
        pay.findViewById(R.id.mb).performClick();
        TestServer.await(() -> TestServer.toasted("支付失败"));

        // Clears the recorded toasts so the 支付失败 from the previous attempt cannot satisfy the next
        // check.
        ShadowToast.reset();
        TestServer.clickRow(pay.findViewById(R.id.recyclerViewPayment), 2); // 微信扫码支付: a code to scan with another phone
        pay.findViewById(R.id.mb).performClick();
        // The dialog may exist before its content is set, so the wait also requires the code image
        // view.
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_code) != null);
        AlertDialog qr = ShadowAlertDialog.getLatestAlertDialog();
        // A drawable on iv_code means a QR image was actually produced.
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_code)).getDrawable());
        qr.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 支付完成
        // Confirming the payment triggers a check that reports the order as unpaid.
        TestServer.await(() -> TestServer.toasted("未支付"));
        // No activity is started, so no success screen opens for an unpaid order.
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    /** A token the server no longer knows (it restarted) closes 会员中心: logged out in both stores, login opened. */
    @Test
    public void aStaleTokenLogsOut() throws Exception {
        // The field is reassigned so stopServer stops the new instance; the token stored in
        // startServer is unknown to that instance.
        TestServer.stop(server);
        server = TestServer.start();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        TestServer.await(pay::isFinishing);
        assertTrue(TestServer.toasted("登录已过期，请重新登录"));
        assertNull(MyApplication.getInstance().getUser());
        // SPUtils.getString returns "" for a missing key, so this holds whether the token was
        // removed or blanked.
        assertEquals("", SPUtils.getInstance().getString("token"));
        assertEquals(LoginActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    /** WeChat's answer reaches WXPayEntryActivity: a cancel is said; a success opens the check, which finds the order unpaid. */
    @Test
    public void paymentCheckFindsTheOrderUnpaid() throws Exception {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        // clickPay is polled until the no-WeChat toast shows, which happens once packages have
        // loaded and an order was made.
        TestServer.await(() -> "当前微信版本不支持支付".equals(clickPay(pay)));
        // The order number is read straight from the activity's field so that the later check is
        // tied to this order.
        String order = pay.orderNumber;

        PayResp cancelled = new PayResp();
        // -2 is the WeChat SDK's user-cancel code.
        cancelled.errCode = -2;
        // Each response goes to a freshly built entry activity.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        entry.onResp(cancelled);
        assertEquals("用户取消了订单", ShadowToast.getTextOfLatestToast());

        PayResp paid = new PayResp();
        paid.errCode = 0;
        // extData carries the order number, which the entry screen forwards as the orderNumber
        // extra of the check it starts.
        paid.extData = order;
        entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        entry.onResp(paid);
        Intent check = shadowOf(entry).getNextStartedActivity();
        assertEquals(order, check.getStringExtra("orderNumber"));
        PaymentSuccessActivity success = Robolectric.buildActivity(PaymentSuccessActivity.class, check).setup().get();
        TextView hint = success.findViewById(R.id.tv_hint);
        // Each round sleeps 10 ms of real time for the server thread and moves the looper clock 2
        // seconds on for the screen's delayed retries. It runs at most 200 rounds, up to 400
        // simulated seconds, and stops as soon as the give-up hint shows.
        for (int i = 0; i < 200 && !hint.getText().toString().equals("支付结果同步较慢，请稍后重新确认"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertEquals("支付结果同步较慢，请稍后重新确认", hint.getText().toString());
        // Alongside the hint, a retry control becomes visible.
        assertEquals(View.VISIBLE, success.findViewById(R.id.tv_retry).getVisibility());
    }

    /** 我的订单 lists the user's paid orders from the server (made paid by the test: the app's billing never pays). */
    @Test
    public void ordersListThePaidOrder() throws Exception {
        // Marks an order paid on the server directly; the list titles this one 季度会员.
        String order = server.buyVip("13800000010", 2);
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.recyclerView);
        TestServer.await(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 1);
        // Lays out the list so that the first row's view holder exists.
        ContactsScreensTest.layout(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("季度会员", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("订单编号：" + order, ((TextView) row.findViewById(R.id.tv_order)).getText().toString());
        assertEquals("已支付", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
    }

    /**
     * Presses pay only while no order number exists and the packages list is non-empty, then
     * returns the latest toast text, which may be null.
     */
    private static String clickPay(PayActivity pay) {
        if (pay.orderNumber == null && ((RecyclerView) pay.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0) {
            pay.findViewById(R.id.mb).performClick();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
