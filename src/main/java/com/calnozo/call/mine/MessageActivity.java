/*
 * Lists the user's messages. initView wires a RecyclerView to the shared messageBeans list and
 * sets an empty placeholder; loadMessages then posts the token under request code 1. On the reply
 * the list is cleared and, when the result code is 0, refilled from the returned array before the
 * adapter is notified. The adapter holds the same list instance, so the list is changed in place
 * and never replaced.
 */
package com.calnozo.call.mine;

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

import test.liruimin.utils.adapter.MessageAdapter;
import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.bean.MessageBean;
import test.liruimin.utils.view.CustomView;

public class MessageActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * The adapter is given this same instance, so the field must be mutated rather than
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<MessageBean> messageBeans = new ArrayList<>();
    private MessageAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setTitle("消息",true);
        initView();
        loadMessages();
    }

    private void loadMessages() {
        Map<String, String> params = new HashMap<>();
        String token = MyApplication.getInstance().getToken();
        request.post(params, "http://api.app-site.example:8081/api/universal/getMessage", token, 1);
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new MessageAdapter(this, R.layout.item_message, messageBeans);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_light)));
        recyclerView.setAdapter(adapter);
        // initView runs before loadMessages, so the list is always empty at this point and the
        // placeholder is always set; the adapter shows it whenever there are no items.
        if (messageBeans.size() == 0) {
            adapter.setEmptyView(new CustomView(this, "空空如也"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    public void requestSuccess(String data, int requestCode) {
        super.requestSuccess(data, requestCode);
        BaseResult baseResult = JSON.parseObject(data, BaseResult.class);
        if (requestCode == 1) {
            messageBeans.clear();
            if (baseResult.getCode() == 0) {
                // The local variable shadows the field; the parsed items are appended to the field
                // through this.
                List<MessageBean> messageBeans = JSON.parseArray(
                        ((JSONArray) (baseResult.getData())).toJSONString(), MessageBean.class);
                this.messageBeans.addAll(messageBeans);
                adapter.notifyDataSetChanged();

            }
        }
    }
}
