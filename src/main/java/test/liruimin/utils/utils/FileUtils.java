/*
 * Shares files through an ACTION_SEND chooser and copies an exported file into the public Download
 * folder. Both paths get their MIME type from mimeType, which works from the file name's
 * extension. The copy goes through MediaStore on Android 10 and above, and through a direct file
 * path below that.
 */
package test.liruimin.utils.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sharing a file through the app's FileProvider and copying an export to the public Download
 * folder.
 */
public class FileUtils {

    /**
     * Shares the file at path, or the content uri that path holds, with a chooser; the FileProvider
     * authority is authorityBase + ".provider", as the manifest declares it.
     */
    public static void shareFile(Context context, String path, String authorityBase) {
        File file = new File(path);
        // A path starting with "content:" is used as a uri directly. Any other path is wrapped by
        // the FileProvider, which requires the file to lie in one of the directories that provider
        // is configured to share.
        Uri uri = path.startsWith("content:") ? Uri.parse(path) : FileProvider.getUriForFile(context, authorityBase + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // For a content path, the type comes from the text after the last slash, because that is
        // what File.getName returns.
        intent.setType(mimeType(file.getName()));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag the receiving app cannot read the FileProvider or content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享文件");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Copies a file from app storage to Download/appName/displayName and returns where it went (from
     * Android 10 on, its MediaStore content uri); null when the copy fails.
     */
    public static String copyPrivateToDownload(Context context, String exportFilePath, String displayName, String appName) {
        String relativePath = Environment.DIRECTORY_DOWNLOADS + "/" + appName;
        try (InputStream in = new FileInputStream(exportFilePath)) {
            OutputStream out;
            String savePath;
            // From Android 10 on, the file is created through MediaStore under Download/appName,
            // and the saved location is returned as the content uri string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(displayName));
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                // When MediaStore refuses the insert, null is returned and nothing is copied.
                if (uri == null) {
                    return null;
                }
                out = resolver.openOutputStream(uri);
                savePath = uri.toString();
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), appName);
                // The result of mkdirs is not checked. If the directory is missing,
                // FileOutputStream throws, and the outer catch returns null.
                dir.mkdirs();
                File target = new File(dir, displayName);
                out = new FileOutputStream(target);
                savePath = target.getAbsolutePath();
            }
            // This closes the output stream. The input stream is closed by the outer try.
            try (OutputStream o = out) {
                byte[] buffer = new byte[8192];
                int length;
                // Copies in 8 KB chunks until read returns -1.
                while ((length = in.read(buffer)) != -1) {
                    o.write(buffer, 0, length);
                }
            }
            return savePath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String mimeType(String name) {
        // Example: "list.XLSX" gives "xlsx". A name with no dot gives lastIndexOf -1 plus 1 = 0,
        // so the whole lowercased name is looked up.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "*/*" : type;
    }
}
