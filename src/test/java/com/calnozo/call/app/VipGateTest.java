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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import test.liruimin.utils.utils.SecurePreferencesUtil;

/** MyApplication.checkVipOrRedirect, the gate before LeadDetailActivity dials. */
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
    assertNull(app.getUser());
    assertFalse(app.checkVipOrRedirect(activity));
  }
}
