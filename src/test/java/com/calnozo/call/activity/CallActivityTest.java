package com.calnozo.call.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;
import com.calnozo.call.TestServer;
import com.calnozo.call.mine.PayActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vincent.filepicker.filter.entity.NormalFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephonyManager;

import server.ApiServer;
import test.liruimin.utils.sql.CallHistory;
import test.liruimin.utils.sql.ImportMobile;

/** The auto-dial screen: numbers imported from a .txt, the VIP/trial gate before dialling, dialling in turn. */
@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApiServer server;

    @Before
    public void init() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        server = TestServer.start();
        // LitePal's store stays open from one test to the next: each starts with no numbers.
        LitePal.deleteAll(ImportMobile.class);
        LitePal.deleteAll(CallHistory.class);
    }

    @After
    public void stopServer() {
        TestServer.stop(server);
    }

    /** A VIP (made so on the server) logged in through mine.LoginActivity, with the calling permissions, the numbers typed in. */
    private ActivityController<CallActivity> dialList(String... numbers) throws Exception {
        server.register("13800000040", "secret");
        server.buyVip("13800000040", 1);
        TestServer.smsLogin(server, "13800000040");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE);
        ActivityController<CallActivity> controller = Robolectric.buildActivity(CallActivity.class).setup();
        controller.get().onActivityResult(2020, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("phones", new ArrayList<>(Arrays.asList(numbers))));
        return controller;
    }

    private static String dialled(Activity activity) {
        Intent call = shadowOf(activity).getNextStartedActivity();
        return call == null ? null : call.getAction() + " " + call.getData();
    }

    /** The call goes off the hook and ends: the screen hears it and asks for the remark. */
    private static Dialog callEnds(Activity activity) {
        ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Call now dials the first number; after the call, "cancel" files the remark under it and stops;
     * call now then dials the second at once, and "next" in its remark dialog dials the third.
     */
    @Test
    public void dialsTheListInTurnWithRemarks() throws Exception {
        CallActivity activity = dialList("13800000001", "13800000002", "13800000003").get();

        TestServer.tap(activity.findViewById(R.id.rl_call_now));
        assertEquals("android.intent.action.CALL tel:13800000001", dialled(activity));
        Dialog remark = callEnds(activity);
        ((EditText) remark.findViewById(R.id.ed_remark)).setText("再联系");
        remark.findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_position)).getText().toString());
        assertEquals("再联系", LitePal.where("mobileNumber = ?", "13800000001").find(ImportMobile.class).get(0).getRemark());
        assertEquals(1, LitePal.where("mobileNumber = ? and remark = ?", "13800000001", "再联系").find(CallHistory.class).size());

        TestServer.tap(activity.findViewById(R.id.rl_call_now));
        assertEquals("android.intent.action.CALL tel:13800000002", dialled(activity));
        callEnds(activity).findViewById(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("android.intent.action.CALL tel:13800000003", dialled(activity));

        // each dial is counted on the server, and the ranking shows the count
        TestServer.await(() -> server.account("13800000040").getIntValue("callCount") == 3);
        RankingListActivity ranking = Robolectric.buildActivity(RankingListActivity.class).setup().get();
        RecyclerView rows = ranking.findViewById(R.id.recyclerView);
        TestServer.await(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 3);
        ContactsScreensTest.layout(rows);
        assertEquals("用户0040", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("3", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_num)).getText().toString());
    }

    /**
     * The dialer in front pauses the screen: the call states still reach it, so the hang-up set
     * for an answered call can run, with the permission the manifest asks for.
     */
    @Test
    public void callStatesReachThePausedScreen() throws Exception {
        ActivityController<CallActivity> controller = dialList("13800000001");
        TestServer.tap(controller.get().findViewById(R.id.rl_call_now));
        controller.pause().stop();

        Dialog remark = callEnds(controller.get());

        assertTrue("remark dialog while the dialer is in front", remark != null && remark.isShowing());
        String[] asked = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue("ANSWER_PHONE_CALLS asked for", Arrays.asList(asked).contains(Manifest.permission.ANSWER_PHONE_CALLS));
    }

    /** After the last number's remark, call now ends the run: no dial, the 拨打完毕 prompt. */
    @Test
    public void theLastRemarkEndsTheRun() throws Exception {
        CallActivity activity = dialList("13800000001").get();
        TestServer.tap(activity.findViewById(R.id.rl_call_now));
        assertEquals("android.intent.action.CALL tel:13800000001", dialled(activity));
        callEnds(activity).findViewById(R.id.tv_ok).performClick(); // 拨打完毕

        TestServer.tap(activity.findViewById(R.id.rl_call_now));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialled(activity));
        assertEquals("拨打完毕", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** An incoming call answered and ended here is no dialled number: no crash on an empty list, no remark asked. */
    @Test
    public void anIncomingCallIsNotTakenForADialledOne() throws Exception {
        assertNull(callEnds(Robolectric.buildActivity(CallActivity.class).setup().get()));
        assertNull(callEnds(dialList("13800000001").get()));
    }

    /**
     * On a small screen the rows show and every control can be tapped: a row moves the position,
     * 下一个/上一个 step, 双卡 switches between two ready cards, 挂断 keeps auto hang-up, the close icon ends.
     */
    @Test
    public void everyControlIsReachableOnASmallScreen() throws Exception {
        ShadowTelephonyManager phone = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        phone.setSimState(0, TelephonyManager.SIM_STATE_READY);
        phone.setSimState(1, TelephonyManager.SIM_STATE_READY);
        CallActivity activity = dialList("13800000001", "13800000002", "13800000003").get();
        TextView position = activity.findViewById(R.id.tv_position);
        shadowOf(Looper.getMainLooper()).idle();

        TestServer.tap(((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(1));
        assertEquals("1", position.getText().toString());
        TestServer.tap(activity.findViewById(R.id.ll_next));
        assertEquals("2", position.getText().toString());
        TestServer.tap(activity.findViewById(R.id.ll_last));
        assertEquals("1", position.getText().toString());
        TestServer.tap(activity.findViewById(R.id.ll_sim));
        assertEquals("卡2", ((TextView) activity.findViewById(R.id.tv_sim)).getText().toString());
        TestServer.tap(activity.findViewById(R.id.ll_call_end));
        assertTrue(SPUtils.getInstance().getBoolean("call_end"));
        for (int id : new int[]{R.id.ll_import, R.id.ll_count, R.id.ll_date, R.id.iv_clear, R.id.ll_history, R.id.iv_close}) {
            TestServer.tap(activity.findViewById(id));
        }
        assertTrue(activity.isFinishing());
    }

    /** One number per non-empty line, the text after '+' dropped; the list and counters show them. */
    @Test
    public void txtFileFillsTheDialList() throws Exception {
        // The import's AsyncTask runs on the calling thread; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File txt = folder.newFile("numbers.txt");
        Files.write(txt.toPath(), "13800000001+张三\n\n13800000002\n".getBytes(StandardCharsets.UTF_8));
        CallActivity activity = Robolectric.buildActivity(CallActivity.class).setup().get();

        ArrayList<NormalFile> picked = new ArrayList<>();
        picked.add(new NormalFile(txt.getPath()));
        activity.onActivityResult(2022, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickFILE", picked));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);

        assertEquals(2, recyclerView.getAdapter().getItemCount());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_size)).getText().toString());
        assertEquals(2, LitePal.where("mobileNumber in (?, ?)", "13800000001", "13800000002").find(ImportMobile.class).size());
    }

    /** Logged in without VIP and no tries left: "call now" opens the pay screen instead of dialling. */
    @Test
    public void noVipAndNoTriesOpensPay() throws Exception {
        TestServer.smsLogin(server, "13800000041");
        SPUtils.getInstance().put("tryCount", 0);
        CallActivity activity = Robolectric.buildActivity(CallActivity.class).setup().get();

        TestServer.tap(activity.findViewById(R.id.rl_call_now));

        assertEquals(PayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
