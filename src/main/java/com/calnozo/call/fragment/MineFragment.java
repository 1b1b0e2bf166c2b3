/*
 * Shows the signed-in user's profile, VIP state and three usage counts, and sends taps on its rows
 * to other screens. On first view creation it registers with EventBus and requests user info (tag
 * 1) and app config (tag 3). Each time onVisible runs while a token is stored, it also requests
 * the counts (tag 2). requestSuccess writes each reply to SPUtils or puts it on screen, and
 * saveUserInfo then calls initData, which draws the profile area from SPUtils. EventBus messages
 * refetch or redraw that area, and onClick sends users without a token to WeChatLoginActivity.
 */
package com.calnozo.call.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnozo.call.R;
import com.calnozo.call.activity.DataCenterActivity;
import com.calnozo.call.activity.RankingListActivity;
import com.calnozo.call.activity.ServiceActivity;
import com.calnozo.call.bean.CallCount;
import com.calnozo.call.bean.ConfigBean;
import com.calnozo.call.bean.UserInfo;
import com.calnozo.call.ui.ChangePersonalDetailsActivity;
import com.calnozo.call.ui.FeedBackActivity;
import com.calnozo.call.ui.MessageActivity;
import com.calnozo.call.ui.OrderListActivity;
import com.calnozo.call.ui.SetActivity;
import com.calnozo.call.ui.WeChatLoginActivity;
import com.calnozo.call.ui.WebViewActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import test.liruimin.utils.Constants;
import test.liruimin.utils.base.BaseFragment;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.bean.EventBusMsgBean;
import test.liruimin.utils.utils.GlideUtil;
import com.blankj.utilcode.util.SPUtils;
import test.liruimin.utils.utils.StringUtils;

