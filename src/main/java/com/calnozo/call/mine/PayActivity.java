/*
 * Sells membership packages and runs the payment for the chosen one. onCreate registers the WeChat
 * API, builds three lists (packages, payment methods, feature icons) and requests the packages;
 * every server reply comes back through requestSuccess, keyed by the type tag each post passes.
 * Choosing a package copies its price, title, days and id into fields, and the button posts
 * saveOrder (tag 1), whose order number goes to the method picked by paymentIndex: WeChat app pay
 * or WeChat QR (tag 2), or Alipay (tag 3, then PayTask on a worker thread reporting back through
 * mHandler). Alipay success, or a paid result from the QR status query (tag 4), opens the success
 * screen with the order number.
 */
package com.calnozo.call.mine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.material.button.MaterialButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.calnozo.call.R;
import com.calnozo.call.app.MyApplication;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import test.liruimin.utils.adapter.PayAdapter;
import test.liruimin.utils.adapter.PaymentAdapter;
import test.liruimin.utils.adapter.VipDescAdapter;
import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.bean.OrderBean;
import test.liruimin.utils.bean.PayBean;
import test.liruimin.utils.bean.PayResult;
import test.liruimin.utils.bean.PaymentBean;
import test.liruimin.utils.bean.VipDescBean;
import test.liruimin.utils.utils.IpGetUtil;
import test.liruimin.utils.utils.MyUtils;
import test.liruimin.utils.utils.RecyclerSpace;
import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.utils.TimeUtils;

