// Plain stand-in for Umeng U-Share (com.umeng.socialize, vendor-only; sign-in and share services are not rebuilt):
// sign-in settings, accepted and not used.
package com.umeng.socialize;

public class UMShareConfig {
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean needAuth) {
        return this;
    }
}
