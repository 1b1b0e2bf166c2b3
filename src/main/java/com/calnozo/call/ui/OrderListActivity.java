/*
 * Lists the user's orders ten at a time, with pull-to-refresh and load-more. A page counter is
 * shared by three parts: the refresh listener resets it to 1, the load-more listener increments
 * it, and requestSuccess uses it to decide whether a reply replaces the list or extends it. Every
 * fetch goes through orderList under request code 0.
 */
package com.calnozo.call.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnozo.call.R;
import com.calnozo.call.adapter.OrderListAdapter;
import test.liruimin.utils.bean.OrderBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.utils.RecycleViewDivider;

public class OrderListActivity extends BaseActivity {
    private OrderListAdapter adapter;
    private List<OrderBean> list = new ArrayList<>();
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Page number of the latest request. It starts at 1, is reset to 1 on refresh, and is
     * incremented before each load-more.
     */
    int page =1;
    @Override
    public void initParams(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void requestSuccess(String data, int requestType) {
        super.requestSuccess(data, requestType);
        // Both indicators are stopped on every reply, whichever one started the request.
        swipeRefreshLayout.finishLoadMore();
        swipeRefreshLayout.finishRefresh();

        BaseResult result = JSONObject.parseObject(data, BaseResult.class);

        switch (requestType){
            case 0:
                if (page == 1) { // a further page is added below the ones shown
                    // Only page 1 (the first load or a pull-to-refresh) empties the list, so a
                    // refresh replaces old rows. For page 3 after two load-mores, the ten new
                    // orders are appended, giving up to 30 rows.
                    list.clear();
                }
                if(result.getCode()==0){

                    List<OrderBean> list1 = JSONArray.parseArray(jsonArray.toJSONString(result.getData()),OrderBean.class);

                    if (list1.size() > 0) {
                        list.addAll(list1);
                    }
                }
                // This also runs on a nonzero code, so a failed page-1 reply leaves the list empty
                // and the empty view shows.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Builds the list, adapter, divider and empty view, and wires the refresh and load-more
     * gestures to orderList.
     */
    @Override
    public void initView() {
        recyclerView =this.findViewById(R.id.recyclerView);
        swipeRefreshLayout =this.findViewById(R.id.swipeRefreshLayout);

        adapter = new OrderListAdapter(this, R.layout.item_order_list,list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecycleViewDivider(
                this.getApplicationContext(), LinearLayoutManager.VERTICAL, 2,
                getResources().getColor(R.color.line_gray_c)));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        /**
         * 为空 显示
         */
        View emptyView = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.custom_empty_view, null);
        adapter.setEmptyView(emptyView);

        swipeRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The increment comes before the request so that orderList sends the next page
                // number.
                page++;
                orderList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                orderList();
            }
        });


    }


    /**
     * Views and the adapter are set up before the first orderList call, because requestSuccess
     * uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initView();
        setTitle("我的订单",true);
        orderList();
    }

    /**
     * Posts a fixed page size of 10 and status "1" with the current page. Changing pageSize
     * changes how many rows each load-more adds.
     */
    private void orderList() {

        Map<String,String> map = new HashMap<>();
        map.put("pageSize","10");
        map.put("page",""+page);
        map.put("status","1");
        requestController.post(map,"http://app.example:8081/api/order/orderList",0);
    }
}
