/*
 * Shows one call record chosen by the `"id"` intent extra, together with every saved record for
 * the same phone number, newest first. Tapping the call area checks the calling permissions and
 * dials through `SimUtils`. A `PhoneStateListener` is registered in `onCreate` and unregistered in
 * `onDestroy`. When it sees the phone go off-hook and then return to idle, it opens a dialog.
 * There the user picks a status on a wheel and types a remark. Confirming saves a new
 * `CallHistory` row and reloads the screen. `status` and `mobileNumber` are fields shared by the
 * dialog, the listener and the call path.
 */
package com.calnozo.call.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.calnozo.call.R;
import com.calnozo.call.adapter.HaveToCallAdapter;
import com.calnozo.call.utils.PermissionsDialogHint;
import com.calnozo.call.utils.SimUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.litepal.LitePal;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.sql.CallHistory;
import test.liruimin.utils.utils.DateUtils;
import test.liruimin.utils.utils.RecycleViewDivider;
import test.liruimin.utils.utils.StringUtils;

public class HaveToCallActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private List<CallHistory> list = new ArrayList<>();
    private HaveToCallAdapter adapter;
    private int id;
    private TextView tv_name, tv_remark, tv_status;
    private LinearLayout ll_call;
    private String inputType = "";
    List<String> mOptionsItems = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_have_to_call);
        setTitle("拨打详情", true);
        // Defaults to -1 when the extra is absent. If no row has that id, `query()` leaves the
        // header empty and `mobileNumber` unset.
        id = getIntent().getIntExtra("id", -1);
        // Start listening for call state as soon as the screen opens, so a call started from this
        // screen can prompt for a follow-up note when it ends.
        initListener(true);
        initView();
        query();
    }

    /**
     * `true` subscribes the shared listener to call-state changes; `false` passes `LISTEN_NONE`,
     * which stops all callbacks to it.
     */
    private void initListener(boolean is) {
        Log.e("test", "quick=listener=" + is);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (is) {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        } else {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        }

    }

    private void showRemarkDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.updateDialog).create();
        View view1 = LayoutInflater.from(this).inflate(R.layout.dialog_remark, null, false);
        dialog.setView(view1);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView tv_cancel = (TextView) view1.findViewById(R.id.tv_cancel);
        TextView tv_ok = (TextView) view1.findViewById(R.id.tv_ok);
        EditText editText = (EditText) view1.findViewById(R.id.ed_remark);
        WheelView wheelView = view1.findViewById(R.id.wheelview);
        wheelView.setCyclic(false);
        wheelView.setItemsVisibleCount(4);
        // Both the wheel position and `status` are set to 2, so confirming without scrolling saves
        // index 2, the same item the wheel shows.
        wheelView.setCurrentItem(2);
        status = 2;
        // The wheel uses the same string array as `mOptionsItems`, so a saved index always names
        // one of the labels `query()` later looks up.
        List<String> strings = Arrays.asList(getResources().getStringArray(R.array.status));
        wheelView.setAdapter(new ArrayWheelAdapter<>(strings));
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // status changes only when a selection fires. Confirming without scrolling saves
                // the item the wheel starts on.
                status = index;
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //写跟进记录
                update(mobileNumber, editText.getText().toString(), status);
                dialog.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 新增对方状态及备注
     *
     * @param mobileNumber
     * @param remark
     * @param status
     */
    private void update(String mobileNumber, String remark, int status) {
        CallHistory callHistory = new CallHistory();
        callHistory.setMobileNumber(mobileNumber);
        callHistory.setRemark(remark);
        callHistory.setCreateTime(DateUtils.dateStr(DateUtils.getNow(), "yyyy-MM-dd HH:mm:ss"));
        callHistory.setStatus(status);
        callHistory.save();
        query();
    }

    @Override
    public void initView() {
        // Must be filled before `query()` runs, because `query()` uses it to turn the stored
        // status number into a label.
        mOptionsItems = Arrays.asList(getResources().getStringArray(R.array.status));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The adapter holds this activity's `list` instance, which `queryList()` refills in place.
        adapter = new HaveToCallAdapter(this, R.layout.item_have_call, list);
        adapter.setShowRightImage(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 2, getResources().getColor(R.color.line_gray_c)));

        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.custom_empty_view, null));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        ll_call = (LinearLayout) findViewById(R.id.ll_call);
        ll_call.setOnClickListener(this);
    }

    private void query() {
        // Looks the record up by its primary key, turning the int id into the string argument the
        // `where` clause needs. The header is filled only when a row is found.
        List<CallHistory> list = LitePal.where("id=?", id + "").find(CallHistory.class);
        if (list.size() > 0) {
            CallHistory callHistory = list.get(0);
            mobileNumber = callHistory.getMobileNumber();
            tv_name.setText(callHistory.getName() + " " + mobileNumber);
            tv_remark.setText(callHistory.getRemark());
            // The stored status is used directly as an index into the status labels. Any value
            // outside the array's range would throw here.
            tv_status.setText(mOptionsItems.get(callHistory.getStatus()));
            queryList();
        }
    }

    private void queryList() {
        // Loads all records for the number, newest first by the formatted `createTime` string.
        // They are copied into the adapter's existing list instead of replacing it, so the adapter
        // sees the new rows after `notifyDataSetChanged`.
        List<CallHistory> list1 = LitePal.where("mobileNumber=?", mobileNumber).order("createTime desc").find(CallHistory.class);
        list.clear();
        list.addAll(list1);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes the listener before the activity is torn down, so no call-state callback
        // opens a dialog on a destroyed screen.
        initListener(false);
        super.onDestroy();
    }

    @Override
    public void initParams(Bundle parms) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_call:
                call(mobileNumber);
                break;
        }
    }

    /**
     * Request code used for every call-permission request from this screen; the result handler
     * ignores other codes.
     */
    private final int PERMISSION = 128;

    //拨打号码
    private void call(String num) {
        if (StringUtils.isEmpty(num)) {
            toast("手机号码为空");
            return;
        }
        // Checks `CALL_PHONE` and then `READ_PHONE_STATE`. Only the first missing one is
        // requested, and dialling waits for the callback. For example, if `CALL_PHONE` is granted
        // but phone-state access is not, only `READ_PHONE_STATE` is asked for.
        if (!checkPermission(this, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE}, PERMISSION)) {
            return;
        }
        SimUtils.call(this, num);
    }

    private String mobileNumber;

    /**
     * Returns true only if every listed permission is already granted. On the first one that is
     * not, it requests just that permission with the given code and returns false.
     */
    public boolean checkPermission(Context context, String[] permission, int PERMISSION_CODE) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        for (String per : permission) {
            int hasPermission = pm.checkPermission(per, packageName);
            if (PackageManager.PERMISSION_GRANTED != hasPermission) {
                //拒绝权限
                getPermission(per, PERMISSION_CODE);
                return false;
            }
        }
        return true;
    }

    /**
     * 申请单个运行时权限
     */
    private void getPermission(String permission, int SDK_PERMISSION_REQUEST) {
        // Below API 23 no request is made and no result callback follows, so `call()` stops
        // without dialling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
            List<String> permissions = new ArrayList<String>();

            permissions.add(permission);

            if (permissions.size() > 0) {//有权限没有通过，需要申请
                requestPermissions(permissions.toArray(new String[permissions.size()]),
                        SDK_PERMISSION_REQUEST);
            }
        }
    }

    //申请权限结果返回处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //如果再次请求的权限请求成功了，就可以调用自己的逻辑
                if (requestCode == PERMISSION) {
                    // Retrying `call()` rechecks all permissions, so any still missing is
                    // requested in a further round before the number is finally dialled.
                    call(mobileNumber);
                }
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // The dialog text is built from the permissions reported in this result.
                String result = PermissionsDialogHint.getText(permissions);
                // A false rationale result after a denial means the prompt can no longer be shown,
                // so the user is sent to Settings. Otherwise a plain explanation dialog is shown.
                boolean isNotRemind = !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                if (isNotRemind) {//被禁，并且勾选不再提醒

                    showDialog1(result);

                } else {

                    showDialog2(result);
                }
            }
        }
    }

    private void showDialog1(String s) {
        new AlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage(s + "")
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system Settings through a `package:`
                        // URI, where the permission can be granted by hand.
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
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        })
                .show();

    }

    private void showDialog2(String s) {

        // Built so that Back and outside touches cannot dismiss it; the user must tap one of its
        // two buttons.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        //对话框标题
        alertDialog.setTitle("权限申请");
        alertDialog.setMessage(s + "");
        //点击对话框以外的区域是否让对话框消失
        alertDialog.setCancelable(false);
        //设置正面按钮
        alertDialog.setPositiveButton(
                "确定"
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }
        );
        //设置反面按钮
        alertDialog.setNegativeButton(
                "取消"
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        AlertDialog alert = alertDialog.create();
        //点击对话框背景是否让对话框消失
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Index of the chosen status, shared between the wheel listener and the confirm button. It is
     * reset to 2 each time the remark dialog opens.
     */
    int status = 2;
    /**
     * Remembers that a call reached the off-hook state, so that only the end of such a call opens
     * the remark dialog.
     */
    private boolean OFFHOOK = false;
    PhoneStateListener listener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK: //接听
                    Log.e(TAG, "接听");
                    OFFHOOK = true;
                    break;
                // Ringing is only logged. A call that rings and returns to idle without going
                // off-hook never sets the flag, so it opens no dialog.
                case TelephonyManager.CALL_STATE_RINGING: //响铃:来电号码
                    Log.i(TAG, "响铃:来电号码" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:  //挂断
                    // The flag is cleared before the dialog is shown, so a later idle report
                    // without a new off-hook does not open the dialog a second time.
                    if (OFFHOOK) {//在呼叫过程中 呼出挂断
                        Log.e(TAG, "挂断|空暇");
                        OFFHOOK = false;
                        showRemarkDialog();
                    }
                    break;
            }
        }
    };
}
