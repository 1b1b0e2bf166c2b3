// Plain stand-in for Umeng U-App analytics (com.umeng.analytics, vendor-only; analytics is not rebuilt): only
// the channel lookup, read from the manifest meta-data UMENG_CHANNEL.
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AnalyticsConfig {
    /** The UMENG_CHANNEL meta-data of the application; null when there is none. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AnalyticsConfig", "no application info", e);
        }
        return null;
    }
}
