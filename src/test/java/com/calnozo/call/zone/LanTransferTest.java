/*
 * Drives the backup, restore and LAN transfer screens under Robolectric and checks what they leave
 * in the Room database, in dialogs and in started intents. Each test resets the database singleton
 * and Utils on a fresh application, clicks through an activity, then waits with TestServer.await
 * for work done off the main thread before reading the result. The zip test backs up a lead,
 * deletes it and restores it. The import test posts a multipart upload to the screen's server on
 * port 8080. The phone-to-phone test reaches the sender's server through the port the sender
 * displays.
 */
package com.calnozo.call.zone;

import static com.calnozo.call.zone.NumberScreeningTest.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;
import com.calnozo.call.TestServer;
import com.calnozo.call.zone.activity.ComputerImportActivity;
import com.calnozo.call.zone.activity.ScreeningNumberActivity;
import com.calnozo.call.zone.backup.DataManageActivity;
import com.calnozo.call.zone.backup.TransferReceiveActivity;
import com.calnozo.call.zone.backup.TransferSendActivity;
import com.calnozo.call.zone.room.DatabaseHelper;
import com.calnozo.call.zone.room.entity.Lead;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import test.liruimin.utils.utils.SecurePreferencesUtil;

/** The app's own LAN servers, on 127.0.0.1: computer import (FileUploadServer) and phone-to-phone backup; and backup by zip. */
@RunWith(RobolectricTestRunner.class)
public class LanTransferTest {

  /** Each test has its own application: the singletons it reaches start on that one. */
  @Before
  public void onThisApplication() throws Exception {
    // The reset comes before Utils.init and before any DatabaseHelper.getInstance in the test, so
    // both are set up after it.
    StartTest.closeDatabase();
    Utils.init(RuntimeEnvironment.getApplication());
  }

  /** The message of the latest dialog; "" when it has none. */
  public static String message() {
    // A missing dialog and a dialog without an android.R.id.message view both give "", so
    // TestServer.await can poll this before any dialog appears.
    TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
    return message == null ? "" : message.getText().toString();
  }

  private static boolean restartAsked() {
    // True only for an androidx AlertDialog whose message contains 重启. Both restore paths use it
    // as their end condition, because the restart prompt appears only after a restore has
    // finished.
    return ShadowDialog.getLatestDialog() instanceof AlertDialog && message().contains("重启");
  }

  /** Restore (数据备份 → 恢复数据) from the file the user picks. */
  private static void restoreFrom(DataManageActivity activity, File zip) {
    // The first click shows a confirmation AlertDialog. Its positive button leads to a picker
    // started for a result, and idling runs the posted work that starts it.
    activity.findViewById(R.id.mb_recover).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // getNextStartedActivity consumes the picker intent. receiveResult answers it with the zip's
    // file Uri, as if the user had chosen that file.
    Intent pick = shadowOf(activity).getNextStartedActivity();
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
  }

