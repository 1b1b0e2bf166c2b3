/*
 * Shows the user's messages in a list. onCreate builds the RecyclerView and adapter over
 * messageBeans and then posts the fetch. requestSuccess replaces the list contents with the
 * reply's data and refreshes the adapter.
 */
package com.calnozo.call.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnozo.call.R;
import com.calnozo.call.adapter.MessageAdapter;
import com.calnozo.call.bean.MessageBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.utils.RecycleViewDivider;

public class MessageActivity extends BaseActivity {
    private MessageAdapter adapter;
    /**
     * Backing list handed to the adapter in initView; requestSuccess clears it and refills it.
     */
    private List<MessageBean> messageBeans = new ArrayList<>();
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout empty_view;

    @Override
    public void initParams(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Request code 1 is the message fetch. A reply with code 0 has its data re-serialised and
     * parsed into MessageBean objects.
     */
    @Override
    public void requestSuccess(String data, int requestType) {
        super.requestSuccess(data, requestType);
        BaseResult result = JSONObject.parseObject(data, BaseResult.class);

        switch (requestType) {
            case 1:
                // The list is cleared before the code check, so a new reply replaces earlier
                // messages rather than appending to them.
                messageBeans.clear();
                if (result.getCode() == 0) {
                    List<MessageBean> list = JSONArray.parseArray(jsonArray.toJSONString(result.getData()), MessageBean.class);
                    messageBeans.addAll(list);

                    adapter.notifyDataSetChanged();
                }
                break;

        }

    }



    /**
     * Sets up the list with a line_gray_c divider and, while no messages are loaded, the shared
     * empty-state layout.
     */
    @Override
    public void initView() {
        empty_view =this.findViewById(R.id.empty_view);
        recyclerView = this.findViewById(R.id.recyclerView);
        swipeRefreshLayout = this.findViewById(R.id.swipeRefreshLayout);

        adapter = new MessageAdapter(this, R.layout.item_message,messageBeans);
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

        if (messageBeans.size() == 0) {
            // When called from onCreate, this runs before getMessage, so the list is still empty
            // and the empty view is installed. BaseQuickAdapter shows that view whenever its data
            // is empty.
            View emptyView = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.custom_empty_view, null);
            adapter.setEmptyView(emptyView);
        }
    }

    /**
     * initView must run before getMessage so that the adapter exists when requestSuccess calls
     * notifyDataSetChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setTitleText("消息", true);
        initView();
        getMessage();
    }

    /**
     * Posts an empty parameter map; the reply arrives in requestSuccess under request code 1.
     */
    private void getMessage() {
        HashMap<String, String> map = new HashMap<>();
        requestController.post(map, "http://app.example:8081/api/universal/getMessage", 1);
    }
}
