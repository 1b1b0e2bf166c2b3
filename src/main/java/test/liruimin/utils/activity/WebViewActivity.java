/*
 * Shows a web page inside an AgentWeb view placed in the ll container. onCreate reads the "title"
 * and "url" extras before initView, because initView loads url immediately. The title falls back
 * to a default when empty. The toolbar's navigation button steps back through web history first
 * and finishes the activity only when no history is left. Pause, resume, destroy and key events
 * are forwarded to AgentWeb.
 */
package test.liruimin.utils.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;

import test.liruimin.utils.R;
import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.utils.StringUtils;

public class WebViewActivity extends BaseActivity {

    private LinearLayout ll;
    private AgentWeb agentWeb;
    /**
     * Must be assigned before initView, which passes it to go().
     */
    private String url;

    @Override
    public void initView() {
        ll = findViewById(R.id.ll);
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(getResources().getColor(R.color.colorPrimary))
                .setWebChromeClient(mWebChromeClient)
                .createAgentWeb()
                .ready()
                .go(url);
        // Runs right after go(url) has been called on the freshly built instance.
        agentWeb.clearWebCache();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        initView();
        // Called after initView; an empty or null title shows the fallback text.
        setTitle(StringUtils.isEmpty(title) ? "详情" : title, true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back() returns false when there is no page to go back to, so only then does the
                // activity close.
                if (!agentWeb.back()) {
                    finish();
                }
            }
        });
    }

    /**
     * As a field initializer this runs during construction, before onCreate, so it already exists
     * when initView hands it to the builder.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Feeds the 0–100 load progress to the default indicator set up in initView.
            agentWeb.getIndicatorController().setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    @Override
    protected void onDestroy() {
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb consumes keys it handles, such as back with history; everything else falls
        // through to the default handling.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();

    }
}
