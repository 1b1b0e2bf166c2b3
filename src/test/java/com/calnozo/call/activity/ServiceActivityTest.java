/*
 * Seeds a WeChat id in the default SPUtils store, opens the service screen, and checks that the id
 * is shown and that the copy button makes the same text the clipboard's first item.
 */
package com.calnozo.call.activity;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Customer service: the saved WeChat id shows and "copy" puts it on the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest {

    @Test
    public void copiesTheWeChatId() {
        // The store is set up and written before the activity is built, since the id must already
        // be shown once setup ends.
        Utils.init(RuntimeEnvironment.getApplication());
        SPUtils.getInstance().put("weChatId", "service-01");
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        assertEquals("service-01", ((TextView) activity.findViewById(R.id.tv_code)).getText().toString());

        activity.findViewById(R.id.tv_copy).performClick();

        // The clipboard is read through the application context, the same system service the
        // activity writes to.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("service-01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
