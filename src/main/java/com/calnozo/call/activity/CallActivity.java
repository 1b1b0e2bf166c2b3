/*
 * Runs a batch dialer screen: numbers stored as ImportMobile rows are loaded into phoneList, shown
 * in a list with one highlighted entry at callPosition, and dialed one at a time. countDown checks
 * membership, trial count and permissions, then waits an optional delay before callPhone places
 * the call through SimUtils and sets OFFHOOK. When the call-state listener sees the line go idle
 * after such a dial, it stamps the end time and opens showNextDialog. That dialog's save step
 * writes a CallHistory row, updates the stored number and advances callPosition, and its
 * ten-second timer calls callPhone again, so the batch keeps going without a tap. A preference
 * flag can also schedule a hang-up fifteen seconds after the line goes off-hook, and imports from
 * typed input, contacts, Excel or text files append to both the database and phoneList.
 */
package com.calnozo.call.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.calnozo.call.R;
import com.calnozo.call.adapter.PhoneListAdapter;
import com.calnozo.call.mine.PayActivity;
import com.calnozo.call.ui.WeChatLoginActivity;
import com.calnozo.call.zone.utils.CenterLayoutManager;
import com.calnozo.call.utils.CountDownUtils;
import com.calnozo.call.utils.FileReadUtils;
import com.calnozo.call.utils.SimUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.vincent.filepicker.filter.entity.NormalFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.LitePal;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.sql.CallHistory;
import test.liruimin.utils.sql.ImportMobile;
import test.liruimin.utils.utils.DateUtils;
import test.liruimin.utils.utils.RecyclerSpace;
import com.blankj.utilcode.util.SPUtils;
import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.utils.ToastUtil;

/**
 * 批量拨号
 */
