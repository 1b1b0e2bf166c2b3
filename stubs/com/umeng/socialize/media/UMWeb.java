// Plain stand-in for Umeng U-Share (com.umeng.socialize, vendor-only; sign-in and share services are not rebuilt):
// a web page to share.
package com.umeng.socialize.media;

public class UMWeb {
    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
