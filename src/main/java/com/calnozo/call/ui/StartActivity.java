/*
 * Runs the splash screen: after a short delay it shows the start layout with a stored image, waits
 * two seconds, then opens AdvertisingActivity. The delayed runnable sets up the layout, the image
 * and the timer. When the timer finishes it calls skip, which starts the next screen and closes
 * this one with a fade.
 */
package com.calnozo.call.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.calnozo.call.R;

import test.liruimin.utils.utils.GlideUtil;
import com.blankj.utilcode.util.SPUtils;
import test.liruimin.utils.utils.StringUtils;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Runs 2000 ms with 1000 ms ticks; only the finish acts, and the ticks do nothing.
     */
    CountDownTimer timer = new CountDownTimer(2000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            skip();
        }
    };
    private ImageView iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set 300 ms after creation, so the timer starts only once the image view
        // exists.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setContentView(R.layout.activity_start);
                initView();
                setData();
                timer.start();
            }
        }, 300);

    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the one in skip, uses the fade animations.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    private void setData() {
        String startImage= SPUtils.getInstance().getString("startImage");
        // With no stored image, the layout's own image stays.
        if (!StringUtils.isEmpty(startImage)) {
            GlideUtil.setImage(getApplicationContext(), startImage, iv, 0);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

private void skip() {
    // Both branches start AdvertisingActivity, so the token decides which branch runs but not the
    // target.
    if (StringUtils.isEmpty(SPUtils.getInstance().getString("token"))) {
        startActivity(new Intent(StartActivity.this, AdvertisingActivity.class));
    } else {
        startActivity(new Intent(StartActivity.this, AdvertisingActivity.class));
    }
    finish();
}

    private void initView() {
        iv = (ImageView) findViewById(R.id.iv);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

}
