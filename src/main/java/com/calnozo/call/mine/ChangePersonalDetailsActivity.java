/*
 * Shows the signed-in user's account details (nickname, sex, expiration date and phone), read from
 * the User held by MyApplication, and lets the user pick a sex from a two-item dialog. onCreate
 * registers with the default EventBus before anything else, and onDestroy unregisters it, tying
 * the subscription to the activity's lifetime. Choosing a sex only changes the displayed text. A
 * reply to request code 1 with result code 0 posts a sticky userInfoChange event and closes the
 * screen, and the server's message is toasted in either case.
 */
package com.calnozo.call.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.calnozo.call.R;
import com.calnozo.call.app.MyApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.bean.EventBusMsgBean;
import test.liruimin.utils.utils.StringUtils;

public class ChangePersonalDetailsActivity extends BaseActivity implements View.OnClickListener {
    private String fileUrl;
    private EditText ed_nikeName;
    private TextView tv_startTime, tv_phone, tv_sex;
    private RelativeLayout rl_startTime, rl_sex;

    /**
     * The dialog's which index points into this array, so index 0 and 1 map directly to the two
     * labels.
     */
    private String[] sexStrings = new String[]{"男", "女"};

    private void showSexDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(sexStrings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_sex.setText(sexStrings[which]);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Writes into the views found by initView, so it must run after initView; onCreate keeps that
     * order.
     */
    private void showUserInfo() {
        User user = MyApplication.getInstance().getUser();
        String sex = user.getSex();
        String phoneNumber = user.getMobileNumber();
        String name = user.getNickName();
        String expirationDate = user.getExpirationDate();
        ed_nikeName.setText(name);
        // A stored sex of "0" is shown as the unknown label; any other value is shown exactly as
        // stored.
        sex = "0".equals(sex) ? "未知" : sex;
        tv_sex.setText(sex);

        // An empty expiration date shows "-"; otherwise the date follows the "valid until" prefix.
        if (!StringUtils.isEmpty(expirationDate)) {
            tv_startTime.setText("有效期至" + expirationDate);
        } else {
            tv_startTime.setText("-");
        }
        if (!StringUtils.isEmpty(phoneNumber)) {
            tv_phone.setText(phoneNumber);
        } else {
            tv_phone.setText("-");
        }

    }

    public void initView() {
        rl_startTime = findViewById(R.id.rl_startTime);
        ed_nikeName = findViewById(R.id.ed_nikeName);
        tv_startTime = findViewById(R.id.tv_startTime);
        tv_sex = findViewById(R.id.tv_sex);
        rl_sex = findViewById(R.id.rl_sex);
        tv_phone = findViewById(R.id.tv_phone);

        rl_startTime.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_sex) {
            showSexDialog();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册事件
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_change_personal_details);
        initView();
        setTitle("账号信息", true);
        showUserInfo();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解绑定事件
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMsgBean msgBean) {
    }

    @Override
    public void requestSuccess(String data, int requestCode) {
        super.requestSuccess(data, requestCode);
        // The reply is parsed before the request code is checked, so every reply is parsed,
        // whatever its request code.
        BaseResult baseResult = JSON.parseObject(data, BaseResult.class);
        if (requestCode == 1) {
            if (baseResult.getCode() == 0) {
                EventBus.getDefault().postSticky(new EventBusMsgBean("userInfoChange", requestCode));
                finish();
            }
            // The message is toasted on success as well, after finish() has already been
            // requested.
            toast(baseResult.getMsg());
        }
    }

}
