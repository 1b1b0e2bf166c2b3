// Replacement for PictureSelector (com.luck.picture.lib, not served): starts PictureSelectorActivity, which lets
// the user pick images with the system picker, and reads back what it returned.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    static final String EXTRA_RESULT = "extra_result_media";
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** Images are the only kind there is (PictureMimeType.ofImage), so the kind is not passed on. */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity);
    }

    /** The picked media of a result; empty when there are none. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = data != null ? data.getParcelableArrayListExtra(EXTRA_RESULT) : null;
        return result != null ? result : new ArrayList<>();
    }
}
