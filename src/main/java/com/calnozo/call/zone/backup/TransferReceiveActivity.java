/*
 * Receives a backup from another phone over the local network and restores it. An address comes
 * either from a scanned QR code (handled in onActivityResult) or from typed text, and
 * buildDownloadUrl normalises it. After the user confirms, doDownload streams the file into the
 * cache directory on a worker thread and hands it to DatabaseBackupHelper.restore. The isReceiving
 * flag and the disabled controls block a second transfer while one runs. Every outcome clears the
 * flag and resets the UI on the main thread, and a successful restore ends in a forced app
 * restart.
 */
package com.calnozo.call.zone.backup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.button.MaterialButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.calnozo.call.R;
import com.calnozo.call.zone.backup.lan.PortraitCaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import test.liruimin.utils.base.BaseActivity;

public class TransferReceiveActivity extends BaseActivity {

    private MaterialButton mbScan;

    private MaterialButton mbManualReceive;
    private TextView tvStatus;
    private TextView tvHint;
    private EditText etIp;
    private View llManual;
    private ProgressBar progressBar;
    /**
     * Set on the UI thread before the worker starts and cleared inside runOnUiThread on each
     * success or failure path; startScan and tryManualReceive return early while it is true.
     */
    private boolean isReceiving = false;

    /**
     * 组装下载地址，补全 http:// 前缀和 /download 路径
     */
    private String buildDownloadUrl(String input) {
        if (input == null || TextUtils.isEmpty(input.trim())) return null;
        String url = input.trim();
        if (!url.startsWith("http")) url = "http://" + url;
        if (!url.contains("/download")) url = url + "/download";
        return url;
    }

    /**
     * Restore overwrites local data, so nothing starts until the positive button is pressed; the
     * negative button only dismisses the dialog.
     */
    private void confirmReceive(String downloadUrl) {
        new AlertDialog.Builder(this)
                .setTitle("确认接收")
                .setMessage("接收数据会覆盖当前本机的所有数据，确定要继续吗？")
                .setPositiveButton("确定", (dialog, which) -> doDownload(downloadUrl))
                .setNegativeButton("取消", null)
                .show();
    }

