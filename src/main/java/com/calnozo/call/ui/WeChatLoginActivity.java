/*
 * Runs third-party login through UMShareAPI: a tap asks the SDK for WeChat or QQ user info, and
 * authListener maps the returned fields onto a thirdLogin POST sent with request flag 1.
 * requestSuccess routes replies by that flag. Flag 1 stores the returned token and chains the
 * userInfo GET with flag 2. Flag 2 parses a User, saves it through MyApplication, closes the
 * screen and posts a sticky "login" event. Other links switch to LoginActivity or open the
 * agreement pages in a web screen. onActivityResult must keep forwarding to UMShareAPI, or the SDK
 * never reports back to authListener.
 */
package com.calnozo.call.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnozo.call.R;
import com.calnozo.call.app.MyApplication;
import com.calnozo.call.mine.LoginActivity;
import com.calnozo.call.mine.User;
import test.liruimin.utils.activity.WebViewActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.bean.EventBusMsgBean;
import test.liruimin.utils.utils.RichTextUtil;
import test.liruimin.utils.utils.SecurePreferencesUtil;
import com.blankj.utilcode.util.SPUtils;

public class WeChatLoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_close;
    private ImageView iv_logo;
    private LinearLayout bt_login;
    private TextView tv_change_login_type;
    private TextView tv_psw;
    private TextView tv_xieyi;
    /**
     * One listener serves both platforms; the platform argument decides which fields are read and
     * which loginType is sent.
     */
    UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // With no user data, WeChat info is requested again through this same listener,
            // whichever platform reported, so the callback can repeat until data arrives.
            if (data == null) {
                UMShareAPI.get(WeChatLoginActivity.this).getPlatformInfo(WeChatLoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                return;
            }

            String showContent = "";
            for (String key : data.keySet()) {
                showContent += key + " : " + data.get(key) + "\n";
            }

            // For WeChat, unionid and openid go into their own slots and loginType is "weChat";
            // fields missing from the map reach thirdLogin as null.
            if (platform.name().equals("WEIXIN")) {
                String cityName = data.get("city");
                String openId = data.get("openid");
                String unionId = data.get("unionid");
                String screen_name = data.get("screen_name");
                String iconurl = data.get("iconurl");
                String sex = data.get("gender");
                thirdLogin("weChat", unionId, openId, screen_name, iconurl, sex);
            }

            // For QQ, openid fills both the unionId and openId parameters, with loginType "qq".
            if (platform.name().equals("QQ")) {
                String openId = data.get("openid");
                String screen_name = data.get("screen_name");
                String iconurl = data.get("iconurl");
                String sex = data.get("gender");
                String expires_in = data.get("expires_in");
                String accessToken = data.get("access_token");
                thirdLogin("qq", openId, openId, screen_name, iconurl, sex);
            }

        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Failure and cancel only show a toast; no retry is made and the screen stays open.
            toast("失败");
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            toast("取消");
        }
    };

    /**
     * Replies from requestController arrive here with the flag given when the request was sent: 1
     * for thirdLogin, 2 for userInfo.
     */
    @Override
    public void requestSuccess(String result, int flag) {
        super.requestSuccess(result, flag);
        BaseResult baseResult = JSONObject.parseObject(result, BaseResult.class);

       switch (flag){
           case 1:
               // A code of 0 means success, and for flag 1 the data field holds the token string.
               if (baseResult != null && baseResult.getCode() == 0) {
                   String token = baseResult.getData().toString();
                   //登录成功
                   // kept where mine.LoginActivity keeps it, the one login state; the userInfo request reads SPUtils
                   SecurePreferencesUtil.saveString(this, "token", token);
                   SPUtils.getInstance().put("token", token);
                   // The profile request is sent only after the token is stored, so a flag 2 reply
                   // here always follows a successful flag 1.
                   getUserInfo();
               }else{
                   // A non-zero code shows the server's message and stops the chain.
                   toast(baseResult.getMsg());
               }


               break;
           case 2:
               if (baseResult.getCode() == 0) {
                   // Data arrives as a JSON object; it is serialised back to text and parsed into
                   // User.
                   User userInfo = JSONObject.parseObject(((JSONObject) baseResult.getData()).toJSONString(), User.class);

                   // saveUserInfo calls finish() before the event is posted; finish only schedules
                   // the close, and postSticky keeps the event for subscribers that register
                   // later.
                   saveUserInfo(userInfo);
                   //发送通知
                   EventBus.getDefault().postSticky(new EventBusMsgBean("login",flag));

               }
               break;


       }
    }

    /**
     * An empty parameter map is sent; flag 2 routes the reply to the profile branch of
     * requestSuccess.
     */
    private void getUserInfo() {

        HashMap<String, String> map = new HashMap<>();
        requestController.get(map, "http://dialer.example:8081/api/user/userInfo", 2);
    }

    /**
     * Persists the profile and then closes the login screen, ending the flow.
     */
    private void saveUserInfo(User userInfo){

        // saveUser also writes these SPUtils keys (id, nickName, sex, avatar, phone, isVip, expirationDate)
        MyApplication.getInstance().saveUser(userInfo);
        finish();

    }

    @Override
    public void initView() {
        // Click listeners go on close, login, change-type and password; iv_logo gets none.
        tv_close = findViewById(R.id.tv_close);
        tv_close.setOnClickListener(this);
        iv_logo = findViewById(R.id.iv_logo);
        bt_login = findViewById(R.id.bt_login);
        bt_login.setOnClickListener(this);
        tv_change_login_type = findViewById(R.id.tv_change_login_type);
        tv_psw = findViewById(R.id.tv_psw);
        tv_change_login_type.setOnClickListener(this);
        tv_psw.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register() in onCreate so EventBus drops its reference to this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The layout must be set before initView and initXy, because both look up views by id.
        setContentView(R.layout.activity_wechat_login);

        setToolbarVisibility();
        initView();
        initXy();
        setTitle("登录", false);


    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id; both LoginActivity branches finish this screen so Back
        // does not return to it.
        switch (v.getId()) {
            case R.id.tv_close:
                finish();
                break;
            case R.id.bt_login:
                weChatLogin();
                break;
            case R.id.iv_qq:
                qqLogin();
                break;
            case R.id.tv_psw:
                Intent intent = new Intent(this, LoginActivity.class);

                // The password link passes extra type 1; the change-type link opens LoginActivity
                // with no extra.
                intent.putExtra("type", 1);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_change_login_type:
                Intent intent1 = new Intent(this, LoginActivity.class);
                startActivity(intent1);

                finish();
                break;
        }
    }

    private void weChatLogin() {
        UMShareConfig config = new UMShareConfig();
        // Asks the SDK to authorise on each user-info request; the config stays set for later QQ
        // requests too.
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(this).setShareConfig(config);
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);


    }

    /**
     * QQ登录
     */
    private void qqLogin() {

        // QQ uses the same listener and whatever share config was last set.
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK completes login through an activity result, so without this forward authListener
        // would not be called.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();


    }

    /**
     * Builds the form parameters for the thirdLogin POST; flag 1 sends the reply to the token
     * branch of requestSuccess.
     */
    private void thirdLogin(String loginType, String unionId, String openId, String nickName, String avatar, String sex) {
        Map<String, String> map = new HashMap<>();
        map.put("openId", openId);
        map.put("unionId", unionId);
        map.put("loginType", loginType);
        map.put("avatar", avatar);
        map.put("nickName", nickName);
        map.put("sex", sex);

        requestController.post(map, "http://dialer.example:8081/api/user/thirdLogin", 1);
    }

    /**
     * Colours both bracketed titles in the consent sentence and makes each one a clickable span
     * that opens its own page.
     */
    private void initXy() {
        tv_xieyi = findViewById(R.id.tv_xieyi);
        List<String> keywords = new ArrayList<>();
        keywords.add("《用户协议》");
        keywords.add("《隐私政策》");
        Map<String, View.OnClickListener> listenerMap = new HashMap<>();
        listenerMap.put(keywords.get(0), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWeb(keywords.get(0), "http://dialer.example/app/userAgreement/call.html");
            }
        });
        listenerMap.put(keywords.get(1), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWeb(keywords.get(1), "http://dialer.example/app/privacyPolicy/call.html");
            }
        });

        CharSequence mtp = RichTextUtil.getColorString("登录即表示同意《用户协议》和《隐私政策》", keywords, getResources().getColor(R.color.text_blue), listenerMap);

        // LinkMovementMethod is what lets the clickable spans receive taps inside the TextView.
        tv_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
        tv_xieyi.setText(mtp);
    }

    /**
     * The page title and address travel under the keys "title" and "url" in the extras Bundle.
     */
    private void startWeb(String title, String url) {
        Intent i = new Intent(this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public void initParams(Bundle params) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMsgBean messageEvent) {

    }

}
