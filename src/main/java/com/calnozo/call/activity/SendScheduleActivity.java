/*
 * Sends one text message to each number in an imported list, one after another, and shows each
 * number's status and the overall progress. onCreate takes the list, an interval in seconds, an
 * optional start time and the message from the launching intent. It registers the sent-result
 * receiver and, once SMS permission is held, calls play. play waits for the start time, playItem
 * counts down the interval for the current row and calls sendMessage, and sendReceiver records the
 * outcome and calls playNext, which advances sendPosition and loops back to play while running.
 * The status label text doubles as the run state: 暂停 means running, 开始 paused, 重新开始 finished.
 */
package com.calnozo.call.activity;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnozo.call.R;
import com.calnozo.call.adapter.SendScheduleAdapter;
import com.calnozo.call.zone.utils.CenterLayoutManager;
import com.calnozo.call.utils.CountDownUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.sql.ImportMobile;
import test.liruimin.utils.utils.DateUtils;
import test.liruimin.utils.utils.RecycleViewDivider;
import test.liruimin.utils.utils.RecyclerSpace;
import com.blankj.utilcode.util.SPUtils;
import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.utils.ToastUtil;

/**
 * @desc 发送进度
 */
public class SendScheduleActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_status;
    private ImageView iv_status;
    private TextView tv_status, tv_progress, tv_time;
    private RecyclerView recyclerView;
    private SendScheduleAdapter adapter;

    /**
     * Numbers to send to, in order; each row's send status is set here and the row is redrawn
     * through notifyItemChanged.
     */
    private List<ImportMobile> phoneList = new ArrayList<>();
    /**
     * Seconds to wait before each number; playItem turns it into milliseconds.
     */
    private int interval;
    /**
     * Optional start time from the intent; when it is empty, play starts without waiting.
     */
    private String time;
    /**
     * countDownTimer runs the per-number interval and timer runs the wait until the start time;
     * cancel stops both.
     */
    private CountDownTimer countDownTimer;
    CountDownTimer timer;
    /**
     * Index of the number being sent; it equals phoneList.size() once all are done, and it is
     * reset to 0 there.
     */
    private int sendPosition = 0;

    //广播
    private String TIMING_CALL = "timing_send";
    private String TIMING_SEND_REPEAT = "timing_send_repeat";

    private static PendingIntent sentPI, deliverPI;//传递intent到另一个进程
    private final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    private sendReceiver mSendReceiver;//广播接收

    /**
     * Text sent to every number; a null value marks each row failed without sending anything.
     */
    private String msgContent;
    private CenterLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_schedule);

        Intent intent = getIntent();
        // Precondition: the caller must pass phoneList as a serializable ArrayList of
        // ImportMobile, because addAll on a missing extra throws.
        phoneList.addAll((ArrayList) intent.getSerializableExtra("phoneList"));
        // interval defaults to 0, which sends each number right after the previous report arrives.
        interval = intent.getIntExtra("interval", 0);
        time = intent.getStringExtra("time");
        msgContent = intent.getStringExtra("msgContent");

        initView();
        setTitle("发送进度", true);
        // The receiver is registered before getPermissions, which may start sending at once, so no
        // sent report comes in before it is listening.
        registerBroadcast();
        getPermissions();
        // Each visit to this screen uses up one stored try: 3 becomes 2, and 0 stays 0 instead of
        // going negative.
        int tryCount = SPUtils.getInstance().getInt("tryCount");
        if (tryCount > 0) {
            tryCount--;
            SPUtils.getInstance().put("tryCount", tryCount);
        }
    }

    @Override
    public void initParams(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        iv_status = (ImageView) findViewById(R.id.iv_status);
        tv_status = (TextView) findViewById(R.id.tv_status);
        ll_status = (LinearLayout) findViewById(R.id.ll_status);
        ll_status.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new SendScheduleAdapter(this,
                                          R.layout.item_send_schedule,
                                          phoneList);
        layoutManager = new CenterLayoutManager(this,
                                                LinearLayoutManager.VERTICAL,
                                                false);
        recyclerView.addItemDecoration(new RecycleViewDivider(
                this,
                LinearLayoutManager.VERTICAL,
                2,
                getResources().getColor(R.color.line_gray_b)));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerSpace(10));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });

        tv_progress = (TextView) findViewById(R.id.tv_progress);
        tv_time = (TextView) findViewById(R.id.tv_time);
    }

    @Override
    public void onClick(View v) {
        // Pausing only stops the timers. A message already handed to SmsManager still reports, and
        // playNext then advances sendPosition without resuming. 开始 and 重新开始 both resume through
        // play from sendPosition, which is 0 after a finished run.
        switch (v.getId()) {
            case R.id.ll_status:
                String status = tv_status.getText().toString();
                if ("重新开始".equals(status)) {
                    //重新开始
                    cancel();
                    tv_status.setText("暂停");
                    iv_status.setImageResource(R.drawable.icon_stop_blue);
                    play(false);
                } else if ("暂停".equals(status)) {
                    //暂停
                    cancel();
                    tv_status.setText("开始");
                    iv_status.setImageResource(R.drawable.icon_play_blue);
                } else if ("开始".equals(status)) {
                    //开始
                    cancel();
                    tv_status.setText("暂停");
                    iv_status.setImageResource(R.drawable.icon_stop_blue);
                    play(false);
                }
                break;
        }
    }

    /**
     * Stops and clears both timers so a later play never runs alongside an older countdown; a
     * timer that is already null is left alone.
     */
    private void cancel() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs after each result. The index advances even while paused, so resuming goes on with the
     * next number rather than sending the last one again; only while running does it start the
     * next round.
     */
    private void playNext() {
        sendPosition += 1;
        if ("暂停".equals(tv_status.getText().toString())) {
            cancel();
            play(false);
        }
    }

    /**
     * 遍历发送短信
     */
    private void play(final boolean isFirstClick) {
        // 第一次进入等待设置时间
        int delayMillis = 0;
        // With a start time set, delayMillis is the gap from now to that time, and each later call
        // in the run computes it again. An empty time leaves the delay at 0, and CountDownTimer
        // then calls onFinish straight from start(), so playItem runs at once.
        if (!StringUtils.isEmpty(time)) {
            Date currentDate = new Date();
            String now = StringUtils.getDate2(currentDate);
            String sendAt = StringUtils.getDate3(time);
            delayMillis = DateUtils.millisecondBetween(now, sendAt);
            tv_status.setText("暂停");
        }
        // Set again outside the if so the label reads 暂停 (running) whether or not a start time was
        // given.
        tv_status.setText("暂停");
        iv_status.setImageResource(R.drawable.icon_stop_blue);
        Log.e(TAG, "设置时间=" + time);
        // Ticks once a second while waiting; onTick shows the remaining time rounded up, e.g. 4.2
        // s left gives 4 + 1 = 5.
        timer = new CountDownTimer(delayMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String remaining = CountDownUtils.initData((millisUntilFinished / 1000) + 1);
                tv_time.setText(remaining + "后自动发送");
            }

            @Override
            public void onFinish() {
                playItem(isFirstClick);
            }
        };
        timer.start();
    }

    /**
     * With isFirstClick false, as in every call shown, each number waits interval seconds first,
     * e.g. interval 5 gives 5000 ms; true skips the wait.
     */
    private void playItem(boolean isFirstClick) {
        long delay = 0;
        if (!isFirstClick) {
            delay = interval * 1000;
        }
        Log.e(TAG, "间隔时间=" + delay);
        Log.e(TAG, "号码数量=" + phoneList.size() + " 当前下标=" + sendPosition);
        // At the end of the list the run stops without starting any timer, and sendPosition goes
        // back to 0 so the next 重新开始 sends from the first number.
        if (phoneList.size() == sendPosition) {
            //发送完毕
            Log.e(TAG, "发送完毕 弹框是否导出结果");
            sendPosition = 0;
            tv_status.setText("重新开始");
            iv_status.setImageResource(R.drawable.icon_play_blue);
            tv_time.setText("发送完成！");
            return;
        }
        // Shows a 1-based position: sendPosition 2 of 10 numbers reads 3/10.
        tv_progress.setText((sendPosition + 1) + "/" + phoneList.size());
        tv_time.setText("正在准备发送第" + (sendPosition + 1) + "条");

        // Counts down on the row itself and then sends; the result arrives later through
        // sendReceiver, not here.
        countDownTimer = new CountDownTimer(delay, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String time = CountDownUtils.initData((millisUntilFinished / 1000) + 1);
                phoneList.get(sendPosition).setSendStatus(time + "后自动发送");
                adapter.notifyItemChanged(sendPosition);
            }

            @Override
            public void onFinish() {
                phoneList.get(sendPosition).setSendStatus("发送中...");
                adapter.notifyItemChanged(sendPosition);
                // 执行发送短信
                sendMessage(phoneList.get(sendPosition).getMobileNumber(),
                            msgContent);
            }
        };
        countDownTimer.start();
    }

    /**
     * 注册广播
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(TIMING_CALL);
        filter.addAction(TIMING_SEND_REPEAT);

        Intent sentIntent = new Intent(SENT_SMS_ACTION);
        // The last part of every message reports through this one broadcast, and sendReceiver
        // advances on each result it matches.
        sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, PendingIntent.FLAG_IMMUTABLE);

        //注册短信发送广播
        mSendReceiver = new sendReceiver();
        // An app that targets Android 14 must say whether other apps may send to a receiver it
        // registers at run time; the sent reports come through this app's own PendingIntent.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mSendReceiver, new IntentFilter(SENT_SMS_ACTION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mSendReceiver, new IntentFilter(SENT_SMS_ACTION));
        }
    }

    /**
     * 通过系统发送短信
     *
     * @param phoneNumber
     * @param content
     */
    public void sendMessage(String phoneNumber, String content) {
        Log.e("发送短信：", "发送了" + phoneNumber);
        SmsManager smsManager = SmsManager.getDefault();
        // A null message counts as a failure and the run moves on at once, since no sent report
        // would ever come for it.
        if (content == null) {
            phoneList.get(sendPosition).setSendStatus("发送失败");
            adapter.notifyItemChanged(sendPosition);
            playNext();
            return;
        }
        // divideMessage splits text longer than one SMS; e.g. three parts go out as three sends to
        // the same number.
        ArrayList<String> divideContents = smsManager.divideMessage(content);
        // Only the last part reports, so sendReceiver moves on once per number.
        for (int i = 0; i < divideContents.size(); i++) {
            smsManager.sendTextMessage(phoneNumber, null, divideContents.get(i),
                    i == divideContents.size() - 1 ? sentPI : null, deliverPI);
        }
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateStr = dateFormat.format(new Date());
        // The server count is raised once per number as soon as its parts are handed off, whatever
        // the later result.
        addCallCount();
    }

    /**
     * Posts an empty parameter map through requestController from the base class; nothing here
     * waits for or reads the reply.
     */
    private void addCallCount() {
        HashMap<String, String> params = new HashMap<>();
        requestController.post(params,
                               "http://sms-service.example:8081/api/user/addSendCount",
                               1);
    }

    /**
     * Each result is written to the row at sendPosition. That index still points at the number
     * just sent, because sending waits for this report before moving on. RADIO_OFF and NULL_PDU
     * both show 发送错误, and a generic failure shows 发送失败.
     */
    class sendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
            case Activity.RESULT_OK://发送成功
                Log.e("发送", "success");
                // Marks the row for the current number, then moves to the next one and, unless
                // paused, goes through play(), so any start-time wait and the interval apply again.
                phoneList.get(sendPosition).setSendStatus("发送成功");
                adapter.notifyItemChanged(sendPosition);
                toast("发送成功");
                playNext();
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                Log.e("发送", "failed");
                phoneList.get(sendPosition).setSendStatus("发送失败");
                adapter.notifyItemChanged(sendPosition);
                toast("发送失败");
                playNext();
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                Log.e("发送", "RESULT_ERROR_RADIO_OFF");
                phoneList.get(sendPosition).setSendStatus("发送错误");
                adapter.notifyItemChanged(sendPosition);
                toast("发送错误");
                playNext();
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                Log.e("发送", "RESULT_ERROR_NULL_PDU");
                phoneList.get(sendPosition).setSendStatus("发送错误");
                adapter.notifyItemChanged(sendPosition);
                toast("发送错误");
                playNext();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver set up in onCreate and stops both timers so no tick updates the
        // views of a destroyed screen.
        super.onDestroy();
        unregisterReceiver(mSendReceiver);
        cancel();
    }

    /**
     * Request code for the SEND_SMS request, checked in onRequestPermissionsResult.
     */
    private final int SDK_PERMISSION_STORAGE_REQUEST = 128;
    private void getPermissions() {
        // Below API 23 nothing is requested and play is not called from here.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.SEND_SMS) !=
                PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.SEND_SMS);
            }

            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]),
                                   SDK_PERMISSION_STORAGE_REQUEST);
            } else {
                // Permission is already held, so sending starts at once.
                play(false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == SDK_PERMISSION_STORAGE_REQUEST) {
            // Only the first result is checked, because only one permission is asked for.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show(this, "权限获取成功");
                play(false);
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // 用户点击了(拒绝并不再提醒)，或者禁用了权限（针对第一次权限请求且拒绝）的情况进入这里
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                         permissions[0])) {
                    showDialog1();
                } else {
                    showDialog2();
                }
            }
        }
    }

    /**
     * Opens this app's system details page so the permission can be granted by hand; nothing in
     * this class restarts sending on return.
     */
    private void showDialog1() {
        new AlertDialog.Builder(this)
                .setTitle("权限请求")
                .setMessage("将导致部分功能无法正常使用，需要到设置页面手动授权")
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * A dialog that can't be dismissed with back or an outside touch. Its confirm button runs
     * getPermissions again, which asks for the permission or, if it was granted meanwhile, starts
     * play.
     */
    private void showDialog2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置对话框的标题
        builder.setTitle("获取此权限才可正常使用");
        // 设置对话框不能用返回键关闭
        builder.setCancelable(false);
        // 设置对话框的按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getPermissions();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // 显示对话框
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
