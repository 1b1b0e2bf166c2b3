// Plain stand-in for the Alipay SDK's PayTask (com.alipay.sdk, vendor-only; billing is not rebuilt): no payment
// is ever completed, so payV2 answers with Alipay's "cancelled by the user" status 6001 (unpaid). Only a test's
// own call of setTestResult can make it answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile Map<String, String> testResult;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> preset = testResult;
        if (preset != null) {
            return new HashMap<>(preset);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "payment not completed");
        return result;
    }

    /** Test hook: the answer of later payV2 calls; null restores "not paid". */
    public static void setTestResult(Map<String, String> result) {
        testResult = result;
    }
}
