/*
 * Collects free-text feedback and posts it to the server. The commit button reads the trimmed
 * text, refuses empty input with a prompt, and otherwise sends it as request type 1.
 * requestSuccess parses the reply, closes the screen when the code is 0 and shows the server's
 * message either way.
 */
package com.calnozo.call.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnozo.call.R;

import java.util.HashMap;
import java.util.Map;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.utils.StringUtils;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_content;
    private TextView tv_commit;

    @Override
    public void requestSuccess(String json, int requestType) {
        super.requestSuccess(json, requestType);
        // Only request type 1, the feedback post, is handled; any other type does nothing.
        switch (requestType){
            case 1:
                BaseResult baseResult = JSONObject.parseObject(json, BaseResult.class);
                if (baseResult.getCode() == 0) {
                    finish();
                }
                // The toast still shows after finish(), so the user sees the result message either
                // way.
                toast(baseResult.getMsg());
                break;
        }

    }

    private void addFeedBack(String content) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        // Request type 1 ties this post to the branch in requestSuccess.
        requestController.post(params, "http://call.example:8081/api/universal/addFeedBack", 1);
    }

    @Override
    public void initParams(Bundle params) {

    }

    @Override
    public void initView() {
        et_content = findViewById(R.id.et_content);
        tv_commit = findViewById(R.id.tv_commit);
        tv_commit.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea);
        initView();
        setTitleText("意见反馈", true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                String s = et_content.getText().toString().trim();
                // Whitespace-only input trims to empty, so it is refused here as well.
                if (StringUtils.isEmpty(s)) {
                    toast("请输入内容");
                    return;
                }
                addFeedBack(s);
                break;
        }
    }
}