@SuppressLint("NonConstantResourceId")
public class PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used both to create the WeChat API object and to register it in registerWxApi.
     */
    private static final String WX_APPID = "YOUR_WECHAT_APP_ID";

    private RecyclerView recyclerView, recyclerViewPayment, recyclerViewVipDesc;

    private List<PayBean> list = new ArrayList<>();
    private PayAdapter adapter;
    /**
     * Price of the selected package, null until selectPayItem runs; createOrder does nothing while
     * it is null, and requestWeixinPay multiplies it by 100 for totalFee.
     */
    private BigDecimal price;
    private TextView tv_xy, tv_username, tv_date;
    private CheckBox cb_vip;
    private MaterialButton mb;
    private String title;
    private int days;
    private User user;
    private int isVip = 0;
    /**
     * Package id of the selection, sent as subjectId when the order is saved.
     */
    private int id;
    /**
     * Current membership end as a string; selectPayItem compares it with the current time string
     * to decide where the new period starts.
     */
    String expirationDate;

    private PaymentAdapter paymentAdapter;
    private VipDescAdapter vipDescAdapter;
    private IWXAPI api;
    /**
     * Set from the saveOrder reply, then reused by the Alipay request, the WeChat request, the
     * PayReq extData, the status query and the success screen.
     */
    String orderNumber;
    /**
     * Index into the payment list: 0 WeChat app, 1 Alipay, 2 WeChat QR. Its default of 0 matches
     * the entry that starts checked, and submitPayment switches on it.
     */
    int paymentIndex = 0;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    goToPaymentSuccess();
                } else {
                    // Any status other than success shows a toast with the whole result object
                    // appended.
                    toast("支付失败 " + payResult);
                }
            }
        }
    };

    /**
     * Asks the server for the Alipay order string; the reply is handled under tag 3 and passed to
     * startAliPay.
     */
    private void payOrder(String orderNumber) {
        Map<String, String> params = new HashMap<>(11);
        params.put("payPrice", price + "");
        params.put("orderId", orderNumber);

        String token = MyApplication.getInstance().getToken();
        request.post(params, "http://api.example:8081/api/orderPay", token, 3);
    }

    @Override
    public void initView() {
        tv_xy = findViewById(R.id.tv_xy);
        tv_xy.setOnClickListener(this);
        tv_username = findViewById(R.id.tv_username);
        cb_vip = findViewById(R.id.cb_vip);
        tv_date = findViewById(R.id.tv_date);

        User user = MyApplication.getInstance().getUser();
        String nickName = user.getNickName();
        isVip = user.getIsVip();
        expirationDate = user.getExpirationDate();

        tv_username.setText(nickName);
        // The checkbox is ticked only when isVip equals exactly 1.
        cb_vip.setChecked(isVip == 1);

        mb = findViewById(R.id.mb);
        mb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.mb:
                // The buy button; the whole order and payment flow starts here.
                createOrder();
                break;
            case R.id.tv_xy:
                MyUtils.startWebActivity(this, "会员服务协议", "https://www.example/app/vip/vip_call.html");
                break;
            default:
                break;
        }
    }

    /**
     * Returns without a request while no package is selected, and does nothing when there is no
     * signed-in user. Otherwise it shows a loading dialog and posts saveOrder tagged 1 with the
     * selected package's fields.
     */
    private void createOrder() {
        if (price == null) {
            return;
        }

        if (user != null) {
            showLoading("请稍候...");
            Map<String, String> params = new HashMap<>(10);
            params.put("subjectId", id + "");
            params.put("title", title);
            params.put("payPrice", price + "");
            params.put("days", days + "");
            params.put("referrerCode", user.getReferrerCode());

            String token = MyApplication.getInstance().getToken();
            request.post(params, "http://api.example:8081/api/order/saveOrder", token, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        setTitle("购买会员", true);

        // Read before initView and before any click; if it is null, createOrder does nothing.
        user = MyApplication.getInstance().getUser();

        registerWxApi();

        initView();
        // The package list must exist before loadVipPackages, because the tag 0 reply fills it and
        // calls selectPayItem, which also writes to tv_date from initView.
        initPayList();
        initPaymentList();
        initVipDescList();
        loadVipPackages();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.referral, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every item as handled after the base handling; only the referral action opens
        // another screen.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.action_referral) {
            startActivity(new Intent(this, ReferralActivity.class));
        }

        return true;
    }

    private void loadVipPackages() {
        Map<String, String> params = new HashMap<>();

        String token = MyApplication.getInstance().getToken();
        // No parameters besides the token; the reply is handled under tag 0.
        request.post(params, "http://api.example:8081/api/universal/getVipPackage", token, 0);
    }

    private void initPayList() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new PayAdapter(this, R.layout.item_pay, list);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new RecyclerSpace(10));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Both the checked state and the fields used by createOrder change together in
                // selectPayItem.
                selectPayItem(position);
            }
        });
    }


    private void initPaymentList() {
        List<PaymentBean> pays = new ArrayList<>();
        pays.add(new PaymentBean("微信支付", R.drawable.icon_pay_wechat, true));
        pays.add(new PaymentBean("支付宝支付", R.drawable.icon_pay_ali, false));
        pays.add(new PaymentBean("微信扫码支付", R.drawable.icon_pay_qr, false));

        recyclerViewPayment = findViewById(R.id.recyclerViewPayment);
        recyclerViewPayment.setNestedScrollingEnabled(false);

        paymentAdapter = new PaymentAdapter(this, R.layout.item_payment, pays);

        recyclerViewPayment.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewPayment.setAdapter(paymentAdapter);

        paymentAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Stores the choice for submitPayment; the loop leaves only the tapped entry
                // checked.
                paymentIndex = position;
                for (int i = 0; i < pays.size(); i++) {
                    PaymentBean bean = pays.get(i);
                    if (i == position) {
                        bean.setCheck(true);
                    } else {
                        bean.setCheck(false);
                    }
                }
                // This adapter is the callback parameter, the payment list that was tapped, not
                // the package adapter field.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initVipDescList() {
        List<VipDescBean> list = new ArrayList<>();
        list.add(new VipDescBean("自动拨打", R.mipmap.vip_bd));
        list.add(new VipDescBean("拨打统计", R.mipmap.vip_tj));
        list.add(new VipDescBean("拨打间隔", R.mipmap.vip_sj));
        list.add(new VipDescBean("自动免提", R.mipmap.vip_mt));
        list.add(new VipDescBean("批量导入", R.mipmap.vip_wj));
        list.add(new VipDescBean("批量导出", R.mipmap.vip_dc));
        list.add(new VipDescBean("客户分类", R.mipmap.vip_fl));
        list.add(new VipDescBean("自定义标签", R.mipmap.vip_bq));
        list.add(new VipDescBean("添加联系人", R.mipmap.vip_lxr));
        list.add(new VipDescBean("自动备份", R.mipmap.vip_bf));
        list.add(new VipDescBean("通话悬浮窗", R.mipmap.vip_xfc));
        list.add(new VipDescBean("去除广告", R.mipmap.vip_gg));

        recyclerViewVipDesc = findViewById(R.id.recyclerViewVipDesc);
        recyclerViewVipDesc.setNestedScrollingEnabled(false);

        // A fixed list of twelve feature icons shown four per row.
        recyclerViewVipDesc.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerViewVipDesc.setNestedScrollingEnabled(true);
        recyclerViewVipDesc.addItemDecoration(new RecyclerSpace(10));

        vipDescAdapter = new VipDescAdapter(this, R.layout.item_vip_desc, list);

        recyclerViewVipDesc.setAdapter(vipDescAdapter);
    }

    private void registerWxApi() {
        // The API object is kept in a field; it is later used to check the installed version and
        // to send the PayReq.
        api = WXAPIFactory.createWXAPI(this, WX_APPID);
        // 将应用的appId注册到微信
        api.registerApp(WX_APPID);
    }

    @Override
    public void requestError(String msg, int type) {
        super.requestError(msg, type);
    }

    @Override
    public void requestSuccess(String msg, int type) {
        super.requestSuccess(msg, type);
        // Parsed for every tag, though tags 1 to 3 read the raw message again with org.json.
        BaseResult result = JSON.parseObject(msg, BaseResult.class);

        if (type == 0) {
            // Code 0 replaces the packages and preselects the first, which sets the price and the
            // date label. Code -3 clears the stored user data and replaces this screen with the
            // login screen.
            if (result.getCode() == 0) {
                List<PayBean> beans = JSON.parseArray(((JSONArray) result.getData()).toJSONString(), PayBean.class);
                this.list.clear();
                this.list.addAll(beans);
                if (this.list.size() > 0) {
                    selectPayItem(0);
                }
            } else if (result.getCode() == -3) {
                toast("登录已过期，请重新登录");
                MyApplication.getInstance().clearUserData();

                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        } else if (type == 1) {
            // Tag 1 is the saveOrder reply: when status is true, data holds the order number,
            // which is stored and handed to submitPayment.
            try {
                JSONObject jb = new JSONObject(msg);
                boolean status = jb.getBoolean("status");
                if (status) {
                    toast("订单生成成功");
                    orderNumber = jb.getString("data");
                    submitPayment(orderNumber);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (type == 2) {
            try {
                // Tag 2 is the WeChat reply for both trade types, and the loading dialog closes
                // first. An empty codeUrl means an app payment: the installed WeChat's supported
                // API level is compared with a fixed minimum and, if high enough, the data map is
                // sent as a PayReq. A non-empty codeUrl is shown as a QR code.
                dismissLoading();

                JSONObject jb = new JSONObject(msg);
                boolean status = jb.getBoolean("status");
                if (status) {
                    String dataStr = jb.getString("data");
                    Map<String, Object> data = (Map<String, Object>) JSON.parse(dataStr);

                    String str = (String) data.get("codeUrl");
                    if (StringUtils.isEmpty(str)) {
                        int i = api.getWXAppSupportAPI();
                        if (i < 0x22000001) {
                            Toast.makeText(this, "当前微信版本不支持支付", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        sendWxPayRequest(data);
                    } else {
                        showQrDialog(str);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == 3) {
            // Tag 3 is the Alipay reply: when status is true, data is the order string passed to
            // the SDK. Loading closes whatever the status, but only if the reply parses.
            try {
                JSONObject jb = new JSONObject(msg);
                boolean status = jb.getBoolean("status");
                if (status) {
                    String data = jb.getString("data");
                    startAliPay(data);
                }

                dismissLoading();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == 4) {
            // Tag 4 is the QR status query: any order status other than 0 counts as paid and opens
            // the success screen; status 0 shows an unpaid toast, and a null bean shows that
            // nothing was found.
            if (result.getCode() == 0) {
                OrderBean orderBean = JSON.parseObject(result.getData().toString(), OrderBean.class);
                String tip;
                if (orderBean != null) {
                    if (orderBean.getStatus() != 0) {
                        toast("支付成功！");
                        goToPaymentSuccess();
                        return;
                    }
                    tip = "未支付";
                } else {
                    tip = "未查询到此账单的相关信息";
                }
                toast(tip);
            }
        }
    }

    private void queryOrderStatus() {
        Map<String, String> params = new HashMap<>(3);
        // Uses the order number stored from the saveOrder reply.
        params.put("orderId", orderNumber);

        String token = MyApplication.getInstance().getToken();
        request.post(params, "http://api.example:8081/api/order/selectOrderByOrderId", token, 4);
    }

    /**
     * Copies the server's fields into a PayReq. timestamp goes through String.valueOf so it still
     * works if the JSON parse yields a number instead of a string. extData carries the order
     * number along with the request.
     */
    private void sendWxPayRequest(Map<String, Object> map) {
        PayReq request = new PayReq();
        request.appId = (String) map.get("appid");
        request.partnerId = (String) map.get("partnerid");
        request.prepayId = (String) map.get("prepayid");
        request.packageValue = (String) map.get("package");
        request.nonceStr = (String) map.get("noncestr");
        request.timeStamp = String.valueOf(map.get("timestamp"));
        request.sign = (String) map.get("sign");

        request.extData = orderNumber;
        api.sendReq(request);
    }

    /**
     * Checks only the item at position and copies its price, title, days and id into fields. The
     * label date comes from TimeUtils.getBeforeNDate: it is based on expirationDate and days when
     * that date is non-empty and the current time string sorts before it, and on days alone
     * otherwise. The string comparison works only when both strings use the same format.
     */
    private void selectPayItem(int position) {
        for (int i = 0; i < list.size(); i++) {
            PayBean bean = list.get(i);
            if (i == position) {
                bean.setCheck(true);
                price = list.get(i).getPriceDecimal();
                title = list.get(i).getTitle();
                days = list.get(i).getDays();
                id = list.get(i).getId();
            } else {
                bean.setCheck(false);
            }
        }
        adapter.notifyDataSetChanged();

        String date;
        if (!StringUtils.isEmpty(expirationDate) && TimeUtils.getNowString(TimeUtils.getDefaultFormat()).compareTo(expirationDate) < 0) {
            date = TimeUtils.getBeforeNDate(expirationDate, days);
        } else {
            date = TimeUtils.getBeforeNDate(days);
        }

        tv_date.setText("购买后会员至：" + date);
    }

    private void submitPayment(String orderNumber) {
        String tradeType = "";
        // 0 sends WeChat trade type APP, 1 sends the Alipay request, and 2 sends WeChat trade type
        // NATIVE, whose reply carries a codeUrl for the QR dialog. Any other index sends nothing.
        switch (paymentIndex) {
            case 0:
                tradeType = "APP";
                requestWeixinPay(orderNumber, tradeType);
                break;
            case 1:
                payOrder(orderNumber);
                break;
            case 2:
                tradeType = "NATIVE";
                requestWeixinPay(orderNumber, tradeType);
                break;
        }
    }

    /**
     * Renders str as a width by height QR bitmap, painting set matrix cells color_black and the
     * rest color_white. Returns null for empty text, a negative size or an encoding failure. Empty
     * hint strings are left out of the hints, so ZXing keeps its own defaults for them.
     */
    public static Bitmap createQrCode(String str, int width, int height,
                                      String character_set, String error_correction, String margin, int color_black, int color_white) {
        if (TextUtils.isEmpty(str))
            return null;
        if (width < 0 || height < 0)
            return null;
        try {
            // 用于设置QR二维码参数
            Hashtable<EncodeHintType, Object> qrParam = new Hashtable<>();
            // 设置QR二维码的纠错级别
            if (!TextUtils.isEmpty(error_correction)) {
                qrParam.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            // 设置编写内容的字符集编码
            if (!TextUtils.isEmpty(character_set)) {
                qrParam.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            // 设置二维码边距，值越小，二维码距离四周越近
            if (!TextUtils.isEmpty(margin)) {
                qrParam.put(EncodeHintType.MARGIN, margin);
            }
            BitMatrix matrix = new QRCodeWriter().encode(str,
                    BarcodeFormat.QR_CODE, width, height, qrParam);
            // 像素数组(内存中的像素)
            int[] pixels = new int[width * height];
            // Row-major layout, index y * width + x; at width 800 the cell (3, 2) lands at 2 * 800
            // + 3 = 1603.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // 黑色色块像素设置
                        pixels[y * width + x] = color_black;
                    } else {
                        // 白色色块像素设置
                        pixels[y * width + x] = color_white;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void showQrDialog(String codeUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_qr_pay, null, false);
        // Both buttons query the order status, so even closing the dialog checks whether the QR
        // payment went through.
        AlertDialog dialog = builder.setView(view)
                .setNegativeButton("关闭", (dialog1, which) -> queryOrderStatus())
                .setPositiveButton("支付完成", (dialog12, which) -> queryOrderStatus())
                .create();

        ImageView iv_code = view.findViewById(R.id.iv_code);
        // 800 by 800 pixels, UTF-8 text, error correction level H and a margin of 1.
        iv_code.setImageBitmap(createQrCode(codeUrl, 800, 800, "UTF-8", "H", "1", Color.BLACK, Color.WHITE));
        dialog.show();
    }

    /**
     * The what value that marks Alipay results for mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Finishes this screen after starting the success screen, so going back does not return to the
     * payment page.
     */
    private void goToPaymentSuccess() {
        Intent intent = new Intent(this, PaymentSuccessActivity.class);
        intent.putExtra("orderNumber", orderNumber);
        startActivity(intent);
        finish();
    }

    /**
     * 支付宝app支付
     */
    private void startAliPay(final String pay_param) {
        // payV2 runs on a new thread, not the main thread; its result map is posted to mHandler
        // tagged SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(PayActivity.this);
                Map<String, String> result = payTask.payV2(pay_param, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void requestWeixinPay(String orderNumber, String tradeType) {
        Map<String, String> params = new HashMap<>(11);
        params.put("body", getString(R.string.app_name));
        params.put("outTradeNo", orderNumber);
        // Price times 100, formatted with no decimals: 19.90 becomes 1990. DecimalFormat rounds
        // any fraction left over with its default half-even mode.
        BigDecimal bigDecimal = price.multiply(new BigDecimal(100));
        params.put("totalFee", new DecimalFormat("0").format(bigDecimal));
        // The device IP from IpGetUtil is sent as the client IP of the payment.
        params.put("spbillCreateIp", IpGetUtil.getIPAddress(this));
        params.put("tradeType", tradeType);

        String token = MyApplication.getInstance().getToken();
        request.post(params, "http://api.example:8081/api/order/weixinPay", token, 2);
    }
}
