package com.calnozo.call.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.blankj.utilcode.util.Utils;
import com.calnozo.call.mine.LoginActivity;
import com.calnozo.call.mine.PayActivity;
import com.calnozo.call.mine.User;
import com.calnozo.call.zone.CallStatsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import test.liruimin.utils.utils.SecurePreferencesUtil;

/** MyApplication.checkVipOrRedirect, the gate before LeadDetailActivity dials, and the VIP expiry. */
@RunWith(RobolectricTestRunner.class)
public class VipGateTest {

  @Test
  public void onlyALoggedInVipPasses() {
    Utils.init(RuntimeEnvironment.getApplication());
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    MyApplication app = MyApplication.getInstance();

    assertFalse(app.checkVipOrRedirect(activity));
    assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    // Logged in the way mine.LoginActivity does it: the user, then the token.
    User user = new User();
    app.saveUser(user);
    SecurePreferencesUtil.saveString(activity, "token", "token-1");
    assertFalse(app.checkVipOrRedirect(activity));
    assertEquals(PayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    user.setIsVip(1);
    app.saveUser(user);
    assertTrue(app.checkVipOrRedirect(activity));
    assertNull(shadowOf(activity).getNextStartedActivity());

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
    user.setExpirationDate("2099-12-31 23:59:59");
    app.saveUser(user);
    new CallStatsFragment().requestError("offline", 2);
    assertEquals(1, app.getUser().getIsVip());

    user.setExpirationDate("2020-01-01 00:00:00");
    app.saveUser(user);
    new CallStatsFragment().requestError("offline", 2);
    assertEquals(0, app.getUser().getIsVip());
  }
}
