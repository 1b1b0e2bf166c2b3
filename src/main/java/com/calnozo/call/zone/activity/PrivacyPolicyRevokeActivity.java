/*
 * Lets the user withdraw consent to the privacy policy: a single button opens a confirmation
 * dialog. Confirming clears user data, stores false under the "agree" key in the "stet"
 * preferences, posts a sticky "logout" event and closes the screen. Cancelling only dismisses the
 * dialog and changes nothing.
 */
package com.calnozo.call.zone.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.calnozo.call.R;
import com.calnozo.call.app.MyApplication;
import com.calnozo.call.app.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.EventBusMsgBean;

public class PrivacyPolicyRevokeActivity extends BaseActivity {
    private MaterialButton revokeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_revoke);
        setTitle("撤回隐私政策同意", true);
        initView();
    }

    @Override
    public void initView() {
        revokeButton = findViewById(R.id.mb);
        // The activity itself is the click listener, so onClick below has to filter by view id.
        revokeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mb) {
            showRevokeDialog();
        }
    }

    private void showRevokeDialog() {
        new AlertDialog.Builder(this)
                .setMessage("确定撤回隐私政策同意吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // User data, the consent flag and the logout broadcast are all handled
                        // before finish(). A sticky event is kept by EventBus, so a subscriber
                        // that registers later still receives the logout.
                        MyApplication.getInstance().clearUserData();
                        PrefsUtils.getInstance("stet").putBoolean2("agree",false);
                        EventBus.getDefault().postSticky(new EventBusMsgBean("logout", 0));
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves all stored data and the consent flag untouched.
                        dialog.dismiss();
                    }
                }).show();

    }
}
