/*
 * Runs a FileUploadServer on a fixed port so a computer on the same WiFi can send files to the
 * phone. It shows the address to open, built from the protocol the server reports, the phone's
 * WiFi IP and the port. Upload callbacks are moved onto the UI thread: single uploads are handled
 * at once, while batch uploads are held per batch id until every index has arrived. Completed
 * uploads are routed by file extension to ScreeningNumberActivity, either as a list of image paths
 * or as a file Uri for spreadsheets and text. The server is stopped when the activity is
 * destroyed.
 */
package com.calnozo.call.zone.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calnozo.call.R;
import com.calnozo.call.zone.server.FileUploadServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.utils.StringUtils;

/**
 * 电脑导入功能页面
 * 在手机上启动文件上传服务，电脑访问显示的地址把文件上传到手机
 */
public class ComputerImportActivity extends BaseActivity {

    private static final int SERVER_PORT = 8080; // 固定端口

    /**
     * Set only after start returns without throwing, and cleared only after stop succeeds;
     * startServer checks it so a second server is not started on the same port.
     */
    private boolean isServerRunning = false;
    private FileUploadServer server;

    // Views
    private TextView tvServerUrl;
    private TextView tvStatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_computer_import);
        setTitle("电脑导入与拨号",true);
        initView();
        checkNetworkAndStartServer();
    }

    @Override
    public void initView() {
        tvServerUrl = findViewById(R.id.tv_server_url);
        tvStatus = findViewById(R.id.tv_status);

        findViewById(R.id.tv_copy_url).setOnClickListener(v -> copyUrl());
    }

    @Override
    public void onClick(View v) {
        // 复制按钮的点击在 initView 中单独设置
    }

    /**
     * 检查能否获取IP地址，能则启动服务器
     */
    private void checkNetworkAndStartServer() {
        // A missing address gets a dialog here, while startServer repeats the lookup itself and
        // reports a missing address with a toast.
        String ip = getLocalIpAddress();
        if (TextUtils.isEmpty(ip)) {
            showErrorDialog("无法获取IP地址", "请确保手机已连接到WiFi网络");
        } else {
            startServer();
        }
    }

    /**
     * 启动服务器
     */
    private void startServer() {
        if (isServerRunning) return;

        String ip = getLocalIpAddress();
        if (TextUtils.isEmpty(ip)) {
            Toast.makeText(this, "无法获取IP地址，请检查WiFi连接", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            server = new FileUploadServer(SERVER_PORT, getApplicationContext(), new FileUploadServer.UploadCallback() {
                @Override
                public void onFileUploaded(File savedFile, String batchId, int index, int total) {
                    // Handling is posted to the UI thread so that processUploadedFile, which
                    // updates views and the batch map, always runs there.
                    runOnUiThread(() -> processUploadedFile(savedFile, batchId, index, total));
                }

                @Override
                public void onError(String error) {
                    runOnUiThread(() -> {
                        tvStatus.setText("上传失败: " + error);
                        Toast.makeText(ComputerImportActivity.this, error, Toast.LENGTH_SHORT).show();
                    });
                }
            });
            server.start();
            isServerRunning = true;

            // 更新UI
            String protocol = server.getProtocol();
            String url = protocol + "://" + ip + ":" + SERVER_PORT;
            tvServerUrl.setText(url);
            tvStatus.setText("服务器已启动 (" + protocol.toUpperCase() + ")");
            tvStatus.setTextColor(getResources().getColor(R.color.colorPrimary));

        } catch (Exception ioe) {
            ioe.printStackTrace();
            Toast.makeText(this, "启动服务器失败: " + ioe.getMessage(), Toast.LENGTH_SHORT).show();
            tvStatus.setText("服务器启动失败，请检查网络连接");
            tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            // On failure the URL label becomes "--", which copyUrl treats as nothing to copy.
            tvServerUrl.setText("--");
        }
    }

    /**
     * 停止服务器
     */
    private void stopServer() {
        if (server != null && isServerRunning) {
            try {
                server.stop();
                isServerRunning = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 复制地址
     */
    private void copyUrl() {
        String url = tvServerUrl.getText().toString();
        if (TextUtils.isEmpty(url) || url.equals("--")) return;

        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("服务器地址", url);
        cm.setPrimaryClip(clip);
        Toast.makeText(this, "地址已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    // 一次批量上传中已接收的文件，按序号存放
    private static class UploadBatch {
        /**
         * Keyed by index, so a repeated index replaces the earlier file, and the size counts
         * distinct indexes only.
         */
        final Map<Integer, File> files = new HashMap<>();
        final int total;

        UploadBatch(int total) {
            this.total = total;
        }
    }

    /**
     * Touched only on the UI thread through processUploadedFile; an entry is removed when its
     * batch completes or fails the final check.
     */
    private final Map<String, UploadBatch> uploadBatches = new HashMap<>();

    private void processUploadedFile(File savedFile, String batchId, int index, int total) {
        // A total of 0 or 1 is treated as a single-file upload, and batchId and index are ignored.
        if (total <= 1) {
            List<File> uploadedFiles = new ArrayList<>();
            uploadedFiles.add(savedFile);
            processUploadedFiles(uploadedFiles);
            return;
        }

        if (TextUtils.isEmpty(batchId)) {
            showErrorDialog("上传失败", "批量上传缺少批次信息，请刷新电脑网页后重试");
            return;
        }
        // Indexes must lie in 0..total-1; with that bound, a size that reaches total means every
        // index has a file.
        if (index < 0 || index >= total) {
            showErrorDialog("上传失败", "批量上传序号异常，请重新上传");
            return;
        }

        UploadBatch batch = uploadBatches.get(batchId);
        // A different total for a known batch id starts a fresh batch, dropping the files received
        // under the old total.
        if (batch == null || batch.total != total) {
            batch = new UploadBatch(total);
            uploadBatches.put(batchId, batch);
        }
        batch.files.put(index, savedFile);
        tvStatus.setText("已接收图片 " + batch.files.size() + "/" + batch.total);

        // E.g. with total 3, after indexes 0 and 2 the status reads 2/3 and the method returns;
        // index 1 then completes the batch.
        if (batch.files.size() < batch.total) {
            return;
        }

        List<File> uploadedFiles = new ArrayList<>();
        // Files are collected in index order, not arrival order, so the image list follows the
        // sender's numbering.
        for (int i = 0; i < batch.total; i++) {
            File file = batch.files.get(i);
            if (file == null) {
                showErrorDialog("上传失败", "第" + (i + 1) + "张图片未接收完整，请重新上传");
                uploadBatches.remove(batchId);
                return;
            }
            uploadedFiles.add(file);
        }
        uploadBatches.remove(batchId);
        processUploadedFiles(uploadedFiles);
    }

    /**
     * 处理上传完成的文件
     * @param savedFiles 保存的文件
     */
    private void processUploadedFiles(List<File> savedFiles) {
        if (savedFiles == null || savedFiles.isEmpty()) return;

        // With several files, every one must be an image; a single file of another type rejects
        // the whole set and nothing is opened.
        if (savedFiles.size() > 1) {
            java.util.ArrayList<String> imagePaths = new java.util.ArrayList<>();
            for (File file : savedFiles) {
                if (!"image".equals(getFileType(file))) {
                    showErrorDialog("不支持批量上传", "多文件上传仅支持图片");
                    return;
                }
                imagePaths.add(file.getAbsolutePath());
            }
            Intent intent = new Intent(this, ScreeningNumberActivity.class);
            intent.putStringArrayListExtra("imagePaths", imagePaths);
            startActivity(intent);
            return;
        }

        File savedFile = savedFiles.get(0);
        String fileType = getFileType(savedFile);
        Uri fileUri = Uri.fromFile(savedFile);

        if ("image".equals(fileType)) {
            // 图片路径传给号码筛选页面
            Intent intent = new Intent(this, ScreeningNumberActivity.class);
            java.util.ArrayList<String> imagePaths = new java.util.ArrayList<>();
            imagePaths.add(savedFile.getAbsolutePath());
            intent.putStringArrayListExtra("imagePaths", imagePaths);
            startActivity(intent);
        } else if (!StringUtils.isEmpty(fileType) && (fileType.equals("xls") || fileType.equals("xlsx") || fileType.equals("txt"))) {
            // 文件 Uri 传给号码筛选页面
            Intent intent = new Intent(this, ScreeningNumberActivity.class);
            intent.setData(fileUri);
            startActivity(intent);
        } else {
            // 不支持的文件类型
            showErrorDialog("不支持的文件格式", "请上传Excel(.xls/.xlsx)、文本(.txt)或图片文件");
        }
    }

    /**
     * Matches only on the lowercased name's ending; e.g. "Data.XLSX" gives "xlsx", since ".xlsx"
     * does not end with ".xls". Any other name gives null, which callers treat as unsupported.
     */
    private String getFileType(File file) {
        if (file == null) return null;
        String name = file.getName().toLowerCase();
        if (name.endsWith(".xls")) return "xls";
        if (name.endsWith(".xlsx")) return "xlsx";
        if (name.endsWith(".txt")) return "txt";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                || name.endsWith(".bmp") || name.endsWith(".webp")) return "image";
        return null;
    }

    private void showErrorDialog(String title, String message) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    // 获取本机WiFi的IP地址
    private String getLocalIpAddress() {
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            if (wifiManager == null) return null;

            // The address is packed with its first octet in the lowest byte; e.g. 0x0501A8C0
            // becomes 192.168.1.5. A value of 0 is taken to mean no address.
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            if (ipAddress == 0) return null;

            return String.format("%d.%d.%d.%d",
                    (ipAddress & 0xff),
                    (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff));
        } catch (Exception e) {
            // Any exception is logged and the method returns null, which callers treat as no
            // address.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the server once the page is torn down; stopServer does nothing if the server never
        // started.
        stopServer();
    }
}
