// Replacement for PictureSelector's selection screen (com.luck.picture.lib, not served): opens the system image
// picker and, when cropping was asked for, writes a centre crop of each picked image at the asked aspect ratio
// into the app's cache folder; returns them as LocalMedia for PictureSelector.obtainMultipleResult.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Replaces PictureSelector's selection screen. PictureSelector shows its own gallery grid and lets
 * the user set each crop in a crop screen. This stub opens the system image picker instead. When
 * cropping is asked for, it cuts the centre of each image at the asked aspect ratio, with no crop
 * screen.
 */
public class PictureSelectorActivity extends Activity {
    static final String MAX_SELECT_NUM = "max_select_num";
    static final String SELECTION_MODE = "selection_mode";
    static final String ENABLE_CROP = "enable_crop";
    static final String ASPECT_X = "aspect_x";
    static final String ASPECT_Y = "aspect_y";
    private static final String TAG = "PictureSelectorActivity";
    private static final int REQUEST_PICK = 1;
    /** Longest side of a cropped image. */
    private static final int MAX_CROP_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the system picker is already open
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount() > 1);
        startActivityForResult(pick, REQUEST_PICK);
    }

    private int maxCount() {
        return getIntent().getIntExtra(SELECTION_MODE, 2) == 2 ? getIntent().getIntExtra(MAX_SELECT_NUM, 9) : 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                // Picks beyond maxCount are dropped without notice here. PictureSelector's own
                // gallery stops the selection at the maximum and shows a toast.
                for (int i = 0; i < clip.getItemCount() && uris.size() < maxCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        new Thread(() -> {
            ArrayList<LocalMedia> media = new ArrayList<>();
            for (Uri uri : uris) {
                try {
                    File crop = getIntent().getBooleanExtra(ENABLE_CROP, false) ? crop(uri) : null;
                    media.add(new LocalMedia(uri.toString(), crop != null ? crop.getAbsolutePath() : null));
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "cannot read " + uri, e);
                }
            }
            runOnUiThread(() -> {
                if (media.isEmpty()) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(PictureSelector.EXTRA_RESULT, media));
                }
                finish();
            });
        }).start();
    }

    /** The centre of the image at the asked aspect ratio (the whole image when none is asked), as a JPEG. */
    private File crop(Uri image) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(image, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_CROP_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(image, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + image);
        }
        int x = getIntent().getIntExtra(ASPECT_X, 0);
        int y = getIntent().getIntExtra(ASPECT_Y, 0);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (x > 0 && y > 0) {
            if ((long) width * y > (long) height * x) {
                width = (int) ((long) height * x / y);
            } else {
                height = (int) ((long) width * y / x);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                Math.max(width, 1), Math.max(height, 1));
        File dir = new File(getCacheDir(), "picked_images");
        dir.mkdirs();
        File file = File.createTempFile("crop_", ".jpg", dir);
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private Bitmap decode(Uri image, BitmapFactory.Options options) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(image)) {
            if (in == null) {
                throw new FileNotFoundException(image.toString());
            }
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
