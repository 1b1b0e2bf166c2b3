/*
 * Exercises MyApplication's VIP gate in three states, no user, a user without VIP, and a VIP,
 * checking which screen each refusal starts, and then the expiry rule applied when
 * CallStatsFragment reports a failed request. The first test needs the local server for login and
 * purchase and stops it in finally, so a failed assertion does not leave it running. The second
 * needs no server: it saves users directly and calls requestError itself.
 */
package com.calnozo.call.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.blankj.utilcode.util.Utils;
import com.calnozo.call.TestServer;
import com.calnozo.call.mine.LoginActivity;
import com.calnozo.call.mine.PayActivity;
import com.calnozo.call.mine.User;
import com.calnozo.call.zone.CallStatsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** MyApplication.checkVipOrRedirect, the gate before LeadDetailActivity dials, and the VIP expiry. */
@RunWith(RobolectricTestRunner.class)
public class VipGateTest {

  /** No login goes to the login, no VIP to the purchase; a VIP (made on the server by the test's own call) passes. */
  @Test
  public void onlyALoggedInVipPasses() throws Exception {
    Utils.init(RuntimeEnvironment.getApplication());
    // A plain Activity is enough for the gate to start other screens from.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    MyApplication app = MyApplication.getInstance();
    // Before any login the gate refuses and opens the login screen.
    assertFalse(app.checkVipOrRedirect(activity));
    assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    ApiServer server = TestServer.start();
    try {
      TestServer.smsLogin(server, "13800000030");
      // Logged in without VIP, the gate refuses and opens the payment screen instead.
      assertFalse(app.checkVipOrRedirect(activity));
      assertEquals(PayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

      // Buys VIP on the server, then logs in again so the saved user is refreshed from the server.
      server.buyVip("13800000030", 1);
      TestServer.smsLogin(server, "13800000030");
      assertTrue(app.checkVipOrRedirect(activity));
      // Passing the gate starts no screen at all.
      assertNull(shadowOf(activity).getNextStartedActivity());
    } finally {
      TestServer.stop(server);
    }
    // Clearing user data removes the login, so the gate refuses again even though the user had
    // VIP.
    app.clearUserData();
    assertFalse(app.checkVipOrRedirect(activity));
  }

  /** When the user refresh fails, the home tab ends a VIP whose expiry date has passed. */
  @Test
  public void failedRefreshEndsAnExpiredVipOnly() {
    Utils.init(RuntimeEnvironment.getApplication());
    MyApplication app = MyApplication.getInstance();
    User user = new User();
    user.setIsVip(1);
    // An expiry far in the future keeps VIP at 1 after the failed refresh.
    user.setExpirationDate("2099-12-31 23:59:59");
    app.saveUser(user);
    // requestError is called directly with a message and code 2, as if the user refresh had
    // failed.
    new CallStatsFragment().requestError("offline", 2);
    assertEquals(1, app.getUser().getIsVip());

    // With the expiry in the past, the same failure sets VIP to 0.
    user.setExpirationDate("2020-01-01 00:00:00");
    app.saveUser(user);
    new CallStatsFragment().requestError("offline", 2);
    assertEquals(0, app.getUser().getIsVip());
  }
}
