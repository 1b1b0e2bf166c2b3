// Plain stand-in for Umeng U-Share (com.umeng.socialize, vendor-only; sign-in and share services are not rebuilt):
// an image to share, from a resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
