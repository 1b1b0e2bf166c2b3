/*
 * Walks one template through adding, picking and deleting, checking after each step the string set
 * stored under "thanks" and the list's item count. The shared layout helper from
 * ContactsScreensTest gives the list real child views before each row tap.
 */
package com.calnozo.call.activity;

import static com.calnozo.call.activity.ContactsScreensTest.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** SMS templates: add, pick (handed back as "content") and delete, kept under "thanks". */
@RunWith(RobolectricTestRunner.class)
public class SmsTemplateActivityTest {

    @Test
    public void addPickAndDelete() {
        Utils.init(RuntimeEnvironment.getApplication());
        SmsTemplateActivity activity = Robolectric.buildActivity(SmsTemplateActivity.class).setup().get();
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);

        ((EditText) activity.findViewById(R.id.et_content)).setText("  感谢来电  ");
        // The text was entered with spaces on both sides; the stored entry has none, so commit
        // trims before saving.
        activity.findViewById(R.id.tv_commit).performClick();
        assertTrue(SPUtils.getInstance().getStringSet("thanks").contains("感谢来电"));
        assertEquals(1, recyclerView.getAdapter().getItemCount());

        // Until the list is measured and laid out, getChildAt has no row to return.
        layout(recyclerView);
        // Tapping the row itself picks the template, setting RESULT_OK and the trimmed text as
        // "content".
        recyclerView.getChildAt(0).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("感谢来电", shadow.getResultIntent().getStringExtra("content"));

        // The row is laid out again before its delete button is tapped.
        layout(recyclerView);
        recyclerView.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        // Deleting the only template leaves the stored set and the adapter both empty.
        assertTrue(SPUtils.getInstance().getStringSet("thanks").isEmpty());
        assertEquals(0, recyclerView.getAdapter().getItemCount());
    }

}
