/*
 * Drives a batch dialer over a list of imported phone numbers. Numbers come from manual entry,
 * contacts, an xls file or a txt file through onActivityResult, with files read off the main
 * thread by DownTask. They land in importList, and initImportData or the repeat dialog copies them
 * into phoneList, which the adapter shows and callPosition indexes. A call starts in callPhone,
 * either at once or when countDown's timer ends; the PhoneStateListener then sees off-hook, may
 * schedule an automatic hang-up, and on idle records the end time and opens showNextDialog, whose
 * 10-second timer advances and calls callPhone again. Settings for auto hang-up, SIM choice and
 * start delay live in the SPUtils keys "call_end", "sim", "yanchi_time" and "diy_time".
 */
package com.calnozo.call.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnozo.call.R;
import com.calnozo.call.activity.HistoryActivity;
import com.calnozo.call.activity.InputPhoneNumberActivity;
import com.calnozo.call.activity.TelDirectoryActivity;
import com.calnozo.call.adapter.PhoneListAdapter;
import com.calnozo.call.ui.UserInfoActivity;
import com.calnozo.call.utils.CenterLayoutManager;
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
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import test.liruimin.utils.base.BaseFragment;
import test.liruimin.utils.sql.ImportMobile;
import test.liruimin.utils.utils.DateUtils;
import com.blankj.utilcode.util.SPUtils;
import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.utils.ToastUtil;

/**
 * Every clickable row in the layout is handled by this fragment's own onClick, which switches on
 * the view id.
 */
