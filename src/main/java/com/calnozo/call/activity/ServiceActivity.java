/*
 * Shows a support contact ID and its QR code image, both read from stored preferences, and copies
 * the ID to the clipboard when either the ID text or the copy button is tapped.
 */
package com.calnozo.call.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnozo.call.R;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.utils.GlideUtil;
import com.blankj.utilcode.util.SPUtils;
import test.liruimin.utils.utils.StringUtils;

public class ServiceActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_code;
    private TextView tv_code, tv_copy;
    String weChatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        setTitle("客服",true);
        initView();
    }

    @Override
    public void initParams(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        iv_code = (ImageView) findViewById(R.id.iv_code);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_code.setOnClickListener(this);
        tv_copy = (TextView) findViewById(R.id.tv_copy);
        tv_copy.setOnClickListener(this);

        // Both values are read from preferences written elsewhere; GlideUtil loads the QR image
        // from the stored string into iv_code.
        weChatId = SPUtils.getInstance().getString("weChatId");
        String qrCode = SPUtils.getInstance().getString("weChatQRCode");
        tv_code.setText(weChatId);
        GlideUtil.setImage(this, qrCode, iv_code, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_code:
            case R.id.tv_copy:
                // When no ID is stored, nothing is copied and no toast appears, so a tap gives no
                // feedback.
                if (!StringUtils.isEmpty(weChatId)) {
                    ClipboardManager cm = (ClipboardManager) getBaseContext().getSystemService(
                            Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setPrimaryClip(ClipData.newPlainText(null,weChatId));
                    toast("已复制");
                }
                break;
        }
    }
}
