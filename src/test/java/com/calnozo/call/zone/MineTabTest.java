/*
 * Robolectric tests of MainActivity's fourth bottom tab with a user logged in through
 * TestServer.smsLogin, covering three flows: editing the profile, logging out from the toolbar,
 * and the user refresh that MainActivity starts. Before each test, startServer closes any database
 * an earlier test left open and binds Utils to this test's application. It also sets the agreement
 * flag so no agreement dialog covers the screens, and starts a server the app talks to, which
 * stopServer stops afterwards. The mineTab helper builds the activity, selects the tab and drains
 * the main looper so the tab's views are bound. Results are read from MyApplication's user,
 * SPUtils preferences and the server's account record.
 */
package com.calnozo.call.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;
import com.calnozo.call.TestServer;
import com.calnozo.call.app.MyApplication;
import com.calnozo.call.app.PrefsUtils;
import com.calnozo.call.mine.LoginActivity;
import com.calnozo.call.ui.ChangePersonalDetailsActivity;
import com.contrarywind.view.WheelView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.luck.picture.lib.PictureSelectorActivity;
import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** The 我的 tab with a user logged in on the replacement server: profile, logout, and the refresh of the user. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

  /**
   * Reassigned in userIsRefreshedAndAnExpiredTokenLogsOut, so stopServer reads this field to stop
   * whichever server is running when the test ends.
   */
  private ApiServer server;

  @Before
  public void startServer() throws Exception {
    // Must run before anything else touches the database, so that the database is opened again on
    // this test's application rather than on an earlier one.
    StartTest.closeDatabase();
    Utils.init(RuntimeEnvironment.getApplication());
    // The "agree" flag in the "stet" preferences is the one StartTest shows the agreement dialog
    // depends on. Without it, each MainActivity start would show that dialog, and it could become
    // the latest dialog the tests pick up.
    PrefsUtils.getInstance("stet").putBoolean2("agree", true);
    server = TestServer.start();
  }

  @After
  public void stopServer() {
    TestServer.stop(server);
  }

  /**
   * setup() takes the activity through create, start and resume. The tab switch and idle then let
   * posted page work run before the caller reads views.
   */
  private static MainActivity mineTab() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.four);
    shadowOf(Looper.getMainLooper()).idle();
    return main;
  }

  /** The profile screen shows the user; a new nickname, sex and avatar are saved on the server and shown on the tab. */
  @Test
  public void profileIsSavedAndShownOnTheTab() throws Exception {
    // Logging in before MainActivity is built makes the tab open with this user. The default
    // nickname asserted below ends with the same four digits as the number.
    TestServer.smsLogin(server, "13800000003");
    MainActivity main = mineTab();
    main.findViewById(R.id.ll_login).performClick();
    // Robolectric records the started intent instead of launching it, so the next line builds
    // ChangePersonalDetailsActivity from that recorded intent.
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(ChangePersonalDetailsActivity.class.getName(), intent.getComponent().getClassName());
    ChangePersonalDetailsActivity profile = Robolectric.buildActivity(ChangePersonalDetailsActivity.class, intent).setup().get();
    EditText nickName = profile.findViewById(R.id.ed_nikeName);
    assertEquals("用户0003", nickName.getText().toString());

    nickName.setText("小王");
    // The wheel is the first child of the first child of the dialog's custom view. Setting it to 1
    // and confirming selects the second entry, which the assertions below expect to be 女.
    TestServer.tap(profile.findViewById(R.id.rl_sex));
    AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
    android.view.ViewGroup custom = picker.findViewById(android.R.id.custom);
    ((WheelView) ((android.view.ViewGroup) custom.getChildAt(0)).getChildAt(0)).setValue(1);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // 开始时间 opens its month picker
    TestServer.tap(profile.findViewById(R.id.rl_startTime));
    // The month picker is confirmed with its default value, so the check after it asserts only the
    // four-digit year and two-digit month format, not a particular month.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(((TextView) profile.findViewById(R.id.tv_startTime)).getText().toString().matches("\\d{4}年\\d{2}月"));
    // 头像: the image picked in the system picker is cropped and uploaded
    TestServer.tap(profile.findViewById(R.id.rl_head));
    // The avatar tap starts the picture selector library's activity. Building it from the recorded
    // intent lets the test drive the pick itself.
    Intent pick = shadowOf(profile).getNextStartedActivity();
    PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class, pick).setup().get();
    // A real 8×8 PNG is written so that the selector and the crop have a decodable image to work
    // on.
    File image = File.createTempFile("head", ".png");
    try (OutputStream out = new FileOutputStream(image)) {
      Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Answers the selector's own next started activity, the system picker, with RESULT_OK and the
    // file URI, as a picker returns a chosen file.
    shadowOf(selector).receiveResult(shadowOf(selector).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    // The selector finishes only after it has handled the image. Waiting for that means its result
    // code and intent are set before they are read on the next line.
    TestServer.await(selector::isFinishing);
    // The result is delivered under the original pick intent, so the profile screen matches it to
    // the request that opened the selector.
    shadowOf(profile).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    // The avatar upload goes through OkGo's OkHttp client. Waiting until its dispatcher has no
    // running calls means the upload has ended before save is tapped.
    TestServer.await(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
    TestServer.tap(profile.findViewById(R.id.tv_save));
    // The profile screen finishes after a successful save, so isFinishing marks the end of the
    // save round trip.
    TestServer.await(profile::isFinishing);

    assertEquals("小王", MyApplication.getInstance().getUser().getNickName());
    assertEquals("女", MyApplication.getInstance().getUser().getSex());
    String avatar = server.account("13800000003").getString("avatar");
    // The server stored a file: URL ending in .jpg, even though the picked file was a .png.
    assertTrue(avatar, avatar.startsWith("file:") && avatar.endsWith(".jpg"));
    // The same URL has to reach both the in-memory user and the "avatar" key in SPUtils.
    assertEquals(avatar, MyApplication.getInstance().getUser().getAvatar());
    assertEquals(avatar, SPUtils.getInstance().getString("avatar"));
    // A fresh MainActivity shows the new nickname, so the tab reads the updated user rather than
    // state held by the first activity.
    MainActivity again = mineTab();
    assertEquals("小王", ((TextView) again.findViewById(R.id.tv_username)).getText().toString());
  }

  /** Logout from the toolbar: the tab and the older screens' store both see it. */
  @Test
  public void logoutClearsBothGenerations() throws Exception {
    TestServer.smsLogin(server, "13800000004");
    MainActivity main = mineTab();
    assertEquals("用户0004", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
    ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_exit, 0);
    ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Confirming the dialog starts the logout; idling runs the work it posts before the tab's
    // label is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("未登录", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
    assertEquals("已退出账号", ShadowToast.getTextOfLatestToast());
    assertNull(MyApplication.getInstance().getUser());
    // SPUtils.getString returns an empty string for an absent key, so this passes whether the
    // token was removed or set to empty.
    assertEquals("", SPUtils.getInstance().getString("token"));
  }

  /** The home tab refreshes the user from the server; a token the server no longer knows (-3) logs out and opens the login. */
  @Test
  public void userIsRefreshedAndAnExpiredTokenLogsOut() throws Exception {
    TestServer.smsLogin(server, "13800000005");
    // The account becomes VIP on the server only after login, so the local user can reach isVip 1
    // only through the refresh.
    server.buyVip("13800000005", 1);
    // Built only for its side effect: its home tab starts the user refresh from the server.
    Robolectric.buildActivity(MainActivity.class).setup();
    TestServer.await(() -> MyApplication.getInstance().getUser().getIsVip() == 1);
    // The refresh also writes isVip into SPUtils, next to updating MyApplication's user.
    assertEquals(1, SPUtils.getInstance().getInt("isVip"));

    // A newly started server knows no earlier token, so the app's next refresh gets the -3
    // response. The field is reassigned so stopServer stops this new server.
    TestServer.stop(server);
    server = TestServer.start(); // a new server: the old token has expired
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The refresh started by this MainActivity fails with -3 and logs out. The cleared user is
    // what the wait detects.
    TestServer.await(() -> MyApplication.getInstance().getUser() == null);
    assertEquals("", SPUtils.getInstance().getString("token"));
    // After that logout, the app starts LoginActivity from this MainActivity.
    Intent login = shadowOf(main).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
  }
}