public class CallFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private RecyclerView recyclerView;
    private LinearLayout ll_import, ll_count, ll_last, ll_next, ll_date, ll_history;
    private ProgressBar pb_progress;
    private ImageView iv_next, iv_last, iv_clear;
    private CheckBox cb_call_end, cb_sim;
    private TextView tv_position, tv_size, tv_count_down, tv_sim;
    private RelativeLayout rl_call_now;
    private ImageView iv_call_now;
    private LinearLayout ll_sim, ll_call_end, ll_head;
    private ImageView iv_head;

    private PhoneListAdapter adapter;
    private CenterLayoutManager layoutManager;
    /**
     * Numbers as last imported. The repeat dialog rebuilds phoneList from them, and they are
     * replaced only by a new import or emptied by the clear button.
     */
    private List<ImportMobile> importList = new ArrayList<>();
    /**
     * The list that is actually dialed and shown by the adapter; callPosition indexes it. Its
     * entries carry the start and end times and the remarks, and it is what the history screen
     * receives.
     */
    private List<ImportMobile> phoneList = new ArrayList<>();
    private final String TAG = "test";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a later onCreateView reuses it and initView,
        // with its listeners and SIM check, runs only on the first inflation.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_call, container, false);
            initView();
        }
        return view;
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        // Call-state listening follows visibility: it is dropped while the fragment is hidden and
        // registered again when it is shown, so call ends are only recorded while this screen is
        // visible.
        initListener(false);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        initListener(true);
    }

    /**
     * True from an off-hook report until the next idle one. The idle branch acts only when this is
     * set, so an idle report with no call before it is ignored.
     */
    private boolean OFFHOOK = false;

    /**
     * Set when callPhone places a call from the list, so only such a call is hung up and counts
     * for progress.
     */
    private boolean dialing = false;
    //最后一个号码已拨打并记录
    private boolean lastCalled = false;

    /**
     * Receives telephony call-state changes while registered by initListener; it links a placed
     * call to the next step through the list.
     */
    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            //通过状态来进行判断
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (OFFHOOK) {
                        Log.e(TAG, "挂断|空暇");
                        OFFHOOK = false;
                        // An idle report after a call that callPhone did not place, or with
                        // callPosition past the end (for example after the list was cleared), only
                        // stops any pending hang-up and records nothing.
                        if (!dialing || callPosition >= phoneList.size()) {
                            setEndTimerCancel();
                            dialing = false;
                            break;
                        }
                        dialing = false;
                        // The finished entry counts as done, so with callPosition 2 the bar and
                        // the counter show 3.
                        phoneList.get(callPosition).setEndTime(DateUtils.getDate());
                        pb_progress.setProgress(callPosition + 1);
                        tv_position.setText("" + (callPosition + 1));
                        // The call has already ended, so the 15 s automatic hang-up, if scheduled,
                        // must not fire into a later call.
                        setEndTimerCancel();

                        //调用显示备注页面
                        showNextDialog();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    //输出来电号码
                    Log.i(TAG, "响铃:来电号码" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.e(TAG, "接听");
                    OFFHOOK = true;
                    // With "call_end" on, a call placed from the list is ended 15 s (15 * 1000 ms)
                    // later. The setting is read at each off-hook, so a toggle applies from the
                    // next call.
                    boolean callEnd = SPUtils.getInstance().getBoolean("call_end");
                    if (callEnd && dialing) {
                        callEnd(15 * 1000);
                    }
                    break;
            }
        }
    };

    /**
     * 监听通话状态
     */
    private void initListener(boolean listen) {
        Log.e(TAG, "quick=listener=" + listen);

        // The TelephonyManager comes from getActivity(), so this needs the fragment to be
        // attached.
        TelephonyManager telephonyManager = (TelephonyManager)
                getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (listen) {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        } else {
            // LISTEN_NONE unregisters the same listener instance, so the field must remain the
            // object that was registered.
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
    }

    public void initView() {
        recyclerView = view.findViewById(R.id.recyclerView);
        // The adapter is bound to the phoneList object itself, so changes to that list show up
        // after a notify call.
        adapter = new PhoneListAdapter(getActivity(), R.layout.item_phone_list, phoneList);
        layoutManager = new CenterLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // 设置 recyclerView 选择器
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a row makes it the current entry. The highlight moves from the old row
                // to the new one, and the bar and counter show the row index rather than index +
                // 1. lastCalled is cleared so the next callPhone dials this row instead of ending
                // the list.
                layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);
                phoneList.get(callPosition).setLocation(false);
                phoneList.get(position).setLocation(true);
                adapter.notifyItemChanged(position);
                adapter.notifyItemChanged(callPosition);
                pb_progress.setProgress(position);
                tv_position.setText("" + position);

                callPosition = position;
                lastCalled = false;
            }
        });
        // 设置空布局
        if (phoneList.size() == 0) {
            // The empty view is installed only when phoneList is empty at the first initView.
            // Tapping it opens the same import choice as the import button.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_empty_view, null);
            TextView emptyTv = (TextView) view.findViewById(R.id.empty_view_tv);
            emptyTv.setVisibility(View.VISIBLE);
            emptyTv.setText("点击导入号码");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImportTypeDialog();
                }
            });
            adapter.setEmptyView(view);
        }

        ll_import = view.findViewById(R.id.ll_import);
        ll_import.setOnClickListener(this);
        pb_progress = view.findViewById(R.id.pb_progress);
        pb_progress.setOnClickListener(this);

        ll_count = view.findViewById(R.id.ll_count);
        ll_count.setOnClickListener(this);
        ll_date = view.findViewById(R.id.ll_date);
        ll_date.setOnClickListener(this);

        iv_last = view.findViewById(R.id.iv_last);
        ll_last = view.findViewById(R.id.ll_last);
        ll_last.setOnClickListener(this);
        iv_next = view.findViewById(R.id.iv_next);
        ll_next = view.findViewById(R.id.ll_next);
        ll_next.setOnClickListener(this);

        cb_call_end = view.findViewById(R.id.cb_call_end);

        tv_position = view.findViewById(R.id.tv_position);
        tv_size = view.findViewById(R.id.tv_size);
        tv_count_down = view.findViewById(R.id.tv_count_down);

        iv_clear = view.findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(this);

        iv_call_now = view.findViewById(R.id.iv_call_now);
        rl_call_now = view.findViewById(R.id.rl_call_now);
        rl_call_now.setOnClickListener(this);

        cb_sim = view.findViewById(R.id.cb_sim);
        tv_sim = view.findViewById(R.id.tv_sim);

        ll_history = view.findViewById(R.id.ll_history);
        ll_history.setOnClickListener(this);

        ll_sim = view.findViewById(R.id.ll_sim);
        ll_sim.setOnClickListener(this);

        ll_call_end = view.findViewById(R.id.ll_call_end);
        ll_call_end.setOnClickListener(this);

        iv_head = view.findViewById(R.id.iv_head);
        ll_head = view.findViewById(R.id.ll_head);
        ll_head.setOnClickListener(this);

        // 判断是否开启通话自动结束 是否用sim卡1
        boolean callEndB = SPUtils.getInstance().getBoolean("call_end", false);
        // The stored auto hang-up flag defaults to off when it was never saved.
        cb_call_end.setChecked(callEndB);

        // SIM choice at startup: card 1 wins when it is ready, otherwise card 2. The choice is
        // written to "sim" (true means card 1), which callPhone reads only when both cards are
        // ready. With no ready card, "sim" keeps whatever value it had.
        int sim1 = SimUtils.getSimState(0, getActivity());
        int sim2 = SimUtils.getSimState(1, getActivity());
        if (sim1 == TelephonyManager.SIM_STATE_READY) {
            tv_sim.setText("卡1");
            SPUtils.getInstance().put("sim", true);
            cb_sim.setChecked(true);
        } else if (sim2 == TelephonyManager.SIM_STATE_READY) {
            tv_sim.setText("卡2");
            SPUtils.getInstance().put("sim", false);
            cb_sim.setChecked(false);
        } else {
            tv_sim.setText("无sim卡");
            ToastUtil.show(getActivity(), "您没有sim卡");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_import:
                showImportTypeDialog();
                break;
            case R.id.ll_head:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;
            case R.id.iv_clear:
                // Both lists are emptied, so the repeat dialog also refuses to work until numbers
                // are imported again.
                new XPopup.Builder(getActivity())
                        .asConfirm("清空电话号列表", "清空将无法继续拨打和无法导出拨打记录，是否清空？", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                importList.clear();
                                phoneList.clear();
                                adapter.notifyDataSetChanged();
                                ToastUtil.show(getActivity(), "已清空");
                            }
                        })
                        .show();
                break;
            case R.id.ll_count:
                showCountDialog();
                break;
            case R.id.ll_date:
                showTimeDialog();
                break;
            case R.id.ll_call_end:
                // The checkbox mirrors the "call_end" preference. The call-state listener reads
                // the preference at each off-hook, not the checkbox.
                cb_call_end.setChecked(!cb_call_end.isChecked());
                SPUtils.getInstance().put("call_end", cb_call_end.isChecked());
                if (cb_call_end.isChecked()) {
                    ToastUtil.show(getActivity(), "已打开");
                } else {
                    ToastUtil.show(getActivity(), "已关闭");
                }
                break;
            case R.id.ll_sim:
                // Switching is allowed only when both cards report ready, because callPhone
                // ignores "sim" otherwise and uses the single-argument call.
                int sim1 = SimUtils.getSimState(0, getActivity());
                int sim2 = SimUtils.getSimState(1, getActivity());
                if (sim1 == TelephonyManager.SIM_STATE_READY && sim2 == TelephonyManager.SIM_STATE_READY) {
                    cb_sim.setChecked(!cb_sim.isChecked());
                    SPUtils.getInstance().put("sim", cb_sim.isChecked());
                    if (cb_sim.isChecked()) {
                        ToastUtil.show(getActivity(), "切换至卡1");
                        tv_sim.setText("卡1");
                    } else {
                        ToastUtil.show(getActivity(), "切换至卡2");
                        tv_sim.setText("卡2");
                    }
                } else {
                    ToastUtil.show(getActivity(), "您只有一个卡，无法切换");
                }
                break;
            case R.id.ll_last:
                setPosition(-1);
                break;
            case R.id.ll_next:
                setPosition(1);
                break;
            case R.id.ll_history:
                // phoneList is sent as a Serializable extra; the cast holds because the field is
                // an ArrayList.
                Intent intent = new Intent(getActivity(), HistoryActivity.class);
                intent.putExtra("data", (Serializable) phoneList);
                startActivity(intent);
                break;
            case R.id.rl_call_now:
                // A non-null countDownTimer means a delayed start is still running down. The
                // cancel path, which is "立即拨打", clears both delay settings, so countDown computes
                // 0 ms and dials at once. The confirm path leaves the running timer untouched.
                if (countDownTimer != null) {
                    new XPopup.Builder(getActivity())
                            .asConfirm("提示", "您设置了定时拨打，是否继续等待？", "立即拨打", "等待", new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // 继续等待定时拨打
                                }
                            }, new OnCancelListener() {
                                @Override
                                public void onCancel() {
                                    // 立即拨打，清除定时设置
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
        }
    }


    /**
     * Index into phoneList of the entry to dial next. callPhone treats a value equal to
     * phoneList.size() as the end of the list.
     */
    private int callPosition = 0;

    /**
     * 上/下一个
     * index 1=next -1=last
     */
    private void setPosition(int index) {
        // Any manual move clears lastCalled, so a finished list can be restarted from the chosen
        // entry.
        lastCalled = false;
        // Moves are clamped. With 5 entries and callPosition 4, next keeps 4; at 0, last keeps 0.
        if (index == 1) {
            // next 判断是否越界
            if (callPosition < phoneList.size() - 1) {
                callPosition += index;
            }
        }
        if (index == -1) {
            // last
            if (callPosition != 0) {
                callPosition += index;
            }
        }
        // Scroll, bar and counter are updated even for an empty list, before the early return
        // below.
        layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), callPosition);
        pb_progress.setProgress(callPosition);
        tv_position.setText("" + callPosition);

        if (phoneList.size() == 0) return;
        // 刷新数据同步事件
        if (callPosition != phoneList.size() - 1) {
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

    /**
     * 倒计时
     */
    private CountDownTimer countDownTimer = null;

    /**
     * Starts the timer that ends in callPhone, after checking the phone permissions. A missing
     * permission triggers a request and a return; onRequestPermissionsResult calls countDown again
     * once CALL_PHONE or READ_PHONE_STATE is granted. countDownTimer stays non-null from start
     * until callPhone or a cancel clears it.
     */
    private void countDown() {
        // 判断电话权限
        String[] permission = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
        boolean isPermission = checkPermission(getActivity(), permission);
        if (isPermission == false) return;

        // A custom clock time in "diy_time" gives the milliseconds that DateUtils.between returns
        // for it, and a non-zero "yanchi_time" overrides that. The pickers keep only one of them
        // set. With neither set the interval is 0 and onFinish dials straight away.
        String diy = SPUtils.getInstance().getString("diy_time", "");
        long temp = SPUtils.getInstance().getLong("yanchi_time", 0);
        long intervalMillis = 0;

        if (!StringUtils.isEmpty(diy)) {
            // 不为空，说明设置了自定义
            long between = DateUtils.between(diy);
            intervalMillis = between;
        }
        if (temp != 0) {
            // 说明重新选择拨号间隔
            intervalMillis = temp;
        }
        // Any earlier timer is cancelled first, so only one countdown can reach callPhone.
        setCountDownTimerCancel();
        countDownTimer = new CountDownTimer(intervalMillis, 1000) {
            // onTick rounds the remaining time up to whole seconds. With 119500 ms left it gives
            // 119 + 1 = 120 s, which CountDownUtils.initData formats for the label.
            @Override
            public void onTick(long intervalMillis) {
                // 秒
                long time = intervalMillis / 1000 + 1;
                String str = CountDownUtils.initData(time);
                if (tv_count_down != null) {
                    tv_count_down.setText("" + str);
                }
            }

            @Override
            public void onFinish() {
                // The dial goes through callPhone, which also cancels this timer and clears the
                // field.
                Log.e(TAG, "onFinish");
                callPhone();
            }
        };
        countDownTimer.start();
    }

    private void setCountDownTimerCancel() {
        // The label is reset to the idle text even when no timer exists. Clearing the field means
        // rl_call_now no longer asks about a pending start.
        tv_count_down.setText("定时开始");
        if (countDownTimer == null) return;
        countDownTimer.cancel();
        countDownTimer = null;
    }

    /**
     * 拨打电话
     */
    public void callPhone() {
        // Both timers are stopped first, so neither a pending delayed start nor the next-entry
        // dialog's countdown can dial a second time.
        setDismissTimerCancel();
        setCountDownTimerCancel();

        // With nothing imported, the import choice is offered instead of a call.
        if (phoneList.size() == 0) {
            showImportTypeDialog();
            return;
        }
        // After "拨打完毕" on the last entry the list is done: it wraps to 0 and offers the call
        // history.
        if (phoneList.size() == callPosition || lastCalled) {
            lastCalled = false;
            callPosition = 0;
            // 拨打结束
            Log.e(TAG, "拨打完毕 弹框是否导出结果");
            showExportDialog();
            setCountDownTimerCancel();
            return;
        }
        // The start time is written before the call. dialing is set so the call-state listener
        // treats the coming off-hook and idle reports as this entry's call.
        ImportMobile mobile = phoneList.get(callPosition);
        mobile.setStartTime(DateUtils.getDate());
        Log.e(TAG, "拨号=" + mobile.getMobileNumber());
        dialing = true;
        int sim1 = SimUtils.getSimState(0, getActivity());
        int sim2 = SimUtils.getSimState(1, getActivity());
        // The stored "sim" choice matters only with two ready cards: true, the default, maps to
        // slot 0 and false to slot 1.
        if (sim1 == TelephonyManager.SIM_STATE_READY && sim2 == TelephonyManager.SIM_STATE_READY) {
            boolean simFirst = SPUtils.getInstance().getBoolean("sim", true);
            SimUtils.call(getActivity(), simFirst ? 0 : 1, mobile.getMobileNumber());
        } else {
            SimUtils.call(getActivity(), mobile.getMobileNumber());
        }
    }

    /**
     * 导出结果提示框
     */
    private void showExportDialog() {
        // Opened when callPhone finds the list finished. Confirming opens the history screen with
        // phoneList, whose entries still hold this run's times and remarks.
        new XPopup.Builder(getActivity())
                .asConfirm("拨打完毕", "是否前往查看拨打记录？", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(getActivity(), HistoryActivity.class);
                        intent.putExtra("data", (Serializable) phoneList);
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * 时间选择
     */
    private void showTimeDialog() {
        // Item positions map to delays: 1 to 6 give 2, 5, 10, 20, 30 and 60 minutes, 0 turns the
        // delay off, and 7 opens the custom time picker.
        new XPopup.Builder(getActivity())
                .asCenterList("定时开始拨打",
                        new String[]{"不开启", "2分钟后", "5分钟后", "10分钟后", "20分钟后", "30分钟后", "60分钟后", "自定义"},
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                int min = 0;
                                switch (position) {
                                    case 1:
                                        min = 2;
                                        break;
                                    case 2:
                                        min = 5;
                                        break;
                                    case 3:
                                        min = 10;
                                        break;
                                    case 4:
                                        min = 20;
                                        break;
                                    case 5:
                                        min = 30;
                                        break;
                                    case 6:
                                        min = 60;
                                        break;
                                    case 7:
                                        showDiyTimeDialog();
                                        break;
                                }

                                // yanchi_time is written on every choice; position 3 stores 10 *
                                // 60 * 1000 = 600000 ms. For 7 the value is 0, so a custom time,
                                // once picked, is not overridden. For 0 to 6 diy_time is cleared,
                                // so only the minute delay remains.
                                SPUtils.getInstance().put("yanchi_time", min * 60L * 1000L);
                                if (position < 7) {
                                    SPUtils.getInstance().put("diy_time", "");
                                }
                                // The countdown starts here only for the fixed delays. The custom
                                // path starts it from the picker callback, and position 0 cancels
                                // any running one.
                                if (position > 0 && position < 7) {
                                    countDown();
                                }
                                if (position == 0) {
                                    setCountDownTimerCancel();
                                }
                            }
                        })
                .show();
    }

    private void showDiyTimeDialog() {
        // Stores the picked clock time as text from StringUtils.getHourMinute and zeroes the
        // minute delay so it cannot override it. Then it starts the countdown right away.
        TimePickerBuilder pickerView = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SPUtils.getInstance().put("diy_time", StringUtils.getHourMinute(date));
                SPUtils.getInstance().put("yanchi_time", 0L);
                countDown();
            }
        });
        // The type flags pick the visible columns in the order year, month, day, hour, minute,
        // second, so only hour and minute can be chosen.
        TimePickerView timePickerView = pickerView.setType(new boolean[]{false, false, false, true, true, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubCalSize(14)
                .setTitleSize(16)
                .setTitleText("自定义开始拨打时间")
                .setOutSideCancelable(true)
                .isCyclic(false)
                .setTitleColor(getResources().getColor(R.color.text_black))
                .setSubmitColor(getResources().getColor(R.color.red))
                .setCancelColor(getResources().getColor(R.color.text_gray))
                .setTitleBgColor(getResources().getColor(R.color.bg_gray_d))
                .setBgColor(getResources().getColor(R.color.white))
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isDialog(false)
                .build();
        timePickerView.show();
    }

    /**
     * 设置拨打循环次数
     */
    private void showCountDialog() {
        new XPopup.Builder(getActivity())
                .asCenterList("列表循环", new String[]{"1次", "2次", "5次", "10次", "20次", "50次"},
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                // Rebuilding needs importList, so after a clear this dialog does
                                // nothing until numbers are imported again.
                                if (importList.size() == 0) {
                                    ToastUtil.show(getActivity(), "请先导入手机号");
                                    return;
                                }
                                // The choices map to 1, 2, 5, 10, 20 or 50 passes over importList.
                                int count = 1;
                                if (position == 0) count = 1;
                                if (position == 1) count = 2;
                                if (position == 2) count = 5;
                                if (position == 3) count = 10;
                                if (position == 4) count = 20;
                                if (position == 5) count = 50;
                                // Each pass appends new ImportMobile objects that hold only the
                                // number, so repeated numbers get their own times and remarks. For
                                // example, 3 numbers with 2 passes give 6 entries: a, b, c, a, b,
                                // c. Progress is then reset to the first entry.
                                phoneList.clear();
                                for (int ii = 0; ii < count; ii++) {
                                    for (int i = 0; i < importList.size(); i++) {
                                        phoneList.add(new ImportMobile(importList.get(i).getMobileNumber()));
                                    }
                                }
                                // importList was checked as non-empty above, so index 0 exists.
                                phoneList.get(0).setLocation(true);
                                adapter.notifyDataSetChanged();
                                tv_size.setText("" + phoneList.size());
                                clearProgress();
                            }
                        })
                .show();
    }

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them to decide how
     * the returned data is read.
     */
    private final int importTypeInput = 2020;
    private final int importTypeExcel = 2021;
    private final int importTypeTxt = 2022;
    private final int importTypeTelDir = 2023;
    private String importType = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data is handled, so a cancelled pick leaves both lists as
        // they were.
        if (resultCode == Activity.RESULT_OK && data != null) {
            readFileList.size();
            switch (requestCode) {
                case importTypeInput:
                    // Manual numbers arrive as strings under "phones". importList is cleared
                    // before the check, so an empty result leaves it empty while phoneList keeps
                    // its old entries.
                    ArrayList<String> phones = data.getStringArrayListExtra("phones");
                    importList.clear();
                    if (phones != null && phones.size() > 0) {
                        for (int i = 0; i < phones.size(); i++) {
                            importList.add(new ImportMobile(phones.get(i)));
                        }
                        initImportData();
                    }
                    break;
                case importTypeExcel:
                    // Only the first picked file is read. DownTask reads it off the main thread.
                    ArrayList<NormalFile> excelList = data.getParcelableArrayListExtra("ResultPickFILE");
                    if (excelList != null && excelList.size() > 0) {
                        new DownTask().execute("excel", excelList.get(0).getPath());
                    }
                    break;
                case importTypeTxt:
                    ArrayList<NormalFile> testList = data.getParcelableArrayListExtra("ResultPickFILE");
                    if (testList != null && testList.size() > 0) {
                        new DownTask().execute("txt", testList.get(0).getPath());
                    }
                    break;
                case importTypeTelDir:
                    // The contacts screen returns ImportMobile objects as a Serializable list
                    // under the same "phones" key, and they are added as they are.
                    ArrayList<ImportMobile> nameList = (ArrayList<ImportMobile>) data.getSerializableExtra("phones");
                    importList.clear();
                    if (nameList != null && nameList.size() > 0) {
                        importList.addAll(nameList);
                        initImportData();
                    }
                    break;
            }

        }
    }

    /**
     * Reads an xls or txt file in doInBackground. Back on the main thread, onPostExecute turns
     * each read line into an ImportMobile and loads them into the lists. Its arguments are the
     * kind ("excel" or "txt") and the file path.
     */
    public class DownTask extends AsyncTask<String, Integer, String> {
        private ArrayList<String> readList = new ArrayList<>();

        @Override
        protected String doInBackground(String... param) {
            // A reading exception is only printed. readList then keeps its initial empty list, and
            // onPostExecute reports the import as failed.
            try {
                switch (param[0]) {
                    case "excel":
                        importType = "excel";
                        readList = (ArrayList<String>) FileReadUtils.readExcel(getActivity(), param[1]);
                        break;
                    case "txt":
                        importType = "txt";
                        readList = (ArrayList<String>) FileReadUtils.readTxt(getActivity(), param[1]);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return param[0];
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty read shows the format hint and leaves the lists alone. Otherwise
            // importList is replaced and initImportData refreshes phoneList.
            if (readList != null && readList.size() > 0) {
                importList.clear();
                for (int i = 0; i < readList.size(); i++) {
                    importList.add(new ImportMobile(readList.get(i)));
                }
                initImportData();
            } else {
                ToastUtil.show(getActivity(), "对不起，导入有误，请检查是否按照要求进行导入的txt文本");
            }
        }
    }

    private ArrayList<Uri> readFileList = new ArrayList<>();

    /**
     * 导入数据完成后对数据的处理
     */
    public void initImportData() {
        // phoneList receives the same ImportMobile objects as importList, not copies, so times and
        // remarks recorded during calls also appear on importList's entries until the repeat
        // dialog rebuilds phoneList. Every shown caller checks for a non-empty importList first,
        // which index 0 below needs.
        phoneList.clear();
        phoneList.addAll(importList);
        phoneList.get(0).setLocation(true);
        adapter.notifyDataSetChanged();

        clearProgress();
    }

    /**
     * 初始化数据
     */
    private void clearProgress() {
        // Resets the run to the first entry: callPosition 0, no finished flag, and a bar whose
        // maximum equals phoneList.size().
        callPosition = 0;
        lastCalled = false;
        pb_progress.setMax(phoneList.size());
        pb_progress.setProgress(0);
        tv_position.setText("" + callPosition);
        tv_size.setText("" + phoneList.size());
    }

    /**
     * 导入类型选择
     */
    private void showImportTypeDialog() {
        // Each choice opens its source screen with its own request code. The contacts and file
        // choices check their permissions first; when one is missing they only request it, so the
        // user has to choose again after granting.
        new XPopup.Builder(getActivity())
                .asCenterList("导入号码", new String[]{"手动输入", "从通讯录导入", "从excel导入", "从txt导入"}, new int[]{
                        R.drawable.icon_input,
                        R.drawable.icon_phone_bo,
                        R.drawable.vw_ic_excel,
                        R.drawable.vw_ic_txt
                }, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        switch (position) {
                            case 0:
                                Intent intent = new Intent(getActivity(), InputPhoneNumberActivity.class);
                                startActivityForResult(intent, importTypeInput);
                                break;
                            case 1:
                                String[] tel = {android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.READ_CONTACTS};
                                if (checkPermission(getActivity(), tel)) {
                                    Intent telIntent = new Intent(getActivity(), TelDirectoryActivity.class);
                                    startActivityForResult(telIntent, importTypeTelDir);
                                }
                                break;
                            case 2:
                                String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        android.Manifest.permission.READ_EXTERNAL_STORAGE};
                                if (checkPermission(getActivity(), storage)) {
                                    Intent excelIntent = new Intent(getActivity(), NormalFilePickActivity.class);
                                    // The picker is limited to one file with the given suffix, and
                                    // onActivityResult reads it from "ResultPickFILE".
                                    excelIntent.putExtra("MaxNumber", 1);
                                    excelIntent.putExtra("Suffix", new String[]{"xls"});
                                    startActivityForResult(excelIntent, importTypeExcel);
                                }
                                break;
                            case 3:
                                String[] storage2 = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        android.Manifest.permission.READ_EXTERNAL_STORAGE};
                                if (checkPermission(getActivity(), storage2)) {
                                    Intent txtIntent = new Intent(getActivity(), NormalFilePickActivity.class);
                                    txtIntent.putExtra("MaxNumber", 1);
                                    txtIntent.putExtra("Suffix", new String[]{"txt"});
                                    startActivityForResult(txtIntent, importTypeTxt);
                                }
                                break;
                        }

                    }
                })
                .show();
    }

    /**
     * 获取运行权限
     */
    public boolean checkPermission(Context mContext, String[] permission) {
        // Returns true only if every permission is granted, which includes an empty array. At the
        // first missing one it requests that permission alone and returns false, so callers stop
        // and rely on the result callback or a later retry.
        PackageManager pm = mContext.getPackageManager();
        String pkg = mContext.getPackageName();
        for (String p : permission) {
            boolean hasPermission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(p, pkg));
            if (!hasPermission) {
                getPermission(p);
                return false;
            }
        }

        return true;
    }

    /**
     * Request code shared by every permission request made here; onRequestPermissionsResult
     * recognises its results by it.
     */
    private final int PERMISSION = 128;

    private void getPermission(String... permission) {
        // Runtime requests exist from Android 6.0 (M) on; below that, nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<String>();
            for (String p : permission) {
                permissionList.add(p);
            }

            if (permissionList.size() > 0) {
                requestPermissions(permissionList.toArray(new String[permissionList.size()]), PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION){
            // Only the first result is inspected, which matches the single permission that
            // checkPermission requests each time. Granting a phone permission resumes countDown,
            // which checks again and may request the other one. Granting contacts or storage does
            // nothing more here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (permissions[0]) {
                    case Manifest.permission.CALL_PHONE:
                    case Manifest.permission.READ_PHONE_STATE:
                        countDown();//倒计时

                        break;
                }
            } else {
                // A denial leads to a dialog that cannot be dismissed, whose only button requests
                // the first missing permission again.
                showContentDialog(permissions);
            }
        }
    }

    private void showContentDialog(final String[] permissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("必须获取此权限");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                checkPermission(getActivity(), permissions);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 拨号延迟挂断
     */
    private void callEnd(long time) {
        // Schedules SimUtils.endCall on a java.util.Timer thread after time ms; with 15000 from
        // the listener, the call ends 15 s after going off-hook. The task and timer are kept in
        // fields so that setEndTimerCancel can stop them when the call ends earlier.
        Log.e(TAG, "准备挂断" + time);
        endTask = new TimerTask() {
            @Override
            public void run() {
                Log.e(TAG, "执行挂断方法");
                // Runs on the Timer's own thread, not on the main thread.
                SimUtils.endCall(getActivity());
            }
        };
        endTimer = new Timer();
        endTimer.schedule(endTask, time);
    }

    TimerTask endTask;
    Timer endTimer;

    /**
     * 提前停止挂断
     */
    private void setEndTimerCancel() {
        // Cancelling the Timer as well ends its thread. Both fields are nulled, so a repeated call
        // finds nothing to cancel.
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
     * 拨号倒计时
     */
    private CountDownTimer dismissTimer = null;

    /**
     * Shown after each finished list call to take a remark and lead on to the next entry. On any
     * entry but the last, the 10-second dismissTimer counts down on the next button and, when it
     * ends, moves one entry on and dials. On the last entry the button reads "拨打完毕", the stop
     * button is hidden, and nothing is dialed automatically.
     */
    private void showNextDialog() {
        final AlertDialog nextDialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_remark, null, false);
        nextDialog.setView(view);
        // Back and outside touches cannot close the dialog, so one of its buttons or the timer has
        // to close it.
        nextDialog.setCanceledOnTouchOutside(false);
        nextDialog.setCancelable(false);
        final TextView tv_next = view.findViewById(R.id.tv_next);
        final TextView tv_ok = view.findViewById(R.id.tv_ok);
        final TextView tv_stop = view.findViewById(R.id.tv_stop);
        final EditText ed_input = view.findViewById(R.id.ed_input);

        if (phoneList.size() == callPosition + 1) {
            tv_next.setText("拨打完毕");
            tv_stop.setVisibility(View.GONE);
        } else {
            // The tick label rounds up like countDown does: 9400 ms left shows 9 + 1 = 10s.
            dismissTimer = new CountDownTimer(10 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // 秒
                    long time = millisUntilFinished / 1000 + 1;
                    tv_next.setText(time + "s 下一个");
                }

                @Override
                public void onFinish() {
                    // The order matters. setPosition moves callPosition before callPhone reads it,
                    // so the call goes to the next entry.
                    setPosition(1);
                    nextDialog.dismiss();
                    callPhone();
                }
            };
            dismissTimer.start();
        }
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextDialog.dismiss();
                // Calling onFinish directly advances and dials without waiting. callPhone then
                // cancels the timer so it does not fire again. On the last entry there is no
                // timer: the button closes the dialog and marks the list as done.
                if (dismissTimer != null) {
                    dismissTimer.onFinish();
                } else {
                    lastCalled = true;
                }
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The remark goes to the entry at callPosition, which is still the finished call
                // while the dialog is open. Pressing again overwrites it with the current text.
                phoneList.get(callPosition).setRemark(ed_input.getText().toString().trim());
                tv_ok.setText("已备注");
            }
        });
        tv_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop cancels the countdown and only moves to the next entry, without dialing.
                // The next call is then started with rl_call_now.
                setDismissTimerCancel();
                nextDialog.dismiss();
                setPosition(1);
            }
        });
        nextDialog.show();
    }

    /**
     * Called from callPhone and the stop button, so a leftover countdown from an earlier dialog
     * cannot advance the list again.
     */
    private void setDismissTimerCancel() {
        if (dismissTimer == null) return;
        dismissTimer.cancel();
        dismissTimer = null;
    }
}
