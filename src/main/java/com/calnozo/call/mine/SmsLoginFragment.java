/*
 * Runs a phone-and-SMS-code login. Two requests share one requestSuccess and are told apart by
 * flag: 0 sends the code and 2 logs in. A successful send starts a sixty-second countdown on the
 * get-code text and makes it unclickable until the timer finishes. A successful login passes the
 * extracted token to the host activity's fetchUserInfo. Login is gated by the agreement checkbox;
 * if it is unticked, a dialog callback ticks it and retries.
 */
package com.calnozo.call.mine;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.android.material.button.MaterialButton;
import com.calnozo.call.R;
import com.umeng.analytics.AnalyticsConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.base.BaseFragment;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.utils.MyUtils;
import test.liruimin.utils.utils.RichTextUtil;
import test.liruimin.utils.utils.StringUtils;

public class SmsLoginFragment extends BaseFragment implements View.OnClickListener {


    private CheckBox check_box;
    private EditText ed_phone, ed_sms_code;
    private ImageView iv_clear;
    private TextView tv_xy, tv_getCode;
    private MaterialButton mb;
    private List<String> keywords;
    private View view;

    // 发送短信操作
    private void sendSmsCode() {
        String mobile = ed_phone.getText().toString().trim();

        if (StringUtils.isEmpty(mobile)) {
            toast("请输入手机号");
            return;
        } else {
            if (mobile.length() != 11) {
                toast("手机号格式不正确");
                return;
            }
        }

        // The initial capacity of 2 matches the two entries put into the map.
        Map<String, String> map = new HashMap<>(2);
        map.put("mobileNumber", mobile);
        map.put("type", "0");
        request.post(map, "http://server.example:8081/api/user/send", "", 0);

    }

