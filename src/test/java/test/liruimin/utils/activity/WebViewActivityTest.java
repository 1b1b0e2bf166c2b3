/*
 * Robolectric test that MyUtils.startWebActivity starts WebViewActivity with a title and URL. The
 * activity must then show the title in its action bar and load the URL into a WebView. findWebView
 * searches the view tree under R.id.ll depth first and returns the first WebView it meets, or
 * null.
 */
package test.liruimin.utils.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import test.liruimin.utils.utils.MyUtils;

/** MyUtils.startWebActivity opens the web screen on the page it names, under its title. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewActivityTest {

    @Test
    public void startWebActivityShowsTheNamedPageUnderItsTitle() {
        // A plain Activity hosts the call; Robolectric records the intent it starts instead of
        // launching it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyUtils.startWebActivity(host, "用户协议", "http://app.example/app/userAgreement/call.html");

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();

        assertEquals("用户协议", web.getSupportActionBar().getTitle());
        WebView view = findWebView(web.findViewById(test.liruimin.utils.R.id.ll));
        // The shadow records the last URL given to loadUrl, so this checks the page was loaded
        // unchanged.
        assertEquals("http://app.example/app/userAgreement/call.html", shadowOf(view).getLastLoadedUrl());
    }

    /**
     * A view that is a WebView is returned as is. A group is searched child by child in order, and
     * a leaf that is not a WebView gives null.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
