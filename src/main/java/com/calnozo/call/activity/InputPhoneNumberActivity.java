/*
 * Lets the user type or edit phone numbers, one per line, and returns them to the caller as a
 * string list under "phones". An optional "list" extra of ImportMobile entries pre-fills the box
 * in initView. On save, check rejects an empty box, splits the text through getList, and tests
 * each entry with StringUtils.isDigit before calling setResult. Any failure shows a toast and
 * keeps the screen open so the user can correct the input.
 */
package com.calnozo.call.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnozo.call.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.sql.ImportMobile;
import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.utils.ToastUtil;

public class InputPhoneNumberActivity extends BaseActivity implements View.OnClickListener {
    private EditText ed_text;
    private TextView tv_save;
    private List<ImportMobile> importPaste;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_phone_number);
        setTitle("手动输入", true);
        // This extra may be absent; initView tolerates both null and an empty list.
        importPaste = (List<ImportMobile>) getIntent().getSerializableExtra("list");
        initView();
    }


    @Override
    public void initView() {
        ed_text = findViewById(R.id.ed_text);
        tv_save = findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
        // For example, two entries "111" and "222" produce the text "111\n222", with no trailing
        // line break.
        if (importPaste != null && importPaste.size() > 0) {
            for (int i = 0; i < importPaste.size(); i++) {
                // Appended numbers are separated by line breaks.
                if (i > 0) {
                    ed_text.append("\n");
                }
                ed_text.append(importPaste.get(i).getMobileNumber());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                check();
                break;
        }
    }
    private void check() {
        String phone = ed_text.getText().toString();
        if(StringUtils.isEmpty(phone)){
            ToastUtil.show(getApplicationContext(), "不能为空");
            return;
        }
        // Each number must be all digits; the first that is not is named and nothing is returned.
        ArrayList<String> phones = getList(phone);
        for (String number : phones) {
            if (!StringUtils.isDigit(number)) {
                ToastUtil.show(getApplicationContext(), "号码格式有误：" + number);
                return;
            }
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("phones", phones);
        setResult(RESULT_OK, intent);
        finish();
    }

    // One entry per non-empty line, keeping only the part before the first '+'
    private ArrayList<String> getList(String phone){
        ArrayList<String> phones = new ArrayList<>();
        try {
            // getBytes and the InputStreamReader both use the platform default charset, so the
            // text decodes back to the same characters before it is read line by line.
            ByteArrayInputStream is = new ByteArrayInputStream(phone.getBytes());
            InputStreamReader streamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            String phoneline;
            int i = 0;
            while ((phoneline = reader.readLine()) != null) {
                if (!"".equals(phoneline)) {
                    // The plus sign is escaped because split takes a regex; for example,
                    // "13800000000+note" becomes "13800000000".
                    String[] strRow = phoneline.split("\\+");
                    // Inserting at index i is the same as appending here, because i counts the
                    // entries added so far.
                    phones.add(i, strRow[0]);
                    i++;
                }
            }
            streamReader.close();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phones;
    }

    @Override
    public void initParams(Bundle bundle) {

    }

}
