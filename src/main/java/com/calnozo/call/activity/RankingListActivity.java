/*
 * Shows a ranking list fetched from the server. onCreate builds the list UI first, then
 * getRankingList posts an empty parameter map with action id 1 through requestController. The
 * reply arrives in requestSuccess, which is routed by that id. The adapter wraps the list field
 * itself, so requestSuccess refills that same list and calls notifyDataSetChanged instead of
 * replacing it.
 */
package com.calnozo.call.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnozo.call.R;
import com.calnozo.call.adapter.RankingAdapter;
import com.calnozo.call.zone.bean.RankingBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.utils.RecycleViewDivider;

public class RankingListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private SmartRefreshLayout swipeRefreshLayout;
    private RankingAdapter adapter;
    private List<RankingBean> list = new ArrayList<>();

    @Override
    public void requestSuccess(String response, int actionId) {
        super.requestSuccess(response, actionId);
        // The whole reply is parsed into BaseResult, whose data is expected to be a JSON array of
        // ranking entries when the code is 0.
        BaseResult baseResult = JSONObject.parseObject(response, BaseResult.class);
        switch (actionId) {
            case 1:
                // The list is cleared before the code is checked, so a non-zero code leaves the
                // list empty and the empty view shows instead of any earlier rows.
                list.clear();
                if (baseResult.getCode() == 0) {
                    // The generic JSONArray is turned back into a JSON string and parsed again to
                    // get typed RankingBean objects.
                    List<RankingBean> InfoList = JSONObject.parseArray(((JSONArray) baseResult.getData()).toJSONString(), RankingBean.class);
                    list.addAll(InfoList);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_list);
        setTitle("排行榜", true);
        // initView has to run before the request is sent, so the adapter exists by the time
        // requestSuccess calls notifyDataSetChanged.
        initView();
        getRankingList();
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        adapter = new RankingAdapter(this, R.layout.item_ranking_list, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecycleViewDivider(
                getApplicationContext(), LinearLayoutManager.VERTICAL, 2,
                getResources().getColor(R.color.line_gray_c)));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        View emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_empty_view, null);
        // The empty view is attached unconditionally, so it covers both the wait before the reply
        // and a reply with no entries.
        adapter.setEmptyView(emptyView);
    }

    private void getRankingList() {
        HashMap<String, String> params = new HashMap<>();
        // Action id 1 matches case 1 in requestSuccess; the request carries no body parameters.
        requestController.post(params, "http://api.example:8081/api/user/getRankingList", 1);
    }

    @Override
    public void initParams(Bundle bundle) {
    }

    @Override
    public void onClick(View v) {
    }
}