    private void doDownload(String downloadUrl) {
        isReceiving = true;
        mbScan.setEnabled(false);
        mbManualReceive.setEnabled(false);
        llManual.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        tvStatus.setText("正在连接...");
        tvHint.setText("");

        // Network and file I/O run off the main thread; every view update is posted back through
        // runOnUiThread.
        new Thread(() -> {
            // Fixed name, so each transfer overwrites the previous leftover file.
            File tempFile = new File(getCacheDir(), "received_backup.zip");
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 10 s to connect and 30 s per read before an exception ends the transfer.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                conn.connect();

                int responseCode = conn.getResponseCode();
                // Any non-200 status is thrown into the catch below and reported as a receive
                // failure.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new Exception("服务器返回错误: " + responseCode);
                }

                // getContentLength returns -1 when the length is unknown; progress then stays at 0
                // until the jump to 100 after the loop.
                long totalSize = conn.getContentLength();
                runOnUiThread(() -> tvStatus.setText("正在下载数据..."));

                try (InputStream is = conn.getInputStream();
                     FileOutputStream fos = new FileOutputStream(tempFile)) {
                    byte[] buffer = new byte[4096];
                    long downloaded = 0;
                    int len;
                    while ((len = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                        downloaded += len;
                        if (totalSize > 0) {
                            // The long multiplication avoids int overflow on large files; for
                            // example, 2048 of 8192 bytes gives 2048*100/8192 = 25.
                            final int progress = (int) (downloaded * 100 / totalSize);
                            runOnUiThread(() -> progressBar.setProgress(progress));
                        }
                    }
                }

                runOnUiThread(() -> {
                    progressBar.setProgress(100);
                    tvStatus.setText("下载完成，正在恢复数据...");
                });

                // The callbacks wrap their UI work in runOnUiThread, and both delete the temp file
                // whether the restore succeeds or fails.
                DatabaseBackupHelper.restore(this, tempFile, new DatabaseBackupHelper.BackupCallback() {
                    @Override
                    public void onSuccess(File file) {
                        tempFile.delete();
                        runOnUiThread(() -> {
                            isReceiving = false;
                            resetUiAfterTransfer();
                            showRestartDialog();
                        });
                    }

                    @Override
                    public void onError(String error) {
                        tempFile.delete();
                        runOnUiThread(() -> {
                            isReceiving = false;
                            resetUiAfterTransfer();
                            tvStatus.setText("恢复失败: " + error);
                            ToastUtils.showLong(error);
                        });
                    }
                });

            } catch (Exception e) {
                // Reached by connection, HTTP status and write errors, and by any exception thrown
                // synchronously from restore.
                if (tempFile.exists()) tempFile.delete();
                runOnUiThread(() -> {
                    isReceiving = false;
                    resetUiAfterTransfer();
                    tvStatus.setText("接收失败: " + e.getMessage());
                    ToastUtils.showLong("连接失败，请检查地址和WiFi网络");
                });
            }
        }).start();
    }

    /**
     * Undoes the disabling done in doDownload and replaces the hint text.
     */
    private void resetUiAfterTransfer() {
        mbScan.setEnabled(true);
        mbManualReceive.setEnabled(true);
        llManual.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        tvHint.setText("请确保两台手机连接同一WiFi（请求路径与旧版一致：/download）");
    }

    private void restartApp() {
        // The launch intent with CLEAR_TASK starts a fresh task; System.exit then kills this
        // process even if no intent was found, so the restored data is reopened from scratch.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        System.exit(0);
    }

    /**
     * Not cancelable, so restarting is the only way out after a successful restore.
     */
    private void showRestartDialog() {
        new AlertDialog.Builder(this)
                .setTitle("接收成功")
                .setMessage("数据已恢复，需要重启应用才能生效。")
                .setCancelable(false)
                .setPositiveButton("立即重启", (d, w) -> restartApp())
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_receive);
        setTitle("从旧手机接收", true);
        initView();
    }

    @Override
    public void initView() {
        tvStatus = findViewById(R.id.tv_status);
        tvHint = findViewById(R.id.tv_hint);
        mbScan = findViewById(R.id.mb_scan);
        mbManualReceive = findViewById(R.id.mb_manual_receive);
        llManual = findViewById(R.id.ll_manual);
        etIp = findViewById(R.id.et_ip);
        progressBar = findViewById(R.id.progress_bar);

        mbScan.setOnClickListener(v -> startScan());
        mbManualReceive.setOnClickListener(v -> tryManualReceive());
    }

    /**
     * Requests QR codes only on camera 0, with orientation locked and the scan shown in
     * PortraitCaptureActivity.
     */
    private void startScan() {
        if (isReceiving) return;
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setPrompt("对准发送端屏幕上的二维码");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.setOrientationLocked(true);
        // 使用竖屏扫描页
        integrator.setCaptureActivity(PortraitCaptureActivity.class);
        integrator.initiateScan();
    }

    private void tryManualReceive() {
        if (isReceiving) return;
        // A missing EditText is treated as empty input, which leads to the prompt toast.
        String input = etIp != null ? etIp.getText().toString() : "";
        String url = buildDownloadUrl(input);
        if (url == null) {
            ToastUtils.showLong("请输入旧手机上显示的地址");
            return;
        }
        confirmReceive(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // parseActivityResult returns null for other request codes, and a cancelled scan has null
        // contents; both cases fall through to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            String contents = result.getContents().trim();
            String url = buildDownloadUrl(contents);
            if (url == null) {
                ToastUtils.showLong("无法识别二维码内容");
                return;
            }
            confirmReceive(url);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Click handlers are attached in initView, so this override does nothing.
     */
    @Override
    public void onClick(View v) {
    }
}
