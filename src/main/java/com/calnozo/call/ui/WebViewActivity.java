/*
 * Shows a web page in an AgentWeb view placed inside the ll layout, using the "title" and "url"
 * intent extras. The chrome client drives the progress indicator and replaces the toolbar title
 * with the page's own title once it loads. The navigation icon steps back through page history
 * before closing, while the right toolbar text closes at once. Key events and pause, resume and
 * destroy are passed on to AgentWeb.
 */
package com.calnozo.call.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.calnozo.call.R;

import test.liruimin.utils.base.BaseActivity;

public class WebViewActivity extends BaseActivity  {
    private AgentWeb agentWeb;
    private LinearLayout ll;
    private String url;
    /**
     * The callbacks use agentWeb, which initView assigns before the first page load starts.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            agentWeb.getIndicatorController().setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The loaded page's title overrides the title taken from the intent in onCreate.
            setTitleText(title,true);
        }
    };

    @Override
    public void initParams(Bundle params) {

    }

    @Override
    public void initToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 网页能后退则后退，否则关闭页面
                if (!agentWeb.back()) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setTitleText(getIntent().getStringExtra("title"),true);
        setRightText("关闭");
        // The url must be read before initView, because go(url) starts loading it there.
        url = getIntent().getStringExtra("url");
        initView();



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_right_toolbar:
                finish();
                break;
        }
    }

    @Override
    public void initView() {
        ll = findViewById(R.id.ll);
        tv_right_toolbar.setTextColor(getResources().getColor(R.color.white));
        // The -1, -1 layout values are MATCH_PARENT, so the web view fills ll.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(ll, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator(getResources().getColor(R.color.bg_theme))
                .setWebChromeClient(mWebChromeClient)
                .createAgentWeb()
                .ready()
                .go(url);
        agentWeb.clearWebCache();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A key AgentWeb consumes stops here; any other key falls through to the default handling,
        // where Back closes the activity.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The web view is paused before, and destroyed before, the activity's own lifecycle step.
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }
}
