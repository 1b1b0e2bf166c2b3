// Plain stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk, vendor-only; ads are not rebuilt).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
