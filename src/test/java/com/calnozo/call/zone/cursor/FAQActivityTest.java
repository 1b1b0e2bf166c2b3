/*
 * Robolectric test of FAQActivity's fourth question, the one about the Excel import template.
 * Clicking the question shows its answer and a save button, and the button starts an
 * ACTION_CREATE_DOCUMENT picker. The test answers the picker with a content URI whose output
 * stream it captures, then checks that the bytes written match the template asset exactly.
 */
package com.calnozo.call.zone.cursor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The FAQ (我的 → 常见问题): the template question opens with its button, which saves the Excel template where the user picks. */
@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

  @Test
  public void templateQuestionOpensWithItsSaveButton() throws Exception {
    Utils.init(RuntimeEnvironment.getApplication());
    FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
    ViewGroup questions = activity.findViewById(R.id.ll_container);
    // The template question is the child at index 3 of the question container.
    View template = questions.getChildAt(3);
    TextView question = template.findViewById(R.id.tv_question);
    assertEquals("Q: 获取Excel导入模板", question.getText().toString());
    View save = template.findViewById(R.id.mb_action);

    // Expanding the question has to show the action button as well as the answer.
    question.performClick();
    assertEquals(View.VISIBLE, template.findViewById(R.id.tv_answer).getVisibility());
    assertEquals(View.VISIBLE, save.getVisibility());

    save.performClick();
    Intent create = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
    Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3A模板.xlsx");
    ByteArrayOutputStream written = new ByteArrayOutputStream();
    // Registered before the result is delivered, so the write the activity makes on receiving it
    // lands in this captured stream.
    shadowOf(activity.getContentResolver()).registerOutputStream(picked, written);
    shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(picked));

    ByteArrayOutputStream asset = new ByteArrayOutputStream();
    try (InputStream in = activity.getAssets().open("拨号多多模板.xlsx")) {
      in.transferTo(asset);
    }
    // A byte-for-byte comparison, so the copy has to be complete and unaltered.
    assertArrayEquals(asset.toByteArray(), written.toByteArray());
  }
}
