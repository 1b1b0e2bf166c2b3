package com.calnozo.call.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;
import com.calnozo.call.zone.activity.PhonePrefixActivity;
import com.calnozo.call.zone.cursor.CallSettingFragment;
import com.calnozo.call.zone.cursor.CallSettingsActivity;
import com.calnozo.call.zone.cursor.CallTagManageActivity;
import com.calnozo.call.zone.cursor.LeadDetailActivity;
import com.calnozo.call.zone.room.AppDatabase;
import com.calnozo.call.zone.room.DatabaseHelper;
import com.calnozo.call.zone.room.entity.Lead;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A lead's detail screen (LeadDetailActivity, opened from the leads tab) and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class LeadDetailTest {

  private AppDatabase database;

  /** Each test has its own application: the singletons it reaches start on that one. */
  @Before
  public void onThisApplication() throws Exception {
    StartTest.closeDatabase();
    Utils.init(RuntimeEnvironment.getApplication());
    database = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
  }

  private static <T> T db(Callable<T> query) throws Exception {
    return Executors.newSingleThreadExecutor().submit(query).get(10, TimeUnit.SECONDS);
  }

  /** Runs the screens' database work (one worker) and what it posts back, a few rounds deep. */
  private static void settle() throws Exception {
    for (int i = 0; i < 4; i++) {
      CountDownLatch done = new CountDownLatch(1);
      DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).execute(done::countDown);
      assertTrue(done.await(10, TimeUnit.SECONDS));
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private LeadDetailActivity open(String leadName) throws Exception {
    long leadId = db(() -> database.leadDao().insert(new Lead(leadName)));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeadDetailActivity.class).putExtra("leadId", leadId);
    LeadDetailActivity detail = Robolectric.buildActivity(LeadDetailActivity.class, intent).setup().get();
    settle();
    return detail;
  }

  /** Types the text into the latest dialog's field and presses its positive button. */
  private static void enter(int field, String text) throws Exception {
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(field)).setText(text);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    settle();
  }

  @Test
  public void callSettingsOpenTheTagsAndThePrefixes() throws Exception {
    LeadDetailActivity detail = open("展会名单");
    detail.findViewById(R.id.ll_set).performClick();
    CallSettingsActivity settings = Robolectric.buildActivity(CallSettingsActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    CallSettingFragment fragment = (CallSettingFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);

    fragment.findPreference("pref_key_call_tag").performClick();
    Intent tagIntent = shadowOf(settings).getNextStartedActivity();
    assertEquals(CallTagManageActivity.class.getName(), tagIntent.getComponent().getClassName());
    CallTagManageActivity tags = Robolectric.buildActivity(CallTagManageActivity.class, tagIntent).setup().get();
    shadowOf(tags).clickMenuItem(R.id.action_add);
    enter(R.id.et_name, "意向强");
    assertEquals("意向强", db(() -> database.callTagDao().getTagsByStatus(1)).get(0).getName());

    fragment.findPreference("pref_key_prefix").performClick();
    Intent prefixIntent = shadowOf(settings).getNextStartedActivity();
    assertEquals(PhonePrefixActivity.class.getName(), prefixIntent.getComponent().getClassName());
    PhonePrefixActivity prefixes = Robolectric.buildActivity(PhonePrefixActivity.class, prefixIntent).setup().get();
    shadowOf(prefixes).clickMenuItem(R.id.action_add);
    enter(R.id.et, "17951");
    assertEquals("17951", db(() -> database.prefixDao().getCheckedPrefixes()).get(0).getTitle());
  }
}