    /**
     * Must run after onCreateView assigns view. The watcher shows the clear icon only while the
     * phone field has text.
     */
    private void initSmsViews() {
        keywords = new ArrayList<>();
        keywords.add("《用户协议》");
        keywords.add("《隐私政策》");

        ed_phone = view.findViewById(R.id.ed_phone);
        ed_phone.setOnClickListener(this);
        iv_clear = view.findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(this);
        ed_sms_code = view.findViewById(R.id.ed_sms_code);
        tv_getCode = view.findViewById(R.id.tv_getCode);
        tv_getCode.setOnClickListener(this);
        check_box = view.findViewById(R.id.check);
        mb = view.findViewById(R.id.mb);
        mb.setOnClickListener(this);

        ed_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (StringUtils.isEmpty(s.toString())) {
                    iv_clear.setVisibility(View.GONE);
                } else {
                    iv_clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Each tick shows whole seconds left, using integer division. For example, 59999 ms left shows
     * "59s", and 4500 ms shows "4s". onFinish makes the label clickable again and restores the
     * original prompt, so a new code can be requested.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {  // 60000 毫秒，每秒触发一次
        @Override
        public void onTick(long millisUntilFinished) {
            long secondsRemaining = millisUntilFinished / 1000;
            tv_getCode.setText(secondsRemaining + "s");
        }

        @Override
        public void onFinish() {
            tv_getCode.setClickable(true);
            tv_getCode.setText("获取验证码");
        }
    };

    /**
     * Builds the same consent sentence as the password screen. The map keys come from the keyword
     * list, so each handler matches a coloured keyword exactly. The link movement method lets the
     * spans receive taps.
     */
    private void initSmsAgreementText() {
        tv_xy = view.findViewById(R.id.tv_xy);

        List<String> keywords = new ArrayList<>();
        keywords.add("《用户协议》");
        keywords.add("《隐私政策》");

        Map<String, View.OnClickListener> clickListeners = new HashMap<>();
        clickListeners.put(keywords.get(0), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtils.startWebActivity(getActivity(), "用户协议", "https://www.website.example/app/userAgreement/call.html");
            }
        });
        clickListeners.put(keywords.get(1), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtils.startWebActivity(getActivity(), "隐私政策", "https://www.website.example/app/privacyPolicy/call.html");
            }
        });

        CharSequence richText = RichTextUtil.getColorString(
                "登录即表明同意《用户协议》和《隐私政策》",
                keywords,
                getResources().getColor(R.color.colorPrimary),
                clickListeners
        );
        tv_xy.setMovementMethod(LinkMovementMethod.getInstance());
        tv_xy.setText(richText);
    }

    /**
     * Captured in onCreateView by a cast, so the host must be a LoginActivity.
     */
    private LoginActivity loginActivity;

    /**
     * Checks the inputs in order: empty phone, then a length other than 11, then an empty code.
     * Only the first failure is reported. The request adds a fixed login type and the channel name
     * that AnalyticsConfig reads for the activity. It is tagged with flag 2 for requestSuccess.
     */
    private void loginWithSms() {
        String mobile = ed_phone.getText().toString().trim();
        String smsCode = ed_sms_code.getText().toString().trim();

        if (StringUtils.isEmpty(mobile)) {
            toast("请输入手机号");
            return;
        } else {
            if (mobile.length() != 11) {
                toast("手机号格式不正确");
                return;
            }
        }

        if (StringUtils.isEmpty(smsCode)) {
            toast("请输入验证码");
            return;
        }

        String channel = AnalyticsConfig.getChannel(getActivity());

        Map<String, String> map = new HashMap<>();
        map.put("mobileNumber", mobile);
        map.put("msgCode", smsCode);
        map.put("loginType", "mobile");
        map.put("channel", channel);
        request.post(map, "http://server.example:8081/api/user/smsLogin", "", 2);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only a successful send response, not this click, disables the label and starts the
            // countdown.
            case R.id.tv_getCode:
                sendSmsCode();
                break;
            case R.id.iv_clear:
                ed_phone.setText("");
                break;
            case R.id.mb:
                // If the box is unticked, the dialog's callback ticks it and logs in regardless of
                // the option value.
                if (check_box.isChecked()) {
                    loginWithSms();
                } else {
                    AgreementDialogFragment dialogFragment = new AgreementDialogFragment();
                    dialogFragment.show(getChildFragmentManager(), dialogFragment.getTag());
                    dialogFragment.setOnOptionClickListener(new AgreementDialogFragment.OptionClickListener() {
                        @Override
                        public void onOptionClicked(int option) {
                            check_box.setChecked(true);
                            loginWithSms();
                        }
                    });
                }
                break;
        }
    }


    /**
     * Assigns view and loginActivity before the init methods run, because they depend on both. The
     * layout is re-inflated on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sms, container, false);
        loginActivity = (LoginActivity) getActivity();
        initSmsViews();
        initSmsAgreementText();

        return view;
    }


    /**
     * For flag 0, the server message is shown whether the send succeeded or failed. Flag 2 follows
     * the same token path as the password login.
     */
    @Override
    public void requestSuccess(String data, int flag) {
        super.requestSuccess(data, flag);
        String msg = "";
        BaseResult baseResult = JSON.parseObject(data, BaseResult.class);
        switch (flag) {
            case 0: {
                // Code 0 starts the countdown, blocks further taps and moves focus to the code
                // field. Any other code re-enables the label and resets its text so the user can
                // retry at once.
                if ((baseResult.getCode() == 0)) {
                    // 启动倒计时
                    timer.start();
                    tv_getCode.setClickable(false);
                    ed_sms_code.requestFocus();
                } else {
                    tv_getCode.setClickable(true);
                    tv_getCode.setText("获取验证码");
                }
                msg = baseResult.getMsg();
                toast(msg);
                break;
            }
            case 2: {
                // A missing result, a non-zero code or null data ends with a toast. The fixed
                // fallback is used only when the result itself is null.
                if (baseResult == null || baseResult.getCode() != 0 || baseResult.getData() == null) {
                    msg = baseResult != null ? baseResult.getMsg() : "登录失败";
                    toast(msg);
                    return;
                }
                // An empty token shows an error instead of fetching the user.
                String token = LoginActivity.extractToken(baseResult.getData());
                if (!StringUtils.isEmpty(token)) {
                    loginActivity.fetchUserInfo(token);
                } else {
                    msg = "登录返回数据异常";
                    toast(msg);
                }
                break;
            }
        }
    }
}
