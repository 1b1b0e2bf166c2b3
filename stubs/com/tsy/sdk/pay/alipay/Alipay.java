// Plain stand-in for tsy EasyPay's Alipay (com.tsy.sdk.pay, not served; billing is not rebuilt): no payment is
// ever completed, so every payment reports "cancelled" (unpaid).
package com.tsy.sdk.pay.alipay;

import android.app.Activity;

public class Alipay {
    private final AlipayResultCallBack callback;

    public Alipay(Activity activity, String params, AlipayResultCallBack callback) {
        this.callback = callback;
    }

    public void doPay() {
        callback.onCancel();
    }

    public interface AlipayResultCallBack {
        void onSuccess();

        void onDealing();

        void onError(int error_code);

        void onCancel();
    }
}
