/*
 * Runs the sign-in screen. The user enters a phone number plus either an SMS code or, when the
 * launching intent carries type 1, a password; QQ and WeChat sign-in go through the Umeng share
 * SDK. Every request goes through requestController, and its reply comes back in requestSuccess
 * keyed by a request code: 0 for sending the SMS code, 1 for any of the three login calls, 2 for
 * the profile fetch. A successful login stores the token in SPUtils, fetches and saves the
 * profile, closes the screen and posts a sticky "login" EventBus message.
 */
package com.calnozo.call.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnozo.call.R;
import com.calnozo.call.bean.UserInfo;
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
import com.blankj.utilcode.util.SPUtils;
import test.liruimin.utils.utils.StringUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_weChat;
    private TextView tv_welcome;
    private ImageView iv_qq;
    private ImageView iv_wb;
    private EditText ed_phone;
    private EditText ed_sms_code;
    private TextView bt_login;
    private TextView tv_getCode;
    private ImageView iv_close;
    private ImageView iv_clear;
    private TextView tv_xieyi;
    /**
     * Login mode, read from the "type" intent extra in onCreate. The value 1 means phone plus
     * password; any other value means phone plus SMS code. It must be set before initView, which
     * reads it.
     */
    private int type = 0;

    /**
     * Resend cooldown of 60 seconds that ticks once per second. It starts only after the server
     * accepts a code request, and it shows the remaining seconds on tv_getCode.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59,987 ms left shows as "59s".
            tv_getCode.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Re-enables the button that requestSuccess disabled when the countdown started, and
            // restores its label.
            tv_getCode.setClickable(true);
            tv_getCode.setText("获取验证码");
        }
    };

    /**
     * Handles every reply from requestController. Each reply is parsed into a BaseResult, where
     * code 0 means success, and is dispatched on the request code that was passed with the
     * request.
     */
    @Override
    public void requestSuccess(String data, int requestType) {
        super.requestSuccess(data,requestType);
        BaseResult result = JSONObject.parseObject(data, BaseResult.class);
        switch (requestType){
            case 0:
                 // When the server accepts the code, the cooldown starts and further taps are
                 // blocked until onFinish; otherwise the button stays usable. The server message
                 // is shown in both cases.
                 if(result.getCode()==0){
                     timer.start();
                     tv_getCode.setClickable(false);
                 }else {
                     tv_getCode.setClickable(true);
                     tv_getCode.setText("获取验证码");
                 }
                toast(result.getMsg());
                break;
                case 1:
                    if(result !=null&&result.getCode()==0){

                        // The token is read from the data field as a string and is saved before
                        // the profile request is issued.
                        String token = result.getData().toString();
                        SPUtils.getInstance().put("token",token);

                        getUserInfo();

                    }else {
                    toast(result.getMsg());
                    }
                    break;
                case 2:
                    // A nonzero code here shows nothing and the screen stays open.
                    if(result.getCode()==0){
                        // saveUserInfo calls finish(), but the sticky post on the next line still
                        // runs within this same call. Because it is sticky, the "login" message
                        // also reaches subscribers that register after it was posted.
                        saveUserInfo(JSONObject.parseObject(json.toJSONString(result.getData()),UserInfo.class));
                        EventBus.getDefault().postSticky(new EventBusMsgBean("login",requestType));
                   }
        }

    }

    private void getUserInfo() {
        Map<String,String> map =new HashMap<>();
        // Fetches the profile with an empty parameter map; the reply returns under request code 2.
        requestController.get(map,"http://app.example:8081/api/user/userInfo", 2);
    }

    /**
     * Copies each profile field into SPUtils under fixed keys, with the mobile number stored as
     * "phone", and then closes the login screen.
     */
    private void saveUserInfo(UserInfo user) {
        SPUtils.getInstance().put("id",user.getId());
        SPUtils.getInstance().put("nickName",user.getNickName());
        SPUtils.getInstance().put("sex",user.getSex());
        SPUtils.getInstance().put("avatar",user.getAvatar());
        SPUtils.getInstance().put("phone",user.getMobileNumber());
        SPUtils.getInstance().put("isVip",user.getIsVip());
        SPUtils.getInstance().put("expirationDate",user.getExpirationDate());
        finish();
    }
/**
 * Binds the views and click listeners, adjusts the second field for password mode, and toggles the
 * clear icon as the phone number changes.
 */
