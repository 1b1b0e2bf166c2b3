package com.calnozo.call;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: starts the replacement server (stubs/server) unless http.proxyHost
 * already names one, then the app under Robolectric from the launcher (or the activity
 * named by -Dstart.activity or the first argument), follows each activity it starts, prints the visible view tree of
 * the last one (and of a dialog in front of it) and writes a picture of it to target/screen.png.
 * Not a test (its name does not end in Test); main() runs it through JUnit, since Robolectric runs
 * only inside a JUnit runner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void start() throws Exception {
    String name = System.getProperty("start.activity", "com.calnozo.call.ui.StartActivity");
    Activity activity = launch(new Intent().setClassName("com.calnozo.call", name));
    for (int hop = 0; hop < 8; hop++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
      Intent next = shadowOf(activity).getNextStartedActivity();
      if (next == null || next.getComponent() == null) {
        break;
      }
      System.out.println("-> " + next.getComponent().getClassName());
      activity = launch(next);
    }
    View decor = activity.getWindow().getDecorView();
    decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    decor.layout(0, 0, 480, 800);
    System.out.println("screen: " + activity.getClass().getName());
    print(decor, "", 0, 0);
    Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
    decor.draw(canvas);
    android.app.Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) { // a dialog in front: drawn centred over the screen
      View window = dialog.getWindow().getDecorView();
      window.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(760, View.MeasureSpec.AT_MOST));
      window.layout(0, 0, 440, window.getMeasuredHeight());
      System.out.println("dialog:");
      print(window, "", 20, (800 - window.getMeasuredHeight()) / 2);
      canvas.drawColor(0x99000000);
      canvas.translate(20, (800 - window.getMeasuredHeight()) / 2f);
      window.draw(canvas);
    }
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("picture: target/screen.png");
  }

  @SuppressWarnings("unchecked")
  private static Activity launch(Intent intent) throws ClassNotFoundException {
    Class<? extends Activity> cls =
        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    return Robolectric.buildActivity(cls, intent).setup().get();
  }

  /** Prints the views that are visible and lie on the 480x800 screen; x, y: the view's origin. */
  private static void print(View view, String indent, int x, int y) {
    if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0
        || x >= 480 || y >= 800 || x + view.getWidth() <= 0 || y + view.getHeight() <= 0) {
      return;
    }
    StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
    if (view.getId() != View.NO_ID) {
      try {
        line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
      } catch (RuntimeException ignored) {
        line.append(" #").append(view.getId());
      }
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      line.append(" \"").append(((TextView) view).getText()).append('"');
    }
    System.out.println(line);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View child = group.getChildAt(i);
        print(child, indent + "  ", x + child.getLeft() - group.getScrollX(),
            y + child.getTop() - group.getScrollY());
      }
    }
  }

  public static void main(String[] args) throws java.io.IOException {
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    if (System.getProperty("http.proxyHost") == null) { // the app's server: the replacement in stubs/server
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", String.valueOf(new server.ApiServer().start(0)));
      System.out.println("server: 127.0.0.1:" + System.getProperty("http.proxyPort"));
    }
    if (System.getProperty("maven.repo.local") == null) {
      System.setProperty("maven.repo.local", System.getProperty("user.home") + "/.m2/repository");
    }
    if (args.length > 0) {
      System.setProperty("start.activity", args[0]);
    }
    org.junit.runner.Result result = JUnitCore.runClasses(StartApp.class);
    result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