public class CallActivity extends BaseActivity implements View.OnClickListener {
    //xml
    private RecyclerView recyclerView;
    /**
     * Views bound in initView; the call-state listener and both countdowns write to pb_progress,
     * tv_position and tv_count_down, so initView must run before any of them fire.
     */
    private LinearLayout ll_import, ll_count, ll_date, ll_next, ll_last, ll_sim, ll_history, ll_call_end;
    private ImageView iv_next, iv_last, iv_clear, iv_call_now, iv_close;
    private TextView tv_size, tv_position, tv_count_down, tv_sim;
    private ProgressBar pb_progress;
    private RelativeLayout rl_call_now;
    private CheckBox cb_sim, cb_call_end;
    //适配器
    private PhoneListAdapter adapter;
    //返回的手机号数据
    private List<ImportMobile> phoneList = new ArrayList<>();
    //监听是否在通话中
    private final String TAG = "test";
    /**
     * True from the moment callPhone dials until the listener handles the next IDLE state; it
     * marks a call as one placed by this screen, so unrelated idle events never open the remark
     * dialog.
     */
    private boolean OFFHOOK = false;
    //展示用
    private CenterLayoutManager layoutManager;
    //导入方式的请求码
    private final int importTypeInput = 2020;
    /**
     * importTypeInput above and these three codes are passed to startActivityForResult by the
     * import dialog and matched in onActivityResult, so they must differ from each other and from
     * 1024.
     */
    private final int importTypeExcel = 2021;
    private final int importTypeTxt = 2022;
    private final int importTypeTelDir = 2023;
    /**
     * Written by DownTask on its background thread with the kind of file being read.
     */
    private String importType = "";
    //手机文件
    private ArrayList<Uri> readFileList = new ArrayList<>();
    //当前应打到第几个
    private int callPosition = 0;
    //挂断定时器
    Timer endTimer;
    /**
     * endTimer and endTask are created by callEnd for the automatic hang-up and dropped by
     * setEndTimerCancel when the call goes idle; both are null while no hang-up is pending.
     */
    TimerTask endTask;
    //定时拨打的倒计时 和 下一个弹窗的倒计时
    private CountDownTimer countDownTimer, dismissTimer = null;
    //最后一个号码已拨打并记录
    private boolean lastCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        setTitle("批量拨号", true);
        setRightText("清空");
        // Views are bound before the listener is registered, because registering delivers the
        // current call state right away and the IDLE branch writes to pb_progress and tv_position.
        initView();
        initListener(true);
    }

    @Override
    protected void onRestart() {
        // Runs each time the screen comes back from another activity, such as the system dialer
        // opened by callPhone; the same listener object is registered again.
        super.onRestart();
        initListener(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener stays while the dialer is in front, so the hang-up can run during the call.
        initListener(false);
        // Both countdowns are cancelled so neither can call callPhone or write to views after the
        // screen is gone.
        setCountDownTimerCancel();
        setDismissTimerCancel();
    }

    /**
     * onCreate and onRestart register the call-state listener and onDestroy removes it, so call
     * states that change while the dialer is in front are delivered.
     */
    private void initListener(boolean isLister) {
        Log.e(TAG,"quick=listener=" + isLister);
        // LISTEN_NONE given with the same listener object removes the registration made earlier by
        // this method.
        TelephonyManager telephoneManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (isLister) {
            telephoneManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        } else {
            telephoneManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
    }


    /**
     * Reads and writes OFFHOOK, which it shares with callPhone, and indexes phoneList with
     * callPosition, so callPosition must still point at the number just dialed when the IDLE state
     * arrives.
     */
    PhoneStateListener listener = new PhoneStateListener() {
        /**
         * state 当前状态
         * incomingNumber,貌似没有去电的API
         * **/
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // 无任何状态时
                    if (OFFHOOK) {
                        Log.e(TAG, "挂断|空暂");
                        // Cleared first so only the first IDLE after a dial counts; later IDLE
                        // reports do nothing until callPhone dials again.
                        OFFHOOK = false;
                        //更新数据 电话的结束时间
                        phoneList.get(callPosition).setEndTime(DateUtils.getDate());

                        // Progress counts the finished number: with callPosition 0 the bar and
                        // label show 1, even though save has not yet advanced callPosition.
                        pb_progress.setProgress(callPosition + 1);
                        tv_position.setText((callPosition + 1) + "");
                        //取消挂断定时器
                        setEndTimerCancel();
                        //弹窗 录入备注和状态
                        showNextDialog();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // 接听或播出电话时
                    Log.e(TAG, "接听");
                    // Only a call placed by callPhone, which sets OFFHOOK before dialing, is handled.
                    if (!OFFHOOK) {
                        break;
                    }
                    OFFHOOK = true;
                    //挂断电话
                    if (SPUtils.getInstance().getBoolean("call_end")) {
                        // The call_end preference, toggled through ll_call_end, schedules the
                        // hang-up 15 * 1000 = 15000 ms after the line goes off-hook; the IDLE
                        // branch cancels it if the call ends first.
                        callEnd(15 * 1000);
                    }
                    break;
                // Incoming calls are only logged; they leave OFFHOOK and the batch position
                // untouched.
                case TelephonyManager.CALL_STATE_RINGING:
                    // 来电铃声响起
                    Log.i(TAG, "响铃:来电号码" + incomingNumber);
                    // 输出来电号码
                    break;
            }
        }
    };

    @Override
    public void requestSuccess(String requestData, int tag) {
        super.requestSuccess(requestData, tag);
        JSONObject jsonObject = json;
        // Every response from requestController is parsed into BaseResult; the request posted by
        // addCallCount carries tag 1.
        BaseResult baseResult = JSONObject.parseObject(requestData, BaseResult.class);
        if (tag == 0) {
            baseResult.getCode();
        }
    }


    @Override
    public void initParams(Bundle parms) {
    }

    private List<ImportMobile> getImportMobileNumbers() {
        // Reads all stored ImportMobile rows with no filter; initView and showCountDialog use it
        // to rebuild phoneList from the database.
        return LitePal.where().find(ImportMobile.class);
    }

    @Override
    public void initView() {

        //recyclerview
        phoneList.addAll(getImportMobileNumbers());
        recyclerView = findViewById(R.id.recyclerView);
        // The adapter wraps the same phoneList instance, so later clear and addAll calls on
        // phoneList show on screen once a notify method is called.
        adapter = new PhoneListAdapter(this, R.layout.item_phone_list, phoneList);
        layoutManager = new CenterLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerSpace(10));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Moves the highlight from the old callPosition to the tapped row and makes that
                // row the next one to dial; lastCalled is cleared so callPhone will not treat the
                // batch as finished.
                layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);
                phoneList.get(callPosition).setLocation(false);
                phoneList.get(position).setLocation(true);
                adapter.notifyItemChanged(position);
                adapter.notifyItemChanged(callPosition);
                // Unlike the IDLE branch, progress here is the index itself: tapping the row at
                // index 3 shows 3.
                pb_progress.setProgress(position);
                tv_position.setText(position + "");
                callPosition = position;
                lastCalled = false;
            }
        });

        // With no stored rows an empty view invites an import; otherwise the first row starts
        // highlighted, matching callPosition 0.
        if (phoneList.size() == 0) {
            View emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_empty_view, null);
            TextView tv = emptyView.findViewById(R.id.empty_view_tv);
            tv.setVisibility(View.VISIBLE);
            tv.setText("轻触导入号码");
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImportTypeDialog();
                }
            });
            adapter.setEmptyView(emptyView);
        } else {
            phoneList.get(0).setLocation(true);
        }
        //导入
        ll_import = findViewById(R.id.ll_import);
        ll_import.setOnClickListener(this);
        pb_progress = findViewById(R.id.pb_progress);
        //循环
        ll_count = findViewById(R.id.ll_count);
        ll_count.setOnClickListener(this);
        //定时
        ll_date = findViewById(R.id.ll_date);
        ll_date.setOnClickListener(this);
        //上一个
        iv_last = findViewById(R.id.iv_last);
        ll_last = findViewById(R.id.ll_last);
        ll_last.setOnClickListener(this);
        //下一个
        iv_next = findViewById(R.id.iv_next);
        ll_next = findViewById(R.id.ll_next);
        ll_next.setOnClickListener(this);
        //挂断
        cb_call_end = findViewById(R.id.cb_call_end);
        //当前位置
        tv_position = findViewById(R.id.tv_position);
        //数量
        tv_size = findViewById(R.id.tv_size);
        //倒计时
        tv_count_down = findViewById(R.id.tv_count_down);
        //清空
        iv_clear = findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(this);
        //立即拨打
        iv_call_now = findViewById(R.id.iv_call_now);
        rl_call_now = findViewById(R.id.rl_call_now);
        rl_call_now.setOnClickListener(this);
        //卡
        cb_sim = findViewById(R.id.cb_sim);
        tv_sim = findViewById(R.id.tv_sim);
        //历史
        ll_history = findViewById(R.id.ll_history);
        ll_history.setOnClickListener(this);
        //双卡
        ll_sim = findViewById(R.id.ll_sim);
        ll_sim.setOnClickListener(this);
        //挂断
        ll_call_end = findViewById(R.id.ll_call_end);
        ll_call_end.setOnClickListener(this);
        //关闭
        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        //获取配置
        boolean call_end = SPUtils.getInstance().getBoolean("call_end", false);
        cb_call_end.setChecked(call_end);
        //获取手机卡状态
        int defaultSimState1 = SimUtils.getSimState(0, this);
        int defaultSimState2 = SimUtils.getSimState(1, this);
        if (defaultSimState1 == TelephonyManager.SIM_STATE_READY) {
            tv_sim.setText("卡1");
            SPUtils.getInstance().put("sim", true);
            cb_sim.setChecked(true);
        } else {
            if (defaultSimState2 == TelephonyManager.SIM_STATE_READY) {
                tv_sim.setText("卡2");
                SPUtils.getInstance().put("sim", false);
                cb_sim.setChecked(false);
            } else {
                tv_sim.setText("无sim卡");
                ToastUtil.show(getApplicationContext(), "您没有sim卡");
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close://关闭弹窗
                finish();
                break;
            case R.id.ll_call_end://挂断
                // The checkbox only shows the setting; the preference written here is what the
                // listener reads during a call.
                cb_call_end.setChecked(!cb_call_end.isChecked());
                SPUtils.getInstance().put("call_end", cb_call_end.isChecked());
                if (cb_call_end.isChecked()) {
                    ToastUtil.show(getApplicationContext(), "已打开");
                } else {
                    ToastUtil.show(getApplicationContext(), "已关闭");
                }
                break;
            case R.id.ll_history://历史
                Intent intent = new Intent(this, HistoryActivity.class);
                // phoneList is an ArrayList, so it can travel as a Serializable extra carrying the
                // remarks, statuses and call times held in memory; its ImportMobile entries must
                // be serializable too.
                intent.putExtra("data", (Serializable) phoneList);
                startActivity(intent);
                break;
            case R.id.ll_sim://双卡
                int defaultSimState1 = SimUtils.getSimState(0, this);
                int defaultSimState2 = SimUtils.getSimState(1, this);
                // Switching is offered only when both slots are ready; the toggle flips sim
                // between slot 0 (true) and slot 1 (false).
                if (defaultSimState1 == TelephonyManager.SIM_STATE_READY && defaultSimState2 == TelephonyManager.SIM_STATE_READY) {
                    cb_sim.setChecked(!cb_sim.isChecked());
                    SPUtils.getInstance().put("sim", cb_sim.isChecked());
                    if (cb_sim.isChecked()) {
                        ToastUtil.show(getApplicationContext(), "切换至卡1");
                        tv_sim.setText("卡1");
                    } else {
                        ToastUtil.show(getApplicationContext(), "切换至卡2");
                        tv_sim.setText("卡2");
                    }
                } else {
                    ToastUtil.show(getApplicationContext(), "您只有一个卡，无法切换");
                }
                break;
            case R.id.ll_count://循环
                showCountDialog();
                break;
            case R.id.rl_call_now://立即拨打
                // A non-null countDownTimer means a dial is still pending. The cancel path clears
                // both stored delays and restarts countDown, which then finds no delay and dials
                // at once; the confirm path leaves the pending countdown running.
                if (countDownTimer != null) {
                    new XPopup.Builder(this)
                            .asConfirm("提示", "您设置了定时拨打，是否继续等待？",
                                    "立即拨打", "等待", new OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                        }
                                    }, new OnCancelListener() {
                                        @Override
                                        public void onCancel() {
                                            SPUtils.getInstance().put("diy_time", "");
                                            SPUtils.getInstance().put("yanchi_time", 0L);
                                            tv_count_down.setText("");
                                            countDown();
                                        }
                                    }, false)
                            .show();
                } else {
                    countDown();
                }
                break;
            case R.id.ll_last://上一个
                setPosition(-1);
                break;
            case R.id.ll_next://下一个
                setPosition(1);
                break;
            case R.id.ll_date://定时
                showTimeDialog();
                break;
            case R.id.iv_clear://清空
            case R.id.tv_right_toolbar:
                // Clearing empties phoneList and deletes every stored ImportMobile row, while
                // CallHistory rows stay; the toast reports the count returned by deleteAll and any
                // pending scheduled dial is cancelled.
                new XPopup.Builder(this)
                        .asConfirm("清空号码", "清空将无法继续拨打和导出记录\n是否清空？", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                phoneList.clear();
                                adapter.notifyDataSetChanged();
                                int delete = LitePal.deleteAll(ImportMobile.class);
                                toast("已清除" + delete + "条号码");
                                pb_progress.setProgress(0);
                                pb_progress.setMax(0);
                                setCountDownTimerCancel();
                            }
                        }).show();
                break;
            case R.id.ll_import://导入
                showImportTypeDialog();
                break;
        }
    }

    /**
     * Moves callPosition one step within bounds and moves the highlight with it. Example with
     * three numbers: from index 2, value 1 leaves it at 2; from 0, value -1 leaves it at 0.
     * Progress and labels are refreshed even for an empty list, before the early return.
     */
    private void setPosition(int value) {
        // Any manual move means the batch is not finished; save sets lastCalled again after
        // calling this.
        lastCalled = false;
        if (value == 1 && callPosition < phoneList.size() - 1) {
            callPosition = callPosition + value;
        }
        if (value == -1 && callPosition != 0) {
            callPosition = callPosition + value;
        }
        layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), callPosition);
        pb_progress.setProgress(callPosition);
        pb_progress.setMax(phoneList.size());
        tv_size.setText(phoneList.size() + "");
        tv_position.setText(callPosition + "");
        if (phoneList.size() == 0) {
            return;
        }
        // Only the two neighbours need clearing because a single step can only leave the old
        // highlight on one of them; jumps made by tapping a row are handled in the item click
        // listener.
        if (callPosition != (phoneList.size() - 1)) {
            phoneList.get(callPosition + 1).setLocation(false);
            adapter.notifyItemChanged(callPosition + 1);
        }

        if (callPosition != 0) {
            phoneList.get(callPosition - 1).setLocation(false);
            adapter.notifyItemChanged(callPosition - 1);
        }
        phoneList.get(callPosition).setLocation(true);
        adapter.notifyItemChanged(callPosition);
    }

    //倒计时
    private void countDown() {
        // A user who is not a member (isVip 0) and has no trial calls left (tryCount 0) is sent to
        // PayActivity and nothing is dialed; callPhone lowers tryCount on each dial.
        int isVip = SPUtils.getInstance().getInt("isVip", 0);
        int tryCount = SPUtils.getInstance().getInt("tryCount", 0);

        if (isVip == 0 && tryCount == 0) {
            startActivity(new Intent(this, PayActivity.class));
            return;
        }

        // Without both phone permissions a request is made instead, and getPermission calls
        // countDown again once both are granted.
        if (!XXPermissions.isGrantedPermission(getApplicationContext(), Permission.CALL_PHONE,
                Permission.READ_PHONE_STATE)) {
            getPermission(Permission.CALL_PHONE, Permission.READ_PHONE_STATE);
            return;
        }
        //延迟的数据
        String diy_time = SPUtils.getInstance().getString("diy_time", "");
        long yanchi_time = SPUtils.getInstance().getLong("yanchi_time", 0);
        // The delay comes from two preferences: diy_time, a clock time whose DateUtils.between
        // result is used as milliseconds, and yanchi_time, a fixed delay that wins when nonzero.
        // Example: choosing 5 minutes stores yanchi_time 300000 and clears diy_time, so difference
        // becomes 300000.
        long difference = 0;
        if (!StringUtils.isEmpty(diy_time)) {
            difference = DateUtils.between(diy_time);
        }
        if (yanchi_time != 0) {
            difference = yanchi_time;
        }
        // Cancelling first keeps a single countdown alive, so repeated taps restart the wait
        // rather than stacking dials.
        setCountDownTimerCancel();
        // With difference 0, the timer finishes at once and dials right away. This is the "call
        // now" path. It is started once stored, so callPhone's cancel clears it when it finishes.
        countDownTimer = new CountDownTimer(difference, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The +1 rounds the remaining time up: at 119500 ms the value passed to
                // CountDownUtils.initData is 120 seconds.
                String date = CountDownUtils.initData(millisUntilFinished / 1000 + 1);
                if (tv_count_down != null) {
                    tv_count_down.setText("" + date);
                }
            }

            @Override
            public void onFinish() {
                Log.e(TAG, "onFinish");
                callPhone();
            }
        };
        countDownTimer.start();
    }

    //取消倒计时定时器
    private void setCountDownTimerCancel() {
        // The label is reset on every cancel, including the one callPhone makes just before each
        // dial.
        tv_count_down.setText("定时开始");
        if (countDownTimer != null) {
            countDownTimer.cancel();//取消计时器
            countDownTimer = null;
        }
    }

    /*拨号 需要手机权限 CALL_PHONE*/
    public void callPhone() {
        //取消下一个定时拨打消失弹窗
        setDismissTimerCancel();
        //取消定时器
        setCountDownTimerCancel();
        // With nothing to dial, the import dialog opens instead.
        if (phoneList.size() == 0) {
            showImportTypeDialog();
            return;
        }
        //批量打完所有
        if (phoneList.size() == callPosition || lastCalled) {
            // The batch ends either when callPosition has run past the list or when save marked
            // the last number as done through lastCalled; both reset callPosition to 0 so the next
            // dial starts over, and the export dialog offers the history.
            lastCalled = false;
            callPosition = 0;
            Log.e(TAG, "拨打完毕 弹框是否导出结果");
            //拨打完后 日志记录页面
            showExportDialog();
            //取消定时器
            setCountDownTimerCancel();
            return;
        }
        //处理拨打次数的减少
        int tryCount1 = SPUtils.getInstance().getInt("tryCount");
        // tryCount only falls while positive, so a member whose tryCount is 0 keeps dialing;
        // countDown is where a zero count stops non-members.
        if (tryCount1 > 0) {
            tryCount1 = tryCount1 - 1;
            SPUtils.getInstance().put("tryCount", tryCount1);
        }

        // The start time is set on the in-memory entry; the listener adds the end time to the same
        // entry when the call goes idle.
        ImportMobile importMobile = phoneList.get(callPosition);
        //记录开始
        importMobile.setStartTime(DateUtils.getDate());
        //分析 电话号码
        String mobileNumber = importMobile.getMobileNumber();
        Log.e(TAG, "拨号=" + mobileNumber);
        //判断是否有两张卡
        int defaultSimState1 = SimUtils.getSimState(0, this);
        int defaultSimState2 = SimUtils.getSimState(1, this);
        // With both slots ready the stored sim choice picks slot 0 (true, the default) or slot 1;
        // otherwise the call is placed without a slot index.
        if (defaultSimState1 == TelephonyManager.SIM_STATE_READY && defaultSimState2 == TelephonyManager.SIM_STATE_READY) {//双卡
            boolean sim = SPUtils.getInstance().getBoolean("sim", true);
            SimUtils.call(this, sim ? 0 : 1, mobileNumber);
        } else {
            SimUtils.call(this, mobileNumber);
        }
        // This is set before the dialer opens, so the IDLE state delivered when the listener is
        // registered again on return runs the end-of-call path even when no call state changed.
        OFFHOOK = true;
        // Each dial also reports a call count to the server; the response arrives in
        // requestSuccess with tag 1.
        addCallCount();
    }

    private void addCallCount() {
        HashMap<String, String> hashMap = new HashMap<>();
        requestController.post(hashMap, "http://service.example:8081/api/user/addCallCount", 1);
    }

    //拨打完成 弹框提示
    private void showExportDialog() {
        // Shown once per finished batch; confirming opens HistoryActivity with the same list the
        // history button sends.
        new XPopup.Builder(this)
                .asConfirm("拨打完毕", "是否前往查看拨打记录？", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(CallActivity.this, HistoryActivity.class);
                        intent.putExtra("data", (Serializable) phoneList);
                        startActivity(intent);
                    }
                })
                .show();
    }

    //定时拨打弹窗
    private void showTimeDialog() {
        // Options 0 to 3 map to 2, 5, 10 and 20 minutes and start countDown at once. For option 4,
        // time stays 0, so yanchi_time is stored as 0 and countDown waits until the custom picker
        // stores a time.
        new XPopup.Builder(this)
                .asCenterList("定时拨打", new String[]{"2分钟后", "5分钟后", "10分钟后", "20分钟后", "自定义", "关闭定时"}, new OnSelectListener() {
                    @Override
                    public void onSelect(int i, String s) {
                        int time = 0;
                        switch (i) {
                            case 0:
                                time = 2;
                                break;
                            case 1:
                                time = 5;
                                break;
                            case 2:
                                time = 10;
                                break;
                            case 3:
                                time = 20;
                                break;
                            case 4:
                                showDiyTimeDialog();
                                break;
                        }
                        // Computed as int and widened to long; the largest listed value, 20 * 60 *
                        // 1000 = 1200000, fits easily.
                        long delayMillis = time * 60 * 1000;
                        SPUtils.getInstance().put("yanchi_time", delayMillis);
                        if (i < 4) {
                            SPUtils.getInstance().put("diy_time", "");
                            countDown();
                        }
                        // "Close timer" stores yanchi_time as 0 and cancels the running countdown.
                        // diy_time is cleared as well.
                        if (i == 5) {
                            SPUtils.getInstance().put("diy_time", "");
                            setCountDownTimerCancel();
                        }
                    }
                })
                .show();
    }

    //自定义定时时间弹窗
    private void showDiyTimeDialog() {
        // The picker shows only hours and minutes, and countDown runs only after a time is
        // confirmed.
        TimePickerView timePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // yanchi_time is zeroed because countDown lets a nonzero yanchi_time override
                // diy_time.
                SPUtils.getInstance().put("diy_time", StringUtils.getHourMinute(date));
                SPUtils.getInstance().put("yanchi_time", 0L);
                //自定义时间 应该是加上了定时
                countDown();
            }
        })
                .setType(new boolean[]{false, false, false, true, true, false})// 只显示时分
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubCalSize(14)
                .setTitleSize(16)//标题文字大小
                .setTitleText("自定义开始时间")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(getResources().getColor(R.color.text_black))//标题文字颜色
                .setSubmitColor(getResources().getColor(R.color.red))//确定按钮文字颜色
                .setCancelColor(getResources().getColor(R.color.text_gray))//取消按钮文字颜色
                .setTitleBgColor(getResources().getColor(R.color.bg_gray_d))//标题背景颜色 Night mode
                .setBgColor(getResources().getColor(R.color.white))//滚轮背景颜色 Night mode
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                .isDialog(false)//是否显示为对话框样式
                .build();
        timePickerView.show();
    }

    //循环拨打弹窗
    private void showCountDialog() {
        // Builds a looping batch by appending the stored numbers count times; the last option
        // keeps count at 1. Example: 4 stored numbers and the 10 option give 40 entries.
        new XPopup.Builder(this)
                .asCenterList("循环次数", new String[]{"2次", "5次", "10次", "20次", "50次", "不循环"}, new OnSelectListener() {
                    @Override
                    public void onSelect(int i, String s) {
                        // An empty list is refused before the rebuild, since the rebuilt list is
                        // indexed at 0 below.
                        if (phoneList.size() == 0) {
                            ToastUtil.show(getApplicationContext(), "请先导入手机号");
                            return;
                        }
                        int count = 1;
                        switch (i) {
                            case 0:
                                count = 2;
                                break;
                            case 1:
                                count = 5;
                                break;
                            case 2:
                                count = 10;
                                break;
                            case 3:
                                count = 20;
                                break;
                            case 4:
                                count = 50;
                                break;
                        }
                        // Entries repeated this way carry the ids of the same stored rows.
                        phoneList.clear();
                        for (int k = 0; k < count; k++) {
                            phoneList.addAll(getImportMobileNumbers());
                        }
                        phoneList.get(0).setLocation(true);
                        adapter.notifyDataSetChanged();
                        tv_size.setText("" + phoneList.size());
                        // clearProgress restarts the batch at index 0 with the new size.
                        clearProgress();
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without RESULT_OK or data are ignored, so backing out of a picker changes
        // nothing.
        if (resultCode == RESULT_OK && data != null) {
            List<ImportMobile> mlist = new ArrayList<>();
            readFileList.size();
            ArrayList<String> arrayList;
            switch (requestCode) {
                case importTypeInput://输入导入
                    // Typed numbers come back as strings and are wrapped one by one; contact picks
                    // come back already as ImportMobile objects.
                    arrayList = data.getStringArrayListExtra("phones");
                    if (arrayList != null && arrayList.size() > 0) {
                        for (int i = 0; i < arrayList.size(); i++) {
                            mlist.add(new ImportMobile(arrayList.get(i)));
                        }
                        initImportData(mlist);
                    }
                    break;
                case importTypeTelDir://通讯录导入
                    ArrayList<ImportMobile> telList = (ArrayList<ImportMobile>) data.getSerializableExtra("phones");
                    if (telList != null && telList.size() > 0) {
                        mlist.addAll(telList);
                        initImportData(mlist);
                    }
                    break;
                case importTypeExcel:
                    // Only the first picked file is read, matching the picker's limit of one;
                    // DownTask reads it off the main thread and imports in onPostExecute.
                    ArrayList<NormalFile> excelList = data.getParcelableArrayListExtra("ResultPickFILE");
                    if (excelList != null && excelList.size() > 0) {
                        new DownTask().execute("excel", excelList.get(0).getPath());
                    }
                    break;
                case importTypeTxt:
                    ArrayList<NormalFile> txtList = data.getParcelableArrayListExtra("ResultPickFILE");
                    if (txtList != null && txtList.size() > 0) {
                        new DownTask().execute("txt", txtList.get(0).getPath());
                    }
                    break;
            }
        }

        // This check runs for any result code, apart from the import cases above.
        if (requestCode == 1024) {
            toast("检测到你刚刚从权限设置界面返回回来");
        }
    }

    //初始数据
    public void initImportData(List<ImportMobile> list) {
        // Appends rather than replaces: new rows are saved and added after any numbers already in
        // phoneList, then the batch restarts at index 0. Every caller passes a non-empty list,
        // which get(0) needs.
        LitePal.saveAll(list);
        phoneList.addAll(list);
        phoneList.get(0).setLocation(true);
        adapter.notifyDataSetChanged();
        clearProgress();
    }

    //清空数据
    private void clearProgress() {
        // Resets the batch to the first number and sizes the bar to phoneList; the row highlight
        // is set by the callers, not here.
        callPosition = 0;
        lastCalled = false;
        pb_progress.setMax(phoneList.size());
        pb_progress.setProgress(0);
        tv_position.setText(callPosition + "");
        tv_size.setText(phoneList.size() + "");
    }

    /*弹窗显示 从通讯录导入还是 excel导入*/
    private void showImportTypeDialog() {
        new XPopup.Builder(this)
                .asCenterList("导入号码", new String[]{"手动输入", "从通讯录导入", "从excel导入", "从txt导入"}, new int[]{R.drawable.icon_input, R.drawable.icon_phone_bo, R.drawable.vw_ic_excel, R.drawable.vw_ic_txt}, new OnSelectListener() {
                    @Override
                    public void onSelect(int i, String s) {
                        // Every import choice needs a stored login token; without one the login
                        // screen opens and nothing is imported.
                        String token = SPUtils.getInstance().getString("token");
                        if (StringUtils.isEmpty(token)) {
                            startActivity(new Intent(CallActivity.this, WeChatLoginActivity.class));
                            return;
                        }
                        Intent intent;
                        switch (i) {
                            case 0://手动输入
                                intent = new Intent(getApplicationContext(), InputPhoneNumberActivity.class);
                                startActivityForResult(intent, importTypeInput);
                                break;
                            case 1://通讯录
                                // Contacts need the contacts permission group; when getPermission
                                // obtains it nothing reopens, so the user picks the option again.
                                if (XXPermissions.isGrantedPermission(getApplicationContext(), Permission.Group.CONTACTS)) {
                                    intent = new Intent(getApplicationContext(), TelDirectoryActivity.class);
                                    startActivityForResult(intent, importTypeTelDir);
                                } else {
                                    getPermission(Permission.Group.CONTACTS);
                                }
                                break;
                            case 2://excel
                                //判断是否拥有权限
                                if (XXPermissions.isGrantedPermission(getApplicationContext(), Permission.MANAGE_EXTERNAL_STORAGE)) {
                                    // File imports need MANAGE_EXTERNAL_STORAGE; once granted,
                                    // getPermission reopens this dialog.
                                    intent = new Intent(getApplicationContext(), NormalFilePickActivity.class);
                                    intent.putExtra("MaxNumber", 1);//最多可以显示多少个文件
                                    intent.putExtra("Suffix", new String[]{"xls"});//文件后缀
                                    startActivityForResult(intent, importTypeExcel);
                                } else {
                                    getPermission(Permission.MANAGE_EXTERNAL_STORAGE);
                                }
                                break;
                            case 3:
                                if (XXPermissions.isGrantedPermission(getApplicationContext(), Permission.MANAGE_EXTERNAL_STORAGE)) {
                                    intent = new Intent(getApplicationContext(), NormalFilePickActivity.class);
                                    intent.putExtra("MaxNumber", 1);//最多可以显示多少个文件
                                    intent.putExtra("Suffix", new String[]{"txt"});//文件后缀
                                    startActivityForResult(intent, importTypeTxt);
                                } else {
                                    getPermission(Permission.MANAGE_EXTERNAL_STORAGE);
                                }
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Reads numbers from a picked file in the background. The first argument picks the reader,
     * "excel" or "txt", and the second is the file path; onPostExecute runs on the main thread and
     * turns each returned string into an ImportMobile.
     */
    public class DownTask extends AsyncTask<String, Integer, String> {
        private ArrayList<String> readList = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            // A failed read is only logged; readList then keeps its empty start value and
            // onPostExecute shows the error toast.
            try {
                switch (strings[0]) {
                    case "excel":
                        importType = "excel";
                        readList = (ArrayList<String>) FileReadUtils.readExcel(getApplicationContext(), strings[1]);
                        break;
                    case "txt":
                        importType = "txt";
                        readList = (ArrayList<String>) FileReadUtils.readTxt(getApplicationContext(), strings[1]);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strings[0];
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // readList is checked for null as well, covering a reader that returns null.
            if (readList != null && readList.size() > 0) {
                List<ImportMobile> mlist = new ArrayList<>();
                for (int i = 0; i < readList.size(); i++) {
                    mlist.add(new ImportMobile(readList.get(i)));
                }
                initImportData(mlist);
            } else {
                ToastUtil.show(getApplicationContext(), "对不起，导入有误，请检查是否按照要求进行导入的txt文本");
            }
        }
    }

    /**
     * Requests the given permissions and routes the outcome by the first one: CALL_PHONE resumes
     * countDown and MANAGE_EXTERNAL_STORAGE reopens the import dialog. Partial grants and ordinary
     * denials ask again through showDialog1; permanent denials go to settings through showDialog2.
     */
    private void getPermission(String... permission) {
        XXPermissions.with(this)
                .permission(permission)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        if (allGranted) {
                            if (Permission.CALL_PHONE.equals(permission[0])) {
                                countDown();
                            }
                            if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission[0])) {
                                showImportTypeDialog();
                            }
                        } else {
                            toast("获取部分权限成功，但是部分权限未正常授予");
                            // permission is a String array here, so this resolves to the varargs
                            // showDialog1, not the single-string overload.
                            showDialog1(permission);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        if (doNotAskAgain) {
                            toast("被永久拒绝授权，请手动授予录音和日历权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            showDialog2(permission);
                        } else {
                            toast("获取权限失败");
                            showDialog1(permission);
                        }
                    }
                });
    }

    /**
     * Single-string overload: shows the text as its message and opens this app's system details
     * page on confirm.
     */
    private void showDialog1(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限申请");
        builder.setMessage("" + title);
        builder.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(localIntent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Varargs overload: not cancellable, and confirming calls getPermission again with the same
     * permissions, so the request can repeat until it is granted or declined.
     */
    private void showDialog1(String... permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("获取此权限才可正常使用");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 重新申请权限
                getPermission(permission);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * After a permanent denial, opens the permission settings page through XXPermissions for the
     * same permissions.
     */
    private void showDialog2(String... permission) {
        new AlertDialog.Builder(this)
                .setTitle("权限请求")
                .setMessage("将导致部分功能无法正常使用，需要到设置页面手动授权")
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到应用设置界面
                        XXPermissions.startPermissionActivity(CallActivity.this, permission);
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
     * Single-string overload whose confirm button restarts countDown, which checks permissions
     * again.
     */
    private void showDialog2(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限申请");
        builder.setMessage("" + title);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                countDown();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Schedules SimUtils.endCall after time ms on a new java.util.Timer, whose task runs on its
     * own background thread; setEndTimerCancel stops it if the call ends first.
     */
    private void callEnd(long time) {
        Log.e(TAG, "准备挂断" + time);
        endTask = new TimerTask() {
            @Override
            public void run() {
                Log.e(TAG, "执行挂断方法");
                SimUtils.endCall(CallActivity.this);
            }
        };
        endTimer = new Timer();
        endTimer.schedule(endTask, time);
    }

    /**
     * Only logs when no hang-up is scheduled, since both fields are then null.
     */
    private void setEndTimerCancel() {
        if (endTask != null) {
            endTask.cancel();
            endTask = null;
        }
        if (endTimer != null) {
            endTimer.cancel();
            endTimer = null;
        }
        Log.e(TAG, "提前停止 拨通挂断操作");
    }

    /**
     * Status chosen in the remark dialog, stored as the wheel index; the default 2 matches the
     * wheel's starting item, so an untouched wheel still records that item.
     */
    int status = 2;//备注状态
    //下一个弹窗
    private void showNextDialog() {
        // Reset for each dialog because the field outlives it.
        status = 2;
        // The dialog ignores outside touches and back, so it closes only through OK, cancel or the
        // timer, and every one of those saves the remark.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.updateDialog).create();

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_remark, null, false);
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        //关闭
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        //确定
        TextView tv_ok = view.findViewById(R.id.tv_ok);

        //备注
        EditText ed_remark = view.findViewById(R.id.ed_remark);
        //滚轮
        WheelView wheelview = view.findViewById(R.id.wheelview);
        //不循环滚动
        wheelview.setCyclic(false);
        //设置显示行数
        wheelview.setItemsVisibleCount(4);
        //设置选中的item的位置
        wheelview.setCurrentItem(2);
        // Wheel entries come from the status string array; status stores the selected index, not
        // the text.
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.status));
        //设置条目
        wheelview.setAdapter(new ArrayWheelAdapter(list));
        wheelview.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                status = index;
            }
        });
        //如果 是最后一个 提示最后一个
        if (phoneList.size() == callPosition + 1) {
            // On the last number there is no auto-advance: the button reads as finished, cancel is
            // hidden, and dismissTimer stays null because callPhone cleared it before this dial.
            tv_ok.setText("拨打完毕");
            tv_cancel.setVisibility(View.GONE);
        } else {
            // For other numbers a 10-second countdown saves, closes and dials the next number by
            // itself. Example: with 6300 ms left the button shows 7s.
            dismissTimer = new CountDownTimer(10 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    long l = millisUntilFinished / 1000 + 1;
                    tv_ok.setText(l + "s 下一个");
                }

                @Override
                public void onFinish() {
                    save(ed_remark);
                    dialog.dismiss();
                    callPhone();
                }
            }.start();
        }

        //确定
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing OK early runs onFinish by hand, which saves and dials; callPhone then
                // cancels the still-running timer so it cannot dial a second time. On the last
                // number only the remark is saved.
                if (dismissTimer != null) {
                    dismissTimer.onFinish();
                } else {
                    save(ed_remark);
                }
                dialog.dismiss();
            }
        });
        //点击取消
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel saves and advances like OK but stops the timer and does not dial, so the
                // next dial waits for the user.
                save(ed_remark);
                setDismissTimerCancel();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Files the remark under the number at callPosition and steps forward at once, so a dial that
     * follows goes to the next number.
     */
    private void save(EditText ed_remark) {
        // Order matters: the number, the last flag and the stored update all use callPosition
        // before setPosition moves it, and lastCalled is set after setPosition because setPosition
        // clears it. Example with 3 numbers at index 2: last is true, setPosition stays at 2, and
        // the next callPhone ends the batch.
        String mobileNumber = phoneList.get(callPosition).getMobileNumber();
        String remark = ed_remark.getText().toString();
        insertHistory(mobileNumber, remark, status);//插入记录
        boolean last = callPosition == phoneList.size() - 1;
        updateImportMobile(remark);//更新内容
        setPosition(1);//计数
        lastCalled = last;
    }

    /*记录每次拨打记录*/
    private void insertHistory(String mobileNumber, String remark, int status) {
        // Each finished call adds a new CallHistory row stamped as yyyy-MM-dd HH:mm:ss, so
        // repeated calls to one number give separate rows.
        CallHistory callHistory = new CallHistory();
        callHistory.setMobileNumber(mobileNumber);
        callHistory.setRemark(remark);
        callHistory.setCreateTime(DateUtils.dateStr(DateUtils.getNow(), "yyyy-MM-dd HH:mm:ss"));
        callHistory.setStatus(status);
        callHistory.save();
    }

    /*更新内存中这个电话的内容*/
    private void updateImportMobile(String remark) {
        // Updates the stored row by id; entries repeated by the loop dialog share their row's id,
        // so each pass overwrites the same stored remark and status.
        ImportMobile importMobile = phoneList.get(callPosition);
        //取消定位
        importMobile.setLocation(false);
        //备注 状态
        importMobile.setRemark(remark);
        importMobile.setStatus(status);
        importMobile.update(importMobile.getId());
    }

    //取消下个定时器
    private void setDismissTimerCancel() {
        // Clearing the field matters: the OK handler treats a null dismissTimer as no pending
        // auto-advance and then saves without dialing.
        if (dismissTimer != null) {
            dismissTimer.cancel();//取消计时器
            dismissTimer = null;
        }
    }

}
