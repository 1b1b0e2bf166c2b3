package test.liruimin.utils.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;

import test.liruimin.utils.activity.WebViewActivity;

/**
 * Small jobs the screens share: web pages, clipboard, SMS, WeChat, file facts, the Excel template.
 */
public class MyUtils {

    /** The Excel template in assets that the "获取模板" option shares. */
    private static final String TEMPLATE_ASSET_NAME = "拨号多多模板.xlsx";

    /** Opens url in WebViewActivity under the given title. */
    public static void startWebActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
    }

    /** Opens the SMS app on a message to number with text filled in. */
    public static void doSendSMSTo(Context context, String number, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startWeChatApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent == null) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The size in bytes of the file at uri, or -1 when the provider doesn't tell. */
    public static long getFileSize(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).length();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * The file's extension in lower case (txt, xls, xlsx…): from its name, else from its MIME
     * type; null when neither tells.
     */
    public static String getFileType(Context context, Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (Exception ignored) {
            }
        }
        if (StringUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (!StringUtils.isEmpty(name) && name.lastIndexOf('.') > 0) {
            return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        }
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
    }

    /** The number without spaces and hyphens. */
    public static String getMobile(String number) {
        return number == null ? "" : number.replaceAll("[\\s-]", "");
    }

    public static String longVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Shares the Excel import template from assets. */
    public static void shareFile(Context context) {
        File file = new File(context.getCacheDir(), TEMPLATE_ASSET_NAME);
        boolean copied;
        try {
            copied = FileIOUtils.writeFileFromIS(file, context.getAssets().open(TEMPLATE_ASSET_NAME));
        } catch (Exception e) {
            copied = false;
        }
        if (!copied) {
            Toast.makeText(context, "模板获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        FileUtils.shareFile(context, file.getAbsolutePath(), context.getPackageName());
    }
}
