/*
 * Robolectric tests of app startup: StartActivity hands off to AdvertisingActivity, which hands
 * off to MainActivity. They also check that MainActivity's four bottom tabs each show their page,
 * and that the agreement dialog appears until accepted and returns after consent is revoked.
 * Before each test, the database an earlier test left open is closed and Utils is bound to the new
 * application. closeDatabase is shared with the package's other test classes. idle advances the
 * paused main looper by three seconds, so delayed steps such as the hand-offs between screens run
 * before each check.
 */
package com.calnozo.call.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;
import com.calnozo.call.app.PrefsUtils;
import com.calnozo.call.ui.AdvertisingActivity;
import com.calnozo.call.ui.StartActivity;
import com.calnozo.call.zone.activity.PrivacyPolicyRevokeActivity;
import com.calnozo.call.zone.cursor.LeadFragment;
import com.calnozo.call.zone.room.AppDatabase;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import test.liruimin.utils.adapter.ViewPageAdapter;
import test.liruimin.utils.view.MyViewPagerNoSliding;

/** The start: launcher → splash → ad stand-in → zone.MainActivity, its tabs and the agreement. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  /** Each test has its own application: the singletons it reaches start on that one. */
  @Before
  public void onThisApplication() throws Exception {
    closeDatabase();
    Utils.init(RuntimeEnvironment.getApplication());
  }

  /**
   * Closes the database an earlier test left open, once an open still running on that test's
   * background threads is done: Room deadlocks when it is closed while it opens.
   */
  static void closeDatabase() throws Exception {
    // Fetching the singleton with the current application and forcing the writable open means the
    // close below acts on a fully opened database.
    AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase();
    AppDatabase.closeDatabase();
  }

  private static void idle() {
    // idleFor also runs messages posted with a delay of up to three seconds, which a plain idle
    // would leave queued.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
  }

  @Test
  public void launcherReachesMainActivity() {
    StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
    idle();
    // The splash posts its hand-off. After idle, AdvertisingActivity is the next started activity
    // and the splash has finished itself.
    Intent ad = shadowOf(start).getNextStartedActivity();
    assertEquals(AdvertisingActivity.class.getName(), ad.getComponent().getClassName());
    assertTrue(start.isFinishing());

    // Built from the recorded intent, because Robolectric only records starts and does not perform
    // them.
    AdvertisingActivity advertising = Robolectric.buildActivity(AdvertisingActivity.class, ad).setup().get();
    idle();
    Intent main = shadowOf(advertising).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    assertNotNull(Robolectric.buildActivity(MainActivity.class, main).setup().get()
        .findViewById(R.id.bottom_navigation_view));
  }

  @Test
  public void eachBottomTabOpensItsPage() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation_view);
    MyViewPagerNoSliding pager = main.findViewById(R.id.viewpager);
    // tabs[i] and pages[i] pair each menu item with pager position i and the fragment class
    // expected there.
    int[] tabs = {R.id.one, R.id.two, R.id.three, R.id.four};
    Class<?>[] pages = {CallStatsFragment.class, LeadFragment.class, ContactsGroupsFragment.class, MineFragment.class};
    // Walks from the last tab to the first, so each selection (3, 2, 1, 0 from the initial 0) is a
    // real page change. Forward order would begin by selecting the page that is already current.
    for (int i = tabs.length - 1; i >= 0; i--) {
      navigation.setSelectedItemId(tabs[i]);
      idle();
      assertEquals(i, pager.getCurrentItem());
      Fragment page = ((ViewPageAdapter) pager.getAdapter()).getItem(i);
      assertTrue(pages[i].isInstance(page));
      // The fragment must be resumed and its view actually on screen, not merely created by the
      // adapter.
      assertTrue(page.isResumed() && page.getView() != null && page.getView().isShown());
    }
  }

  @Test
  public void agreementShowsOnFirstStartOnlyUntilAccepted() {
    Robolectric.buildActivity(MainActivity.class).setup();
    idle();
    Dialog agreement = ShadowDialog.getLatestDialog();
    assertTrue(agreement.isShowing());
    // Accepting through tv_ok must both dismiss the dialog and store "agree" as true.
    agreement.findViewById(R.id.tv_ok).performClick();
    assertFalse(agreement.isShowing());
    assertTrue(PrefsUtils.getInstance("stet").getBoolean("agree", false));

    // Cleared so the next check cannot find the dialog from the first start.
    ShadowDialog.reset();
    Robolectric.buildActivity(MainActivity.class).setup();
    idle();
    assertEquals(null, ShadowDialog.getLatestDialog());

    // Revoking the consent brings the agreement back on the next start.
    PrivacyPolicyRevokeActivity revoke = Robolectric.buildActivity(PrivacyPolicyRevokeActivity.class).setup().get();
    // The revoke screen asks for confirmation first; only confirming it clears the consent.
    revoke.findViewById(R.id.mb).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    ShadowDialog.reset();
    Robolectric.buildActivity(MainActivity.class).setup();
    idle();
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }
}
