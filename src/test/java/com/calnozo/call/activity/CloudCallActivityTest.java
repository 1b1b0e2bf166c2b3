/*
 * Drives the dial pad through its real click handlers: the utility library is bound to the test
 * application, the activity is built to its resumed state, and the one input view is read after
 * three key taps and again after delete, so every key and the delete button must write to that
 * same view.
 */
package com.calnozo.call.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dial pad: keys append, delete drops the last character. */
@RunWith(RobolectricTestRunner.class)
public class CloudCallActivityTest {

    @Test
    public void keysTypeAndDeleteRemoves() {
        // The utility library is bound before the activity is built, so it is ready when setup
        // runs.
        Utils.init(RuntimeEnvironment.getApplication());
        CloudCallActivity activity = Robolectric.buildActivity(CloudCallActivity.class).setup().get();
        TextView input = activity.findViewById(R.id.tv_input);

        activity.findViewById(R.id.ll_one).performClick();
        activity.findViewById(R.id.ll_three).performClick();
        activity.findViewById(R.id.ll_jing).performClick();
        // Taps in order give "1", "3", "#", so the text keeps tap order.
        assertEquals("13#", input.getText().toString());

        // Delete removes only the trailing "#", leaving "13".
        activity.findViewById(R.id.iv_delete).performClick();
        assertEquals("13", input.getText().toString());
    }
}
