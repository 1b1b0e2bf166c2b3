package com.calnozo.call.app;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.calnozo.call.mine.LoginActivity;
import com.calnozo.call.mine.PayActivity;
import com.calnozo.call.mine.User;

import test.liruimin.utils.utils.SecurePreferencesUtil;
import test.liruimin.utils.utils.StringUtils;

/**
 * The login state: mine.LoginActivity keeps the token in SecurePreferencesUtil under "token";
 * the user is kept there too (as JSON), so clearing that store logs out both. Saving and clearing
 * the user also write the keys of utilcode's SPUtils that the older screens read.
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
        // the older screens read the same login from utilcode's SPUtils, under these keys
        SPUtils.getInstance().put("token", getToken());
        SPUtils.getInstance().put("id", user.getId());
        SPUtils.getInstance().put("nickName", user.getNickName());
        SPUtils.getInstance().put("sex", user.getSex());
        SPUtils.getInstance().put("avatar", user.getAvatar());
        SPUtils.getInstance().put("phone", user.getMobileNumber());
        SPUtils.getInstance().put("isVip", user.getIsVip());
        SPUtils.getInstance().put("expirationDate", user.getExpirationDate());
    }

    public void clearUserData() {
        SecurePreferencesUtil.clearData(Utils.getApp());
        for (String key : new String[]{"token", "id", "nickName", "sex", "avatar", "phone", "isVip", "expirationDate"}) {
            SPUtils.getInstance().remove(key);
        }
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
