/*
 * Confirms a finished payment by polling the order's status and then refreshing the user record to
 * see whether membership is active. startConfirmation resets state and either starts queryOrder
 * or, with no order number, goes straight to requestUserInfo. Replies arrive in requestSuccess or
 * requestError and are routed by request code. A non-zero order status stops polling and triggers
 * the user-info request; otherwise scheduleNextQuery reposts queryOrder. The stopped flag and the
 * single runnable are shared by every path, and showRetryHint ends a cycle with a button that
 * calls startConfirmation again.
 */
package com.calnozo.call.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calnozo.call.R;
import com.calnozo.call.app.MyApplication;

import java.util.HashMap;
import java.util.Map;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.bean.OrderBean;
import test.liruimin.utils.utils.StringUtils;

public class PaymentSuccessActivity extends BaseActivity {

    public static final String EXTRA_ORDER_NUMBER = "orderNumber";

    private static final int REQUEST_ORDER_STATUS = 1;
    private static final int REQUEST_USER_INFO = 2;
    private static final long QUERY_INTERVAL_MS = 2000L;
    /**
     * The first query is sent at once and each later one after a 2000 ms delay, so 16 queries give
     * about 15 × 2 s = 30 s of waiting plus network time before the retry hint.
     */
    private static final int MAX_QUERY_COUNT = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared runnable instance lets removeCallbacks cancel exactly the pending poll.
     */
    private final Runnable queryOrderRunnable = this::queryOrder;

    private TextView tvStatus;
    private TextView tvHint;
    private TextView tvRetry;
    private ProgressBar progressConfirm;
    private String orderNumber;
    private int queryCount;
    /**
     * Once true, queryOrder and scheduleNextQuery do nothing, so a late reply or queued runnable
     * cannot restart polling.
     */
    private boolean stopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_success);
        setTitle("支付完成", true);
        orderNumber = getIntent().getStringExtra(EXTRA_ORDER_NUMBER);
        initView();
        startConfirmation();
    }

    @Override
    public void initView() {
        tvStatus = findViewById(R.id.tv_status);
        tvHint = findViewById(R.id.tv_hint);
        tvRetry = findViewById(R.id.tv_retry);
        progressConfirm = findViewById(R.id.progress_confirm);

        findViewById(R.id.tv_order).setOnClickListener(v -> {
            startActivity(new Intent(this, OrderActivity.class));
            finish();
        });
        tvRetry.setOnClickListener(v -> startConfirmation());
    }

    @Override
    public void onClick(View v) {
    }

    private void startConfirmation() {
        // Drops any pending poll so pressing retry never leaves two polling loops running.
        handler.removeCallbacks(queryOrderRunnable);
        stopped = false;
        queryCount = 0;
        progressConfirm.setVisibility(View.VISIBLE);
        tvRetry.setVisibility(View.GONE);
        tvStatus.setText("正在确认支付结果");
        tvHint.setText("支付结果同步可能需要一点时间，请稍候");
        // Without an order number only the member info can be refreshed
        if (StringUtils.isEmpty(orderNumber)) {
            tvStatus.setText("正在刷新会员信息");
            requestUserInfo();
        } else {
            queryOrder();
        }
    }

    private void queryOrder() {
        if (stopped || isFinishing() || isDestroyed()) {
            return;
        }
        // Counted when a request is sent, so the limit caps requests, not replies.
        queryCount++;
        Map<String, String> body = new HashMap<>();
        body.put("orderId", orderNumber);
        request.post(body, "http://api.service.example:8081/api/order/selectOrderByOrderId",
                MyApplication.getInstance().getToken(), REQUEST_ORDER_STATUS);
    }

    private void requestUserInfo() {
        HashMap<String, String> body = new HashMap<>();
        request.get(body, "http://api.service.example:8081/api/user/userInfo",
                MyApplication.getInstance().getToken(), REQUEST_USER_INFO);
    }

    private void handleOrderStatus(BaseResult baseResult) {
        if (baseResult != null && baseResult.getCode() == 0 && baseResult.getData() != null) {
            OrderBean orderBean = JSON.parseObject(JSON.toJSONString(baseResult.getData()), OrderBean.class);
            // Any status other than 0 is taken as paid; status 0, a non-zero code or missing data
            // all fall through to another poll.
            if (orderBean != null && orderBean.getStatus() != 0) {
                stopped = true;
                handler.removeCallbacks(queryOrderRunnable);
                tvStatus.setText("支付已确认，正在更新会员信息");
                requestUserInfo();
                return;
            }
        }
        scheduleNextQuery();
    }

    private void handleUserInfo(BaseResult baseResult) {
        if (baseResult != null && baseResult.getCode() == 0 && baseResult.getData() != null) {
            User user = JSON.parseObject(JSON.toJSONString(baseResult.getData()), User.class);
            if (user != null) {
                // The user is saved even when not yet a member, so the cached record always
                // matches the last server reply.
                MyApplication.getInstance().saveUser(user);
                if (user.getIsVip() == 1) {
                    stopped = true;
                    progressConfirm.setVisibility(View.GONE);
                    tvRetry.setVisibility(View.GONE);
                    tvStatus.setText("会员已到账");
                    tvHint.setText("会员信息已更新，谢谢您的支持");
                    return;
                }
                // User info is fetched once per cycle and never polled, so a non-member result
                // goes straight to the retry hint.
                showRetryHint("会员状态尚未更新，请稍后重新确认");
                return;
            }
        }
        showRetryHint("会员信息刷新失败，请点击重新确认");
    }

    private void scheduleNextQuery() {
        if (stopped || isFinishing() || isDestroyed()) {
            return;
        }
        if (queryCount >= MAX_QUERY_COUNT) {
            showRetryHint("支付结果同步较慢，请稍后重新确认");
            return;
        }
        // Removing before posting keeps at most one poll queued.
        handler.removeCallbacks(queryOrderRunnable);
        handler.postDelayed(queryOrderRunnable, QUERY_INTERVAL_MS);
    }

    private void showRetryHint(String hint) {
        stopped = true;
        handler.removeCallbacks(queryOrderRunnable);
        progressConfirm.setVisibility(View.GONE);
        tvStatus.setText("会员权益正在处理中");
        tvHint.setText(hint);
        tvRetry.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        stopped = true;
        // Clears every pending runnable on this handler, so nothing runs against views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void requestSuccess(String str, int requestCode) {
        super.requestSuccess(str, requestCode);
        // A parse failure is routed like a network error: order polling keeps going, while a
        // user-info failure shows the retry hint.
        try {
            BaseResult baseResult = JSON.parseObject(str, BaseResult.class);
            if (requestCode == REQUEST_ORDER_STATUS) {
                handleOrderStatus(baseResult);
            } else if (requestCode == REQUEST_USER_INFO) {
                handleUserInfo(baseResult);
            }
        } catch (Exception e) {
            if (requestCode == REQUEST_ORDER_STATUS) {
                scheduleNextQuery();
            } else if (requestCode == REQUEST_USER_INFO) {
                showRetryHint("会员信息刷新失败，请点击重新确认");
            }
        }
    }

    @Override
    public void requestError(String error, int requestCode) {
        super.requestError(error, requestCode);
        if (requestCode == REQUEST_ORDER_STATUS) {
            scheduleNextQuery();
        } else if (requestCode == REQUEST_USER_INFO) {
            showRetryHint("会员信息刷新失败，请点击重新确认");
        }
    }
}
