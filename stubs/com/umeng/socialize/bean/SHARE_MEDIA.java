// Plain stand-in for Umeng U-Share (com.umeng.socialize, vendor-only; sign-in and share services are not rebuilt):
// the platforms the app signs in with or shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ;

    public String getName() {
        return name();
    }
}
