/*
 * Lets the user type feedback and submit it. addFeedBack trims the text, stops with a toast when
 * it is empty, and otherwise posts it as the single "content" parameter with the stored token
 * under request code 1. requestSuccess handles only that code: it closes the screen when the
 * result code is 0 and toasts the server message in every case.
 */
package com.calnozo.call.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.calnozo.call.R;
import com.calnozo.call.app.MyApplication;

import java.util.HashMap;
import java.util.Map;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.utils.StringUtils;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    EditText et_content;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea);
        initView();
        setTitle("意见反馈", true);
    }

    public void addFeedBack(View view) {
        // Trimming first means input made only of spaces counts as empty and is not sent.
        String content = et_content.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            toast("请输入内容");
            return;
        }
        // Capacity 1 because exactly one parameter is put.
        Map<String, String> params = new HashMap<>(1);
        params.put("content", content);
        String token = MyApplication.getInstance().getToken();
        request.post(params, "http://api.app-site.example:8081/api/universal/addFeedBack", token, 1);
    }

    @Override
    public void initView() {
        et_content = findViewById(R.id.et_content);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    public void requestSuccess(String data, int requestCode) {
        super.requestSuccess(data, requestCode);
        if (requestCode == 1) {
            BaseResult baseResult = JSON.parseObject(data, BaseResult.class);
            if (baseResult.getCode() == 0) {
                finish();
            }
            toast(baseResult.getMsg());
        }
    }
}
