/*
 * Shows the signed-in user's orders in a vertical list with light dividers. onCreate builds the
 * list, sets the title and posts one request for page 1 with ten rows and status 1, tagged 0 and
 * carrying the app token. The reply arrives in requestSuccess, which replaces the contents of the
 * list shared with the adapter and refreshes it, so an error code or an empty array leaves the
 * empty view on screen.
 */
package com.calnozo.call.mine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calnozo.call.R;
import com.calnozo.call.app.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import test.liruimin.utils.adapter.OrderListAdapter;
import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.bean.OrderBean;
import test.liruimin.utils.view.CustomView;

public class OrderActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Handed to the adapter in initView, so requestSuccess changes this same object in place and
     * then notifies instead of replacing it.
     */
    private List<OrderBean> list = new ArrayList<>();
    private OrderListAdapter adapter;
    /**
     * Sent as the page parameter; it starts at 1 and nothing here changes it, so only the first
     * page is requested.
     */
    int page = 1;

    @Override
    public void onClick(View view) {

    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new OrderListAdapter(this, R.layout.item_order_list, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.divider_light);
        // Throws a NullPointerException here if the divider drawable resolves to null, before it
        // reaches setDrawable.
        Objects.requireNonNull(drawable);
        divider.setDrawable(drawable);
        recyclerView.addItemDecoration(divider);

        recyclerView.setAdapter(adapter);
        CustomView cv = new CustomView(this, "空空如也");
        // The adapter shows this view whenever the list is empty, which covers both no orders and
        // a failed reply.
        adapter.setEmptyView(cv);
    }

    @Override
    public void requestSuccess(String data, int type) {
        super.requestSuccess(data, type);
        BaseResult result = JSON.parseObject(data, BaseResult.class);
        // Tag 0 matches the one passed in loadOrderList; replies with any other tag are ignored.
        if (type == 0) {
            // Cleared before the code check so that a non-zero code also empties the screen
            // instead of keeping old rows.
            list.clear();
            if (result.getCode() == 0) {
                List<OrderBean> datas = JSON.parseArray(((JSONArray) result.getData()).toJSONString(), OrderBean.class);
                if (datas.size() > 0) {
                    list.addAll(datas);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        // Runs before loadOrderList so the adapter exists before any reply is handled.
        initView();
        setTitle("我的订单", true);
        loadOrderList();
    }

    private void loadOrderList() {
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", "10");
        params.put("page", page + "");
        params.put("status", "1");

        String token = MyApplication.getInstance().getToken();
        request.post(params, "http://api.example:8081/api/order/orderList", token, 0);
    }

}
