/*
 * Shows call records passed in by the launching screen under the "data" extra, as a serialized
 * list of ImportMobile entries. onCreate reads that list before calling initView. initView builds
 * a CallHistoryAdapter directly over the list and checks its size to decide whether an empty view
 * is needed.
 */
package com.calnozo.call.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnozo.call.R;
import com.calnozo.call.adapter.CallHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.sql.ImportMobile;
import test.liruimin.utils.utils.RecycleViewDivider;

public class HistoryActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private CallHistoryAdapter adapter;
    private List<ImportMobile> phoneList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setTitle("拨打记录",true);
        setRightText("导出");
        // The cast expects the extra to have been put as a Serializable List of ImportMobile. This
        // same list object is what the adapter displays.
        phoneList = (List<ImportMobile>) getIntent().getSerializableExtra("data");
        initView();
    }
    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new CallHistoryAdapter(this, R.layout.item_call_history, phoneList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecycleViewDivider(
                getApplicationContext(), LinearLayoutManager.VERTICAL, 2,
                getResources().getColor(R.color.line_gray_c)));
        // Each row uses the item_call_history layout, and rows are separated by a vertical divider
        // drawn in the line_gray_c colour.
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        // The empty placeholder is attached only when the list arrives with no entries, so a
        // non-empty list shows rows straight away.
        if(phoneList.size() == 0){
            View emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_empty_view, null);
            adapter.setEmptyView(emptyView);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void initParams(Bundle bundle) {

    }
}
