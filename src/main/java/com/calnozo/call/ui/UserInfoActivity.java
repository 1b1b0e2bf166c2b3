/*
 * Builds a profile screen: onCreate inflates the layout, sets the title and binds the views in
 * initView. Click listeners go on the head image and the login, membership, feedback and about
 * rows, but onClick has no cases, so taps on them do nothing. No profile data is loaded or shown
 * by this code.
 */
package com.calnozo.call.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnozo.call.R;

import test.liruimin.utils.base.BaseActivity;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_head;
    private TextView tv_username;
    private ImageView iv_vip;
    private RelativeLayout rl_login;
    private TextView tv_vip_title;
    private TextView tv_vip_content;
    private LinearLayout ll_vip;
    private LinearLayout ll_feed_back;
    private LinearLayout ll_about;

    @Override
    public void initView() {
        iv_head = (ImageView) findViewById(R.id.iv_head);
        iv_head.setOnClickListener(this);
        tv_username = (TextView) findViewById(R.id.tv_username);
        iv_vip = (ImageView) findViewById(R.id.iv_vip);
        rl_login = (RelativeLayout) findViewById(R.id.rl_login);
        rl_login.setOnClickListener(this);
        tv_vip_title = (TextView) findViewById(R.id.tv_vip_title);
        tv_vip_content = (TextView) findViewById(R.id.tv_vip_content);
        ll_vip = (LinearLayout) findViewById(R.id.ll_vip);
        ll_vip.setOnClickListener(this);
        ll_feed_back = (LinearLayout) findViewById(R.id.ll_feed_back);
        ll_feed_back.setOnClickListener(this);
        ll_about = (LinearLayout) findViewById(R.id.ll_about);
        ll_about.setOnClickListener(this);
        // These lookups return the same view instances found above, so the listeners already set
        // on them stay attached.
        iv_head = (ImageView) findViewById(R.id.iv_head);
        rl_login = (RelativeLayout) findViewById(R.id.rl_login);
        ll_vip = (LinearLayout) findViewById(R.id.ll_vip);
        ll_feed_back = (LinearLayout) findViewById(R.id.ll_feed_back);
        ll_about = (LinearLayout) findViewById(R.id.ll_about);

    }

    @Override
    public void initParams(Bundle params) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setTitle("我的",true);
        // initView comes after setContentView, because its lookups need the inflated layout.
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }
}
