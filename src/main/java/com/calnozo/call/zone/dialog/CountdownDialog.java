/*
 * Shows one contact's call result in a dialog and counts down to an automatic "next" step. The
 * constructor inflates the views and wires the tag grid. After 700 ms it queries the call log,
 * fills in the contact and starts the timer. Timer expiry, the OK button and the cancel button all
 * close the dialog through dismissIfSafe, with next recording which way it went. dismiss then
 * saves status, tag and remark and today's statistics, stops the timer and reports next to the
 * listener. Typing, focusing the remark field or opening another action pauses the countdown.
 */
package com.calnozo.call.zone.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.android.material.button.MaterialButton;
import com.calnozo.call.R;
import com.calnozo.call.app.PrefsUtils;
import com.calnozo.call.zone.activity.AddContactActivity;
import com.calnozo.call.zone.adapter.CallTagAdapter;
import com.calnozo.call.zone.room.DatabaseHelper;
import com.calnozo.call.zone.room.dao.CallStatisticsDao;
import com.calnozo.call.zone.room.entity.CallStatistics;
import com.calnozo.call.zone.room.entity.CallTag;
import com.calnozo.call.zone.room.entity.Contact;

import java.util.ArrayList;
import java.util.List;

import telephony.CallLogQuery;

import test.liruimin.utils.utils.CustomCountDownTimer;
import test.liruimin.utils.utils.MyUtils;
import test.liruimin.utils.utils.RecyclerSpace;

/**
 * 倒计时弹窗
 */
public class CountdownDialog extends Dialog implements View.OnClickListener{

    private CheckBox cb;
    private EditText ed_remark;
    private CallTagAdapter tagsAdapter;
    private List<CallTag> tags = new ArrayList<>();
    /**
     * Id of the single selected tag, written to the contact on dismiss; it stays 0 when no tag is
     * picked.
     */
    private long tagId = 0;
    private CountdownDismissListener countdownDialogDismiss;
    //定义一个CustomCountDownTimer作为自定义定时器的成员变量
    private CustomCountDownTimer customCountDownTimer;
    /**
     * Mirrors the persisted "autoNext" preference and decides whether the timer starts or restarts
     * on its own.
     */
    private boolean autoNext;
    private Context context;
    //true 执行下一步，false 取消
    private boolean next = false;
    private DatabaseHelper databaseHelper;

    //定时器的总时长，单位为毫秒
    private int countdownMillis;
    private MaterialButton mb_ok, bt_add;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_duration;
    private Contact contact;


    public void setCountdownDialogDismiss(CountdownDismissListener countdownDialogDismiss) {
        this.countdownDialogDismiss = countdownDialogDismiss;
    }

    // 显示对话框内容
    private void showContent(Context context, Contact contact, View contentView) {
        // The call-log query runs before bindContact, which reads the contact's duration to choose
        // the status and the tag set. The timer is created last, so nothing can pause it before it
        // exists.
        CallLogQuery.query(context, contact);
        bindContact();
        setContentView(contentView);
        //初始化定时器
        createTimer();
    }

    public interface CountdownDismissListener {
        void onCountdownDismissed(boolean isNext);
    }

    /**
     * Views and the tag grid are set up at once, but the content view is only attached by the
     * delayed showContent. Until then the dialog shows no layout.
     */
    public CountdownDialog(Context context, Contact contact, int countdownMillis) {
        super(context);
        this.context = context;
        this.contact = contact;
        this.countdownMillis = countdownMillis;
        this.databaseHelper = DatabaseHelper.getInstance(context);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_count_down, null);
        initViews(contentView);
        setupTagList(contentView);

