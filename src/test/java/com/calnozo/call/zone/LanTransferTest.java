package com.calnozo.call.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;
import com.calnozo.call.zone.activity.ComputerImportActivity;
import com.calnozo.call.zone.activity.ScreeningNumberActivity;
import com.calnozo.call.zone.backup.TransferReceiveActivity;
import com.calnozo.call.zone.backup.TransferSendActivity;
import com.calnozo.call.zone.room.DatabaseHelper;
import com.calnozo.call.zone.room.entity.Lead;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/** The app's own LAN servers, on 127.0.0.1: computer import (FileUploadServer) and phone-to-phone backup. */
@RunWith(RobolectricTestRunner.class)
public class LanTransferTest {

  /** Each test has its own application: the singletons it reaches start on that one. */
  @Before
  public void onThisApplication() throws Exception {
    StartTest.closeDatabase();
    Utils.init(RuntimeEnvironment.getApplication());
  }

  private static <T> T onDb(Callable<T> work) throws Exception {
    Future<T> result = Executors.newSingleThreadExecutor().submit(work);
    return result.get(10, TimeUnit.SECONDS);
  }

  /** Idles the main looper until the condition holds, while server and worker threads run. */
  private static void waitFor(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 200 && !condition.call(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(condition.call());
  }

  private static boolean restartAsked() {
    if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog)) {
      return false;
    }
    TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
    return message != null && message.getText().toString().contains("重启");
  }

  @Test
  public void computerUploadOpensNumberScreening() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    WifiInfo wifi = ShadowWifiInfo.newInstance();
    shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
    shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    ActivityController<ComputerImportActivity> controller = Robolectric.buildActivity(ComputerImportActivity.class).setup();
    ComputerImportActivity activity = controller.get();
    assertEquals("http://127.0.0.1:8080", ((TextView) activity.findViewById(R.id.tv_server_url)).getText().toString());

    String boundary = "----leads";
    String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"客户名单.txt\"\r\n"
        + "Content-Type: text/plain\r\n\r\n13800000000\r\n--" + boundary + "--\r\n";
    HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:8080/upload").openConnection();
    post.setDoOutput(true);
    post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    try (OutputStream out = post.getOutputStream()) {
      out.write(body.getBytes(StandardCharsets.UTF_8));
    }
    assertEquals(200, post.getResponseCode());

    waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(ScreeningNumberActivity.class.getName(), next.getComponent().getClassName());
    File saved = new File(next.getData().getPath());
    // A browser sends the file name as UTF-8; the lead takes its default name from it.
    assertTrue(saved.getName(), saved.getName().endsWith("_客户名单.txt"));
    assertEquals("13800000000", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    controller.destroy();
  }

  @Test
  public void backupMovesToAnotherPhoneByAddress() throws Exception {
    DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    long id = onDb(() -> helper.getDatabase().leadDao().insert(new Lead("老手机的线索")));
    ActivityController<TransferSendActivity> sender = Robolectric.buildActivity(TransferSendActivity.class).setup();
    // Changed after the backup was served, so the restore must bring it back.
    onDb(() -> {
      helper.getDatabase().leadDao().delete(helper.getDatabase().leadDao().getLeadById(id));
      return null;
    });

    TransferReceiveActivity receiver = Robolectric.buildActivity(TransferReceiveActivity.class).setup().get();
    ((EditText) receiver.findViewById(R.id.et_ip)).setText("127.0.0.1:8899");
    receiver.findViewById(R.id.mb_manual_receive).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor(LanTransferTest::restartAsked);
    sender.destroy();

    Lead restored = onDb(() -> helper.getDatabase().leadDao().getLeadById(id));
    assertNotNull(restored);
    assertEquals("老手机的线索", restored.getName());
  }
}
