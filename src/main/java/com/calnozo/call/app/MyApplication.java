package com.calnozo.call.app;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.Utils;
import com.calnozo.call.mine.LoginActivity;
import com.calnozo.call.mine.PayActivity;
import com.calnozo.call.mine.User;

import test.liruimin.utils.utils.SecurePreferencesUtil;
import test.liruimin.utils.utils.StringUtils;

/**
 * The login state: mine.LoginActivity keeps the token in SecurePreferencesUtil under "token";
 * the user is kept there too (as JSON), so clearing that store logs out both.
 * Not the android.app.Application subclass: its getUser() (a mine.User, as every caller uses it)
 * cannot stand beside Context.getUser() (a UserHandle); it works on the running application.
 */
public class MyApplication {

    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER = "user";

    private static MyApplication instance;

    private MyApplication() {
    }

    public static synchronized MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    public String getToken() {
        return SecurePreferencesUtil.getString(Utils.getApp(), KEY_TOKEN, "");
    }

    public User getUser() {
        String json = SecurePreferencesUtil.getString(Utils.getApp(), KEY_USER, "");
        return StringUtils.isEmpty(json) ? null : JSON.parseObject(json, User.class);
    }

    public void saveUser(User user) {
        SecurePreferencesUtil.saveString(Utils.getApp(), KEY_USER, JSON.toJSONString(user));
    }

    public void clearUserData() {
        SecurePreferencesUtil.clearData(Utils.getApp());
    }

    /**
     * True for a logged-in VIP. Otherwise opens the login (no token) or the VIP purchase screen
     * and returns false.
     */
    public boolean checkVipOrRedirect(Context context) {
        User user = getUser();
        if (StringUtils.isEmpty(getToken()) || user == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return false;
        }
        if (user.getIsVip() != 1) {
            context.startActivity(new Intent(context, PayActivity.class));
            return false;
        }
        return true;
    }
}