        new Handler().postDelayed(() -> {
            showContent(context, contact, contentView);
        }, 700L);
    }

    /**
     * The contact is saved before the listener is told, so the listener runs after the save has
     * been handed to databaseHelper. After a delete the contact is null, and saveContactStatus
     * does nothing.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        saveContactStatus();
        //释放定时器资源
        stopTimer();
        countdownDialogDismiss.onCountdownDismissed(next);
    }

    private void initViews(View view) {
        cb = view.findViewById(R.id.cb);
        autoNext = PrefsUtils.getDefault().getBoolean("autoNext", true);
        cb.setChecked(autoNext);
        // Unchecking stops the timer and resets the button text. Checking starts it again only if
        // it exists and is not running. Either way the choice is persisted for later dialogs.
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefsUtils.getDefault().putBoolean("autoNext", isChecked);
            autoNext = isChecked;
            if (isChecked) {
                if (customCountDownTimer != null && !customCountDownTimer.isRunning()) {
                    customCountDownTimer.start();
                }
            } else {
                if (customCountDownTimer != null && customCountDownTimer.isRunning()) {
                    customCountDownTimer.stop();
                }
                mb_ok.setText("下一个");
            }
        });
        mb_ok = view.findViewById(R.id.mb_ok);
        ed_remark = view.findViewById(R.id.ed_remark);
        tv_name = view.findViewById(R.id.tv_name);
        tv_phone = view.findViewById(R.id.tv_phone);
        tv_duration = view.findViewById(R.id.tv_duration);
        bt_add = view.findViewById(R.id.bt_add);

        mb_ok.setOnClickListener(this);
        bt_add.setOnClickListener(this);

        View mb_cancel = view.findViewById(R.id.mb_cancel);
        View ll_copy = view.findViewById(R.id.ll_copy);
        View ll_delete = view.findViewById(R.id.ll_delete);
        View ll_wechat = view.findViewById(R.id.ll_wechat);
        View ll_sim = view.findViewById(R.id.ll_sim);

        mb_cancel.setOnClickListener(this);
        ll_copy.setOnClickListener(this);
        ll_wechat.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        ll_sim.setOnClickListener(this);

        // 备注输入监听
        ed_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the remark pauses a running countdown, so the dialog does not close
                // while the user is still typing.
                if (customCountDownTimer != null && customCountDownTimer.isRunning()) {
                    customCountDownTimer.pause();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Gaining focus pauses the timer. Losing focus restarts it only when it is not running and
        // autoNext is on. With autoNext off, the user must press the button.
        ed_remark.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (customCountDownTimer != null && customCountDownTimer.isRunning()) {
                    customCountDownTimer.pause();
                    mb_ok.setText("下一个");
                }
            } else {
                if (customCountDownTimer != null && !customCountDownTimer.isRunning() && autoNext) {
                    customCountDownTimer.restart();
                }
            }
        });
        // Done or Enter moves focus to the OK button. The remark field then loses focus, and the
        // listener above restarts the countdown.
        ed_remark.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                ed_remark.setFocusable(false);
                ed_remark.setFocusableInTouchMode(true);//这里设置true 才能让父布局先获取焦点，并且focusable属性默认是true，因此可以屏蔽，建议不要在xml定义
                mb_ok.setFocusable(true);
                mb_ok.requestFocus();
                mb_ok.findFocus();
            }
            // Returning false leaves the editor's default handling of the action in place.
            return false;
        });
    }

    //定义一个特定的方法来处理点击事件
    @Override
    public void onClick(View v) {
        // 是否执行下一步
        boolean mode = false;
        // 是否需要关闭弹窗
        boolean changeMode = true;
        // 根据不同的按钮 id 来执行不同的操作
        switch (v.getId()) {
            // Only OK and cancel reach the close path: OK sets next to true, cancel leaves it
            // false. Every other action keeps the dialog open.
            case R.id.mb_ok:
                mode = true;
                break;
            case R.id.mb_cancel:
                break;
            case R.id.bt_add:
                pauseTimer();
                Intent intent = new Intent(context, AddContactActivity.class);
                intent.putExtra("contact", contact);
                context.startActivity(intent);
                changeMode = false; // 不需要关闭弹窗
                break;

            case R.id.ll_copy:
                copyPhone();
                changeMode = false; // 不需要关闭弹窗
                break;
            case R.id.ll_wechat:
                pauseTimer();
                openWeChat();
                changeMode = false; // 不需要关闭弹窗
                break;
            case R.id.ll_delete:
                pauseTimer();
                showDeleteConfirm();
                changeMode = false; // 不需要关闭弹窗
                break;
            case R.id.ll_sim:
                pauseTimer();
                MyUtils.doSendSMSTo(context, contact.getPhone(), "");
                changeMode = false; // 不需要关闭弹窗
                break;
            default:
                changeMode = false;
                break;
        }
        // 如果需要关闭弹窗，先记录是否执行下一步
        if (changeMode) {
            next = mode;
            // 关闭倒计时弹窗
            dismissIfSafe();
        }
    }

    /**
     * Closes only while showing. A Dialog's context is a theme wrapper, so its base context is
     * unwrapped to find the owning Activity. If that Activity is finishing or destroyed, the
     * dismiss and everything it saves and reports are skipped.
     */
    final void dismissIfSafe() {
        if (isShowing()) {
            // 在对话框所属的窗口销毁之前关闭对话框
            Context context = ((ContextWrapper) this.getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                    return;
                }
            }
            dismiss();
        }
    }

    // 保存联系人通话记录
    private void saveContactStatus() {
        if (null != contact) {
            // Status 2 means connected (duration above zero), 1 means not connected. For example,
            // a 35-second call gives 2 and is counted as connected in saveCallRecord.
            contact.setStatus(contact.getDurationTime() > 0 ? 2 : 1);
            contact.setTagId(tagId);
            String remark = ed_remark.getText().toString();
            // An empty field leaves any stored remark unchanged, so clearing the text does not
            // erase an earlier remark.
            if (null != remark && !remark.isEmpty()) {
                contact.setRemark(remark);
            }
            // 更新数据库中的联系人信息
            databaseHelper.execute(this::saveCallRecord);
        }
    }

    /**
     * Runs through databaseHelper.execute. It updates the contact, then today's statistics row,
     * which is keyed by a yyyy-MM-dd date string.
     */
    private void saveCallRecord() {
        // 更新数据库中的联系人信息
        databaseHelper.getDatabase().contactDao().update(contact);
        // 获取当前日期
        String today = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM-dd"));
        long currentTime = System.currentTimeMillis();

        // 更新统计数据
        CallStatisticsDao statDao = databaseHelper.getDatabase().callStatisticsDao();
        CallStatistics stats = statDao.getStatisticsByDate(today);

        // A missing row is inserted with zero counts before the increment. So the first record of
        // a day ends with totalCalls 1.
        if (stats == null) {
            // 如果没有今天的统计记录，创建一个新的
            stats = new CallStatistics();
            stats.setDate(today);
            stats.setTotalCalls(0);
            stats.setConnectedCalls(0);
            stats.setTotalDuration(0L);
            stats.setCreateTime(currentTime);
            stats.setUpdateTime(currentTime);
            statDao.insert(stats);
        }

        // 更新总呼叫数
        statDao.incrementTotalCalls(today, currentTime);

        // 如果已接通，更新已接通数和通话时长
        if (contact.getStatus() == 2) {
            // The contact's duration is passed along only for connected calls.
            statDao.incrementConnectedCalls(today, contact.getDurationTime(), currentTime);
        }
    }

    /**
     * Single selection: every tag is cleared and then the clicked one is marked, so at most one
     * tag shows as selected.
     */
    private void selectTag(CallTag tag) {
        // 取消其他标签的选中状态
        for (CallTag item : tags) {
            item.setSelected(false);
        }
        // 设置当前点击的标签为选中状态
        tagId = tag.getId();
        tag.setSelected(true);
        // 通知适配器数据变化
        tagsAdapter.notifyDataSetChanged();
    }

    // 释放定时器资源
    private void stopTimer() {
        // Nulling the field makes the null checks in the listeners and callbacks skip a stopped
        // timer.
        if (null != customCountDownTimer) {
            customCountDownTimer.stop();
            customCountDownTimer = null;
        }
    }

    /**
     * Changes the label only when a running timer was actually paused.
     */
    private void pauseTimer() {
        // 暂停正在运行的定时器
        if (null != customCountDownTimer && customCountDownTimer.isRunning()) {
            customCountDownTimer.pause();
            mb_ok.setText("下一个");
        }
    }

    private void showDeleteConfirm() {
        // 确认删除当前联系人
        new AlertDialog.Builder(context)
                .setTitle("确定删除吗？")
                .setPositiveButton("确定", (dialog1, which1) -> deleteContactAsync(dialog1, which1))
                .setNegativeButton("取消", (dialog1, which1) -> dismissDialog(dialog1, which1))
                .show();
    }

    private void deleteContactAsync(DialogInterface dialog1, int which1) {
        // 异步删除联系人
        databaseHelper.execute(() -> deleteContact(dialog1));
    }

    /**
     * 删除联系人方法
     *
     * @param dialog1 对话框
     */
    private void deleteContact(DialogInterface dialog1) {
        // Clearing contact stops dismiss from saving status or statistics for the deleted row.
        // Setting next to false makes the listener receive false.
        databaseHelper.getDatabase().contactDao().delete(contact);
        contact = null;
        next = false;
        // 在UI线程中执行
        ThreadUtils.runOnUiThread(new DismissTask(this, dialog1));
    }

    private static void dismissDialog(DialogInterface dialog1, int which1) {
        dialog1.dismiss();
    }

    /**
     * 处理微信相关操作
     */
    private void openWeChat() {
        copyPhone();
        MyUtils.startWeChatApp(context);
    }

    /**
     * 复制电话号码
     */
    private void copyPhone() {
        // Used by both the copy action and the ll_wechat action. It takes the current contact's
        // phone number as it stands.
        String phone = contact.getPhone();
        ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText(null, phone));
        Toast.makeText(context, "手机号码已复制", Toast.LENGTH_SHORT).show();
    }

    private void setupTagList(View contentView) {
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        // The adapter holds the same tags list that loadTags refills and that the click listener
        // indexes by position.
        tagsAdapter = new CallTagAdapter(R.layout.item_tag_match, tags);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.addItemDecoration(new RecyclerSpace(4));
        recyclerView.setAdapter(tagsAdapter);
        tagsAdapter.setOnItemClickListener((adapter, view, position) -> {
            CallTag selectedTag = tags.get(position);
            selectTag(selectedTag);
        });
    }

    private void bindContact() {
        // The remark is prefilled only when one is stored. The name falls back to the company,
        // then to "-".
        if (null != contact) {
            if (null != contact.getRemark() && !contact.getRemark().isEmpty()) {
                ed_remark.setText(contact.getRemark());
            }
            //设置当前联系人名称
            if (null != contact.getName() && !contact.getName().isEmpty()) {
                tv_name.setText(contact.getName());
            } else if (null != contact.getCompany() && !contact.getCompany().isEmpty()) {
                tv_name.setText(contact.getCompany());
            } else {
                tv_name.setText("-");
            }
            tv_phone.setText(null != contact.getPhone() && !contact.getPhone().isEmpty() ? contact.getPhone() : "-");
            int status;
            // Uses the same rule as saveContactStatus (duration above zero gives status 2), so the
            // tags offered match the status that will be saved.
            if (contact.getDurationTime() > 0) {
                tv_name.setTextColor(context.getColor(android.R.color.holo_green_dark));
                tv_duration.setText("呼出" + contact.getDurationTime() + "秒");
                status = 2;
            } else {
                tv_name.setTextColor(context.getColor(android.R.color.holo_red_light));
                tv_duration.setText("未接通");
                status = 1;
            }
            loadTagsAsync(status);
        }
    }

    private void loadTagsAsync(int status) {
        // 异步加载标签
        databaseHelper.execute(() -> loadTags(status));
    }

    /**
     * The query goes through databaseHelper.execute. The list is changed and the adapter notified
     * on the UI thread.
     */
    private void loadTags(int status) {
        List<CallTag> newTags = databaseHelper.getDatabase().callTagDao().getTagsByStatus(status);
        // The list is shared with the adapter, so it is refilled in place rather than replaced.
        // 在UI线程中执行
        ThreadUtils.runOnUiThread(() -> {
            tags.clear();
            tags.addAll(newTags);
            notifyTagsChanged();
        });
    }

    private void notifyTagsChanged() {
        tagsAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化CustomCountDownTimer对象
     */
    private void createTimer() {
        // The tick interval is 1000 ms and the total is countdownMillis.
        customCountDownTimer = new CustomCountDownTimer(countdownMillis, 1000L, new CustomCountDownTimer.TimerListener() {
            /**
             * 定时器结束时的回调方法
             */
            @Override
            public void onFinish() {
                // With the app in the background, the timer pauses instead of advancing, so the
                // next step waits for the user.
                if (!AppUtils.isAppForeground()) {
                    customCountDownTimer.pause();
                    mb_ok.setText("下一个");
                    return;
                }
                next = true;
                dismissIfSafe();
            }

            /**
             * 定时器更新时的回调方法
             *
             * @param millisUntilFinished 剩余的毫秒数
             */
            @Override
            public void onTick(long millisUntilFinished) {
                //将剩余的毫秒数转换成秒数
                long secondsUntilFinished = millisUntilFinished / 1_000;
                // Integer division floors the remaining time. At 999 ms the result is 0, which is
                // shown as 1 so the label never reads 0s. At 2500 ms it shows 2.
                mb_ok.setText((secondsUntilFinished == 0 ? secondsUntilFinished + 1 : secondsUntilFinished) + "s 下一个");
            }
        });
        // With autoNext off, the timer is created but not started. Checking the box later will
        // start it.
        if (autoNext) {
            //启动定时器
            customCountDownTimer.start();
        }
    }
}
