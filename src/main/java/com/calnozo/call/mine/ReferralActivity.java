/*
 * Shows the user's own referral code and any bound referrer code, lists referral orders in two
 * tabs, and lets the user copy their code, contact support or bind a referrer. The user is read
 * once from MyApplication in onCreate and shared by initView, onClick and requestSuccess. Binding
 * runs from the dialog, which stores the typed code in referrerCode, through bindReferrerCode's
 * POST with request code 0, to requestSuccess. On server code 0, requestSuccess updates the label
 * and the saved user, and it toasts the server message on every reply.
 */
package com.calnozo.call.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.calnozo.call.R;
import com.calnozo.call.app.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.utils.MyUtils;
import test.liruimin.utils.utils.StringUtils;

public class ReferralActivity extends BaseActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Parallel to titles: the adapter reads both by position, so the two lists must hold the same
     * number of entries in the same order.
     */
    List<Fragment> fragments = new ArrayList<>();

    List<String> titles = new ArrayList<>();

    private TextView tv_service, tv_copy, tv_edit, tv_referral, tv_referrer;

    private User user;

    /**
     * Written from the dialog just before the request and read again in requestSuccess, so the
     * value shown and saved is the one last submitted.
     */
    private String referrerCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);
        setTitle("分享推广", true);
        user = MyApplication.getInstance().getUser();
        initView();
    }

    @Override
    public void initView() {
        tv_service = findViewById(R.id.tv_service);
        tv_copy = findViewById(R.id.tv_copy);
        tv_edit = findViewById(R.id.tv_edit);

        tv_copy.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        tv_service.setOnClickListener(this);

        tv_referral = findViewById(R.id.tv_referral);
        tv_referrer = findViewById(R.id.tv_referrer);

        if (user != null) {
            String referralCode = user.getReferralCode();
            // Shadows the field; getReferrerCode returns "" rather than null, so the empty check
            // and setText are null-free.
            String referrerCode = user.getReferrerCode();

            tv_referral.setText(referralCode);
            // A referrer can only be bound once
            if (!StringUtils.isEmpty(referrerCode)) {
                tv_referrer.setText(referrerCode);

                tv_edit.setVisibility(View.INVISIBLE);
            } else {
                tv_edit.setVisibility(View.VISIBLE);
            }
        }

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);

        // The arguments "0" and "1" are passed straight to newInstance, and the titles below label
        // them in the same order.
        fragments.add(ReferralOrderFragment.newInstance("0"));
        fragments.add(ReferralOrderFragment.newInstance("1"));
        titles.add("未分成");
        titles.add("已分成");

        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // Called after setAdapter so the tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_copy) {
            if (user != null) {
                MyUtils.copyText(this, user.getReferralCode());
            }
        } else if (id == R.id.tv_edit) {
            showBindReferrerDialog();
        } else if (id == R.id.tv_service) {
            MyUtils.startWebActivity(this, "联系客服", "https://www.service.example/app/service/service.html");
        }
    }

    private void showBindReferrerDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_edittext, null);
        EditText et = v.findViewById(R.id.et);
        et.setHint("请输入推荐人的推广码");
        // Input is capped at 8 characters; apart from the non-empty check below, nothing else is
        // validated before sending.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        et.setSingleLine(true);
        et.setMaxLines(1);

        final AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setTitle("推广人").setView(v).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        d.setPositiveButton("绑定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                referrerCode = et.getText().toString();
                bindReferrerCode();
            }
        });
        AlertDialog alertDialog = d.show();

        // The bind button stays disabled until a code is entered
        Button p = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        p.setEnabled(false);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                p.setEnabled(!StringUtils.isEmpty(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void bindReferrerCode() {
        Map<String, String> body = new HashMap<>();
        body.put("referrerCode", referrerCode);
        String token = MyApplication.getInstance().getToken();
        request.post(body, "http://api.service.example:8081/api/user/bindReferrerCode", token, 0);
    }

    @Override
    public void requestSuccess(String str, int requestCode) {
        super.requestSuccess(str, requestCode);
        BaseResult baseResult = JSON.parseObject(str, BaseResult.class);
        // Request code 0 is the only request this activity sends.
        if (requestCode == 0) {
            if (baseResult.getCode() == 0) {
                tv_referrer.setText(referrerCode);
                // Writing the code into the cached user lets other screens reading MyApplication's
                // user see the binding without another fetch.
                user.setReferrerCode(referrerCode);
                MyApplication.getInstance().saveUser(user);
            }
            toast(baseResult.getMsg());
        }
    }
}
