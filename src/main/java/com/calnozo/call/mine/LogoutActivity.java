/*
 * Account-deletion screen: shows a web page in an AgentWeb view and offers a confirmation dialog,
 * and confirming posts the deletion request as feedback text under request code 1. When the reply
 * has code 0, stored preferences and the MyApplication user data are cleared, MainActivity is
 * opened, this screen closes and a sticky logout event is posted; any other code only shows a
 * failure toast. The web view's pause, resume and destroy are forwarded from the activity
 * lifecycle. Back presses go to the web view first.
 */
package com.calnozo.call.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.calnozo.call.R;
import com.calnozo.call.app.MyApplication;
import com.calnozo.call.app.PrefsUtils;
import com.calnozo.call.zone.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.bean.EventBusMsgBean;

public class LogoutActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll;
    private String url = "https://www.app-site.example/app/logout/logout.html";

    private AgentWeb agentWeb;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        setTitle("注销账号", true);
        initView();
    }

    /**
     * Posts the same single-parameter request as the feedback screen, using the stored token and
     * request code 1.
     */
    private void sendLogoutFeedback(String content) {
        Map<String, String> params = new HashMap<>(1);
        params.put("content", content);
        String token = MyApplication.getInstance().getToken();
        request.post(params, "http://api.app-site.example:8081/api/universal/addFeedBack", token, 1);
    }

    public void initView() {
        ll = findViewById(R.id.ll);
        // -1 is MATCH_PARENT, so the web view fills the container in both directions.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(ll, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator(getResources().getColor(R.color.colorPrimary))
                .setWebChromeClient(mWebChromeClient)
                .createAgentWeb()
                .ready()
                .go(url);
        agentWeb.clearWebCache();

    }

    /**
     * Nothing is sent unless the positive button is tapped; cancelling only dismisses the dialog.
     */
    public void showLogoutDialog(View view) {
        new AlertDialog.Builder(this)
                .setMessage("确定要注销账号吗？")
                .setPositiveButton("确定注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // the deletion request is submitted through the feedback endpoint
                        sendLogoutFeedback("注销账号");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity itself pauses, and resumed before the
        // activity resumes below.
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The web view is torn down before super.onDestroy() so its resources are released while
        // the activity is still alive.
        agentWeb.getWebLifeCycle().onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A field initializer, so the client already exists when initView passes it to the builder. It
     * forwards load progress to the indicator bar and puts each page's title in the toolbar.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            agentWeb.getIndicatorController().setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setTitle(title, true);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the web view consumes the key, for example by going back in its own history, the
        // activity does not also handle it.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMsgBean bean) {
        switch (bean.getType()) {
        }
    }

    @Override
    public void requestSuccess(String data, int requestCode) {
        super.requestSuccess(data, requestCode);
        if (requestCode == 1) {
            BaseResult baseResult = JSON.parseObject(data, BaseResult.class);
            if (baseResult.getCode() == 0) {
                ToastUtils.showLong("注销申请已提交");
                // Local data is cleared before navigating away, so MainActivity opens with no
                // saved user.
                PrefsUtils.getDefault().clear2();
                MyApplication.getInstance().clearUserData();
                startActivity(new Intent(LogoutActivity.this, MainActivity.class));
                finish();
                // Posted sticky so subscribers that register later still receive the logout event.
                EventBus.getDefault().postSticky(new EventBusMsgBean("logout", 0));
            } else {
                ToastUtils.showLong("注销申请提交失败");
            }

        }
    }
}
