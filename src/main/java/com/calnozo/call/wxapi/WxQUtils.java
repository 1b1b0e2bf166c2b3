package com.calnozo.call.wxapi;

import android.graphics.Bitmap;

/**
 * Stand-in for WeChat QR-code sign-in (a sign-in service, not rebuilt): it cannot reach WeChat, so
 * no QR code or user ever arrives and startQrLogin reports an error through onError.
 */
public class WxQUtils {

    public void startQrLogin(OnMListener listener) {
        listener.onError("微信扫码登录不可用");
    }

    public interface OnMListener {
        void onQSuccess(Bitmap qr);

        void onError(String msg);

        void onUSuccess(WxQBean user);
    }

    /** The WeChat user a QR sign-in hands back. */
    public static class WxQBean {
        private String unionid;
        private String openid;
        private String nickname;
        private String headimgurl;
        private int sex;

        public String getUnionid() {
            return unionid;
        }

        public String getOpenid() {
            return openid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public int getSex() {
            return sex;
        }
    }
}
