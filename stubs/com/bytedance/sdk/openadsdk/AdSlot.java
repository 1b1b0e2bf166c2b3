// Plain stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk, vendor-only; ads are not rebuilt):
// an ad request. The stand-in serves no ad, so the request's settings are accepted and not kept.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    public static class Builder {
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
