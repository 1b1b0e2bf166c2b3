/*
 * Runs a phone-and-password login form. onCreateView inflates the layout, wires the inputs and
 * icons, and builds the agreement line with tappable terms. The login button posts the credentials
 * only when the agreement box is ticked; otherwise it opens a dialog whose callback ticks the box
 * and retries. The post is tagged with flag 2. requestSuccess handles that flag by extracting a
 * token through LoginActivity and passing it to the host activity's fetchUserInfo.
 */
package com.calnozo.call.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.android.material.button.MaterialButton;
import com.calnozo.call.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.base.BaseFragment;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.utils.MyUtils;
import test.liruimin.utils.utils.RichTextUtil;
import test.liruimin.utils.utils.StringUtils;

/**
 * Acts as its own click listener, so the clear icon and the login button share one onClick that
 * branches on the view id.
 */
public class PasswordLoginFragment extends BaseFragment implements View.OnClickListener {


    private CheckBox check_box;
    private EditText ed_phone, ed_psw;
    private ImageView iv_eye, iv_clear;
    private TextView tv_xy;
    private MaterialButton mb;
    private List<String> keywords;
    private View view;


    /**
     * Must run after onCreateView assigns view, because every lookup goes through it. The two
     * watchers show an icon only while its field has text. Typing one digit shows the clear icon,
     * and deleting it hides the icon again; the eye icon follows the password field the same way.
     */
    private void initPasswordViews() {
        keywords = new ArrayList<>();
        keywords.add("《用户协议》");
        keywords.add("《隐私政策》");

        ed_phone = view.findViewById(R.id.ed_phone);
        ed_psw = view.findViewById(R.id.ed_psw);
        iv_eye = view.findViewById(R.id.iv_eye);
        iv_clear = view.findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(this);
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


        ed_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (StringUtils.isEmpty(s.toString())) {
                    iv_eye.setVisibility(View.GONE);
                } else {
                    iv_eye.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // A touch listener is used instead of a click listener so the password is revealed only
        // while the icon is held down.
        iv_eye.setOnTouchListener(new PasswordVisibilityTouchListener());
    }

    /**
     * Implements press-and-hold reveal. ACTION_DOWN switches the field to a transformation that
     * shows plain text, and ACTION_UP restores masking. Other actions, such as MOVE, leave the
     * current mode unchanged.
     */
    private class PasswordVisibilityTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (v.getId() == R.id.iv_eye) {
                if (action == MotionEvent.ACTION_DOWN) {
                    ed_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else if (action == MotionEvent.ACTION_UP) {
                    ed_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Runs for every touch event on the icon, not only down and up, so the caret sits
                // after the last character in either mode.
                ed_psw.setSelection(ed_psw.getText().length()); // 光标移到末尾
            }
            // Consuming the event keeps the rest of the gesture, including ACTION_UP, coming to
            // this listener. Returning false on ACTION_DOWN could stop later events from arriving
            // here.
            return true;
        }
    }

    /**
     * Builds the consent sentence. The map keys are taken from the keyword list itself, so each
     * click handler is keyed by exactly the same text that RichTextUtil receives to colour. It
     * reads tv_xy from view, so it must run after inflation.
     */
    private void initPasswordAgreementText() {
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
        // Without a link movement method, spans in a TextView do not receive taps, and the
        // keywords would only be coloured.
        tv_xy.setMovementMethod(LinkMovementMethod.getInstance());
        tv_xy.setText(richText);
    }


    /**
     * Captured in onCreateView by a cast. Hosting this fragment in any other activity type throws
     * ClassCastException there.
     */
    private LoginActivity loginActivity;

    /**
     * Checks the inputs in order: empty phone, then a length other than exactly 11 after trimming,
     * then an empty password. The first failure shows a toast and stops, so only one message
     * appears. For example, " 1380013800 " trims to 10 characters and is rejected. The password is
     * also trimmed before it is sent.
     */
    private void loginWithPassword() {
        String mobile = ed_phone.getText().toString().trim();
        String password = ed_psw.getText().toString().trim();

        if (StringUtils.isEmpty(mobile)) {
            toast("请输入手机号或账号");
            return;
        } else {
            if (mobile.length() != 11) {
                toast("手机号或账号格式不正确");
                return;
            }
        }

        if (StringUtils.isEmpty(password)) {
            toast("请输入密码");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("mobileNumber", mobile);
        map.put("password", password);
        // The token argument is empty because no session exists yet. Flag 2 routes the response to
        // the matching case in requestSuccess.
        request.post(map, "http://server.example:8081/api/user/login", "", 2);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                ed_phone.setText("");
                break;
            case R.id.mb:
                // If the box is unticked, the dialog's callback ticks it and logs in whatever
                // option value it receives.
                if (check_box.isChecked()) {
                    loginWithPassword();
                } else {
                    AgreementDialogFragment dialogFragment = new AgreementDialogFragment();
                    dialogFragment.show(getChildFragmentManager(), dialogFragment.getTag());
                    dialogFragment.setOnOptionClickListener(new AgreementDialogFragment.OptionClickListener() {
                        @Override
                        public void onOptionClicked(int option) {
                            check_box.setChecked(true);
                            loginWithPassword();
                        }
                    });
                }
                break;
        }
    }


    /**
     * Assigns view before calling the init methods, because both read from it. The layout is
     * re-inflated on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_password, container, false);
        loginActivity = (LoginActivity) getActivity();
        initPasswordViews();
        initPasswordAgreementText();

        return view;
    }


    /**
     * A missing result, a non-zero code or null data each end with a toast and a return. The toast
     * uses the server message, or the fixed fallback only when the result itself is null.
     * Otherwise a token is extracted, and an empty token shows an error instead of continuing.
     */
    @Override
    public void requestSuccess(String data, int flag) {
        super.requestSuccess(data, flag);
        String msg = "";
        BaseResult baseResult = JSON.parseObject(data, BaseResult.class);
        switch (flag) {
            case 2: {
                if (baseResult == null || baseResult.getCode() != 0 || baseResult.getData() == null) {
                    msg = baseResult != null ? baseResult.getMsg() : "登录失败";
                    toast(msg);
                    return;
                }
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
