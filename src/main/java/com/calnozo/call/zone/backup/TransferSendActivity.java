/*
 * Builds a backup zip of the database, then serves it over HTTP from this phone while the screen
 * is open. The listening address and a random key go out as text and as a QR code. The server
 * answers only the one path with the matching key parameter, and onDestroy stops it.
 */
package com.calnozo.call.zone.backup;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnozo.call.R;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;
import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.utils.IpGetUtil;

/**
 * 发送到新手机: packs the database into a zip (DatabaseBackupHelper.backupToCache) and serves it
 * at GET http://<wifi-ip>:PORT/download?key=<random key> while this screen is open; a request
 * without the key gets nothing. The address is shown as text and as a QR code for
 * TransferReceiveActivity on the other phone.
 */
public class TransferSendActivity extends BaseActivity {

    /**
     * A fixed port, so the receiving side can be given a plain address.
     */
    static final int PORT = 8899;

    private TextView tvStatus;
    private TextView tvHint;
    private ImageView ivQr;
    private NanoHTTPD server;
    /**
     * volatile because it is written on the main thread and read on NanoHTTPD's request threads.
     */
    private volatile File backupFile;
    /**
     * The first 8 characters of a random UUID string serve as the per-screen download key; a new
     * key is made for every instance.
     */
    private final String key = UUID.randomUUID().toString().substring(0, 8);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_send);
        setTitle("发送到新手机", true);
        initView();
        // Runs after initView because startServer writes the result into tvStatus, tvHint and
        // ivQr.
        startServer();
    }

    @Override
    public void initView() {
        tvStatus = findViewById(R.id.tv_status);
        tvHint = findViewById(R.id.tv_hint);
        ivQr = findViewById(R.id.iv);
    }

    private void startServer() {
        try {
            // The backup is made before the server starts, so every served request sees a finished
            // file. An IOException here is caught below like a failure to start.
            backupFile = DatabaseBackupHelper.backupToCache(this);
            server = new NanoHTTPD(PORT) {
                @Override
                public Response serve(IHTTPSession session) {
                    // A wrong path and a wrong or missing key both get the same 404.
                    if (!"/download".equals(session.getUri()) || !key.equals(session.getParms().get("key"))) {
                        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
                    }
                    try {
                        // The length is passed with the stream, so the zip goes out with a fixed
                        // Content-Length.
                        return newFixedLengthResponse(Response.Status.OK, "application/zip",
                                new FileInputStream(backupFile), backupFile.length());
                    } catch (IOException e) {
                        return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
                    }
                }
            };
            // start binds the port and throws IOException if it cannot, for example when the port
            // is in use.
            server.start();
        } catch (IOException e) {
            tvStatus.setText("启动失败: " + e.getMessage());
            return;
        }
        String ip = IpGetUtil.getIPAddress(this);
        // Without a Wi-Fi address the server still runs; only the port, path and key are shown.
        if (ip == null) {
            tvStatus.setText("等待接收 (端口 " + PORT + "，路径 /download?key=" + key + ")");
            tvHint.setText("无法获取IP地址，请确保手机已连接到WiFi网络");
            return;
        }
        String address = ip + ":" + PORT + "/download?key=" + key;
        tvStatus.setText("http://" + address);
        tvHint.setText("在新手机上选择“从旧手机接收”，扫描二维码或输入地址：" + address);
        try {
            // The QR code holds the same URL shown in tvStatus. If encoding fails, the image is
            // hidden and the text remains.
            Bitmap qr = new BarcodeEncoder().encodeBitmap("http://" + address, BarcodeFormat.QR_CODE, 480, 480);
            ivQr.setImageBitmap(qr);
        } catch (Exception e) {
            ivQr.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping releases the port, so a later open of this screen can bind it again.
        if (server != null) {
            server.stop();
        }
    }
}
