/*
 * Runs the WeChat login screen, which offers two routes: in-app authorization through the Umeng
 * share SDK, and a QR-code login shown in a dialog and driven by WxQUtils. Both buttons first
 * require the agreement checkbox; if it is unchecked, an agreement dialog opens, and any option
 * chosen there ticks the box and continues the same route. Both routes end in loginWithThirdParty,
 * which posts the WeChat profile to the server with request code 2. requestSuccess matches that
 * code, pulls a token out of the reply and hands it to the host LoginActivity; any failure becomes
 * a toast.
 */
package com.calnozo.call.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.calnozo.call.R;
import com.calnozo.call.wxapi.WxQUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.base.BaseFragment;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.utils.MyUtils;
import test.liruimin.utils.utils.RichTextUtil;
import test.liruimin.utils.utils.StringUtils;

public class WeChatLoginFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private MaterialButton loginButton;
    private MaterialButton qrLoginButton;
    private TextView agreementTextView;
    private CheckBox agreementCheckBox;
    private List<String> agreementTerms;
    private LoginActivity loginActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a later onCreateView returns the same view and the setup
        // below runs only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_we_chat, container, false);
            // The host must be a LoginActivity, because the cast fails otherwise; requestSuccess
            // later uses this reference to continue the login.
            loginActivity = ((LoginActivity) getActivity());
            initViews();
            initAgreementText();
        }
        return view;
    }

    private void initViews() {
        agreementTerms = new ArrayList<>();
        agreementTerms.add("《用户协议》");
        agreementTerms.add("《隐私政策》");
        agreementCheckBox = view.findViewById(R.id.check);
        loginButton = (MaterialButton) view.findViewById(R.id.mb);
        qrLoginButton = (MaterialButton) view.findViewById(R.id.mb_qr);
        loginButton.setOnClickListener(this);
        qrLoginButton.setOnClickListener(this);

    }

    /**
     * Builds the sentence "登录即表明同意《用户协议》和《隐私政策》" and has RichTextUtil color each term and attach
     * the listener stored under that term, so tapping a term opens its web page.
     */
    private void initAgreementText() {
        agreementTextView = view.findViewById(R.id.tv_xy);

        List<String> terms = new ArrayList<>();
        terms.add("《用户协议》");
        terms.add("《隐私政策》");

        // The map keys come from the same terms list that builds the text, so each key matches its
        // substring exactly; if a key differed, that term would get no click handler.
        Map<String, View.OnClickListener> clickListeners = new HashMap<>();
        clickListeners.put(terms.get(0), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtils.startWebActivity(getActivity(), "用户协议", "https://www.app-site.example/app/userAgreement/call.html");
            }
        });
        clickListeners.put(terms.get(1), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtils.startWebActivity(getActivity(), "隐私政策", "https://www.app-site.example/app/privacyPolicy/call.html");
            }
        });
        String text = "登录即表明同意" + terms.get(0) + "和" + terms.get(1);
        CharSequence spannable = RichTextUtil.getColorString(text, terms, getResources().getColor(R.color.colorPrimary), clickListeners);
        // Without LinkMovementMethod the TextView does not pass taps to clickable spans, and the
        // two terms would not respond.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTextView.setText(spannable);
    }

    /**
     * Shows a dialog with a spinner, then starts a QR login: the code bitmap replaces the spinner
     * on onQSuccess, and onUSuccess closes the dialog and logs in with the returned WeChat
     * profile.
     */
    private void showQrLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_qr, null, false);
        Dialog dialog = builder
                .setView(view)
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        ImageView code = view.findViewById(R.id.iv_code);
        ProgressBar pb = view.findViewById(R.id.pb);
        pb.setVisibility(View.VISIBLE);
        dialog.show();
        // A new WxQUtils is created for each dialog, and its callbacks capture this dialog's
        // spinner and image views.
        WxQUtils wxQUtils = new WxQUtils();
        wxQUtils.startQrLogin(new WxQUtils.OnMListener() {
            @Override
            public void onQSuccess(Bitmap bmp) {
                pb.setVisibility(View.GONE);
                Glide.with(getActivity()).load(bmp).into(code);
            }

            @Override
            public void onError(String msg) {
                Log.e("", "");
                pb.setVisibility(View.GONE);
                toast(msg);

            }

            @Override
            public void onUSuccess(WxQUtils.WxQBean data) {
                // The user may already have closed the dialog with the close button, so it is
                // dismissed only while still showing.
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Sex 0 is sent as "男" and any other value as "女"; for example, 1 becomes "女".
                loginWithThirdParty("weChat", data.getUnionid(), data.getOpenid(), data.getNickname(), data.getHeadimgurl(), data.getSex() == 0 ? "男" : "女");
            }
        });
    }

    /**
     * Sends the profile together with the Umeng analytics channel. The request code 2 passed here
     * is what routes the response to case 2 in requestSuccess.
     */
    private void loginWithThirdParty(String loginType, String unionId, String openId, String screenName, String iconUrl, String gender) {
        String channel = AnalyticsConfig.getChannel(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("openId", openId);
        params.put("unionId", unionId);
        params.put("loginType", loginType);
        params.put("avatar", iconUrl);
        params.put("nickName", screenName);
        params.put("sex", gender);
        params.put("channel", channel);
        request.post(params, "http://call.app-site.example:8081/api/user/thirdLogin", "", 2);
    }

    /**
     * Handles the SDK-based route: a loading dialog is shown on start, user data on completion is
     * mapped from the SDK keys (openid, unionid, screen_name, iconurl, gender) into a login post,
     * and error or cancel just closes the loading dialog.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            showLoadingDialog("正在登录，请稍候...");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // A null data map makes the same platform-info request again with this same listener,
            // instead of finishing.
            if (data == null) {
                UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authListener);
                return;
            }
            // Only a WEIXIN result is posted; for any other platform the loading dialog is simply
            // dismissed.
            if (platform.name().equals("WEIXIN")) {
                String openId = data.get("openid");
                String unionId = data.get("unionid");
                String nickName = data.get("screen_name");
                String avatar = data.get("iconurl");
                String gender = data.get("gender");
                loginWithThirdParty("weChat", unionId, openId, nickName, avatar, gender);
            }
            dismissLoadingDialog();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            dismissLoadingDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            dismissLoadingDialog();
        }
    };

    /**
     * The share config is set on the shared UMShareAPI before the request;
     * isNeedAuthOnGetUserInfo(true) asks for authorization as part of fetching the user info.
     */
    private void loginWithWeChat() {
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(getActivity()).setShareConfig(config);
        UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authListener);
    }

    /**
     * The activity result is forwarded to UMShareAPI, which needs it to deliver the authorization
     * outcome to authListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mb:
                if (agreementCheckBox.isChecked()) {
                    loginWithWeChat();
                } else {
                    // The option value is ignored, so any choice in the agreement dialog ticks the
                    // box and continues with WeChat login.
                    AgreementDialogFragment fragment = new AgreementDialogFragment();
                    fragment.show(getChildFragmentManager(), fragment.getTag());
                    fragment.setOnOptionClickListener(new AgreementDialogFragment.OptionClickListener() {
                        @Override
                        public void onOptionClicked(int option) {
                            agreementCheckBox.setChecked(true);
                            loginWithWeChat();
                        }
                    });

                }
                break;
            case R.id.mb_qr:
                if (agreementCheckBox.isChecked()) {
                    showQrLoginDialog();
                } else {
                    AgreementDialogFragment fragment = new AgreementDialogFragment();
                    fragment.show(getChildFragmentManager(), fragment.getTag());
                    fragment.setOnOptionClickListener(new AgreementDialogFragment.OptionClickListener() {
                        @Override
                        public void onOptionClicked(int option) {
                            agreementCheckBox.setChecked(true);
                            showQrLoginDialog();
                        }
                    });

                }
                break;
        }
    }

    /**
     * The response body is parsed as BaseResult before the switch; only request code 2 is handled
     * here.
     */
    @Override
    public void requestSuccess(String json, int requestCode) {
        super.requestSuccess(json, requestCode);
        String errorMessage = "";
        BaseResult baseResult = JSON.parseObject(json, BaseResult.class);
        switch (requestCode) {
            case 2:
                // Success needs all three: a parsed result, code 0 and non-null data. A reply with
                // code 0 but no data takes the else branch and shows the server message.
                if (baseResult != null && baseResult.getCode() == 0 && baseResult.getData() != null) {
                    String token = LoginActivity.extractToken(baseResult.getData());
                    if (!StringUtils.isEmpty(token)) {
                        loginActivity.fetchUserInfo(token);
                        // Returning here skips the error toast below once the token has been
                        // handed to LoginActivity.
                        return;
                    } else {
                        errorMessage = "登录返回数据异常";
                    }
                } else {
                    // When the JSON could not be parsed into a result, the fixed text "登录失败" is
                    // shown instead of a server message.
                    errorMessage = baseResult != null ? baseResult.getMsg() : "登录失败";
                }
                toast(errorMessage);
                break;

        }

    }
}
