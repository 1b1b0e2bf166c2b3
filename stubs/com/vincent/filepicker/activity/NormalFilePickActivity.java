// Replacement for MultiType-FilePicker's NormalFilePickActivity (com.vincent.filepicker, not served): lets the
// user pick files through the system document picker (limited to the mime types of the "Suffix" extensions,
// at most "MaxNumber" files), copies each into the app's cache folder and returns them as an ArrayList of
// NormalFile under "ResultPickFILE".
package com.vincent.filepicker.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.vincent.filepicker.filter.entity.NormalFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NormalFilePickActivity extends Activity {
    private static final String TAG = "NormalFilePickActivity";
    private static final int REQUEST_OPEN_DOCUMENT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the document picker is already open
        }
        Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        String[] suffixes = getIntent().getStringArrayExtra("Suffix");
        if (suffixes != null) {
            List<String> types = new ArrayList<>();
            for (String suffix : suffixes) {
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.toLowerCase(Locale.ROOT));
                if (type != null) {
                    types.add(type);
                }
            }
            if (!types.isEmpty()) {
                pick.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
            }
        }
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxNumber() > 1);
        startActivityForResult(pick, REQUEST_OPEN_DOCUMENT);
    }

    private int maxNumber() {
        return getIntent().getIntExtra("MaxNumber", 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_OPEN_DOCUMENT) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount() && uris.size() < maxNumber(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The paths handed back are copies in the app's cache folder "picked_files", not the
        // files' own paths on the device as the library's picker gives them; a document that
        // cannot be read is logged and left out of the list rather than ending the pick.
        new Thread(() -> {
            ArrayList<NormalFile> files = new ArrayList<>();
            for (Uri uri : uris) {
                try {
                    files.add(new NormalFile(copyToCache(uri).getAbsolutePath()));
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "cannot read " + uri, e);
                }
            }
            runOnUiThread(() -> {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickFILE", files));
                finish();
            });
        }).start();
    }

    private File copyToCache(Uri uri) throws IOException {
        File dir = new File(getCacheDir(), "picked_files");
        dir.mkdirs();
        File file = new File(dir, displayName(uri));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    /** The document's own file name (keeps its suffix), without any folder part. */
    private String displayName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return new File(cursor.getString(0)).getName();
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "no display name for " + uri, e);
        }
        String last = uri.getLastPathSegment();
        return last != null && !new File(last).getName().isEmpty() ? new File(last).getName() : "picked_file";
    }
}