@Override
public void initView() {
    tv_welcome = findViewById(R.id.tv_welcome);
    tv_welcome.setText("欢迎登录"+getResources().getString(R.string.app_name));
    iv_weChat = findViewById(R.id.iv_wc);
    iv_weChat.setOnClickListener(this);
    iv_qq = findViewById(R.id.iv_qq);
    iv_qq.setOnClickListener(this);
    iv_wb = findViewById(R.id.iv_wb);
    iv_wb.setOnClickListener(this);
    ed_phone = findViewById(R.id.ed_phone);
    ed_phone.setOnClickListener(this);
    ed_sms_code = findViewById(R.id.ed_sms_code);
    ed_sms_code.setOnClickListener(this);
    bt_login = findViewById(R.id.bt_login);
    bt_login.setOnClickListener(this);
    tv_getCode = findViewById(R.id.tv_getCode);
    tv_getCode.setOnClickListener(this);
    iv_close = findViewById(R.id.iv_close);
    iv_close.setOnClickListener(this);
    iv_clear = findViewById(R.id.iv_clear);
    iv_clear.setOnClickListener(this);

    // Password mode reuses the SMS-code field for the password and hides the get-code button,
    // since no code is requested.
    if(type ==1 ){
       ed_sms_code.setHint("请输入密码");
       tv_getCode.setVisibility(View.GONE);
    }

    ed_phone.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon shows only while the phone field has text; emptying the field,
            // including through iv_clear, hides it again.
            if(StringUtils.isEmpty(s.toString())){
                iv_clear.setVisibility(View.GONE);
            }else {
                iv_clear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    });
}

    /**
     * Unregisters the subscription made in onCreate; without it, EventBus would keep holding and
     * delivering to the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Order matters here: the layout must be set before initView looks up views, and type must be
     * read before initView checks it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_login);

        type = getIntent().getIntExtra("type",0);
        setToolbarVisibility();
        initView();
        initXy();
        setTitleText("登录",false);
    }

    @Override
    public void initParams(Bundle b) {

    }

    /**
     * Dispatches taps by view id; the login button chooses the password or SMS request according
     * to type.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_clear:
                ed_phone.setText("");
                break;
            case R.id.iv_wc:

                weChatLogin();
                break;
            case R.id.iv_qq:
                qqLogin();
                break;
            case R.id.tv_getCode:
                getCode();
                break;
            case R.id.bt_login:
               if(type==1){
                pswLogin();
               }else {
                login();
               }
                break;
        }
    }

    /**
     * Builds the agreement line. The two bracketed titles are passed to
     * RichTextUtil.getColorString with a blue colour and a title-to-listener map, and each
     * listener opens the matching page in WebViewActivity.
     */
    private void initXy() {
        tv_xieyi=this.findViewById(R.id.tv_xieyi);

        List<String> keywords = new ArrayList<String>();
        keywords.add("《用户协议》");
        keywords.add("《隐私政策》");
        Map<String ,View.OnClickListener> stringOnClickListenerMap = new HashMap<String ,View.OnClickListener>();
        stringOnClickListenerMap.put(keywords.get(0), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startWeb(keywords.get(0),"http://app.example/app/userAgreement/call.html");

            }
        });
        stringOnClickListenerMap.put(keywords.get(1), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startWeb(keywords.get(1),"http://app.example/app/privacyPolicy/call.html");

            }
        });

        CharSequence spannableString = RichTextUtil.getColorString("登录即代表您同意《用户协议》和《隐私政策》",
                keywords, getResources().getColor(R.color.bg_blue), stringOnClickListenerMap);

        // LinkMovementMethod is what makes clickable spans inside a TextView respond to taps.
        tv_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
        tv_xieyi.setText(spannableString);

    }

    /**
     * Opens WebViewActivity with the page title and address under the "title" and "url" extras.
     */
    private void startWeb(String title,String url) {
        Intent intent = new Intent(this,WebViewActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("title",title);
        mBundle.putString("url",url);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /**
     * Validates the number and asks the server to send an SMS code. The cooldown starts only in
     * requestSuccess, after the server answers with code 0.
     */
    private void getCode() {
        String phone = ed_phone.getText().toString().trim();
        if(StringUtils.isEmpty(phone)){
            toast("请输入手机号");
            return;
        }
        // Only the length is checked after trimming. For example, "138 0000 0000" keeps its inner
        // spaces, becomes 13 characters and is rejected.
        if(phone.length()!=11){
            toast("手机号格式不正确");
            return;
        }
        Map<String,String> map = new HashMap<>(2);
        map.put("mobileNumber",phone);
        map.put("type","0");
        requestController.post(map,"http://app.example:8081/api/user/send", 0);


    }

    /**
     * SMS login validates the phone and code, then posts them with loginType "mobile" under
     * request code 1. Success therefore follows the token-and-profile path in requestSuccess.
     */
    private void login() {
        String phone = ed_phone.getText().toString().trim();
        String code = ed_sms_code.getText().toString().trim();

        if(StringUtils.isEmpty(phone)){
            toast("请输入手机号");
            return;
        }
        if(phone.length()!=11){
            toast("手机号格式不正确");
            return;
        }
        if(StringUtils.isEmpty(code)){
            toast("请输入验证码");
            return;
        }
        Map<String,String> map = new HashMap<>();
        map.put("mobileNumber",phone);
        map.put("msgCode",code);
        map.put("loginType","mobile");
        requestController.post(map,"http://app.example:8081/api/user/smsLogin", 1);
    }

    /**
     * Password login applies the same checks as login, but sends the second field as "password".
     * It shares request code 1 and therefore the same success handling.
     */
    private void pswLogin() {
        String phone = ed_phone.getText().toString().trim();
        String psw = ed_sms_code.getText().toString().trim();

        if(StringUtils.isEmpty(phone)){
            toast("请输入手机号");
            return;
        }
        if(phone.length()!=11){
            toast("手机号格式不正确");
            return;
        }
        if(StringUtils.isEmpty(psw)){
            toast("请输入密码");
            return;
        }
        Map<String,String> map = new HashMap<>();
        map.put("mobileNumber",phone);
        map.put("password",psw);
        requestController.post(map,"http://app.example:8081/api/user/login", 1);
    }
    /**
     * Turns on the SDK's authorize-on-fetch setting, then requests the WeChat profile; the result
     * arrives in authListener.
     */
    private void weChatLogin() {
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(this).setShareConfig(config);

        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
    }


    /**
     * Requests the QQ profile through the same authListener.
     */
    private void qqLogin() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
    }

    /**
     * Passes activity results to the Umeng SDK, which needs them to finish the platform sign-in
     * round trip and report back to authListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this ).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMsgBean messageEvent) {

    }

    /**
     * Receives Umeng sign-in results for both platforms and turns a successful one into a
     * thirdLogin request.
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
         * @param action 行为序号
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if(data ==null){

                UMShareAPI.get( LoginActivity.this ).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                return;
            }
            String name = "";
            for( String key : data.keySet()){
                name += key +" : " + data.get(key) +"\n";
            }

            // The platform is identified by the name of its SHARE_MEDIA constant.
            if(platform.name().equals("WEIXIN")){
                String city = data.get("city");
                String openid = data.get("openid");
                String unionid = data.get("unionid");
                String screenName = data.get("screen_name");
                String iconurl = data.get("iconurl");
                String gender = data.get("gender");

                // WeChat supplies both a unionid and an openid, and each is sent in its own slot
                // with loginType "weChat".
                thirdLogin("weChat",unionid,openid,screenName,iconurl,gender);
            }

            if(platform.name().equals("QQ")){

                String openid = data.get("openid");
                String screenName = data.get("screen_name");
                String iconurl = data.get("iconurl");
                String gender = data.get("gender");
                String expires_in = data.get("expires_in");
                String access_token = data.get("access_token");

                // QQ's openid is sent as both unionId and openId, with loginType "qq".
                thirdLogin("qq",openid,openid,screenName,iconurl,gender);
            }

        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {


            toast("失败");
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            toast("取消");
        }
    };


    /**
     * 第三方登录
     * @param loginType
     * @param unionId
     * @param openId
     * @param nickName
     * @param avatar
     * @param sex
     */
    private void thirdLogin(String loginType,String unionId,String openId,String nickName,String avatar,String sex) {
        // A key absent from the platform data arrives here as null and is stored as a null value,
        // which HashMap accepts.
        Map<String,String> map = new HashMap<>();
        map.put("openId",openId);
        map.put("unionId",unionId);
        map.put("loginType",loginType);
        map.put("avatar",avatar);
        map.put("nickName",nickName);
        map.put("sex",sex);

        // Request code 1 routes the reply through the same token-and-profile handling as phone
        // login.
        requestController.post(map, "http://app.example:8081/api/user/thirdLogin", 1);
    }


}