  @Test
  public void backupZipRestoresAndOneWithoutTheDatabaseIsRefused() throws Exception {
    DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    // The id is kept so the same row can be looked up again after the restore.
    long id = db(() -> helper.getDatabase().leadDao().insert(new Lead("备份的线索")));
    DataManageActivity activity = Robolectric.buildActivity(DataManageActivity.class).setup().get();
    activity.findViewById(R.id.mb_backup).performClick();
    // The backup ends asynchronously. The message is the 文件已保存到 line, then a newline, then the
    // path, so the path is everything after the first '\n'.
    TestServer.await(() -> message().startsWith("文件已保存到"));
    File zip = new File(message().substring(message().indexOf('\n') + 1));
    // The name needs an 8-digit group and a 6-digit group joined by '_', and the .zip suffix.
    assertTrue(zip.getName(), zip.getName().matches("bohao_backup_\\d{8}_\\d{6}\\.zip"));
    // Deleting after the backup means the final lookup passes only if the restore put the row
    // back.
    db(() -> {
      helper.getDatabase().leadDao().delete(helper.getDatabase().leadDao().getLeadById(id));
      return null;
    });

    // This zip holds a single empty notes.txt entry and no database file, so the restore must stop
    // with the missing-database toast.
    File notes = new File(activity.getCacheDir(), "notes.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(notes))) {
      out.putNextEntry(new ZipEntry("notes.txt"));
    }
    restoreFrom(activity, notes);
    TestServer.await(() -> TestServer.toasted("无效的备份文件（缺少数据库）"));

    // Restoring the real backup ends at the restart prompt. Only then is the lead read back by its
    // old id.
    restoreFrom(activity, zip);
    TestServer.await(LanTransferTest::restartAsked);
    assertEquals("备份的线索", db(() -> helper.getDatabase().leadDao().getLeadById(id)).getName());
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

    // The body has one part named "file", with filename 客户名单.txt and content 13800000000, and it
    // ends with the boundary followed by "--".
    String boundary = "----leads";
    String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"客户名单.txt\"\r\n"
        + "Content-Type: text/plain\r\n\r\n13800000000\r\n--" + boundary + "--\r\n";
    File first = null;
    Intent next = null;
    for (int upload = 0; upload < 2; upload++) { // the same file twice: both are kept
      HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:8080/upload").openConnection();
      post.setDoOutput(true);
      post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
      try (OutputStream out = post.getOutputStream()) {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
      // A 200 means the upload was accepted. The screen then starts ScreeningNumberActivity
      // asynchronously, so the test waits for an intent to be queued.
      assertEquals(200, post.getResponseCode());
      TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
      next = shadowOf(activity).getNextStartedActivity();
      assertEquals(ScreeningNumberActivity.class.getName(), next.getComponent().getClassName());
      // The intent's data is a file Uri whose path is the saved copy of the upload.
      File saved = new File(next.getData().getPath());
      // A browser sends the file name as UTF-8; it is kept as sent.
      assertEquals("客户名单.txt", saved.getName());
      assertEquals("13800000000", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
      // && binds tighter than ||. On the second round the saved file must differ from the first,
      // and the first must still exist, so the second upload did not overwrite it.
      assertTrue(first == null || !first.equals(saved) && first.exists());
      first = saved;
    }
    // The screen proposes the file's own name for the new lead.
    ScreeningNumberActivity screen = Robolectric.buildActivity(ScreeningNumberActivity.class, next).setup().get();
    // A token is stored before save is pressed. The proposed name is then 客户名单.txt without its
    // extension.
    SecurePreferencesUtil.saveString(screen, "token", "token-1");
    screen.findViewById(R.id.mb_save).performClick();
    assertEquals("客户名单", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).getText().toString());
    // Ends the import activity's lifecycle once the test is done with its server.
    controller.destroy();
  }

  @Test
  public void backupMovesToAnotherPhoneByAddress() throws Exception {
    DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    long id = db(() -> helper.getDatabase().leadDao().insert(new Lead("老手机的线索")));
    ActivityController<TransferSendActivity> sender = Robolectric.buildActivity(TransferSendActivity.class).setup();
    // Changed after the backup was served, so the restore must bring it back.
    db(() -> {
      helper.getDatabase().leadDao().delete(helper.getDatabase().leadDao().getLeadById(id));
      return null;
    });

    // Only the address the sender shows gives the backup out.
    assertEquals(404, ((HttpURLConnection) new URL("http://127.0.0.1:8899/download").openConnection()).getResponseCode());
    String shown = ((TextView) sender.get().findViewById(R.id.tv_status)).getText().toString();

    TransferReceiveActivity receiver = Robolectric.buildActivity(TransferReceiveActivity.class).setup().get();
    ((EditText) receiver.findViewById(R.id.et_ip)).setText("127.0.0.1" + shown.substring(shown.lastIndexOf(':')));
    // Manual receive asks for confirmation. The positive button starts the download, which ends at
    // the restart prompt.
    receiver.findViewById(R.id.mb_manual_receive).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestServer.await(LanTransferTest::restartAsked);
    // The sender is destroyed only after the restore has completed.
    sender.destroy();

    // The row under the old id has to exist again with its name, which proves the restore used the
    // backup taken before the deletion.
    Lead restored = db(() -> helper.getDatabase().leadDao().getLeadById(id));
    assertNotNull(restored);
    assertEquals("老手机的线索", restored.getName());
  }
}
