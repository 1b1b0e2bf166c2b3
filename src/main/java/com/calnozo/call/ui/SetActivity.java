/*
 * Shows a settings screen with agreement and policy pages, feedback, online service, sharing, a
 * version check and logout. Every row click goes through onClick, which opens a web page, starts
 * another screen, opens the share panel or compares version codes. The version state is read from
 * shared preferences when the screen is built, and read again each time the version row is tapped.
 * The screen registers with EventBus in onCreate and unregisters in onDestroy, and logging out
 * posts a sticky login event before closing the screen.
 */
package com.calnozo.call.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnozo.call.R;
import com.calnozo.call.app.MyApplication;
import com.calnozo.call.activity.ServiceActivity;
import com.calnozo.call.mine.FeedBackActivity;
import test.liruimin.utils.activity.WebViewActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.bean.EventBusMsgBean;
import test.liruimin.utils.utils.AppUtils;
import com.blankj.utilcode.util.SPUtils;

public class SetActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_version;
    private LinearLayout tv_web;
    private LinearLayout tv_used;
    private TextView tv_exit;
    private LinearLayout ll_idea;
    private LinearLayout ll_share;
    private LinearLayout ll_online_service;
    private LinearLayout ll_version;
    private LinearLayout tv_about;

    @Override
    public void requestSuccess(String result, int requestCode) {
        super.requestSuccess(result, requestCode);
        // The parsed result is never read; reply handling is left to the base class.
        BaseResult<JSONObject> baseResult = JSONObject.parseObject(result, BaseResult.class);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initView() {
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_web = (LinearLayout) findViewById(R.id.tv_web);
        tv_web.setOnClickListener(this);
        tv_used = (LinearLayout) findViewById(R.id.tv_used);
        tv_used.setOnClickListener(this);
        tv_exit = (TextView) findViewById(R.id.tv_exit);
        tv_exit.setOnClickListener(this);
        ll_idea = (LinearLayout) findViewById(R.id.ll_idea);
        ll_idea.setOnClickListener(this);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_share.setOnClickListener(this);
        ll_online_service = (LinearLayout) findViewById(R.id.ll_online_service);
        ll_online_service.setOnClickListener(this);
        ll_version = (LinearLayout) findViewById(R.id.ll_version);
        ll_version.setOnClickListener(this);
        tv_about = (LinearLayout) findViewById(R.id.tv_about);
        tv_about.setOnClickListener(this);

       // The newest version code comes from preferences stored elsewhere; only a value strictly
       // greater than the installed code counts as an update.
       int versionCode=SPUtils.getInstance().getInt("apkVersion");
        if (versionCode>AppUtils.longVersionCode(this)){
            tv_version.setText("发现新版本");
        }else {
            tv_version.setText("已是最新版本");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreate, so the finished screen stops receiving events.
        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMsgBean<String> event) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_set);
        initView();
        setTitle("设置", true);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void initParams(Bundle params) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_used:
                goToWebActivity("http://app-server.example/app/userAgreement/call.html");
                break;
            case R.id.tv_web:
                goToWebActivity("http://app-server.example/app/privacyPolicy/call.html");
                break;
            case R.id.tv_about:
                goToWebActivity("http://app-server.example/app/userAgreement/call.html");
                break;
            case R.id.tv_exit:
                // Every stored preference is cleared, including the token and profile fields that
                // other screens read, and then the app-level user data is cleared.
                SPUtils.getInstance().clear();
                MyApplication.getInstance().clearUserData();
                // Posted as sticky, so a subscriber that registers after this screen finishes
                // still receives the login event.
                EventBus.getDefault().postSticky(new EventBusMsgBean<String>("login",0));
                finish();
                break;
            case R.id.ll_idea:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.ll_online_service:
                startActivity(new Intent(this, ServiceActivity.class));
                break;
            case R.id.ll_share:
                share();
                break;
            case R.id.ll_version:
                // The check runs again on each tap, so it reflects the current stored value; a
                // newer version opens the stored download URL in a browser.
                int versionCode=SPUtils.getInstance().getInt("apkVersion");
                if (versionCode>AppUtils.longVersionCode(this)) {

                    AppUtils.openBrowser(this, SPUtils.getInstance().getString("apkDownloadUrl"));
                }else {
                    toast("已是最新版本");
                }

                break;
        }
    }


    /**
     * Passes the page address under the key url in the extras bundle.
     */
    private void goToWebActivity(String url){
        Intent intent1 = new Intent(this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent1.putExtras(bundle);
        startActivity(intent1);
    }

    /**
     * Reports results from the panel opened in share(): success, error and cancel each show a
     * toast, and start does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            toast(platform.getName() + "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            toast(t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            toast( "取消了");
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
    };
    private void share() {
        // Title, text and link all come from preferences; nothing here checks that they were
        // stored.
        String shareTitle= SPUtils.getInstance().getString("shareTitle");
        String shareContent= SPUtils.getInstance().getString("shareContent");
        String shareUrl=SPUtils.getInstance().getString("shareUrl");
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);//标题
        web.setDescription(shareContent);//描述
        UMImage image = new UMImage(this, R.mipmap.logo);

        web.setThumb(image);  //缩略图
        // The panel offers only WeChat chat, WeChat Moments and QQ.
        new ShareAction(SetActivity.this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,  SHARE_MEDIA.QQ)//传入平台
                .setCallback(shareListener)//回调监听器
                .open();
    }

    /**
     * 回调,在umeng库中添加
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share library, so the listener above gets the outcome after
        // the user returns from a sharing app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
