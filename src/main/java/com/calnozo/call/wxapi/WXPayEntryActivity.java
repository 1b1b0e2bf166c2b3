/*
 * Receives WeChat payment results. onCreate creates the SDK API and hands it the launching intent,
 * and onNewIntent does the same for later intents, so each one reaches onResp. There a pay result
 * with code 0 opens PaymentSuccessActivity with the order number, error and cancel codes show a
 * toast, and the activity then finishes.
 */
package com.calnozo.call.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.calnozo.call.mine.PaymentSuccessActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {


    /**
     * Created once in onCreate and reused by onNewIntent, so it must be set before any new intent
     * arrives.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // first launched the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        PayResp resp = (PayResp) baseResp;
        String orderNumber = resp.extData; // 从 PayResp 中获取订单号
        // Only pay responses are acted on; any other response type leaves the activity open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String result = "";

            // 0 means success, -1 an error and -2 a user cancel; any other code shows nothing, but
            // the activity still finishes.
            switch (baseResp.errCode) {
                case 0:
                    // 支付成功
                    navigateToPaymentSuccess(orderNumber);
                    break;
                case -1:
                    result = "支付错误";
                    Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    result = "用户取消了订单";
                    Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
                    break;
            }
            finish();
        }
    }

    private void navigateToPaymentSuccess(String orderNumber) {
        Intent intent = new Intent(this, PaymentSuccessActivity.class);
        intent.putExtra("orderNumber", orderNumber); // 将订单号添加到 Intent 中
        startActivity(intent);
        finish();
    }
}
