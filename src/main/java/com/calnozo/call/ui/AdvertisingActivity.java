/*
 * Shows a splash ad when the app starts, then hands over to MainActivity. onCreate binds the root
 * layout and requests the ad. The load listener either places the ad's view in rl_root or, on
 * error, timeout, or when there is nowhere to show it, moves straight on. Once the ad is shown,
 * skipping it or letting its countdown end also moves on. Each of these exits runs through
 * goToMainActivity, which starts MainActivity and finishes this screen with a fade.
 */
package com.calnozo.call.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.calnozo.call.zone.MainActivity;
import com.calnozo.call.R;

public class AdvertisingActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout rl_root;
    /**
     * Milliseconds passed to loadSplashAd as the load limit. If no ad data arrives within 3000 ms,
     * onTimeout fires and the app moves on.
     */
    int AD_TIME_OUT = 3000;//超时时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertising);
        initView();
        getAd();
    }

    private void initView() {
        rl_root = findViewById(R.id.rl_root);
    }

    private void getAd() {
        //获取TTAdNative对象
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        //创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID")
                .setImageAcceptedSize(1080, 1920)
                .build();

        // Whichever of these callbacks reaches goToMainActivity first ends the splash screen.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.d("test", "onError");
                goToMainActivity();
            }

            //超过指定的超时时间，广告数据还没有返回，就会回调这个方法
            @Override
            public void onTimeout() {
                Log.d("test", "onTimeout");
                goToMainActivity();
            }

            //广告数据加载成功，在开屏场景请在回调onSplashAdLoad之后展示广告
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View splashView = ad.getSplashView();
                // The ad view is attached only if the ad produced one, the layout was bound and
                // the activity is not already closing; otherwise the user is sent on at once.
                if (splashView != null && rl_root != null && !isFinishing()) {
                    // Clearing the container first keeps exactly one splash view in it.
                    rl_root.removeAllViews();
                    //把SplashView添加到ViewGroup中
                    rl_root.addView(splashView);
                } else {
                    goToMainActivity();
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("test", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("test", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("test", "onAdSkip");
                        goToMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("test", "onAdTimeOver");
                        goToMainActivity();
                    }
                });
                //下载类广告
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        // Per-listener flag, so the repeated progress callback logs "downloading"
                        // only on its first call.
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                Log.d("test", "下载中");
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.d("test", "下载暂停");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.d("test", "下载失败");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Log.d("test", "下载完成");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Log.d("test", "安装完成");
                        }
                    });
                }
            }
        }, AD_TIME_OUT);
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish, so every exit from this screen fades out instead of using
        // the default transition, including the exit through goToMainActivity.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void goToMainActivity() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        // Finishing takes the splash off the back stack, so pressing Back in MainActivity does not
        // return here.
        finish();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
