/*
 * Keeps message templates as a string set in preferences under the key thanks, lists them and lets
 * the user add or delete one. A tapped template goes back to the calling screen as the result
 * extra content. After each add or delete, refresh rebuilds the displayed list from the stored
 * set, so the stored set is the source and the list only mirrors it.
 */
package com.calnozo.call.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnozo.call.R;
import com.calnozo.call.adapter.ThanksListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.utils.RecycleViewDivider;
import test.liruimin.utils.utils.RecyclerSpace;
import com.blankj.utilcode.util.SPUtils;
import test.liruimin.utils.utils.StringUtils;

public class SmsTemplateActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private EditText et_content;
    private TextView tv_commit;
    private List<String> list = new ArrayList<>();
    private ThanksListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_template);
        setTitle("历史与模板", true);
        initView();
    }

    @Override
    public void initParams(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        et_content = (EditText) findViewById(R.id.et_content);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        // The activity handles this click itself through its onClick override, which calls save.
        tv_commit.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerSpace(1));

        // Rows follow the set's own iteration order, not the order in which the texts were added.
        Set<String> set = SPUtils.getInstance().getStringSet("thanks");
        list.addAll(set);

        adapter = new ThanksListAdapter(this, R.layout.item_template, list);
        recyclerView.addItemDecoration(new RecyclerSpace(1));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecycleViewDivider(
                this,
                LinearLayoutManager.VERTICAL,
                2,
                getResources().getColor(R.color.line_gray_c)));

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_delete:
                        Set<String> set = SPUtils.getInstance().getStringSet("thanks");
                        Set<String> set1 = new HashSet<>();
                        set1.addAll(set);
                        // The row position is mapped to a text by listing the stored set the same
                        // way the displayed list was filled. The text is then removed from a copy
                        // and the copy is saved, because a set returned by SharedPreferences must
                        // not be changed in place.
                        boolean aBoolean = set1.remove(new ArrayList<>(set).get(position));
                        SPUtils.getInstance().put("thanks", set1);
                        if (aBoolean) {
                            toast("删除成功");
                        } else {
                            toast("删除失败");
                        }
                        refresh();
                        break;
                }
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reuses the launching intent to carry the result, so any extras it already had go
                // back to the caller as well.
                Intent intent = getIntent();
                intent.putExtra("content", list.get(position));
                SmsTemplateActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                save();
                break;
        }
    }

    /**
     * Saves the trimmed input; blank input only shows a prompt. Placing it at index 0 is lost once
     * it goes into the HashSet, and a text already stored stays a single entry.
     */
    private void save() {
        String trim = et_content.getText().toString().trim();
        if (StringUtils.isEmpty(trim)) {
            toast("请输入内容");
            return;
        }

        Set<String> thanks = SPUtils.getInstance().getStringSet("thanks");
        List<String> list = new ArrayList<>(thanks);
        list.add(0, trim);
        Set<String> set = new HashSet<>(list);
        SPUtils.getInstance().put("thanks", set);

        toast("添加成功");
        et_content.setText("");
        refresh();

    }

    /**
     * Refills the same list object the adapter was given and redraws it, so the rows match the
     * stored set again.
     */
    private void refresh() {
        list.clear();
        list.addAll(SPUtils.getInstance().getStringSet("thanks"));
        adapter.notifyDataSetChanged();
    }

}
