// Plain stand-in for tsy EasyPay's WXPay (com.tsy.sdk.pay, not served; billing is not rebuilt): no payment is
// ever completed, so every payment reports "cancelled" (unpaid).
package com.tsy.sdk.pay.weixin;

import android.content.Context;

public class WXPay {
    private static final WXPay INSTANCE = new WXPay();

    public static void init(Context context, String wxAppId) {
    }

    public static WXPay getInstance() {
        return INSTANCE;
    }

    public void doPay(String payParam, WXPayResultCallBack callback) {
        callback.onCancel();
    }

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }
}