/**
 * 我的
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Cached root view; while it is non-null, onCreateView skips registration, inflation and the
     * first requests.
     */
    private View view;
    private TextView tv_title;
    private RelativeLayout rl_title_right;
    private ImageView iv_right;
    private LinearLayout ll_set;
    private LinearLayout ll_cloud, ll_use, ll_ph;
    private LinearLayout ll_feed_back;
    private LinearLayout ll_data;
    private LinearLayout ll_order;
    private LinearLayout ll_msg;
    private LinearLayout ll_kf;
    private RelativeLayout rl_login;
    private TextView tv_username;
    private ImageView iv_head;
    private ImageView iv_vip;
    /**
     * The three count fields are set from a count reply, or to 0 by initData when no token is
     * stored.
     */
    private TextView tv_left_minute;
    private TextView tv_call_count;
    private TextView tv_send_count;


    /**
     * type is compared with the tags 1, 2 and 3 used by getUserInfo, getCallCount and getConfig; a
     * reply whose code is not 0 leaves the stored values and the screen unchanged.
     */
    @Override
    public void requestSuccess(String result, int type) {
        super.requestSuccess(result, type);

        BaseResult response = JSONObject.parseObject(result, BaseResult.class);
        switch (type) {
            case 1:
                if (response.getCode() == 0) {
                    UserInfo userInfo = JSONObject
                            .parseObject(((JSONObject) response.getData()).toJSONString(), UserInfo.class);
                    saveUserInfo(userInfo);
                }
                break;
            case 2:
                if (response.getCode() == 0) {
                    CallCount callCount = JSONObject
                            .parseObject(((JSONObject) response.getData()).toJSONString(), CallCount.class);
                    setCallCount(callCount);
                }
                break;
            case 3:
                if (response.getCode() == 0) {
                    // JSONArray.parseObject is the static method inherited from the fastjson JSON
                    // base class, so this yields a single ConfigBean.
                    ConfigBean configBean = JSONArray
                            .parseObject(((JSONObject) response.getData()).toJSONString(), ConfigBean.class);
                    save(configBean);
                }
                break;
        }
    }

    /**
     * Writes each config value under its own key, overwriting what an earlier reply stored;
     * nothing in this fragment reads them back.
     */
    private void save(ConfigBean configBean) {
        SPUtils.getInstance().put("shareTitle", configBean.getShareTitle());
        SPUtils.getInstance().put("shareContent", configBean.getShareContent());
        SPUtils.getInstance().put("shareUrl", configBean.getShareUrl());
        SPUtils.getInstance().put("weChatId", configBean.getWeChatId());
        SPUtils.getInstance().put("weChatQRCode", configBean.getWeChatQRCode());
        SPUtils.getInstance().put("apkVersion", configBean.getApkVersion());
        SPUtils.getInstance().put("apkDownloadUrl", configBean.getApkDownloadUrl());
    }

    /**
     * Stores the profile fields, saving the mobile number under the key phone, then redraws
     * through initData, which reads avatar, nickName and isVip back from the same store.
     */
    private void saveUserInfo(UserInfo userInfo) {
        SPUtils.getInstance().put("id", userInfo.getId());
        SPUtils.getInstance().put("nickName", userInfo.getNickName());
        SPUtils.getInstance().put("sex", userInfo.getSex());
        SPUtils.getInstance().put("avatar", userInfo.getAvatar());
        SPUtils.getInstance().put("phone", userInfo.getMobileNumber());
        SPUtils.getInstance().put("isVip", userInfo.getIsVip());
        SPUtils.getInstance().put("expirationDate", userInfo.getExpirationDate());
        initData();
    }

    private void setCallCount(CallCount callCount) {
        // Appending an empty string turns each count into text; if the getters return numbers,
        // passing them directly would pick the resource-id overload of setText.
        tv_left_minute.setText(callCount.getLeftMinute() + "");
        tv_call_count.setText(callCount.getCallCount() + "");
        tv_send_count.setText(callCount.getSendCount() + "");
    }

    /**
     * Delivered on the main thread because the login branch redraws views at once from stored
     * values, while userInfoChange sends a fresh user-info request whose reply redraws through
     * saveUserInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMsgBean eventBusMsgBean) {
        if (eventBusMsgBean.getType().equals("userInfoChange")) {
            getUserInfo();
        }
        if (eventBusMsgBean.getType().equals("login")) {
            initData();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the subscriber that onCreateView registered, so no more messages reach this
        // fragment after it is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null){
            // Registration sits inside the null check, so the fragment is registered once even
            // when onCreateView runs again for a cached view.
            EventBus.getDefault().register(this);
            view = inflater.inflate(R.layout.fragment_mine, container, false);
            initView(view);
            // Both startup requests go out once; the profile area is drawn only when the user-info
            // reply arrives or a login message comes in.
            getUserInfo();
            getConfig();
        }

        return view;
    }

    private void getConfig() {
        Map<String, String> map = new HashMap<>();
        requestController.post(map, "http://app.example:8081/api/universal/getConfig", 3);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Counts are fetched each time the fragment becomes visible, but only while a token is
        // stored.
        if (!StringUtils.isEmpty(SPUtils.getInstance().getString("token"))) {
            getCallCount();
        }
    }

    private void getUserInfo() {
        Map<String, String> map = new HashMap<>();
        // The only request sent with get; the config and count requests use post.
        requestController.get(map, "http://app.example:8081/api/user/userInfo", 1);
    }

    private void getCallCount() {
        Map<String, String> map = new HashMap<>();
        requestController.post(map, "http://app.example:8081/api/user/getCount", 2);
    }

    private void initData() {
        // An empty token means signed out, which shows the default avatar, a placeholder name, no
        // VIP badge and all counts at 0.
        if (StringUtils.isEmpty(SPUtils.getInstance().getString("token"))) {
            GlideUtil.setCircleImage(getActivity(), Constants.ic_default_avatar, iv_head,
                    Constants.ic_default_avatar);
            tv_username.setText("未登录");
            iv_vip.setVisibility(View.GONE);
            tv_left_minute.setText("0");
            tv_call_count.setText("0");
            tv_send_count.setText("0");
        } else {
            String avatar = SPUtils.getInstance().getString("avatar");
            String nickName = SPUtils.getInstance().getString("nickName");
            String sex = SPUtils.getInstance().getString("sex");
            int isVip = SPUtils.getInstance().getInt("isVip");
            tv_username.setText(nickName);
            GlideUtil.setCircleImage(getActivity(), avatar, iv_head, Constants.ic_default_avatar);
            // A stored isVip of 1 shows the VIP icon and any other value shows the non-VIP icon;
            // either way the badge is made visible once signed in.
            if (isVip == 1) {
                iv_vip.setImageDrawable(getResources().getDrawable(R.drawable.icon_vip_yes));
            } else {
                iv_vip.setImageDrawable(getResources().getDrawable(R.drawable.icon_vip_no));
            }
            iv_vip.setVisibility(View.VISIBLE);
        }
    }

    private void initView(View view) {
        tv_title = view.findViewById(R.id.tv_toolbar_title);
        rl_title_right = view.findViewById(R.id.rl_title_right);
        iv_right = view.findViewById(R.id.iv_right);
        tv_title.setText("我的");
        iv_head = view.findViewById(R.id.iv_head);
        rl_login = view.findViewById(R.id.rl_login);
        iv_vip = view.findViewById(R.id.iv_vip);
        tv_username = view.findViewById(R.id.tv_username);
        ll_set = view.findViewById(R.id.ll_set);
        ll_feed_back = view.findViewById(R.id.ll_feed_back);
        ll_data = view.findViewById(R.id.ll_data);
        ll_order = view.findViewById(R.id.ll_order);
        ll_msg = view.findViewById(R.id.ll_msg);
        ll_kf = view.findViewById(R.id.ll_kf);
        ll_use = view.findViewById(R.id.ll_use);
        ll_ph = view.findViewById(R.id.ll_ph);
        tv_call_count = view.findViewById(R.id.tv_call_count);
        tv_send_count = view.findViewById(R.id.tv_send_count);
        tv_left_minute = view.findViewById(R.id.tv_left_minute);
        ll_cloud = view.findViewById(R.id.ll_cloud);
        // Every wired row shares this fragment as its click listener, and onClick tells the rows
        // apart by view id.
        ll_ph.setOnClickListener(this);
        ll_use.setOnClickListener(this);
        ll_kf.setOnClickListener(this);
        ll_set.setOnClickListener(this);
        ll_msg.setOnClickListener(this);
        ll_order.setOnClickListener(this);
        ll_feed_back.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        rl_login.setOnClickListener(this);
        ll_data.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The token check runs before the id switch, so without a token every row, the avatar and
        // the login area open WeChatLoginActivity.
        String token = SPUtils.getInstance().getString("token");
        if (StringUtils.isEmpty(token)) {
            startActivity(new Intent(getActivity(), WeChatLoginActivity.class));
            return;
        }
        switch (v.getId()) {
            case R.id.ll_ph:
                Intent intent = new Intent(getActivity(), RankingListActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_use:
                // This row opens a fixed web page through goToWebActivity rather than a native
                // screen.
                goToWebActivity("http://app.example/app/privacyPolicy/call.html");
                break;
            case R.id.ll_kf:
                Intent intent6 = new Intent(getActivity(), ServiceActivity.class);
                startActivity(intent6);
                break;
            case R.id.ll_order:
                Intent intent2 = new Intent(getActivity(), OrderListActivity.class);
                startActivity(intent2);
                break;
            case R.id.ll_msg:
                Intent intent3 = new Intent(getActivity(), MessageActivity.class);
                startActivity(intent3);
                break;
            case R.id.ll_feed_back:
                Intent intent5 = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent5);
                break;
            case R.id.ll_set:
                Intent intent4 = new Intent(getActivity(), SetActivity.class);
                startActivity(intent4);
                break;
            case R.id.ll_data:
                Intent intent1 = new Intent(getActivity(), DataCenterActivity.class);
                startActivity(intent1);
                break;
            // The avatar and the login area share one branch that opens
            // ChangePersonalDetailsActivity.
            case R.id.iv_head:
            case R.id.tv_username:
            case R.id.rl_login:
                Intent intent7 = new Intent(getActivity(), ChangePersonalDetailsActivity.class);
                startActivity(intent7);
                break;
        }
    }

    /**
     * Only the url extra is set, so unlike the home screen's web launcher, no title is passed.
     */
    private void goToWebActivity(String uri) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", uri);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
