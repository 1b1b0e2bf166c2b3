/*
 * Offers backing up and restoring the local database and opens the LAN send and receive screens.
 * Backup and restore each show a non-cancelable progress dialog and run DatabaseBackupHelper on a
 * new thread. They return to the UI thread with runOnUiThread to dismiss the dialog and report the
 * result. Restore chains four steps: a confirm dialog, then the document picker registered in
 * onCreate, then a copy of the picked content into a cache file, then the helper's restore.
 * Success ends in a restart dialog that relaunches the app and exits the process.
 */
package com.calnozo.call.zone.backup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ToastUtils;
import com.calnozo.call.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.utils.FileUtils;

public class DataManageActivity extends BaseActivity {
    private TextView tvPath;
    /**
     * Registered in initFilePicker during onCreate, because activity result launchers must be
     * registered before the activity starts. It is only launched from the restore confirm dialog.
     */
    private ActivityResultLauncher<String[]> filePickerLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_manage);
        setTitle("数据备份", true);
        initView();
        // Shows the same public Downloads directory that DatabaseBackupHelper.backup writes its
        // zip files into.
        initBackupPathHint();
        initFilePicker();
    }

    @Override
    public void initView() {
        tvPath = findViewById(R.id.tv_path);
        // All four buttons are routed to onClick below, with the activity itself as the listener.
        findViewById(R.id.mb_backup).setOnClickListener(this);
        findViewById(R.id.mb_recover).setOnClickListener(this);
        findViewById(R.id.mb_lan_send).setOnClickListener(this);
        findViewById(R.id.mb_lan_receive).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mb_backup:
                doBackup();
                break;
            case R.id.mb_recover:
                showRestoreConfirmDialog();
                break;
            case R.id.mb_lan_send:
                startActivity(new Intent(this, TransferSendActivity.class));
                break;
            case R.id.mb_lan_receive:
                startActivity(new Intent(this, TransferReceiveActivity.class));
                break;
        }
    }

    /**
     * 初始化备份文件路径提示
     */
    private void initBackupPathHint() {
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        tvPath.setText("备份文件保存目录：\n" + downloadsDir.getAbsolutePath());
    }

    /**
     * 初始化文件选择器
     */
    private void initFilePicker() {
        filePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                uri -> {
                    // The picker delivers null when the user backs out, and nothing is restored
                    // then.
                    if (uri != null) {
                        restoreFromUri(uri);
                    }
                }
        );
    }

    /**
     * 执行备份操作
     */
    private void doBackup() {
        // 显示进度对话框
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在备份数据...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // 在后台线程执行备份
        new Thread(() -> {
            // backup runs synchronously on this worker thread and calls its callback on the same
            // thread. That is why both branches wrap dialog and toast work in runOnUiThread.
            DatabaseBackupHelper.backup(this, new DatabaseBackupHelper.BackupCallback() {
                @Override
                public void onSuccess(File file) {
                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                        // The dialog's share button hands the backup's absolute path to
                        // FileUtils.shareFile.
                        showBackupSuccessDialog(file);
                    });
                }

                @Override
                public void onError(String error) {
                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                        ToastUtils.showLong(error);
                    });
                }
            });
        }).start();
    }

    /**
     * 显示备份成功对话框
     */
    private void showBackupSuccessDialog(File file) {
        new AlertDialog.Builder(this)
                .setTitle("备份成功")
                .setMessage("文件已保存到:\n" + file.getAbsolutePath())
                .setPositiveButton("分享文件", (dialog, which) -> {
                    FileUtils.shareFile(this, file.getAbsolutePath(), "com.calnozo.call");
                })
                .setNegativeButton("确定", null)
                .show();
    }

    /**
     * 显示恢复确认对话框
     */
    private void showRestoreConfirmDialog() {
        // The warning is shown before any file is chosen, because a valid backup replaces every
        // database file on the device.
        new AlertDialog.Builder(this)
                .setTitle("恢复数据")
                .setMessage("恢复操作会覆盖当前本机的所有数据，确定要继续吗？")
                .setPositiveButton("选择备份文件", (dialog, which) -> {
                    // 启动文件选择器
                    filePickerLauncher.launch(new String[]{"application/zip", "application/octet-stream", "*/*"});
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 从 URI 恢复数据
     */
    private void restoreFromUri(Uri uri) {
        // 显示进度对话框
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在恢复数据...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // 在后台线程执行恢复
        new Thread(() -> {
            try {
                // 将 URI 内容复制到临时文件
                File tempFile = new File(getCacheDir(), "restore_temp.zip");
                try (InputStream inputStream = getContentResolver().openInputStream(uri);
                     FileOutputStream outputStream = new FileOutputStream(tempFile)) {

                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    // Copies in 4096-byte chunks until read signals end of stream with -1.
                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }

                // 执行恢复操作
                DatabaseBackupHelper.restore(this, tempFile, new DatabaseBackupHelper.BackupCallback() {
                    @Override
                    public void onSuccess(File file) {
                        // 删除临时文件
                        tempFile.delete();
                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            showRestartDialog();
                        });
                    }

                    @Override
                    public void onError(String error) {
                        // 删除临时文件
                        tempFile.delete();
                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            ToastUtils.showLong(error);
                        });
                    }
                });

            } catch (Exception e) {
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    ToastUtils.showLong("读取文件失败: " + e.getMessage());
                });
            }
        }).start();
    }

    /**
     * 显示重启对话框
     */
    private void showRestartDialog() {
        // Not cancelable, so after the database has been closed and replaced, the only way forward
        // is a restart.
        new AlertDialog.Builder(this)
                .setTitle("恢复成功")
                .setMessage("数据已恢复，需要重启应用才能生效。")
                .setCancelable(false)
                .setPositiveButton("立即重启", (dialog, which) -> {
                    // 重启应用
                    restartApp();
                })
                .show();
    }

    /**
     * 重启应用
     */
    private void restartApp() {
        // NEW_TASK with CLEAR_TASK starts the launcher activity in a fresh task and drops this
        // one. The process exit that follows happens even when no launch intent is found, so the
        // app reopens the restored database in a new process.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // 杀死当前进程
        System.exit(0);
    }
}
