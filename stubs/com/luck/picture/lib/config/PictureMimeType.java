// Replacement for PictureSelector's PictureMimeType (com.luck.picture.lib, not served): the kind of media to pick.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}
