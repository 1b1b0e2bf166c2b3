// Plain stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk, vendor-only; ads are not rebuilt):
// its ad manager serves no ad.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
