/*
 * Hosts three login methods (WeChat, password and SMS) as fragments in a tabbed ViewPager, then
 * completes the login once a fragment hands over a token. fetchUserInfo keeps the token and
 * requests the profile with it. requestSuccess turns the reply into a User. Only then does
 * onLoginSuccess store the token, save the user in MyApplication, post a sticky login event and
 * close the screen. The "type" intent extra selects the first tab shown, and extractToken is a
 * static helper that pulls a token string out of a loosely typed payload.
 */
package com.calnozo.call.mine;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.calnozo.call.R;
import com.calnozo.call.app.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import test.liruimin.utils.adapter.ViewPageAdapter;
import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.bean.EventBusMsgBean;
import test.liruimin.utils.utils.SecurePreferencesUtil;

public class LoginActivity extends BaseActivity {

    /**
     * REQ_USER_INFO tags the profile request. REQ_LOGIN_TOKEN is sent only as the code of the
     * login event.
     */
    public static final int REQ_USER_INFO = 1;
    public static final int REQ_LOGIN_TOKEN = 2;

    private TabLayout tab_title;
    private ViewPager viewpager;

    private List<Fragment> fragments;
    private WeChatLoginFragment weChatLoginFragment;
    private PasswordLoginFragment passwordLoginFragment;
    private SmsLoginFragment smsLoginFragment;

    /**
     * Kept between fetchUserInfo and its reply. It is written to preferences only after the
     * profile has been parsed, so a failed profile fetch stores no token.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("登录方式", true);
        initView();
        initViewPager();
    }

    @Override
    public void initView() {

    }

    @Override
    public void onClick(View view) {

    }

    private List initFragments() {
        weChatLoginFragment = new WeChatLoginFragment();
        passwordLoginFragment = new PasswordLoginFragment();
        smsLoginFragment = new SmsLoginFragment();
        fragments = new ArrayList();
        fragments.add(weChatLoginFragment);
        fragments.add(passwordLoginFragment);
        fragments.add(smsLoginFragment);
        return fragments;
    }

    private void initViewPager() {
        // Titles are matched to pages by index, so this order must match the order of fragments in
        // initFragments.
        String[] titles = {"微信登录", "密码登录", "短信登录"};
        tab_title = findViewById(R.id.tab_title);
        fragments = initFragments();
        viewpager = findViewById(R.id.viewpager);
        viewpager.setAdapter(new ViewPageAdapter(getSupportFragmentManager(), Arrays.asList(titles), fragments));
        // For example, type 2 opens the SMS tab; without the extra it opens index 0, the WeChat
        // tab.
        viewpager.setCurrentItem(getIntent().getIntExtra("type", 0));
        // The tabs are built from the pager's adapter, so the adapter has to be set before this
        // call.
        tab_title.setupWithViewPager(viewpager);
    }

    public void fetchUserInfo(String token) {
        this.token = token;
        Map<String, String> params = new HashMap<>();
        request.get(params, "http://api.app-site.example:8081/api/user/userInfo", token, REQ_USER_INFO);
    }

    @Override
    public void requestSuccess(String data, int requestCode) {
        super.requestSuccess(data, requestCode);
        BaseResult baseResult = JSON.parseObject(data, BaseResult.class);
        // Replies to other request codes, and replies that parse to null, are ignored without a
        // toast.
        if (requestCode != REQ_USER_INFO || baseResult == null) {
            return;
        }
        if (baseResult.getCode() == 0 && baseResult.getData() != null) {
            try {
                // Serializing the generic data and parsing it again converts it, for example from
                // a map, into a typed User.
                User user = JSON.parseObject(JSON.toJSONString(baseResult.getData()), User.class);
                if (user != null) {
                    onLoginSuccess(user);
                } else {
                    toast("用户信息为空");
                }
            } catch (Exception e) {
                e.printStackTrace();
                toast("用户信息解析失败");
            }
        } else {
            // The server's message takes priority; the fixed text is used only when the message is
            // null.
            String message = baseResult.getMsg() != null ? baseResult.getMsg() : "获取用户信息失败";
            toast(message);
        }
    }

    private void onLoginSuccess(User user) {
        SecurePreferencesUtil.saveString(this, "token", token);
        MyApplication.getInstance().saveUser(user);
        EventBus.getDefault().postSticky(new EventBusMsgBean("login", REQ_LOGIN_TOKEN));
        toast("登录成功");
        finish();
    }

    /**
     * Order of checks: null gives an empty string and a String is returned unchanged. Otherwise
     * the value is serialized and read as a JSON object. Its "token" key wins; failing that, a
     * string "data" field is used. Anything else, including values that do not parse as an object,
     * falls back to toString(). For example {"token":"abc"} gives "abc", {"data":"xyz"} gives
     * "xyz", and {"data":{...}} gives the original object's toString().
     */
    public static String extractToken(Object data) {
        if (data == null) {
            return "";
        }
        if (data instanceof String) {
            return (String) data;
        }
        try {
            String json = JSON.toJSONString(data);
            JSONObject jsonObject = JSON.parseObject(json);
            if (jsonObject != null) {
                if (jsonObject.containsKey("token")) {
                    return jsonObject.getString("token");
                }
                Object dataField = jsonObject.get("data");
                if (dataField instanceof String) {
                    return jsonObject.getString("data");
                }
            }
        } catch (Exception ignored) {
        }
        return data.toString();
    }
}
