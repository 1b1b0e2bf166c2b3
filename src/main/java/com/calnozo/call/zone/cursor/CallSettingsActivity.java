/*
 * Screen that titles itself and fills R.id.settings_container with a CallSettingFragment, which
 * supplies the whole settings interface.
 */
package com.calnozo.call.zone.cursor;

import android.os.Bundle;
import android.view.View;

import com.calnozo.call.R;

import test.liruimin.utils.base.BaseActivity;

public class CallSettingsActivity extends BaseActivity {
    /**
     * Left empty because the hosted fragment builds all the visible content.
     */
    @Override
    public void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("拨打设置", true);
        setContentView(R.layout.activity_settings);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_container, new CallSettingFragment())
                .commit();
    }

    @Override
    public void onClick(View v) {

    }
}
