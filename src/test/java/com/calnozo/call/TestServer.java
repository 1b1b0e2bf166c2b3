package com.calnozo.call;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.calnozo.call.mine.LoginActivity;
import com.calnozo.call.mine.SmsLoginFragment;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import server.ApiServer;

/** The replacement server (stubs/server) for tests, on a free local port; the proxy setting sends the app's URLs there. */
public final class TestServer {

  public static ApiServer start() throws IOException {
    ApiServer server = new ApiServer();
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
    return server;
  }

  public static void stop(ApiServer server) {
    server.stop();
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
  }

  /** Runs the main looper, where the app's replies and background results arrive, until the condition holds. */
  public static void await(Callable<Boolean> done) throws Exception {
    for (int i = 0; i < 1000 && !done.call(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(done.call());
  }

  /** Whether a toast starting with the text was shown (utilcode's ToastUtils shows its text in a view of its own). */
  public static boolean toasted(String prefix) {
    for (android.widget.Toast toast : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
      if (text(toast.getView()).startsWith(prefix)) {
        return true;
      }
    }
    return prefix.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
  }

  private static String text(View view) {
    if (view instanceof android.widget.TextView) {
      return ((android.widget.TextView) view).getText().toString();
    }
    if (view instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
        String text = text(((android.view.ViewGroup) view).getChildAt(i));
        if (!text.isEmpty()) {
          return text;
        }
      }
    }
    return "";
  }

  /** Taps a row of a list, as a user does. */
  public static void clickRow(androidx.recyclerview.widget.RecyclerView list, int position) {
    com.calnozo.call.activity.ContactsScreensTest.layout(list);
    list.findViewHolderForAdapterPosition(position).itemView.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Taps a view as a finger does: scrolled to where a finger would, it shows whole, with a size, on the laid-out window. */
  public static void tap(View view) {
    shadowOf(Looper.getMainLooper()).idle();
    view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
    shadowOf(Looper.getMainLooper()).idle();
    android.graphics.Rect shown = new android.graphics.Rect();
    assertTrue(view.isShown() && view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight());
    view.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  public static <T extends Fragment> T fragment(androidx.fragment.app.FragmentManager manager, Class<T> type) {
    for (Fragment fragment : manager.getFragments()) {
      if (type.isInstance(fragment)) {
        return type.cast(fragment);
      }
    }
    return null;
  }

  /** A VIP, made so on a server of its own by the test's call (the app's billing never pays), logged in as a user does. */
  public static void vipLogin(String mobile) throws Exception {
    ApiServer server = start();
    try {
      server.register(mobile, "secret");
      server.buyVip(mobile, 1);
      smsLogin(server, mobile);
    } finally {
      stop(server);
    }
  }

  /** Logs in on mine.LoginActivity's SMS tab, as a user does: asks for a code, types it, agrees, logs in. */
  public static LoginActivity smsLogin(ApiServer server, String mobile) throws Exception {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("type", 2)).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    View page = fragment(login.getSupportFragmentManager(), SmsLoginFragment.class).getView();
    ((EditText) page.findViewById(R.id.ed_phone)).setText(mobile);
    page.findViewById(R.id.tv_getCode).performClick();
    await(() -> server.smsCode(mobile) != null && !page.findViewById(R.id.tv_getCode).isClickable());
    ((EditText) page.findViewById(R.id.ed_sms_code)).setText(server.smsCode(mobile));
    ((CheckBox) page.findViewById(R.id.check)).setChecked(true);
    page.findViewById(R.id.mb).performClick();
    await(login::isFinishing);
    return login;
  }
}
