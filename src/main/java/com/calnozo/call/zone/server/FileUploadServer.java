package com.calnozo.call.zone.server;

import android.content.Context;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * 电脑导入: a small web server on the phone. GET / serves an upload page; POST /upload takes one
 * file (multipart field "file") with batchId, index and total for a batch of several files, saves
 * it under the app's files/upload and reports it through the callback.
 */
public class FileUploadServer extends NanoHTTPD {

    public interface UploadCallback {
        void onFileUploaded(File savedFile, String batchId, int index, int total);

        void onError(String error);
    }

    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<title>电脑导入</title></head><body><h3>选择Excel(.xls/.xlsx)、文本(.txt)或图片文件上传到手机</h3>"
            + "<input type=\"file\" id=\"f\" multiple><button onclick=\"up()\">上传</button><p id=\"s\"></p>"
            + "<script>async function up(){var fs=document.getElementById('f').files,b=Date.now()+'';"
            + "for(var i=0;i<fs.length;i++){var d=new FormData();d.append('batchId',b);d.append('index',i);"
            + "d.append('total',fs.length);d.append('file',fs[i]);var r=await fetch('/upload',{method:'POST',body:d});"
            + "document.getElementById('s').innerText=(i+1)+'/'+fs.length+' '+(await r.text());}}</script></body></html>";

    private final Context context;
    private final UploadCallback callback;

    public FileUploadServer(int port, Context context, UploadCallback callback) {
        super(port);
        this.context = context;
        this.callback = callback;
    }

    public String getProtocol() {
        return "http";
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (Method.GET.equals(session.getMethod()) && "/".equals(session.getUri())) {
            return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", PAGE);
        }
        if (!Method.POST.equals(session.getMethod()) || !"/upload".equals(session.getUri())) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        try {
            Map<String, String> files = new HashMap<>();
            // Browsers send the part's file name as UTF-8 but name no charset, and NanoHTTPD would
            // read it as US-ASCII.
            session.getHeaders().put("content-type", session.getHeaders().get("content-type") + "; charset=UTF-8");
            session.parseBody(files);
            Map<String, List<String>> params = session.getParameters();
            String temp = files.get("file");
            if (temp == null) {
                callback.onError("没有收到文件");
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "no file");
            }
            String name = new File(first(params, "file", "upload")).getName();
            int total = Integer.parseInt(first(params, "total", "1"));
            int index = Integer.parseInt(first(params, "index", "0"));
            // each upload gets a folder of its own, so the file keeps its name (the lead's default name)
            File dir = new File(context.getFilesDir(), "upload/" + System.nanoTime());
            dir.mkdirs();
            File saved = new File(dir, name);
            if (!FileIOUtils.writeFileFromIS(saved, new FileInputStream(temp))) {
                throw new IOException("文件保存失败");
            }
            callback.onFileUploaded(saved, first(params, "batchId", ""), index, total);
            return newFixedLengthResponse(Response.Status.OK, "text/plain; charset=utf-8", "上传成功");
        } catch (IOException | ResponseException | NumberFormatException e) {
            callback.onError(e.getMessage());
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e.getMessage()));
        }
    }

    private static String first(Map<String, List<String>> params, String key, String defaultValue) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() || values.get(0) == null ? defaultValue : values.get(0);
    }
}
