// Plain stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk, vendor-only; ads are not rebuilt):
// there is no ad network, so a splash ad request reports an error at once and no ad is ever loaded.
package com.bytedance.sdk.openadsdk;

public class TTAdNative {
    /** The error code the stand-in reports: no ad. */
    private static final int ERROR_NO_AD = 20001;

    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        listener.onError(ERROR_NO_AD, "no ad: the ads SDK is a stand-in");
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
