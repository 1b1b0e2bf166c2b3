package com.calnozo.call.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.calnozo.call.R;
import com.calnozo.call.TestServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Numbers typed by hand come back as "phones", one per non-empty line, text after '+' dropped. */
@RunWith(RobolectricTestRunner.class)
public class InputPhoneNumberActivityTest {

    @Test
    public void linesBecomePhones() {
        InputPhoneNumberActivity activity = Robolectric.buildActivity(InputPhoneNumberActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.ed_text)).setText("13800000001+王五\n\n13800000002");
        activity.findViewById(R.id.tv_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("13800000001", "13800000002"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("phones"));
    }

    /** A long list keeps 保存 on a small screen: the field scrolls inside the room that is left. */
    @Test
    public void aLongListCanBeSaved() {
        InputPhoneNumberActivity activity = Robolectric.buildActivity(InputPhoneNumberActivity.class).setup().get();
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            numbers.append(13800000100L + i).append('\n');
        }
        ((EditText) activity.findViewById(R.id.ed_text)).setText(numbers);
        TestServer.tap(activity.findViewById(R.id.tv_save));

        assertEquals(60, shadowOf(activity).getResultIntent().getStringArrayListExtra("phones").size());
    }

    /** A line that is not all digits is refused: the screen stays open and returns nothing. */
    @Test
    public void lettersAreRefused() {
        InputPhoneNumberActivity activity = Robolectric.buildActivity(InputPhoneNumberActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.ed_text)).setText("13800000001\nabc 123");
        activity.findViewById(R.id.tv_save).performClick();

        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("号码格式有误：abc 123", ShadowToast.getTextOfLatestToast());
    }
}
