/*
 * Lets the user pick a membership package, place an order for it and pay through Alipay or WeChat
 * Pay. onCreate builds the views and fires two requests. requestSuccess then handles every server
 * reply by its request code: codes 0 and 1 fill the package grid and the description list, code 2
 * returns an order id, and codes 3 and 4 return payment data for the SDKs. Tapping pay runs
 * createOrder, then pay, then wechatPay or alipay, then doWXPay or doAlipay, and a successful
 * payment closes the screen. setCheckItem writes the selected package's id, days and net price
 * into fields that createOrder and the payment requests read.
 */
package com.calnozo.call.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnozo.call.R;
import com.calnozo.call.adapter.PayAdapter;
import com.calnozo.call.adapter.VipDescAdapter;
import com.calnozo.call.bean.PayBean;
import com.calnozo.call.bean.VipDescBean;
import com.tsy.sdk.pay.alipay.Alipay;
import com.tsy.sdk.pay.weixin.WXPay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import test.liruimin.utils.Constants;
import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.utils.GlideUtil;
import test.liruimin.utils.utils.GsonUtil;
import test.liruimin.utils.utils.IpGetUtil;
import test.liruimin.utils.utils.RecyclerSpace;
import com.blankj.utilcode.util.SPUtils;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private PayAdapter adapter;
    /**
     * Package rows backing the grid adapter; responses replace the contents in place so the
     * adapter keeps pointing at this same list object.
     */
    private List<PayBean> list = new ArrayList<>();
    private ImageView iv_head;
    private TextView tv_username;
    private ImageView iv_vip;
    private CheckBox cb_ali;
    private LinearLayout ll_ali;
    private CheckBox cb_we_chat;
    private LinearLayout ll_we_chat;
    private TextView tv_price;
    private TextView tv_discounts;
    private TextView tv_pay;
    /**
     * Net price of the selected package, already reduced by its discount; sent as the order amount
     * and converted to fen for WeChat.
     */
    private double price = 0.00;
    private double discounts = 0.00;
    /**
     * Duration of the selected package; stays 0 until a package is selected.
     */
    private int days;
    /**
     * Server id of the selected package, sent as subjectId; stays 0 until a package is selected.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        setTitleText("续订会员",true);
        // initView must run before the two requests, because their replies call
        // notifyDataSetChanged on the adapters it creates.
        initView();
        getVipPackage();
        getVipDesc();
    }

    /**
     * Second list, filled with the membership descriptions that arrive under request code 1.
     */
    private RecyclerView recyclerViewNews;
    private VipDescAdapter vipDescAdapter;
    private List<VipDescBean> vipdesc = new ArrayList<>();

    @Override
    public void requestSuccess(String result, int requestCode) {
        super.requestSuccess(result, requestCode);
        // Parsed for every reply, but only the package and description cases read it; the order
        // and payment cases re-read the raw text for a boolean status field.
        BaseResult<JSONArray> baseResult = JSONObject.parseObject(result, BaseResult.class);
        org.json.JSONObject jsonObject;
        switch (requestCode) {
            case 0:
                // A non-zero code leaves the previously loaded packages unchanged.
                if (baseResult.getCode() == 0) {
                    JSONArray jsonArray = baseResult.getData();
                    List<PayBean> beans = JSONArray.parseArray(jsonArray.toJSONString(), PayBean.class);
                    list.clear();
                    list.addAll(beans);
                    if (list.size() > 0) {
                        // Selecting the first package fills the price labels and also refreshes
                        // the grid, since this branch does not notify the adapter itself.
                        setCheckItem(0);
                    }
                }
                break;
            case 1:
                if (baseResult.getCode() == 0) {
                    JSONArray jsonArray = baseResult.getData();
                    List<VipDescBean> beans = JSONArray.parseArray(jsonArray.toJSONString(), VipDescBean.class);
                    vipdesc.clear();
                    vipdesc.addAll(beans);
                    vipDescAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                try {
                    jsonObject = new org.json.JSONObject(result);
                    // getBoolean throws JSONException if status is missing or not a boolean, and
                    // the catch only logs it; a false status ends the chain with no message.
                    if (jsonObject.getBoolean("status")) {
                        toast("订单生成成功");
                        String orderId = jsonObject.getString("data");
                        // The order id from saveOrder goes on to the payment request for whichever
                        // method is checked.
                        pay(orderId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;
            case 3:
                try {
                    jsonObject = new org.json.JSONObject(result);
                    if (jsonObject.getBoolean("status")) {
                        String  orderInfo=jsonObject.getString("data");
                        GsonUtil.GsonToMaps(orderInfo);
                            // The data string from the server is handed unchanged to the WeChat
                            // SDK.
                            doWXPay(orderInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    jsonObject = new org.json.JSONObject(result);
                    if (jsonObject.getBoolean("status")) {
                        String  orderInfo=jsonObject.getString("data");
                        // The data string from the server is handed unchanged to the Alipay SDK.
                        doAlipay(orderInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void initView() {
        cb_ali = (CheckBox) findViewById(R.id.cb_ali);
        ll_ali = (LinearLayout) findViewById(R.id.ll_ali);
        ll_ali.setOnClickListener(this);
        cb_we_chat = (CheckBox) findViewById(R.id.cb_we_chat);
        ll_we_chat = (LinearLayout) findViewById(R.id.ll_we_chat);
        ll_we_chat.setOnClickListener(this);

        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_discounts = (TextView) findViewById(R.id.tv_discounts);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_pay.setOnClickListener(this);


        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_username = (TextView) findViewById(R.id.tv_username);
        iv_vip = (ImageView) findViewById(R.id.iv_vip);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new PayAdapter(this, R.layout.item_pay, list);
        // Three packages per row.
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerSpace recyclerSpace1 = new RecyclerSpace(12);
        recyclerView.addItemDecoration(recyclerSpace1);
        recyclerView.setAdapter(adapter);
        // Tapping a package selects it by position, which updates the check marks and the price
        // fields that createOrder reads.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                setCheckItem( position);
            }
        });

        // Profile data comes from shared preferences written elsewhere; it is not fetched here.
        String avatar = SPUtils.getInstance().getString("avatar");
        String nickName = SPUtils.getInstance().getString("nickName");
        int isVip = SPUtils.getInstance().getInt("isVip");
        tv_username.setText(nickName);
        GlideUtil.setCircleImage(this, avatar, iv_head, Constants.ic_default_avatar);
        // Only the stored value 1 counts as a member; any other value shows the non-member icon.
        if (isVip == 1) {
            iv_vip.setImageDrawable(getResources().getDrawable(R.drawable.icon_vip_yes));
        } else {
            iv_vip.setImageDrawable(getResources().getDrawable(R.drawable.icon_vip_no));
        }

        recyclerViewNews = (RecyclerView) findViewById(R.id.recyclerViewNews);
        recyclerViewNews.setNestedScrollingEnabled(false);
        recyclerViewNews.setLayoutManager(new LinearLayoutManager(this));
        // This later call overrides the one above, so the description list ends up with nested
        // scrolling enabled.
        recyclerViewNews.setNestedScrollingEnabled(true);
        RecyclerSpace recyclerSpace2 = new RecyclerSpace(1);
        recyclerViewNews.addItemDecoration(recyclerSpace2);
        vipDescAdapter = new VipDescAdapter(this, R.layout.item_vip_desc, vipdesc);
        recyclerViewNews.setAdapter(vipDescAdapter);

    }

    /**
     * Marks exactly one package as checked and copies its fields into price, discounts, days and
     * id. For example, a package priced 30 with discount 5 gives price 25.0, and the labels show
     * 25.0 and a coupon of 5.0 yuan. A position outside the list clears every check mark and
     * leaves the previous field values in place.
     */
    private void setCheckItem( int position) {
        for (int i=0;i<list.size();i++){
            if (i==position){
                list.get(i).setCheck(true);
                discounts=list.get(i).getDiscounts();
                price=list.get(i).getPrice()-discounts;
                days=list.get(i).getDays();
                id=list.get(i).getId();
            }else {
                list.get(i).setCheck(false);
            }
        }
        // One full refresh after the loop, so the old and new check marks redraw together.
        adapter.notifyDataSetChanged();

        tv_price.setText(""+price);
        tv_discounts.setText("优惠券"+discounts+"元");


    }

    @Override
    public void initParams(Bundle params) {

    }

    private void getVipPackage(){
        HashMap<String, String> map = new HashMap<>();
        // Request code 0 routes the reply to the package case in requestSuccess.
        requestController.post(map, "http://app-server.example:8081/api/universal/getVipPackage", 0);
    }
    private void getVipDesc(){
        HashMap<String, String> map = new HashMap<>();
        // Request code 1 routes the reply to the description case in requestSuccess.
        requestController.post(map, "http://app-server.example:8081/api/universal/getVipDesc", 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping either payment row checks its own box and unchecks the other, so these rows
            // keep at most one method selected.
            case R.id.ll_ali:
                cb_ali.setChecked(true);
                cb_we_chat.setChecked(false);
                break;
            case R.id.ll_we_chat:
                cb_we_chat.setChecked(true);
                cb_ali.setChecked(false);

                break;
            case R.id.tv_pay:
                createOrder();
                break;

        }
    }


    /**
     * Sends the selected package's id, days and discounted price; before any package is selected
     * these are 0, 0 and 0.0. The reply arrives under code 2.
     */
    private void createOrder() {
        Map<String, String> map = new HashMap<String, String>(10);
        map.put("subjectId",""+id);
        map.put("payPrice",""+price);
        map.put("days",""+days);
            requestController.post(map, "http://app-server.example:8081/api/order/saveOrder", 2);
    }
    private void pay(String orderId){
        // The two checks are independent; with neither box checked, no payment request is sent
        // after the order is saved.
        if (cb_ali.isChecked()){
            alipay(orderId);
        }
        if (cb_we_chat.isChecked()){
            wechatPay(orderId);
        }
    }

    private void wechatPay(String orderId) {
        Map<String,String> map=new HashMap<>(11);
        map.put("body","拨号多多");
        map.put("outTradeNo",orderId);
        // amount in fen; rounded so that e.g. 19.9 is not truncated to 1989
        map.put("totalFee",""+(int)Math.round(Double.valueOf(price)*100));
        map.put("spbillCreateIp", IpGetUtil.getIPAddress(this));

        requestController.post(map, "http://app-server.example:8081/api/order/weixinPay", 3);
    }

    private void alipay(String orderId) {
        Map<String,String> map=new HashMap<>(11);
        // Alipay gets the price as a decimal string rather than the fen integer sent for WeChat,
        // so 24.9 is sent as 24.9.
        map.put("payPrice",""+price);
        map.put("orderId",orderId);

        requestController.post(map, "http://app-server.example:8081/api/orderPay", 4);
    }

    private void doWXPay(String wxpayInfo) {
        // The SDK is initialized on every payment, just before doPay.
        WXPay.init(getApplicationContext(), "WECHAT_APP_ID_PLACEHOLDER");      //初始化微信api
        WXPay.getInstance().doPay(wxpayInfo, new WXPay.WXPayResultCallBack() {    //发起微信支付
            @Override
            public void onSuccess() {             //支付成功
                success();
            }

            @Override
            public void onError(int error_code) {
                // Codes other than 1, 2 and 3 show no message.
                switch (error_code) {
                    case 1:
                        Toast.makeText(getApplication(), "未安装微信或微信版本过低", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(getApplication(), "参数错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(getApplication(), "支付失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void doAlipay(String aliPayInfo) {
        // These callbacks report the outcome of the payment that doPay starts below.
        Alipay alipay = new Alipay(this, aliPayInfo, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                success();
            }

            @Override
            public void onDealing() {
                Toast.makeText(getApplication(), "支付处理中...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int error_code) {
                // Any code other than 1, 2 and 3 falls through to the generic error toast.
                switch (error_code) {
                    case 1:
                        Toast.makeText(getApplication(), "支付失败:支付结果解析错误", Toast.LENGTH_SHORT).show();
                        break;

                    case 3:
                        Toast.makeText(getApplication(), "支付失败:网络连接错误", Toast.LENGTH_SHORT).show();
                        break;

                    case 2:
                        Toast.makeText(getApplication(), "支付错误:支付码支付失败", Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        Toast.makeText(getApplication(), "支付错误", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
            }
        });
        alipay.doPay();
    }

    /**
     * Shared by both SDK success callbacks: it shows a success toast and closes the screen.
     */
    private void success(){
        Toast.makeText(getApplication(), "支付成功", Toast.LENGTH_SHORT).show();
        finish();
    }
}
