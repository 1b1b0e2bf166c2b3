/*
 * Fetches the user's device bindings from a server and lists them. onCreate builds the list views,
 * reads the "token" and "url" extras, then calls query. query sends a GET through the request
 * object inherited from BaseActivity, tagged with type 0. requestSuccess handles only that tag. It
 * parses the response into BaseResult, replaces the list contents, and notifies the adapter that
 * shares the list.
 */
package test.liruimin.utils.activity;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import test.liruimin.utils.R;
import test.liruimin.utils.adapter.UserDeviceAdapter;
import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.bean.UserDeviceBinding;

public class UserDeviceListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private UserDeviceAdapter adapter;
    /**
     * Held by the adapter as well; it is filled in place and never reassigned.
     */
    private List<UserDeviceBinding> list = new ArrayList<>();
    private String token;
    private String url;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new UserDeviceAdapter(this, R.layout.item_user_device_list, list);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_light)));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_device_list);
        setTitle("历史登录设备", true);
        initView();
        // token and url must be read before query runs, because query passes both to the request.
        token = getIntent().getStringExtra("token");
        url = getIntent().getStringExtra("url");
        query();
    }

    private void query() {
        Map<String, String> params = new HashMap<>();
        // No query parameters are sent; the trailing 0 is the type tag that requestSuccess checks.
        request.get(params, url, token, 0);
    }

    @Override
    public void requestSuccess(String json, int type) {
        super.requestSuccess(json, type);
        BaseResult baseBean = JSON.parseObject(json, BaseResult.class);
        if (type == 0) {
            // Cleared before the code check, so a non-zero code leaves an empty list rather than
            // rows from an earlier response.
            list.clear();
            if (baseBean.getCode() == 0) {
                // data is expected to be a JSON array here. It is re-serialized and parsed again
                // to get typed UserDeviceBinding objects.
                JSONArray obj = (JSONArray) baseBean.getData();
                List<UserDeviceBinding> listData = JSON.parseArray(obj.toJSONString(), UserDeviceBinding.class);
                if (listData.size() > 0) {
                    list.addAll(listData);
                }
            }
            // Notifies even when nothing was added, so an error result still redraws the cleared
            // list.
            adapter.notifyDataSetChanged();
        }
    }

}
