// Plain stand-in for the Alipay SDK's PayTask (com.alipay.sdk, vendor-only; billing is not rebuilt): no payment
// is ever completed, so payV2 answers with Alipay's "cancelled by the user" status 6001 (unpaid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "payment not completed");
        return result;
    }
}
