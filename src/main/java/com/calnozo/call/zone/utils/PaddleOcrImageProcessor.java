/*
 * Runs on-device OCR over a batch of image paths and turns each recognized text line into a
 * Contact, reporting progress and the final list on the main thread. extractContactsFromImages
 * queues the whole batch on a single background thread. There it copies the model, label and
 * config assets into app storage through prepareAssets and copyAsset, initializes the Native
 * engine with those file paths, and calls processImage once per image. Each result is turned into
 * contacts by parseNativeContacts. Every failure path ends in postError, which delivers an empty
 * list with a message, and the executor is shut down once a batch completes.
 */
package com.calnozo.call.zone.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.paddle.lite.demo.ppocr_demo.Native;
import com.calnozo.call.zone.room.entity.Contact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PaddleOcrImageProcessor {

    /**
     * Both methods are invoked through mainHandler, so implementations run on the main thread and
     * may touch views directly.
     */
    public interface BatchContactCallback {
        void onProgress(int current, int total);

        void onContactsExtracted(List<Contact> contacts, String errorTip);
    }

    private static final String TAG = "PaddleOcrProcessor";
    /**
     * Copied files live under this directory in the app files dir; because copyAsset skips any
     * existing non-empty file, changing this name is what forces a fresh copy of every asset.
     */
    private static final String ASSET_VERSION_DIR = "paddle_ocr_lite_214_1280_v4";
    private static final String MODEL_DIR = "models";
    private static final String LABEL_DIR = "labels";
    private static final String DET_MODEL = "PP-OCRv4_mobile_det.nb";
    private static final String CLS_MODEL = "ch_ppocr_mobile_v2.0_cls_slim_opt.nb";
    private static final String REC_MODEL = "PP-OCRv4_mobile_rec.nb";
    private static final String LABEL_FILE = "ppocr_keys_v1.txt";
    private static final String CONFIG_FILE = "config.txt";

    /**
     * A single thread runs batches strictly one after another; it is shut down in the task's
     * finally block, so later submissions are rejected by the executor.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void extractContactsFromImages(Context context, List<String> imagePaths,
                                          boolean phoneOnly, BatchContactCallback callback) {
        executorService.execute(() -> {
            Native nativeOcr = null;
            try {
                // Null or empty input still produces a callback, an empty list plus a message, so
                // the caller always hears back.
                if (imagePaths == null || imagePaths.isEmpty()) {
                    postError(callback, "没有可识别的图片");
                    return;
                }
                Context appContext = context.getApplicationContext();
                // The native engine takes absolute file paths and cannot read from the APK assets,
                // so the copy has to finish before init is called.
                File modelRoot = prepareAssets(appContext);
                File detModel = new File(new File(modelRoot, MODEL_DIR), DET_MODEL);
                File clsModel = new File(new File(modelRoot, MODEL_DIR), CLS_MODEL);
                File recModel = new File(new File(modelRoot, MODEL_DIR), REC_MODEL);
                File labelFile = new File(new File(modelRoot, LABEL_DIR), LABEL_FILE);
                File configFile = new File(modelRoot, CONFIG_FILE);

                Log.d(TAG, "Loading PP-OCRv4 mobile models from " + modelRoot.getAbsolutePath());
                nativeOcr = new Native();
                // On init failure the task returns early; the finally block still releases the
                // engine and shuts down the executor.
                if (!nativeOcr.init(appContext, detModel.getAbsolutePath(), clsModel.getAbsolutePath(),
                        recModel.getAbsolutePath(), configFile.getAbsolutePath(),
                        labelFile.getAbsolutePath(), 4, "LITE_POWER_HIGH")) {
                    postError(callback, "PaddleOCR 初始化失败，请确认模型和 native so 已集成");
                    return;
                }

                List<Contact> contacts = new ArrayList<>();
                String errorTip = null;
                for (int i = 0; i < imagePaths.size(); i++) {
                    final int current = i + 1;
                    // Progress is posted before each image is read and is 1-based: for three
                    // images the callback sees 1/3, 2/3 and 3/3, the last arriving while the third
                    // image is still being processed.
                    mainHandler.post(() -> callback.onProgress(current, imagePaths.size()));
                    String imagePath = imagePaths.get(i);
                    try {
                        // Passes 1 when phoneOnly is false and 0 when it is true; the same flag
                        // decides in parseNativeContacts whether lines are split at a tab.
                        String rawText = nativeOcr.processImage(imagePath, !phoneOnly ? 1 : 0);
                        Log.d(TAG, "PP-OCRv4 image " + current + "/" + imagePaths.size() + " raw text:\n" + rawText);
                        contacts.addAll(parseNativeContacts(rawText, phoneOnly));
                    } catch (Throwable imageError) {
                        Log.e(TAG, "第" + current + "张图片识别失败", imageError);
                        if (errorTip == null) {
                            errorTip = "第" + current + "张图片识别失败：" + imageError.getMessage();
                        }
                    }
                }
                // The error is only reported when nothing could be recognized
                if (!contacts.isEmpty()) {
                    errorTip = null;
                }
                final String finalErrorTip = errorTip;
                mainHandler.post(() -> callback.onContactsExtracted(contacts, finalErrorTip));
            } catch (Throwable throwable) {
                Log.e(TAG, "PaddleOCR 识别失败", throwable);
                postError(callback, "PaddleOCR 识别失败：" + throwable.getMessage());
            } finally {
                // The nested finally makes sure shutdown happens even if release throws.
                try {
                    if (nativeOcr != null) {
                        nativeOcr.release();
                    }
                } finally {
                    executorService.shutdown();
                }
            }
        });
    }

    private File prepareAssets(Context context) throws IOException {
        File root = new File(context.getFilesDir(), ASSET_VERSION_DIR);
        copyAsset(context, MODEL_DIR + "/" + DET_MODEL, new File(new File(root, MODEL_DIR), DET_MODEL));
        copyAsset(context, MODEL_DIR + "/" + CLS_MODEL, new File(new File(root, MODEL_DIR), CLS_MODEL));
        copyAsset(context, MODEL_DIR + "/" + REC_MODEL, new File(new File(root, MODEL_DIR), REC_MODEL));
        copyAsset(context, LABEL_DIR + "/" + LABEL_FILE, new File(new File(root, LABEL_DIR), LABEL_FILE));
        copyAsset(context, CONFIG_FILE, new File(root, CONFIG_FILE));
        return root;
    }

    private void copyAsset(Context context, String assetPath, File outFile) throws IOException {
        // Any non-empty file is taken as already copied; a zero-length file is copied again.
        if (outFile.exists() && outFile.length() > 0) return;
        File parent = outFile.getParentFile();
        if (parent != null && !parent.exists()) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }
        // Writing to a .tmp file and renaming afterwards means an interrupted copy never leaves a
        // partial file under the final name, which the size check above would otherwise accept.
        File tmpFile = new File(outFile.getPath() + ".tmp");
        try (InputStream in = context.getAssets().open(assetPath);
             java.io.FileOutputStream out = new java.io.FileOutputStream(tmpFile)) {
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        // The IOException propagates out of prepareAssets to the outer catch and reaches the
        // caller through postError.
        if (!tmpFile.renameTo(outFile)) {
            throw new IOException("Failed to move " + tmpFile.getAbsolutePath() + " to " + outFile.getAbsolutePath());
        }
    }

    /**
     * Returns an empty list for null or blank text. Example with phoneOnly false: the line
     * "Alice\t12345" gives name Alice and phone 12345, while "12345" alone gives phone 12345 with
     * no name. With phoneOnly true, the whole trimmed line becomes the phone, tabs included.
     */
    private List<Contact> parseNativeContacts(String rawText, boolean phoneOnly) {
        List<Contact> contacts = new ArrayList<>();
        if (rawText == null || rawText.trim().isEmpty()) return contacts;

        // A trailing carriage return from CRLF text is removed by the trim below.
        String[] lines = rawText.split("\\n");
        for (String line : lines) {
            // Trimming also strips leading and trailing tabs, so a tab only splits the line when
            // text stands on both sides of it.
            String value = line == null ? "" : line.trim();
            if (value.isEmpty()) continue;
            String name = "";
            String phone = value;
            if (!phoneOnly) {
                // The limit of 2 keeps any further tabs inside the phone part.
                String[] parts = value.split("\\t", 2);
                if (parts.length == 2) {
                    name = parts[0].trim();
                    phone = parts[1].trim();
                }
            }
            if (phone.isEmpty()) continue;
            Contact contact = new Contact();
            contact.setPhone(phone);
            if (!name.isEmpty()) {
                contact.setName(name);
            }
            contacts.add(contact);
            Log.d(TAG, "parsed native contact name=" + name + ", phone=" + phone);
        }
        return contacts;
    }

    /**
     * Failures go through the same callback as successes, with an empty list, so callers handle
     * both in one place.
     */
    private void postError(BatchContactCallback callback, String errorTip) {
        mainHandler.post(() -> callback.onContactsExtracted(new ArrayList<>(), errorTip));
    }
}
