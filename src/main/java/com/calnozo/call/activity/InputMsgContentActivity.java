/*
 * Edits an SMS message body and hands it back to the caller. onCreate takes the current text from
 * the "msgContent" extra and shows it in the edit box. Saving returns the edited text under the
 * same "msgContent" key with RESULT_OK and closes the screen. Tapping the template view opens
 * SmsTemplateActivity, and a template picked there replaces the text in onActivityResult.
 */
package com.calnozo.call.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnozo.call.R;

import test.liruimin.utils.base.BaseActivity;

public class InputMsgContentActivity extends BaseActivity implements View.OnClickListener {
    private EditText ed_text;
    private TextView tv_save;
    private String msgContent;
    private TextView tv_template;
    /**
     * Request code that ties the SmsTemplateActivity result to this screen; onActivityResult only
     * reacts when it sees this value.
     */
    private final int template = 2024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_msg_content);
        setTitle("短信内容", true);
        msgContent = getIntent().getStringExtra("msgContent");
        initView();
    }


    @Override
    public void initView() {
        ed_text = findViewById(R.id.ed_text);
        tv_save = findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
        ed_text.setText(msgContent);

        tv_template = findViewById(R.id.tv_template);
        tv_template.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                check();
                break;
            case R.id.tv_template:
                Intent intent = new Intent(getApplicationContext(),SmsTemplateActivity.class);
                startActivityForResult(intent,template);
                break;
        }
    }

    /**
     * Nothing is validated here, so an empty box is returned as an empty string under
     * "msgContent".
     */
    private void check() {
        String content = ed_text.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("msgContent", content);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results without an intent, leave the current text untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        if (requestCode == template){
            String content = data.getStringExtra("content");
            ed_text.setText(content);
            // Moves the cursor to the end of the inserted template; for example, a 12-character
            // template puts the cursor at position 12.
            ed_text.setSelection(content.length());
        }
    }

    @Override
    public void initParams(Bundle bundle) {

    }

}
